/*
 * Shows the combined-enrollment discount screen for one subject. The subject comes in as a
 * Parcelable extra and goes straight to multipleapplyView. The view then receives the subject list
 * and rule list fetched by subject id. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, and it closes itself when event code 1027 arrives.
 */
package com.dorvalix.postgraduatestudent.activity.subjectinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.modules.LianbaoResponse
import com.dorvalix.postgraduatestudent.modules.SubjectBean
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils

import kotlinx.android.synthetic.main.activity_lianbao.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 联报优惠
 */
class LianbaoActivity : BaseTitleActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_lianbao
    }

    private var mSubjectBean: SubjectBean? = null

    companion object {
        fun startActivity(context: Context, subjectBean: SubjectBean) {
            val intent = Intent(context, LianbaoActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("parcelable_module", subjectBean)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        val intent: Intent? = intent
        // Uses the same key that startActivity writes. The result is null if the extra is absent.
        mSubjectBean = intent?.getParcelableExtra("parcelable_module")

        setBaseTitle("联报优惠")
        // The subject is given to the view before the request, so the view has it even when
        // getUnionenrollinfo returns early.
        multipleapplyView.setSubject(mSubjectBean)
        getUnionenrollinfo()
    }

    private fun getUnionenrollinfo() {
        // Without a subject or its id, no request is sent and the view keeps only the subject.
        if (mSubjectBean == null || mSubjectBean!!.id == null) {
            return
        }
        YAApplication.getInstances().getRequest().getUnionenrollinfo(mSubjectBean!!.id!!)
            .enqueue(object : CustomCallback("getUnionenrollinfo") {
                // This callback overrides only the success path, so a failed request leaves both
                // lists unset in the view.
                override fun onResponseSucceed(data: Any) {
                    val lianbaoResponse = GsonUtils.fromAny(data, LianbaoResponse::class.java)

                    multipleapplyView.setSubjectList(lianbaoResponse.subjectcatepagelist)
                    multipleapplyView.setRulepagelist(lianbaoResponse.rulepagelist)
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(events: Events) {
        // Only code 1027 is acted on; any other event is ignored.
        when(events.code){
            1027->{
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy to pair with the registration in onCreate, so events
        // stop reaching this finished activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
