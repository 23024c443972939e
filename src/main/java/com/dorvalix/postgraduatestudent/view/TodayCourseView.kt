/*
 * Shows one day's courses as a row of time labels above the details of the selected course.
 * setData groups the courses by the hour-minute string of begindatetime, adds one TextHourView per
 * distinct time to llHour, and shows the first time's course. Tapping another label calls
 * initData, which loads that course into mCourse and the name, user and status views, and then
 * refreshHourList, which restyles every label. Tapping the cover opens mCourse, and the calendar
 * button opens RecentZhiboListActivity.
 */
package com.dorvalix.postgraduatestudent.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.iterator
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.zhibo.RecentZhiboListActivity
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.utils.DateUtils
import com.dorvalix.postgraduatestudent.utils.MediaUtils
import kotlinx.android.synthetic.main.widget_today_course.view.*

class TodayCourseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {
    // The course whose details are on screen. It is null after an empty setData and is passed to
    // MediaUtils.openCourse as is.
    private var mCourse: Course? = null;
    // Maps each hour-minute string to the first course seen at that time.
    private val dataMap = mutableMapOf<String, Course>()
    // Distinct times in first-seen order; position i here is the index given to the i-th
    // TextHourView.
    private val hourList = mutableListOf<String>()

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_today_course, this)
        btnCourseCalendar.setOnClickListener(this);
        viewCover.setOnClickListener(this)
    }

    fun setData(courseList: MutableList<Course>) {
        // All three structures are reset so that repeated setData calls do not keep old times or
        // labels.
        dataMap.clear()
        hourList.clear()
        llHour.removeAllViews()
        if (courseList.isEmpty()) {
            //没有课程安排
            mCourse = null
            ivDefault.visibility = View.VISIBLE
            // INVISIBLE keeps these views' space in the layout, unlike the GONE used for ivDefault
            // when there are courses.
            llHour.visibility = View.INVISIBLE
            tvName.visibility = View.INVISIBLE
            textView16.visibility = View.INVISIBLE
            tvUser.visibility = View.INVISIBLE
            tvStatus.visibility = View.INVISIBLE
        } else {
            ivDefault.visibility = View.GONE
            llHour.visibility = View.VISIBLE
            tvName.visibility = View.VISIBLE
            textView16.visibility = View.VISIBLE
            tvUser.visibility = View.VISIBLE
            tvStatus.visibility = View.VISIBLE
            for (course in courseList) {
                val hourMinuteDate = DateUtils.getHourMinuteDate(course.begindatetime)
                // Two courses with the same time string produce one label, and only the first of
                // them can be shown or opened.
                if (!dataMap.containsKey(hourMinuteDate)) {
                    dataMap[hourMinuteDate] = course
                    hourList.add(hourMinuteDate)
                }
            }
            for ((i, value) in hourList.withIndex()) {
                val hourView = TextHourView(context)
                // The first label starts selected, which matches the initData(0) call below.
                hourView.setHour(i, value, i == 0)
                hourView.setHourClickListener(object : TextHourView.IHourClickListener{
                    //点击修改 tv 颜色
                    override fun clickHour(index: Int) {
                        initData(index)
                        refreshHourList(index)
                    }
                })
                llHour.addView(hourView)
            }
            // hourList has at least one entry here, because a non-empty courseList adds at least
            // one key.
            initData(0)
        }
    }

    private fun refreshHourList(index: Int) {
        for (view in llHour) {
            // The cast holds because setData clears llHour and adds only TextHourView children.
            val textHour = view as TextHourView
            textHour.refreshView(index)
        }
    }

    private fun initData(index: Int) {
        val hourStr = hourList[index]
        mCourse = dataMap[hourStr]
        if (mCourse != null) {
            tvName.text = mCourse!!.name
            tvUser.text = mCourse!!.username
            // "prog" shows as live, "playback" as playback, and "playbacking" as playback being
            // generated. Any other value, null included, shows as not started.
            if ("prog" == mCourse!!.livestatus) {
                //直播中
                tvStatus.text = "直播中"
            } else if ("playback" == mCourse!!.livestatus) {
                //回放中
                tvStatus.text = "回放"
            } else if ("playbacking" == mCourse!!.livestatus) {
                //回放生成中
                tvStatus.text = "回放生成中"
            } else {
                tvStatus.text = "未开课"
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.viewCover -> {
                // mCourse may be null here if the last setData received an empty list.
                MediaUtils.openCourse(mCourse, context);
            }
            R.id.btnCourseCalendar -> {
                RecentZhiboListActivity.startActivity(context)
            }
        }
    }

}
