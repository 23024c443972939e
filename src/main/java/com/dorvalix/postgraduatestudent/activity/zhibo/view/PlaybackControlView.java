/*
 * Playback overlay for recorded video: it inflates its controller layout into itself, forwards
 * taps and seek-bar drags to an IPlaybackIns, and keeps its own play/pause state and full-screen
 * flag. The host pushes progress, elapsed time and total time in through setProgressBarPosition,
 * updateTime and updateTotalTime. It reports player state changes through setPauseState. initData
 * must supply the IPlaybackIns; until then, taps that need the player do nothing beyond the view
 * itself.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.IPlaybackIns;
import com.dorvalix.postgraduatestudent.utils.TimeUtils;

public class PlaybackControlView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView mLeave;
    private ImageView mZhiboShare;
    private ImageView ivDownload;
    private ImageView ivRefresh;
    private ImageView ivFullScreem;
    private ImageView mPlayBtn;
    private TextView mZhiboTitle;
    private TextView mTime;
    private TextView mTotalTime;
    private LinearLayout mZhiboBottomLayout;
    private RelativeLayout mZhiboTitleLayout;
    private View mShowControllView;
    private View mShowControllView2;
    private SeekBar mSeekBar;
    /**
     * Starts as StatePlay, so the first tap on the play button asks the player to pause.
     */
    private int mCurrentPlayState = PlaybackState.StatePlay;
    private boolean bottomBarVisibleState = true;
    private boolean isFullscreem = false;
    /**
     * Written on every progress change, whether from the user or from code, and read when a drag
     * ends.
     */
    private int mProgress = 0;//进度拖动条的current progress.
    /**
     * Set in onStartTrackingTouch and cleared in onStopTrackingTouch.
     */
    private boolean mTracking = false;

    private IPlaybackIns mIPlaybackIns;
    protected LayoutInflater layoutInflater;
    private Context context;
    private String mVideoRecordName;

    public PlaybackControlView(Context context) {
        super(context);
        init(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Delegates to the two-argument constructor, so init runs exactly once and defStyleAttr is not
     * passed to the superclass.
     */
    public PlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout to this FrameLayout; initView must
        // run before the listeners below are set, because the view fields are null until then.
        View view = layoutInflater.inflate(R.layout.widget_playback_controller, this);
        initView(view);
        mLeave.setOnClickListener(this);
        mZhiboShare.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mShowControllView.setOnClickListener(this);
        mShowControllView2.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivFullScreem.setOnClickListener(this);


    }

    private void initView(View view) {
        mLeave = view.findViewById(R.id.base_title_left);
        mZhiboTitle = view.findViewById(R.id.zhibo_title);
        mZhiboShare = view.findViewById(R.id.zhibo_share);
        mZhiboTitleLayout = view.findViewById(R.id.zhibo_title_layout);
        mZhiboBottomLayout = view.findViewById(R.id.bottom_layout);
        mPlayBtn = view.findViewById(R.id.play_btn);
        mTime = view.findViewById(R.id.time);
        mTotalTime = view.findViewById(R.id.total_time);
        mSeekBar = view.findViewById(R.id.seekbar);
        mShowControllView = view.findViewById(R.id.show_controll_view);
        mShowControllView2 = view.findViewById(R.id.show_controll_view2);
        ivDownload = view.findViewById(R.id.ivDownload);
        ivRefresh = view.findViewById(R.id.ivRefresh);
        ivFullScreem = view.findViewById(R.id.ivFullScreem);


    }

    /**
     * 更改进度拖动条的位置
     *
     * @param progress
     */
    public void setProgressBarPosition(int progress) {
        System.out.println("setProgressBarPosition--->" + progress);
        // SeekBar.setProgress also calls onProgressChanged, which overwrites mProgress with this
        // value; while the user drags, the player's position waits, so the drag's target stays.
        if (!mTracking) mSeekBar.setProgress(progress);
    }

    public void hideDownload() {
        ivDownload.setVisibility(GONE);
    }

    /**
     * Must be called before player actions can work, since every callback in onClick and
     * onStopTrackingTouch is skipped while mIPlaybackIns is null.
     */
    public void initData(IPlaybackIns iPlaybackIns, String title) {
        this.mIPlaybackIns = iPlaybackIns;
        this.mVideoRecordName = title;
        mZhiboTitle.setText(title);
    }

    /**
     * Changes only the title and keeps the current IPlaybackIns.
     */
    public void initTitle(String title) {
        this.mVideoRecordName = title;
        mZhiboTitle.setText(title);
    }


    public void setShareVisible(boolean visible) {
        if (visible)
            mZhiboShare.setVisibility(View.VISIBLE);
        else
            mZhiboShare.setVisibility(View.GONE);

    }

    /**
     * 更改底部bar的显示状态
     */
    public void changeBottomBarState() {
        // The title bar and bottom bar flip together; INVISIBLE keeps their layout space, so the
        // video area does not shift.
        if (bottomBarVisibleState) {
            mZhiboTitleLayout.setVisibility(View.INVISIBLE);
            mZhiboBottomLayout.setVisibility(View.INVISIBLE);
            bottomBarVisibleState = false;
        } else {
            mZhiboTitleLayout.setVisibility(View.VISIBLE);
            mZhiboBottomLayout.setVisibility(View.VISIBLE);
            bottomBarVisibleState = true;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_left:
                // In full screen, the back arrow first leaves full screen by replaying the
                // full-screen tap, which flips isFullscreem and calls onRotate(false). Only a
                // second tap, made outside full screen, calls onFinish.
                if (isFullscreem)
                    ivFullScreem.performClick();
                else {
                    if (mIPlaybackIns != null)
                        mIPlaybackIns.onFinish();
                }
                break;
            case R.id.show_controll_view:
            case R.id.show_controll_view2:
                changeBottomBarState();
                break;

            case R.id.ivDownload:
                if (mIPlaybackIns != null)
                    mIPlaybackIns.download();
                break;
            case R.id.ivRefresh:
                if (mIPlaybackIns != null)
                    mIPlaybackIns.onRefresh();
                break;

            case R.id.play_btn:
                // The state and icon change only when the player call is made, so with no
                // IPlaybackIns the tap is ignored. The icon shows the action the next tap will
                // perform: the play arrow while paused and the pause symbol while playing.
                if (mCurrentPlayState == PlaybackState.StatePlay) {
                    if (mIPlaybackIns != null) {
                        mIPlaybackIns.onVideoPause();
                        mPlayBtn.setImageResource(R.mipmap.ic_play_arrow_white);
                        mCurrentPlayState = PlaybackState.StatePause;
                    }
                } else {
                    if (mIPlaybackIns != null) {
                        mIPlaybackIns.onVideoPlay();
                        mPlayBtn.setImageResource(R.mipmap.ic_pause_white);
                        mCurrentPlayState = PlaybackState.StatePlay;
                    }
                }

                break;
            case R.id.zhibo_share:
                if (mIPlaybackIns != null)
                    mIPlaybackIns.onShare();
                break;
            case R.id.ivFullScreem:
                // The flag flips before the icon and the callback, so onRotate receives the new
                // mode: true on entering full screen.
                isFullscreem = !isFullscreem;
                if (isFullscreem)
                    ivFullScreem.setImageResource(R.mipmap.ic_scale_besmall);
                else
                    ivFullScreem.setImageResource(R.mipmap.ic_fullscreem_white);
                if (mIPlaybackIns != null)
                    mIPlaybackIns.onRotate(isFullscreem);
                break;
        }
    }

    /**
     * GONE removes both tap areas, so taps there can no longer toggle the bars.
     */
    public void hideClickArea() {
        mShowControllView.setVisibility(View.GONE);
        mShowControllView2.setVisibility(View.GONE);
    }

    /**
     * 记录进度拖动条的当前进度
     *
     * @param seekBar
     * @param progress
     * @param fromUser
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Records both user drags and the setProgress calls made from setProgressBarPosition, so
        // after a drag it holds the thumb's final position.
        mProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTracking = true;

    }

    /**
     * 拖动完毕，同步进度给播放器
     *
     * @param seekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared before seeking so that later setProgressBarPosition calls move the thumb again.
        // Example: a drag released at 120 sends seekTo(120), in the bar's own progress units.
        mTracking = false;
        if (mIPlaybackIns != null) {
            System.out.println("onStopTrackingTouch--->" + mProgress);
            mIPlaybackIns.seekTo(mProgress);
        }
    }

    /**
     * Any value other than StatePlay is treated as paused by both onClick and setPauseState.
     */
    public interface PlaybackState {
        int StatePlay = 1001;
        int StatePause = 1002;
    }

    /**
     * 更新播放了的时间
     *
     * @param time
     */
    public void updateTime(long time) {
        // Formatting is left to TimeUtils; the value is passed on unchanged.
        mTime.setText(TimeUtils.getPlayedTimeByTimeMillis(time));
    }

    /**
     * 更新总时间
     *
     * @param totalTime
     */
    public void updateTotalTime(long totalTime) {
        mTotalTime.setText(TimeUtils.getPlayedTimeByTimeMillis(totalTime));
    }

    /**
     * 同步控件暂停状态
     *
     * @param state
     */
    public void setPauseState(int state) {
        // Only updates the stored state and the icon, without calling the player, so the host uses
        // it to mirror state changes the player made on its own.
        mCurrentPlayState = state;
        if (mCurrentPlayState == PlaybackState.StatePlay) {
            mPlayBtn.setImageResource(R.mipmap.ic_pause_white);
        } else {
            mPlayBtn.setImageResource(R.mipmap.ic_play_arrow_white);
        }
    }



}
