/*
 * Builds the recommended-course list in ZhiboActivity from one page of results and keeps fetching
 * later pages. Page 1 clears the list container and resets the activity's page counter. Every page
 * appends one inflated cell per record, wired to open course details or place an order. When more
 * pages exist, the next page is requested 3000 ms later through the activity's handler. The page
 * counter, the animation and isFirstGetCourseList are shared on the activity.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.CourseList
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.DateUtils
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.view.SubjectUserView
import com.dorvalix.postgraduatestudent.view.subjectview.Price2View

//课程推荐列表
class RecommendCourseCallback(private val activity: ZhiboActivity, private val pageNum: Int, requestName: String?) : CustomCallback(requestName) {
    override fun onResponseSucceed(data: Any) {
        val courseList = GsonUtils.fromAny(data, CourseList::class.java)

        // An empty or null page changes nothing: the list, page counter, animation and
        // isFirstGetCourseList all stay as they were, and no further page is requested.
        if (!courseList.records.isNullOrEmpty()) {
            activity.findViewById<TextView>(R.id.course_recommend_count).visibility = View.VISIBLE
            // Shows the total across all pages, not this page's record count.
            activity.findViewById<TextView>(R.id.course_recommend_count).text = "" + courseList.total

            // The button's drawable is cast and cached once, then restarted on every non-empty
            // page.
            if (activity.courseRecommendAnimation == null) {
                activity.courseRecommendAnimation = activity.findViewById<ImageView>(R.id.course_recommend_btn).drawable as AnimationDrawable
            }
            activity.courseRecommendAnimation!!.start()

            // Only a non-empty first page clears old cells, so later pages append below them.
            if (pageNum == 1) {
                activity.currentRecommendCoursePage = 1
                activity.findViewById<LinearLayout>(R.id.course_list).removeAllViews()
            }

            for (course in courseList.records) {
                val courseView: View = LayoutInflater.from(activity).inflate(R.layout.view_zhibo_course_cell_opencourse, null, false)
                val tvName = courseView.findViewById<TextView>(R.id.tvName)             //课程名称
                val tvTime = courseView.findViewById<TextView>(R.id.tvTime)             //开班日期
                val userView = courseView.findViewById<SubjectUserView>(R.id.userView)                 //老师头像
                val tvCount = courseView.findViewById<TextView>(R.id.tvCount)           //限售信息
                val priceView = courseView.findViewById<Price2View>(R.id.addPrice2View) //增班折扣价格
                val btnSign = courseView.findViewById<TextView>(R.id.btnSignUp)         //报名按钮

                priceView.setPriceData(course.subject.discountprice, course.subject.price)

                // begindatetime must be non-null. It is formatted as yyyy.MM.dd and followed by
                // 开班.
                tvTime.text = "${DateUtils.getFormatDateTime(course.subject.begindatetime!!,"yyyy.MM.dd")}开班"
                tvCount.text = "限售${course.subject.medianum}人  已售${course.subject.sellcount}人"
                tvName.text = course.subject.name
                userView.setData(course.subject.userlist)

                //判断报名状态
                if (course.subject.purchasestatus == true) {
                    //已报名
                    btnSign.text = "已报名"
                    btnSign.setBackgroundResource(R.drawable.bg_rounded_gray_14dp)
                    btnSign.isEnabled = false
                } else {
                    //未报名
                    btnSign.text = "立即报名"
                    btnSign.setBackgroundResource(R.drawable.bg_rounded_red_14dp)
                    btnSign.isEnabled = true
                }

                // Tapping the cell opens this course's details through getCourseDetail, and the id
                // must be non-null.
                courseView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        activity.getCourseDetail(course.subject.id!!)
                    }
                })
                btnSign.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // pricetype "0" takes the free-course path, relatefreesubjectorder. Any
                        // other value, including null, goes to addOrderSubject.
                        if (course.subject.pricetype == "0") {
                            activity.relatefreesubjectorder(course.subject.id!!)
                        } else {
                            activity.addOrderSubject(course.subject.id!!)
                        }
                    }
                })
                activity.findViewById<LinearLayout>(R.id.course_list).addView(courseView)

                //判断默认展示的课程信息
                if (pageNum == 1 && courseList.records.size == 1 && !activity.isFirstGetCourseList) {
                    // A list of one course is auto-opened only after the first load, and never by a
                    // later page that happens to hold one record. The flag is cleared after the
                    // loop, so the first response never opens it.
                    courseView.performClick()
                }
            }

            // pages must be non-null. With pages = 3, page 1 sets the counter to 2 and schedules
            // page 2, and page 2 sets it to 3 and schedules page 3. Page 3 fails 3 > 3, so the
            // chain stops. The counter is incremented rather than set from pageNum, so it must
            // already match this page.
            if (courseList.pages!! > pageNum) {
                activity.currentRecommendCoursePage = activity.currentRecommendCoursePage + 1

                activity.mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        activity.getZhiboRecommendCourse(activity.currentRecommendCoursePage)
                    }
                }, 3000)
            }

            // The flag is set only after a non-empty page, so an empty first response leaves it
            // unchanged for the next one.
            activity.isFirstGetCourseList = false
        }
    }
}
