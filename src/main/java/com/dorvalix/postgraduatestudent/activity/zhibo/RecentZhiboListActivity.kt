/*
 * Shows a month calendar with coloured day marks and, below it, a paged list of announcements for
 * a chosen date. Both server requests share the date string mDateStr: coursedateidentifylist
 * fetches per-day statuses that setDayColor turns into calendar marks, and announcelist fetches
 * one page of records for the refreshable list. onCreate wires the listeners, sets the date to
 * today and fires both requests. Selecting a day goes back to page one and reloads the list. A
 * month change moves the date to the first of that month and reloads only the marks.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.alert.CalendarDescAlert
import com.dorvalix.postgraduatestudent.modules.CourseList
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.CommonUtils
import com.dorvalix.postgraduatestudent.utils.DateUtils
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.view.SpaceItemDecoration
import kotlinx.android.synthetic.main.activity_recent_zhibo_list.*

class RecentZhiboListActivity : BaseTitleActivity(), CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener,
    View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    companion object {
        /**
         * Starts the screen with no extras, so it always opens on today's date.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, RecentZhiboListActivity::class.java))
        }
    }

    // Set in onCreate before either request runs, then changed by day selection or month change.
    private lateinit var mDateStr :String
    // Page 1 replaces the list and toggles the empty view; any higher page appends.
    private var mCurrentPage :Int = 1
    private val recentZhiboListAdapter = RecentZhiboListAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        btnBackToday.setOnClickListener(this)
        ivPageLeft.setOnClickListener(this)
        ivPageRight.setOnClickListener(this)
        ivQues.setOnClickListener(this)
        tvTitle.setOnClickListener(this)
        mCalendarView.setOnMonthChangeListener(this)
        mCalendarView.setOnCalendarSelectListener(this)
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setOnLoadMoreListener(this)
        mRecyclerView.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        mRecyclerView.addItemDecoration(SpaceItemDecoration(CommonUtils.dp2px(10F).toInt()))
        mRecyclerView.adapter = recentZhiboListAdapter
        // Single-digit months are zero-padded, so month 3 of 2024 shows as "2024/03" and month 11
        // as "2024/11".
        tvCurrentYearMonth.text = "${mCalendarView.curYear}/${if(mCalendarView.curMonth > 9) mCalendarView.curMonth else "0${mCalendarView.curMonth}"}"
        // Same yyyy-MM-dd form that getCurrentDate builds, so both requests get a consistent date
        // string.
        mDateStr = DateUtils.getFormatDateTime(System.currentTimeMillis(),"yyyy-MM-dd")
        coursedateidentifylist()
        announcelist()
    }


    private fun coursedateidentifylist(){
        showLoadingDialog()
        // On error only the dialog is hidden, and the calendar keeps whatever marks it had before.
        YAApplication.instances.request.coursedateidentifylist(mDateStr).enqueue(object :CustomCallback("coursedateidentifylist"){
            override fun onResponseSucceed(data: Any) {
                setDayColor(GsonUtils.fromAnytoList(data,Array<DayStatus>::class.java))
                hideLoadingDialog()
            }

            override fun onErrorMsg(msg: String, code: Int) {
                super.onErrorMsg(msg, code)
                hideLoadingDialog()
            }
        })
    }

    private fun setDayColor(dayStatus: List<DayStatus>){
        // A new map is built on every response and handed to the calendar in one call; a later
        // entry with an equal key replaces an earlier one.
        val map = HashMap<String,Calendar>()
        dayStatus.forEach {
            if(it.status != "2") {//灰色不需要绘制
                // Year, month and day come from datestr, the month that was asked for, so
                // "2024-03-07" marks day 7 of March 2024. A datestr with fewer than three parts,
                // or a non-numeric part, throws here.
                val (year, month, day) = it.datestr.split("-").map { part -> part.toInt() }
                // The key is the mark's own toString, and the value is a second, equal mark built
                // from the same fields.
                map[getSchemeCalendar(year, month, day, it.status).toString()] = getSchemeCalendar(year, month, day, it.status)
            }
        }
        mCalendarView.setSchemeDate(map)//绘制日历颜色


    }

    private fun announcelist(){
        showLoadingDialog()
        YAApplication.instances.request.announcelist(mCurrentPage,mDateStr).enqueue(object :CustomCallback("announcelist"){
            override fun onResponseSucceed(data: Any) {
               val list = GsonUtils.fromAny(data,CourseList::class.java)

                // The empty view is only decided on the first page, because an empty later page
                // just means the list has no more records.
                if(mCurrentPage == 1){
                    recentZhiboListAdapter.refreshData(list.records)
                    if(list.records.isNullOrEmpty()){
                        defaultpageView.show()
                    }else{
                        defaultpageView.hide()
                    }
                }else{
                    recentZhiboListAdapter.addAll(list.records)
                }
                // Both finish calls run because the callback does not know whether a refresh or a
                // load-more started it.
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                hideLoadingDialog()
            }

            override fun onErrorMsg(msg: String, code: Int) {
                super.onErrorMsg(msg, code)
                // A failed load-more gives its page back, so the next one asks for it again.
                if (mCurrentPage > 1) mCurrentPage--
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                hideLoadingDialog()
            }
        })
    }
    /**
     * 根据状态生成带颜色的日历标记
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int,status :String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        // The Long colour is narrowed to its low 32 bits as an ARGB int, e.g. 0xfff53532 keeps
        // alpha ff and becomes a negative Int.
        calendar.schemeColor = getColorByStatus(status).toInt()
        // Status "1" draws only an outline around the day, and every other drawn status fills it.
        calendar.paintStyle = if(status == "1"){
            Paint.Style.STROKE
        }else{
            Paint.Style.FILL
        }
        return calendar
    }

    private fun getColorByStatus(status :String):Long{
        return when (status) {
            "1" -> 0xfff53532//红色
            "3" -> 0xffe6e6e6//浅灰色
            "4" -> 0xffffdd00//黄色
            else -> 0xffffffff //白色
        }
    }

    override fun getLayoutId():Int {
        return R.layout.activity_recent_zhibo_list
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }

    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        calendar?.run {
            // A null calendar leaves the date unchanged, but the list is still reloaded.
            mDateStr = getCurrentDate(this)
        }
        // Goes through onRefresh so the page resets to 1 before the list request.
        onRefresh(mRefreshLayout)
    }

    override fun onMonthChange(year: Int, month: Int) {
        tvCurrentYearMonth.text = "$year/${if(month > 9) month else "0${month}"}"
        // For example, 2024 and 11 give "2024-11-01"; the list is not reloaded until a day is
        // selected.
        mDateStr = "$year-${if(month > 9) month else "0${month}"}-01"
        coursedateidentifylist()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvTitle,R.id.ivQues -> CalendarDescAlert(this).show()
            R.id.btnBackToday -> mCalendarView.scrollToCurrent()
            R.id.ivPageLeft -> mCalendarView.scrollToPre()
            R.id.ivPageRight -> mCalendarView.scrollToNext()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mCurrentPage = 1
        announcelist()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Incremented before the request so announcelist reads the next page number.
        mCurrentPage++
        announcelist()
    }

    // Pads month and day to two digits: year 2024, month 3, day 7 gives "2024-03-07".
    private fun getCurrentDate(calendar: Calendar) : String{
        return "${calendar.year}-${if(calendar.month > 9) calendar.month else "0${calendar.month}"}-${if(calendar.day > 9) calendar.day else "0${calendar.day}"}"

    }
}
