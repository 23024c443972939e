/*
 * Home screen fragment that fills a pull-to-refresh page from four independent network requests: a
 * course list, a sideways row of subject categories, one featured ad image and an ad carousel.
 * onViewCreated wires the views and adapters, then enqueues all four requests, and onRefresh
 * enqueues the same four again. Each answer arrives in a CustomCallback that parses the data with
 * GsonUtils and writes into an adapter or view, and callbacks that touch views first check that
 * the fragment's view still exists. Tapping the featured ad or a banner either loads a course and
 * opens it in the current activity or opens a subject screen, chosen by the ad's detailtype.
 */
package com.dorvalix.postgraduatestudent.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SearchSubjectActivity
import com.dorvalix.postgraduatestudent.activity.subjectinfo.SubjectInfoActivity
import com.dorvalix.postgraduatestudent.adapter.SubjectAdapter
import com.dorvalix.postgraduatestudent.adapter.SubjectTypeAdapter
import com.dorvalix.postgraduatestudent.modules.Course
import com.dorvalix.postgraduatestudent.modules.HomeSubjectBean
import com.dorvalix.postgraduatestudent.modules.SubjectType
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.AdInfo
import com.dorvalix.postgraduatestudent.utils.GlideRoundTransform
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.MediaUtils
import com.dorvalix.postgraduatestudent.utils.QiniuSDK
import com.dorvalix.postgraduatestudent.view.circleViewpager.BannerView

/**
 * The fragment is its own click listener for the search and featured-ad images and its own refresh
 * listener for the SmartRefreshLayout.
 */
class HomeFragment : BaseFragment(), View.OnClickListener,
    OnRefreshListener {

    /**
     * The adapters are fields built with the fragment, so callbacks can hand them data
     * independently of the views they are attached to in onViewCreated.
     */
    private val subjectTypeAdapter = SubjectTypeAdapter()
    private val subjectAdapter = SubjectAdapter()

    //当前选择的首页广告
    private var mChoicead: AdInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivChoicead).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener(this)

        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
            .setOnRefreshListener(this)
        // Only pull-down refresh is used; load-more is off, so onRefresh is the single refresh
        // path.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
            .setPrimaryColorsId(R.color.color_main_red, R.color.white)

        requireView().findViewById<RecyclerView>(R.id.subjectTypeRecyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.subjectTypeRecyclerView).adapter =
            subjectTypeAdapter
        requireView().findViewById<RecyclerView>(R.id.subjectRecyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.subjectRecyclerView).adapter = subjectAdapter

        // The requests are enqueued one after another, but nothing orders their answers; each
        // callback updates only its own part of the screen.
        homesubjectlist()
        subjectTypelist()
        platformChoicead()
        platformCarouselad()
    }

    /**
     * Loads the carousel ads: an empty or null list hides the banner; otherwise the banner gets a
     * BannerViewFactory for its pages, the ad list, and is started.
     */
    private fun platformCarouselad() {
        YAApplication.instances.request.platformCarouselad()
            .enqueue(object : CustomCallback("platformCarouselad") {
                // requireView() needs the fragment's view, so an answer that comes after it is
                // gone is dropped.
                override fun onResponseSucceed(data: Any) {
                    if (view == null) return
                    val carouselad = GsonUtils.fromAnytoList(data, Array<AdInfo>::class.java)
                    if (carouselad.isNullOrEmpty()) {
                        requireView().findViewById<BannerView>(R.id.bannerView).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<BannerView>(R.id.bannerView).visibility =
                            View.VISIBLE
                        requireView().findViewById<BannerView>(R.id.bannerView)
                            .setViewFactory(BannerViewFactory())
                        requireView().findViewById<BannerView>(R.id.bannerView).setDataList(carouselad)
                        requireView().findViewById<BannerView>(R.id.bannerView).start()
                    }
                }
            })
    }

    private fun platformChoicead() {
        YAApplication.instances.request.platformChoicead()
            .enqueue(object : CustomCallback("platformChoicead") {
                override fun onResponseSucceed(data: Any) {
                    if (view == null) return
                    val choicead = GsonUtils.fromAnytoList(data, Array<AdInfo>::class.java)
                    if (choicead.isNullOrEmpty()) {
                        requireView().findViewById<ImageView>(R.id.ivChoicead).visibility =
                            View.GONE
                    } else {
                        // Only the first returned ad is kept, for onClick to read later; an empty
                        // result hides the image but leaves any earlier mChoicead in place.
                        mChoicead = choicead[0]

                        requireView().findViewById<ImageView>(R.id.ivChoicead).visibility =
                            View.VISIBLE
                        // Binding Glide to this fragment ties the image request to the fragment's
                        // lifecycle.
                        Glide
                            .with(this@HomeFragment)
                            .load(mChoicead!!.imageurl)
                            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(40)))
                            .into(requireView().findViewById<ImageView>(R.id.ivChoicead))
                    }
                }
            })
    }

    /**
     * Category data goes straight into subjectTypeAdapter; this callback makes no view check, as
     * it touches only the adapter.
     */
    private fun subjectTypelist() {
        YAApplication.instances.request.getSubjectCatelist()
            .enqueue(object : CustomCallback("subjectTypelist") {
                override fun onResponseSucceed(data: Any) {
                    val subjectTypes = GsonUtils.fromAnytoList(data, Array<SubjectType>::class.java)
                    subjectTypeAdapter.refreshData(subjectTypes)
                }
            })
    }

    /**
     * Builds the vertical list from one HomeSubjectBean.
     */
    private fun homesubjectlist() {
        YAApplication.instances.request.getSubjectIndexlist()
            .enqueue(object : CustomCallback("homesubjectlist") {
                override fun onResponseSucceed(data: Any) {
                    val homeSubjectBean = GsonUtils.fromAny(data, HomeSubjectBean::class.java)
                    val systemlist = homeSubjectBean.systemlist

                    // systemlist is extended in place, so with 2 system entries and 3 subject
                    // entries the adapter receives 5 items, the system ones first.
                    systemlist.addAll(homeSubjectBean.subjectlist)
                    subjectAdapter.refreshData(systemlist)
                    // The adapter is refreshed before this check, so the data is applied even
                    // without a view; only ending the refresh animation needs the view.
                    if (view == null) return

                    requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
                        .finishRefresh()
                }

                // Only this request's callbacks end the refresh animation, which is why the error
                // path closes it as well.
                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    if (view == null) return
                    requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
                        .finishRefresh()
                }
            })
    }

    /**
     * Builds one carousel page per AdInfo: an ImageView stretched to fill, loaded from the URL
     * QiniuSDK.getBanner returns. As a nested class it holds no fragment reference, so clicks use
     * the companion's getSubjectCatalogInfo and the clicked view's context.
     */
    class BannerViewFactory : BannerView.ViewFactory<AdInfo> {
        override fun create(item: AdInfo?, position: Int, container: ViewGroup): View {
            val imageView = ImageView(container.context)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            Glide
                .with(container.context)
                .load(QiniuSDK.getBanner(item?.imageurl))
                .into(imageView)
            imageView.setOnClickListener {
                // A null item gives a page whose click does nothing.
                item?.apply {
                    // For subjectcourserel ads detailid is sent as the courseId for a catalog
                    // lookup; any other type passes it to SubjectInfoActivity.
                    if ("subjectcourserel" == item.detailtype) {
                        getSubjectCatalogInfo(item.detailid)
                    } else {
                        SubjectInfoActivity.startActivity(it.context, item.detailid)
                    }
                }
            }

            return imageView
        }
    }

    companion object {
        const val TAG = "HomeFragment"

        /**
         * Fetches the course for the id and opens it with MediaUtils in whatever activity
         * YAApplication reports as current when the answer arrives; with none, nothing opens.
         */
        private fun getSubjectCatalogInfo(courseId: String?) {
            // A null id is sent as an empty string.
            YAApplication.instances.request.getSubjectCatalogInfo(courseId.orEmpty())
                .enqueue(object : CustomCallback("getSubjectCatalogInfo") {
                    override fun onResponseSucceed(data: Any) {
                        val course = GsonUtils.fromAny(data, Course::class.java)
                        YAApplication.instances.currentActivity?.also {
                            MediaUtils.openCourse(course, it)
                        }
                    }
                })

        }
    }

    /**
     * The featured-ad branch does nothing until platformChoicead has stored an ad, and then
     * follows the same detailtype rule as the banner pages.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.ivSearch -> {
                context?.also {
                    SearchSubjectActivity.startActivity(it)
                }
            }
            //点击首页广告，查看广告详情
            R.id.ivChoicead -> {
                mChoicead?.apply {
                    if ("subjectcourserel" == mChoicead!!.detailtype) {
                        getSubjectCatalogInfo(mChoicead?.detailid)
                    } else {
                        context?.also {
                            SubjectInfoActivity.startActivity(it, mChoicead?.detailid.orEmpty())
                        }
                    }
                }
            }
        }
    }

    /**
     * A pull reloads all four sections, though only the course-list callback ends the refresh
     * animation.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        homesubjectlist()
        subjectTypelist()
        platformChoicead()
        platformCarouselad()
    }
}
