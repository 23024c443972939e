/*
 * Hosts the home, study and me tabs in a pager and keeps the bottom tab icons in step with the
 * visible page, whether the user swipes or taps a tab frame. On creation it registers an IM
 * message listener with V2TIMManager's message manager, which onDestroy removes again, and starts
 * a version check that may show an UpdateAlert. It opts in to BaseActivity's permission request,
 * uses a red status bar with light icons and finishes only on two Back presses within 2 seconds.
 */
package com.dorvalix.postgraduatestudent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.alert.UpdateAlert
import com.dorvalix.postgraduatestudent.fragment.HomeFragment
import com.dorvalix.postgraduatestudent.fragment.MeFragment
import com.dorvalix.postgraduatestudent.fragment.MyStudyFragment
import com.dorvalix.postgraduatestudent.im.IMMessageListener
import com.dorvalix.postgraduatestudent.modules.CheckVersionBean
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.view.ZNViewPager
import com.tencent.imsdk.v2.V2TIMManager

class MainActivity : BaseActivity(), View.OnClickListener {
    companion object {
        const val POSITION_HOME_FRAGMENT = 0
        const val POSITION_MYCOURSE_FRAGMENT = 1
        const val POSITION_ME_FRAGMENT = 2
        fun startActivity(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Time of the last Back press that showed the exit toast. Its start value of 0 means the first
     * press always shows the toast.
     */
    private var mExitTime: Long = 0
    private lateinit var homeFragment: HomeFragment
    private lateinit var myStudyFragment: MyStudyFragment
    private lateinit var meFragment: MeFragment
    private lateinit var mIMMessageListener: IMMessageListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mIMMessageListener = IMMessageListener()
        val v2TIMMessageManager = V2TIMManager.getMessageManager()
        v2TIMMessageManager.addAdvancedMsgListener(mIMMessageListener)
        findViewById<FrameLayout>(R.id.flTabOne).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flTabTwo).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flTabThree).setOnClickListener(this)
        val mViewPager = findViewById<ZNViewPager>(R.id.mViewPager)
        // FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
        // id>:<position>"; for example, position 1 on a pager with id 42 gives
        // "android:switcher:42:1". After the activity is recreated, the fragment manager restores
        // those fragments and the adapter reuses them instead of calling getItem. Looking them up
        // here keeps these fields pointing at the instances on screen, and a new fragment is made
        // only when none is found.
        homeFragment = supportFragmentManager.findFragmentByTag(
            "android:switcher:" + mViewPager.id + ":" + POSITION_HOME_FRAGMENT
        ) as? HomeFragment ?: HomeFragment()
        myStudyFragment = supportFragmentManager.findFragmentByTag(
            "android:switcher:" + mViewPager.id + ":" + POSITION_MYCOURSE_FRAGMENT
        ) as? MyStudyFragment ?: MyStudyFragment()
        meFragment = supportFragmentManager.findFragmentByTag(
            "android:switcher:" + mViewPager.id + ":" + POSITION_ME_FRAGMENT
        ) as? MeFragment ?: MeFragment()
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the selected page reaches RESUMED; the
        // others stay at STARTED.
        mViewPager.adapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                // The blank Fragment is returned only for positions outside 0 to 2, which a count
                // of 3 never produces.
                var fragment: Fragment = Fragment()
                when (position) {
                    POSITION_HOME_FRAGMENT -> fragment = homeFragment
                    POSITION_MYCOURSE_FRAGMENT -> {
                        fragment = myStudyFragment
                    }
                    POSITION_ME_FRAGMENT -> fragment = meFragment
                }
                return fragment
            }

            override fun getCount(): Int = 3
        }
        // The limit covers every page, so none of the three fragments is torn down when the user
        // switches tabs.
        mViewPager.offscreenPageLimit = 3
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Fires for swipes as well as for setCurrentItem, so each selection clears all icons
            // through resetTab and then marks only the chosen tab.
            override fun onPageSelected(position: Int) {
                when (position) {
                    POSITION_HOME_FRAGMENT -> {
                        resetTab()
                        findViewById<ImageView>(R.id.tabImg1).setImageResource(R.mipmap.ic_main_tab1_selected)
                    }
                    POSITION_MYCOURSE_FRAGMENT -> {
                        resetTab()
                        findViewById<ImageView>(R.id.tabImg2).setImageResource(R.mipmap.ic_main_tab2_selected)
                    }
                    POSITION_ME_FRAGMENT -> {
                        resetTab()
                        findViewById<ImageView>(R.id.tabImg3).setImageResource(R.mipmap.ic_main_tab3_selected)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        checkVersion()
    }

    private fun checkVersion() {
        YAApplication.instances.request.checkVersion(YAApplication.sVersion)
            .enqueue(object : CustomCallback("checkVersion") {
                override fun onResponseSucceed(data: Any) {
                    val checkVersionBean = GsonUtils.fromAny(data, CheckVersionBean::class.java)

                    // No alert is shown when versionurl is null. Inside run, this is that url,
                    // which goes to UpdateAlert together with content and state.
                    checkVersionBean.versionurl?.run {
                        UpdateAlert(
                            this@MainActivity, checkVersionBean.content,
                            this, checkVersionBean.state
                        ).show()
                    }
                }
            })
    }

    /**
     * Replaces the base style, a white bar with dark icons, with a red bar with light icons.
     */
    override fun setStatusBarColor() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(false)//状态栏浅色字体图标
            .statusBarColor(R.color.color_main_red)//状态栏颜色
            .init()
    }

    /**
     * v is nullable, so a null view matches no branch. Each tab tap jumps to its page without
     * animation and then sets the icons directly.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.flTabOne -> {
                findViewById<ZNViewPager>(R.id.mViewPager).setCurrentItem(POSITION_HOME_FRAGMENT, false)
                resetTab()
                findViewById<ImageView>(R.id.tabImg1).setImageResource(R.mipmap.ic_main_tab1_selected)
            }
            R.id.flTabTwo -> {
                findViewById<ZNViewPager>(R.id.mViewPager).setCurrentItem(POSITION_MYCOURSE_FRAGMENT, false)
                resetTab()
                findViewById<ImageView>(R.id.tabImg2).setImageResource(R.mipmap.ic_main_tab2_selected)
            }
            R.id.flTabThree -> {
                findViewById<ZNViewPager>(R.id.mViewPager).setCurrentItem(POSITION_ME_FRAGMENT, false)
                resetTab()
                findViewById<ImageView>(R.id.tabImg3).setImageResource(R.mipmap.ic_main_tab3_selected)
            }
        }
    }

    /**
     * Sets all three icons to unselected; each caller then marks the selected one.
     */
    private fun resetTab() {
        findViewById<ImageView>(R.id.tabImg1).setImageResource(R.mipmap.ic_main_tab1_unselected)
        findViewById<ImageView>(R.id.tabImg2).setImageResource(R.mipmap.ic_main_tab2_unselected)
        findViewById<ImageView>(R.id.tabImg3).setImageResource(R.mipmap.ic_main_tab3_unselected)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at 10000 ms, with mExitTime at 0, shows the toast and stores
            // 10000. A press at 11500, 1500 ms later, finishes the activity; a press at 12500
            // would show the toast again. Returning true consumes Back in both cases, so the
            // default back handling never runs.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show()
                mExitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Removes the same listener instance that onCreate added.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(mIMMessageListener)
        super.onDestroy()
    }

    /**
     * Turns on BaseActivity's camera and storage request for this screen.
     */
    override fun shouldPermission(): Boolean {
        return true
    }
}
