/*
 * A vertical chat list that keeps the newest message in view unless the user is reading back. A
 * drag switches to scroll state and schedules a handler message that, 5 s after the last drag,
 * restores normal state and jumps to the last item. In normal state, each added message queues an
 * immediate jump. The adapter is created by initData or initAdapter, one of which must run before
 * addMsg, refreshData or refreshTeacherData.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel;

import java.util.Iterator;
import java.util.List;

/**
 * Describe:聊天室列表
 */

public class ZhiboImListView extends RecyclerView {
    private static final int FLAG_RESUME_SCROLL = 1001;
    /**
     * The delay, in milliseconds, after the last drag before auto-scroll resumes.
     */
    private static final int RESUME_SCROLL_TIME_INTERVAL = 5000;
    protected LayoutInflater layoutInflater;
    LinearLayoutCatchManager mLinearLayoutManager;
    private Context context;
    private ZhiboImAdapter mZhiboImAdapter;
    /**
     * StateListNormal means new messages scroll to the bottom. StateListScroll means the user has
     * dragged within the last 5 s. The field is public, so outside code can change it.
     */
    public int mCurrentZhiboState = ZhiboImListState.StateListNormal;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, and
     * handleMessage with its scroll runs on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This fires either 5 s after the last drag or at once from addMsg. Both paths end in
            // normal state with the last item shown.
            if (msg.what == FLAG_RESUME_SCROLL) {
                mCurrentZhiboState = ZhiboImListState.StateListNormal;
                if (mZhiboImAdapter != null && mZhiboImAdapter.getItemCount() > 0) {
                    scrollToPosition(mZhiboImAdapter.getItemCount() - 1);
                }
            }
        }
    };


    public interface ZhiboImListState {
        int StateListNormal = 1001;
        int StateListScroll = 1002;
    }

    public ZhiboImListView(Context context) {
        super(context);
        init(context, null);
    }

    public ZhiboImListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ZhiboImListView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        mLinearLayoutManager = new LinearLayoutCatchManager(context);
        mLinearLayoutManager.setOrientation(VERTICAL);
        setLayoutManager(mLinearLayoutManager);
        // Declares that adapter content changes do not change this view's own size.
        setHasFixedSize(true);
    }


    @Override
    public void onScrollStateChanged(int state) {
        // Only a drag counts as user scrolling. Each new drag removes the pending resume and
        // restarts the 5 s wait, so auto-scroll resumes 5 s after the last drag, not the first.
        if (state == SCROLL_STATE_DRAGGING) {
            mCurrentZhiboState = ZhiboImListState.StateListScroll;
            mHandler.removeMessages(FLAG_RESUME_SCROLL);
            mHandler.sendEmptyMessageDelayed(FLAG_RESUME_SCROLL, RESUME_SCROLL_TIME_INTERVAL);
        }
        super.onScrollStateChanged(state);
    }

    /**
     * Replaces any previous adapter, and onlineUser seeds the system notice row.
     */
    public void initData(String onlineUser) {
        mZhiboImAdapter = new ZhiboImAdapter(context, onlineUser);
        setAdapter(mZhiboImAdapter);
    }

    public void initAdapter(ZhiboOpencourseImAdapter.ICourseCallback callback) {
        mZhiboImAdapter = new ZhiboOpencourseImAdapter(context, callback);
        setAdapter(mZhiboImAdapter);
    }

    public void addMsg(ImModel model) {
        mZhiboImAdapter.addMsg(model);
        // After a recent drag the state is StateListScroll, so no jump happens. The hasMessages
        // check keeps at most one resume queued.
        if (mZhiboImAdapter.getItemCount() > 0 && mCurrentZhiboState == ZhiboImListState.StateListNormal) {
            if (!mHandler.hasMessages(FLAG_RESUME_SCROLL)) {
                mHandler.sendEmptyMessage(FLAG_RESUME_SCROLL);
            }
        }
    }

    public void deleteCourse(String couseId) {
        // Only the open-course adapter created by initAdapter supports deletion. With the plain
        // adapter this does nothing.
        if (mZhiboImAdapter instanceof ZhiboOpencourseImAdapter) {
            ((ZhiboOpencourseImAdapter) mZhiboImAdapter).deleteCourse(couseId);
        }
    }

    public void refreshData(List<ImModel> list) {
        mZhiboImAdapter.refreshData(list);
    }

    public void refreshTeacherData(List<ImModel> list) {
        // For a null or empty list the adapter is left as it was, not cleared.
        if (list != null && list.size() > 0) {
            Iterator<ImModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                ImModel msg = iterator.next();
                // 只保留老师的消息
                if (2 != msg.getUser().getUsertype()) {
                    // Removing through the iterator avoids ConcurrentModificationException.
                    // Entries whose user's usertype is not 2 are removed from the caller's own
                    // list.
                    iterator.remove();
                }
            }
            mZhiboImAdapter.refreshData(list);
        }
    }


}
