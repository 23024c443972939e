/*
 * Live-stream overlay that inflates a title bar and forwards leave, share and stream-refresh taps
 * to an IZhiboIns. It also hides the title bar by itself five seconds after the bar is shown. A
 * Handler carries a single delayed EVENT_HIDE_BAR message, which changeBottomBarState and
 * changeBottomViewState cancel or schedule, and each visibility flip is reported to an optional
 * callback. initData has to run before any of the three forwarding buttons is tapped, because
 * onClick calls mIZhiboIns directly.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.IZhiboIns;

public class ZhiboControlView extends FrameLayout implements View.OnClickListener{

    private ImageView mLeave;
    private ImageView mZhiboShare;
    private ImageView mRefreshStream;

    private TextView mZhiboTitle;
    private RelativeLayout mZhiboTitleLayout;
    private View mShowControllView;
    private boolean bottomBarVisibleState = true;

    protected LayoutInflater layoutInflater;
    private Context context;

    private IZhiboIns mIZhiboIns;

    /**
     * EVENT_HIDE_BAR is the what code of the hide message, and 5000 is the delay in milliseconds
     * passed to sendEmptyMessageDelayed.
     */
    private final static int EVENT_HIDE_BAR = 3001;
    private final static int CONTANT_HIDE_TIME_LENGTH = 5000;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.base_title_left:
                mIZhiboIns.onFinish();
                break;
            case R.id.show_controll_view:
                changeBottomBarState();
                break;
            case R.id.zhibo_share:
                mIZhiboIns.onShare();
                break;
            case R.id.ivRefreshStream:
                mIZhiboIns.onRefreshStream();
                break;
        }
    }


    public ZhiboControlView(Context context) {
        super(context);
        init(context,null);
    }

    public ZhiboControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Delegates to the two-argument constructor, so init runs exactly once.
     */
    public ZhiboControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        View view =  layoutInflater.inflate(R.layout.widget_zhibo_controller,this);
        mLeave = view.findViewById(R.id.base_title_left);
        mZhiboTitle = view.findViewById(R.id.zhibo_title);
        mZhiboShare = view.findViewById(R.id.zhibo_share);
        mShowControllView = view.findViewById(R.id.show_controll_view);
        mRefreshStream = view.findViewById(R.id.ivRefreshStream);
        mZhiboTitleLayout = view.findViewById(R.id.zhibo_title_layout);
        mLeave.setOnClickListener(this);
        mZhiboShare.setOnClickListener(this);
        mShowControllView.setOnClickListener(this);
        mRefreshStream.setOnClickListener(this);
        // The first hide is scheduled at construction, so the bar disappears 5000 ms after
        // creation unless something cancels it. mHandler is declared further down, but field
        // initializers run before the constructor body, so it is already set here.
        mHandler.sendEmptyMessageDelayed(EVENT_HIDE_BAR, CONTANT_HIDE_TIME_LENGTH);


    }


    public void initData(IZhiboIns iZhiboIns,String title){
        mIZhiboIns = iZhiboIns;
        mZhiboTitle.setText(title);
    }


    public void setShareVisiable(boolean shareVisiable) {
        mZhiboShare.setVisibility(shareVisiable ? VISIBLE : GONE);
    }


    /**
     * true cancels any pending hide so the bar stays up; false schedules one if none is pending,
     * which starts a new 5000 ms wait. Nothing here changes visibility directly.
     */
    public void changeBottomViewState(boolean hasMessege) {
        if (hasMessege){
            if (mHandler.hasMessages(EVENT_HIDE_BAR)){
                mHandler.removeMessages(EVENT_HIDE_BAR);
            }
        } else {
            if (!mHandler.hasMessages(EVENT_HIDE_BAR)){
                mHandler.sendEmptyMessageDelayed(EVENT_HIDE_BAR, CONTANT_HIDE_TIME_LENGTH);
            }
        }
    }

    /**
     * Created with the no-arg constructor, so it uses the looper of the thread that builds the
     * view; that thread must own a looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == EVENT_HIDE_BAR){
                // Hides the bar only if it is still visible, so a late message never shows the bar
                // again.
                if (bottomBarVisibleState){
                    changeBottomBarState();
                }
            }
        }
    };

    /**
     * 更改底部bar的显示状态
     */
    public void changeBottomBarState(){
        // Any pending hide is dropped first, so a manual toggle is not followed by an old timer.
        if (mHandler.hasMessages(EVENT_HIDE_BAR)){
            mHandler.removeMessages(EVENT_HIDE_BAR);
        }
        if (bottomBarVisibleState){
            mZhiboTitleLayout.setVisibility(View.INVISIBLE);
            bottomBarVisibleState = false;
        } else {
            mZhiboTitleLayout.setVisibility(View.VISIBLE);
            bottomBarVisibleState = true;
            // Each show starts a new 5000 ms countdown to the next hide.
            mHandler.sendEmptyMessageDelayed(EVENT_HIDE_BAR, CONTANT_HIDE_TIME_LENGTH);
        }
        // The callback receives the leave button and the new state, after the flag has already
        // changed.
        if (mZhiboControlViewShowCallback != null){
            mZhiboControlViewShowCallback.onZhiboControlViewVisibleChange(mLeave,bottomBarVisibleState);
        }
    }

    private ZhiboControlViewShowCallback mZhiboControlViewShowCallback;
    public interface ZhiboControlViewShowCallback{
        void onZhiboControlViewVisibleChange(ImageView mLeave, boolean visible);
    }
    public void setZhiboControlViewShowCallback(ZhiboControlViewShowCallback mZhiboControlViewShowCallback) {
        this.mZhiboControlViewShowCallback = mZhiboControlViewShowCallback;
    }



}
