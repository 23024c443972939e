/*
 * Renders live-room chat messages in a RecyclerView, choosing one of three row layouts per message
 * from its operation type: a system notice showing the online user count, a mute-all notice, or an
 * ordinary chat row. The constructor can seed the list with a system notice. refreshData replaces
 * all messages, and addMsg appends one, trimming the oldest once more than 200 are held.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all switch on the same type constants,
 * so a new message kind needs matching changes in all three.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel;

import java.util.LinkedList;
import java.util.List;

public class ZhiboImAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These three view-type values are returned by getItemViewType and switched on in both
     * onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_ZHIBO_NOTICE = 1001;
    private final static int TYPE_ZHIBO_CONTENT = 1002;
    private final static int TYPE_FORBIDWORD_CONTENT = 1003;

    //最大消息缓存条数
    private static final int MAX_CHACHE_MSG_COUNT=200;

    /**
     * Messages are held oldest first. Being a LinkedList, removing entries from the head on trim
     * does not shift the rest.
     */
    protected List<ImModel> mList = new LinkedList<>();
    private String mTips;
    Context mContext;

    /**
     * When onlineUser is non-empty, this seeds one "system" item whose data is a UserCountBody,
     * which getItemViewType maps to the notice layout. With null or empty onlineUser the list
     * starts empty.
     */
    public ZhiboImAdapter(Context context, String onlineUser) {
        mContext = context;
        if (!TextUtils.isEmpty(onlineUser)) {
            ImModel model = new ImModel();
            ImModel.UserCountBody userCountBody = new ImModel.UserCountBody(onlineUser);
            model.setEventType("live");
            model.setOpertype("system");
            model.setData(userCountBody);
            ImModel.ImUser imUser = new ImModel.ImUser();
            imUser.setUserName("系统提示");
            model.setUser(imUser);
            mList.add(model);
            //系统公告刷新
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the given items into mList rather than keeping the passed list, so later changes to
     * that list do not reach the adapter. A null list throws on addAll.
     */
    public void refreshData(List<ImModel> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * The size is checked before the add, so the list can reach 201. For example, the next add
     * sees 201 > 200, drops the five oldest to leave 196, then appends to reach 197.
     */
    public synchronized void addMsg(ImModel model) {
        int count=mList.size();

        //缓存消息超过最大消息缓存条数，移除前五条
        if(count>MAX_CHACHE_MSG_COUNT){
            // Clearing the subList view removes those entries from mList itself.
            mList.subList(0,5).clear();
        }

        mList.add(model);
        // Redraws every row rather than notifying a single insertion.
        notifyDataSetChanged();
    }

    /**
     * 设置不同状态的消息
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        ImModel model = mList.get(position);
        // A null or empty opertype falls through to the ordinary chat type. So does any value not
        // listed, including "enter", "leave" and "groupmsg".
        if (!TextUtils.isEmpty(model.getOpertype())) {
            switch (model.getOpertype()) {
                case "system":
                    return TYPE_ZHIBO_NOTICE;
                case "forbidwordsallopen":
                case "forbidwordsallclose":
                    //禁言
                    return TYPE_FORBIDWORD_CONTENT;
                default:
                    return TYPE_ZHIBO_CONTENT;
            }
        }
        return TYPE_ZHIBO_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ZHIBO_CONTENT:
                //消息item布局
                return new ZhiboImViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_zhibo_im_list, parent, false));
            case TYPE_FORBIDWORD_CONTENT:
                //禁言item布局
                return new ZhiboForbinViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_zhibo_forbinword, parent, false));
            // Any view type other than the two above gets the system notice layout.
            default:
                //系统公告item布局
                return new ZhiboHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_zhibo_system_notice, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the item. It agrees with the holder's type because both come
        // from getItemViewType for this position.
        int itemType = getItemViewType(position);
        ImModel item = mList.get(position);
        switch (itemType) {
            case TYPE_ZHIBO_NOTICE:
                ZhiboHeaderViewHolder noticeHolder = (ZhiboHeaderViewHolder) holder;
                // The cast relies on system items carrying a UserCountBody, as the constructor
                // builds them.
                noticeHolder.mSysNotice.setText(item.getUser().getUserName() + "：" + ((ImModel.UserCountBody) item.getData()).getUsercount());
                break;
            case TYPE_ZHIBO_CONTENT:
                ZhiboImViewHolder imMsgHolder = (ZhiboImViewHolder) holder;
                //默认样式
                imMsgHolder.mUserMsg.setTextColor(ContextCompat.getColor(mContext, R.color.color_title_text));
                imMsgHolder.mUserMsg.setBackgroundResource(R.color.color_transparent);
                // setTextSize with a bare number uses sp units.
                imMsgHolder.mUserMsg.setTextSize(14);

                imMsgHolder.mAskIcon.setVisibility(View.INVISIBLE);
                imMsgHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_transparent));
                imMsgHolder.mUserMsg.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_normal_top_padding), mContext.getResources().getDimensionPixelSize(R.dimen.common_padding), mContext.getResources().getDimensionPixelSize(R.dimen.common_normal_bottom_padding));

                // These params are edited in place and set back on mContainer at the end of this
                // case, so the margin change is applied in layout.
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imMsgHolder.mContainer.getLayoutParams();
                // LayoutParams margins are raw pixels. 3 is the default, and teacher messages and
                // questions use 8.
                layoutParams.topMargin = 3;
                layoutParams.bottomMargin = 3;

                if ("enter".equals(item.getOpertype())) {
                    //用户进入房间
                    SpannableString content = new SpannableString(item.getUser().getUserName() + "：进入了房间");
                    // The span end is name length + 1 so that the full-width colon is included.
                    // For a name "Amy" (length 3), indices 0 to 4 cover "Amy：" in the name color,
                    // and the rest takes the body color.
                    content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_tab_init)), 0, item.getUser().getUserName().length()+1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_title_text)), item.getUser().getUserName().length()+1, content.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    imMsgHolder.mUserMsg.setText(content);
                } else if ("leave".equals(item.getOpertype())) {
                    //用户离开房间
                    SpannableString content = new SpannableString(item.getUser().getUserName() + "：离开了房间");
                    content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_tab_init)), 0, item.getUser().getUserName().length()+1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_title_text)), item.getUser().getUserName().length()+1, content.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    imMsgHolder.mUserMsg.setText(content);
                } else if ("groupmsg".equals(item.getOpertype())) {
                    //聊天内容消息
                    ImModel.StringMsgBody msgBodyData = (ImModel.StringMsgBody) item.getData();
                    // Chat items must carry a StringMsgBody. The row text is the name, a
                    // full-width colon, then the content.
                    SpannableString spannableString = new SpannableString(item.getUser().getUserName() + "：" + msgBodyData.getContent());
                    // A usertype of "2" marks a teacher. Such a row gets a whole-line color span,
                    // the teacher icon, 8px margins and a tinted row background.
                    if (!TextUtils.isEmpty(msgBodyData.getUsertype())&&msgBodyData.getUsertype().equals("2")) {
                        /**如果为老师消息**/

                        layoutParams.topMargin = 8;
                        layoutParams.bottomMargin = 8;

                        imMsgHolder.mAskIcon.setImageResource(R.mipmap.ic_zhibo_im_teacher);
                        imMsgHolder.mAskIcon.setVisibility(View.VISIBLE);
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.zhibo_teacher_text_color)), 0, spannableString.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        imMsgHolder.mUserMsg.setText(spannableString);

                        //更改老师文字的默认背景
                        imMsgHolder.mUserMsg.setTextColor(ContextCompat.getColor(mContext, R.color.color_base));
                        imMsgHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.zhibo_teacher_text_bg_color));
                    } else {
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_tab_init)), 0, item.getUser().getUserName().length()+1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_title_text)), item.getUser().getUserName().length()+1, spannableString.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        imMsgHolder.mUserMsg.setText(spannableString);
                    }
                    /**如果为问题**/
                    if (!TextUtils.isEmpty(msgBodyData.getType()) && msgBodyData.getType().equals("ques")) {
                        // This runs after the teacher/student branch, so for a question it
                        // replaces the icon with the ask icon and replaces the row background. It
                        // also adds a whole-line question color span over the spans set earlier.
                        layoutParams.topMargin = 8;
                        layoutParams.bottomMargin = 8;
                        imMsgHolder.mAskIcon.setVisibility(View.VISIBLE);
                        imMsgHolder.mAskIcon.setImageResource(R.mipmap.ic_zhibo_im_ask);
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.zhibo_msg_ques_color)), 0, spannableString.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        imMsgHolder.mUserMsg.setText(spannableString);
                        imMsgHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.zhibo_msg_ques_bg_color));
                    }
                }
                //重新设置layoutParams
                imMsgHolder.mContainer.setLayoutParams(layoutParams);
                break;
            case TYPE_FORBIDWORD_CONTENT:
                //禁言
                ImModel.StringMsgBody forbidMsgBody = (ImModel.StringMsgBody) item.getData();
                ZhiboForbinViewHolder forbinViewHolder = (ZhiboForbinViewHolder) holder;
                // Mute-all items also carry a StringMsgBody, and only its content is shown.
                forbinViewHolder.mUserMsg.setText(forbidMsgBody.getContent());
        }
    }


    @Override
    public int getItemCount() {
        return mList == null || mList.size() == 0 ? 0 : mList.size();
    }


    /**
     * 系统公告提示类型
     */
    public class ZhiboHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mSysNotice;

        public ZhiboHeaderViewHolder(View itemView) {
            super(itemView);
            mSysNotice = itemView.findViewById(R.id.system_content);
        }
    }


    /**
     * 各种消息
     */

    public class ZhiboImViewHolder extends RecyclerView.ViewHolder {
        ImageView mAskIcon;
        TextView mUserMsg;
        LinearLayout mContainer;

        public ZhiboImViewHolder(View itemView) {
            super(itemView);
            mAskIcon = itemView.findViewById(R.id.im_ask_icon);
            mUserMsg = itemView.findViewById(R.id.im_user_msg);
            // onBindViewHolder casts this view's params to LinearLayout.LayoutParams, so in the
            // layout the container must sit directly inside a LinearLayout.
            mContainer = itemView.findViewById(R.id.container);
        }
    }

    /**
     * 禁言布局
     */

    public class ZhiboForbinViewHolder extends RecyclerView.ViewHolder {
        TextView mUserMsg;
        public ZhiboForbinViewHolder(View itemView) {
            super(itemView);
            // The mute layout reuses the id im_user_msg for its text.
            mUserMsg = itemView.findViewById(R.id.im_user_msg);
        }
    }
}
