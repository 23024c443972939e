/*
 * Shows a live open-course chat as a RecyclerView list built on ZhiboImAdapter, adding four row
 * kinds: recommended course cards, pushed coupons, the logged-in user's own messages and messages
 * from others. getItemViewType sorts each ImModel in mList by its opertype and by comparing its
 * user id with the current user's. onCreateViewHolder inflates the layout for that kind, and
 * onBindViewHolder fills it; any other kind is passed to the superclass in both. Taps on a course
 * card or a coupon button look the row up again by adapter position and hand its data to the
 * ICourseCallback given at construction. deleteCourse drops course rows by id and redraws the
 * whole list.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel;
import com.dorvalix.postgraduatestudent.modules.SubjectBean;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.utils.DateUtils;
import com.dorvalix.postgraduatestudent.utils.QiniuSDK;
import com.dorvalix.postgraduatestudent.view.SubjectUserView;
import com.dorvalix.postgraduatestudent.view.subjectview.Price2View;

import java.util.Iterator;

public class ZhiboOpencourseImAdapter extends ZhiboImAdapter {

    /**
     * getItemViewType returns these values, and both onCreateViewHolder and onBindViewHolder
     * switch on them; a value outside 1004–1007 falls through to ZhiboImAdapter's handling.
     */
    private static final int TYPE_ZHIBO_COURSE = 1004;
    private static final int TYPE_REMOTE_MSG = 1005;
    private static final int TYPE_ME_MSG = 1006;
    private static final int TYPE_COUPON = 1007;

    /**
     * May be null; both click handlers check it before use, so a null callback makes taps do
     * nothing.
     */
    private ICourseCallback courseCallback;

    public ZhiboOpencourseImAdapter(Context context, ICourseCallback callback) {
        super(context, "");
        this.courseCallback = callback;
    }

    /**
     * courseClick receives the SubjectBean of a "recommend" row when its ll_course area is tapped;
     * couponClick receives the CouponBody of a "pushcoupon" row when its btnGet is tapped.
     */
    public interface ICourseCallback {
        void courseClick(SubjectBean bean);
        void couponClick(ImModel.CouponBody body);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each case inflates with attachToRoot false so RecyclerView can attach the row itself;
        // the holder class must match the constant, because onBindViewHolder casts by the same
        // type.
        switch (viewType) {
            case TYPE_ZHIBO_COURSE:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_zhibo_course_cell_chat, parent, false);
                return new ZhiboCourseViewHolder(v);
            case TYPE_REMOTE_MSG:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_opencourse_zhibo_remote_msg, parent, false);
                return new ZhiboRemoteViewHolder(v);
            case TYPE_ME_MSG:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_opencourse_zhibo_mine_msg, parent, false);
                return new ZhiboMeViewHolder(v);
            case TYPE_COUPON:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_zhibo_coupon, parent, false);
                return new CouponViewHolder(v);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The avatar URL is resolved once here for every row kind. A non-empty uploaded image is
        // passed through QiniuSDK.getSmallImg; otherwise the user's wxurl is used as is; a null
        // user gives "". Later branches then test it with TextUtils.isEmpty, which also covers a
        // null wxurl.
        ImModel model = mList.get(position);
        String imgUrl = "";
        if (model.getUser()!=null){
            imgUrl = model.getUser().getImageUrl();
        }
        // fall back to the WeChat avatar when no uploaded image exists
        if (TextUtils.isEmpty(imgUrl)) {
            if (model.getUser()!=null) {
                imgUrl = model.getUser().getWxurl();
            }else {
                imgUrl = "";
            }
        }else {
            imgUrl = QiniuSDK.getSmallImg(imgUrl);
        }
        switch (getItemViewType(position)) {
            case TYPE_ZHIBO_COURSE:
                SubjectBean bean = null;
                // If the data is not a SubjectBean, the cast fails and the break skips binding. A
                // recycled holder then keeps whatever the last row showed.
                try {
                    bean = (SubjectBean) model.getData();
                }catch (Exception e){
                    e.printStackTrace();
                    break;
                }
                ZhiboCourseViewHolder courseHolder = (ZhiboCourseViewHolder) holder;
                courseHolder.tvName.setText(model.getUser().getUserName());
                courseHolder.courseName.setText(bean.getName());
                courseHolder.userView.setData(bean.getUserlist());
                courseHolder.listPrice2View.setPriceData(bean.getDiscountprice(), bean.getPrice());
                // The begin date is formatted as yyyy.MM.dd with "开班" appended, for example
                // "2024.03.01开班".
                courseHolder.tvTime.setText(DateUtils.INSTANCE.getFormatDateTime(
                        bean.getBegindatetime(), "yyyy.MM.dd") + "开班");
                // With medianum 50 and sellcount 12 this reads "限售50人  已售12人", with two spaces
                // between the parts.
                courseHolder.tvCount.setText("限售" + bean.getMedianum() + "人  已售" +
                        bean.getSellcount() + "人");
                if (TextUtils.isEmpty(imgUrl)) {
                    courseHolder.ivAuatar.setImageResource(R.mipmap.ic_head_default);
                } else {
                    Glide.with(mContext).load(imgUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).
                            into(courseHolder.ivAuatar);
                }

                // purchasestatus is a nullable Boolean, and null counts as not purchased. Both
                // branches set text, background and enabled state, so a recycled holder never
                // keeps the other state.
                if (bean.getPurchasestatus()!=null&&bean.getPurchasestatus()) {
                    courseHolder.btnSignUp.setText("已报名");
                    courseHolder.btnSignUp.setBackgroundResource(R.drawable.bg_rounded_gray_14dp);
                    courseHolder.btnSignUp.setEnabled(false);
                } else {
                    courseHolder.btnSignUp.setText("立即报名");
                    courseHolder.btnSignUp.setBackgroundResource(R.drawable.bg_rounded_red_14dp);
                    courseHolder.btnSignUp.setEnabled(true);
                }
                break;
            case TYPE_REMOTE_MSG:
                ZhiboRemoteViewHolder remoteViewHolder = (ZhiboRemoteViewHolder) holder;
                ImModel.StringMsgBody msgBody = (ImModel.StringMsgBody) model.getData();
                // The ivTch image shows only when usertype is exactly "2" and is hidden for
                // anything else, including null.
                if ("2".equals(msgBody.getUsertype())){
                    remoteViewHolder.ivTch.setVisibility(View.VISIBLE);
                }else {
                    remoteViewHolder.ivTch.setVisibility(View.GONE);
                }
                remoteViewHolder.tvName.setText(msgBody.getUsername());
                remoteViewHolder.tvContent.setText(msgBody.getContent());
                // Only messages whose type is "ques" show the ivMineQues marker; the own-message
                // case below applies the same rule.
                if ("ques".equals(msgBody.getType())){
                    remoteViewHolder.ivMineQues.setVisibility(View.VISIBLE);
                }else {
                    remoteViewHolder.ivMineQues.setVisibility(View.GONE);
                }
                // Avatar choice: an empty URL with opertype "system" shows the app icon, and any
                // other empty URL shows the default head. A non-empty URL on a forbidwordsallopen
                // or forbidwordsallclose event also shows the app icon; otherwise the user's image
                // loads, circle-cropped.
                if (TextUtils.isEmpty(imgUrl)) {
                    if ("system".equals(model.getOpertype())) {
                        Glide.with(mContext).load(R.mipmap.ic_launcher).apply(
                                RequestOptions.bitmapTransform(new CircleCrop())).into(remoteViewHolder.ivAuatar);
                    } else {
                        remoteViewHolder.ivAuatar.setImageResource(R.mipmap.ic_head_default);
                    }
                } else {
                    if ("forbidwordsallopen".equals(model.getOpertype())||"forbidwordsallclose".equals(model.getOpertype())){
                        Glide.with(mContext).load(R.mipmap.ic_launcher).apply(
                                RequestOptions.bitmapTransform(new CircleCrop())).into(remoteViewHolder.ivAuatar);
                    } else {
                        Glide.with(mContext).load(imgUrl).apply(
                                RequestOptions.bitmapTransform(new CircleCrop())).into(remoteViewHolder.ivAuatar);
                    }

                }
                break;
            case TYPE_ME_MSG:
                // The msgBody variable declared in the remote case is reused here, since all cases
                // of a Java switch share one scope.
                msgBody = (ImModel.StringMsgBody) model.getData();

                ZhiboMeViewHolder meViewHolder = (ZhiboMeViewHolder) holder;

                meViewHolder.tvName.setText(msgBody.getUsername());
                meViewHolder.tvContent.setText(msgBody.getContent());
                if ("ques".equals(msgBody.getType())){
                    meViewHolder.ivMineQues.setVisibility(View.VISIBLE);
                }else {
                    meViewHolder.ivMineQues.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(imgUrl)) {
                    meViewHolder.ivAuatar.setImageResource(R.mipmap.ic_head_default);
                } else {
                    Glide.with(mContext).load(imgUrl).apply(
                            RequestOptions.bitmapTransform(new CircleCrop())).into(meViewHolder.ivAuatar);
                }
                break;
            case TYPE_COUPON:
                CouponViewHolder couponHolder = (CouponViewHolder) holder;
                ImModel.CouponBody couponBody = (ImModel.CouponBody) model.getData();
                couponHolder.tvAmount.setText(""+couponBody.getAmount());
                couponHolder.tvName.setText(couponBody.getName());
                couponHolder.tvUserName.setText(model.getUser().getUserName());
                if (TextUtils.isEmpty(imgUrl)) {
                    couponHolder.ivAuatar.setImageResource(R.mipmap.ic_head_default);
                } else {
                    Glide.with(mContext).load(imgUrl).apply(
                            RequestOptions.bitmapTransform(new CircleCrop())).into(couponHolder.ivAuatar);
                }
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    /**
     * The holder is an inner, non-static class so its click listener can reach courseCallback and
     * mList on the enclosing adapter.
     */
    class CouponViewHolder extends RecyclerView.ViewHolder{
        ImageView ivAuatar;
        TextView tvUserName;
        TextView tvAmount;
        TextView tvName;
        TextView btnGet;

        public CouponViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAuatar = itemView.findViewById(R.id.iv_auatar);
            tvUserName = itemView.findViewById(R.id.tv_name);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvName = itemView.findViewById(R.id.tv_coupon_name);
            btnGet = itemView.findViewById(R.id.btnGet);

            btnGet.setOnClickListener(v -> {
                if (courseCallback != null) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the holder is detached or
                    // the data is mid-update. The guard keeps mList.get from throwing, and a
                    // failed cast is caught and only printed.
                    int pos = getAdapterPosition();
                    if (pos < 0) {
                        return;
                    }
                    try {
                        courseCallback.couponClick((ImModel.CouponBody) mList.get(pos).getData());
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Only the llCourse container gets the click listener; onClick below dispatches on the view
     * id.
     */
    public class ZhiboCourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Price2View listPrice2View;
        ImageView ivTch;
        TextView tvName;
        ImageView ivAuatar;
        TextView courseName;
        TextView tvTime;
        SubjectUserView userView;
        TextView tvCount;
        TextView btnSignUp;
        ConstraintLayout llCourse;

        public ZhiboCourseViewHolder(@NonNull View itemView) {
            super(itemView);
            listPrice2View = itemView.findViewById(R.id.listPrice2View);
            ivTch = itemView.findViewById(R.id.iv_tch);
            tvName = itemView.findViewById(R.id.tv_name);
            llCourse = itemView.findViewById(R.id.ll_course);
            ivAuatar = itemView.findViewById(R.id.iv_auatar);
            courseName = itemView.findViewById(R.id.tv_coupon_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            userView = itemView.findViewById(R.id.userView);
            tvCount = itemView.findViewById(R.id.tv_count);
            btnSignUp = itemView.findViewById(R.id.btnSignUp);
            llCourse.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_course:
                    if (courseCallback != null) {
                        // The same position guard and caught cast as the coupon button. The
                        // SubjectBean is read from mList at tap time, not kept from binding, so it
                        // always matches the row's current data.
                        int pos = getAdapterPosition();
                        if (pos < 0) {
                            return;
                        }
                        try {
                            courseCallback.courseClick((SubjectBean) mList.get(pos).getData());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Static because it only holds view references and never touches adapter state.
     */
    static class ZhiboRemoteViewHolder extends RecyclerView.ViewHolder {
        ImageView ivTch;
        TextView tvName;
        TextView tvContent;
        ImageView ivAuatar;
        ImageView ivMineQues;

        public ZhiboRemoteViewHolder(@NonNull View itemView) {
            super(itemView);
            ivTch = itemView.findViewById(R.id.iv_tch);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivAuatar = itemView.findViewById(R.id.iv_auatar);
            ivMineQues = itemView.findViewById(R.id.iv_mine_ques);
        }
    }

    /**
     * Same view ids as the remote holder except iv_tch, which the own-message layout is not
     * queried for.
     */
    static class ZhiboMeViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvContent;
        ImageView ivAuatar;
        ImageView ivMineQues;

        public ZhiboMeViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivAuatar = itemView.findViewById(R.id.iv_auatar);
            ivMineQues = itemView.findViewById(R.id.iv_mine_ques);
        }
    }

    /**
     * "recommend" and "pushcoupon" map to fixed types. Any other non-empty opertype, including
     * "system", becomes an own or remote message by isMinemsg. An empty or null opertype defers to
     * the superclass.
     */
    @Override
    public int getItemViewType(int position) {
        ImModel model = mList.get(position);
        if (!TextUtils.isEmpty(model.getOpertype())) {
            if ("recommend".equals(model.getOpertype())) {
                return TYPE_ZHIBO_COURSE;
            }else if ("pushcoupon".equals(model.getOpertype())){//推送优惠券
                return TYPE_COUPON;
            } else {
                // A row whose user is null is never "mine", so it is typed as a remote message.
                if (isMinemsg(model.getUser())) {
                    return TYPE_ME_MSG;
                } else if (!isMinemsg(model.getUser())) {
                    return TYPE_REMOTE_MSG;
                } else {
                    if ("system".equals(model.getOpertype())) {
                        return TYPE_REMOTE_MSG;
                    }
                    return super.getItemViewType(position);
                }
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * The comparison runs as current-user id equals row-user id. It therefore needs UserManager to
     * hold a user with a non-null id whenever a message row is classified.
     */
    private boolean isMinemsg(ImModel.ImUser user) {
        return user != null &&
                UserManager.INSTANCE.getUser().getId().equals(user.getId());
    }

    /**
     * Synchronized on the adapter so two deletions cannot walk mList at once. Removal goes through
     * the iterator, because removing from the list inside the loop would throw
     * ConcurrentModificationException. Only rows whose data is a SubjectBean are checked, and
     * every one with a matching detailid is removed. For example, rows with ids "42", "7", "42"
     * become just "7" after deleteCourse("42"). An empty list or an empty id returns without any
     * refresh.
     */
    public synchronized void deleteCourse(String courseId){
        if (mList.size()>0&&!TextUtils.isEmpty(courseId)){
            Iterator<ImModel> iterator = mList.iterator();
            while (iterator.hasNext()){
                Object data = iterator.next().getData();
                if (data instanceof SubjectBean && courseId.equals(((SubjectBean) data).getDetailid())){
                    iterator.remove();
                }
            }
            // A full refresh is used because several non-adjacent rows may have been removed, so
            // there are no single positions to notify.
            notifyDataSetChanged();
        }
    }
}
