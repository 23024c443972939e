/*
 * Shows the signed-in user's avatar and nickname above a fixed menu list, lets the user change
 * both, and shows a login panel with a login button otherwise. onViewCreated builds the menu,
 * fills the header from UserManager through initUserInfo and wires the click handlers. An avatar
 * tap opens the MediaUtils picture picker; its result comes back through onActivityResult, is
 * uploaded, and the returned URL goes to updateInfo. A name tap opens an EditAlert whose text also
 * goes to updateInfo. updateInfo stores the User the server returns in UserManager and redraws the
 * header, and login events on EventBus redraw it too while the view exists.
 */
package com.dorvalix.postgraduatestudent.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.account.WXLoginActivity
import com.dorvalix.postgraduatestudent.adapter.MeAdapter
import com.dorvalix.postgraduatestudent.adapter.MeItem
import com.dorvalix.postgraduatestudent.alert.EditAlert
import com.dorvalix.postgraduatestudent.modules.User
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.EventUtil
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.MediaUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_me, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView, so each view instance registers exactly
        // once and events only arrive while a view exists.
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Entries appear in the order they are added; the third argument is the MeAdapter constant
        // that identifies the entry, next to its label and icon.
        val items = arrayListOf<MeItem>()
        items.add(MeItem("下载", R.mipmap.icon_download, MeAdapter.ITEM_DOWNLOAD))
        items.add(MeItem("订单", R.mipmap.icon_order, MeAdapter.ITEM_ORDER))
        items.add(MeItem("优惠券", R.mipmap.icon_coupon, MeAdapter.ITEM_COUPON))
        items.add(MeItem("地址管理", R.mipmap.icon_address, MeAdapter.ITEM_ADDRESS))
        items.add(MeItem("问题反馈", R.mipmap.icon_feedback, MeAdapter.ITEM_FEEDBACK))
        items.add(MeItem("设置", R.mipmap.icon_setting, MeAdapter.ITEM_SETTING))
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = MeAdapter(items)
        // Must come after inflation, because initUserInfo looks its views up through requireView.
        initUserInfo()
        requireView().findViewById<ImageView>(R.id.ivHead).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llName).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.login_btn).setOnClickListener(this)
    }

    private fun initUserInfo() {
        if (UserManager.isLogin()) {
            val user = UserManager.user
            // A null user, or a null or empty imgurl, skips the load and leaves the avatar view as
            // it already is.
            if (!user?.imgurl.isNullOrEmpty()) {
                // Decodes at 100x100 pixels and crops to a circle before drawing into the avatar
                // view.
                Glide.with(this@MeFragment).load(user?.imgurl)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .override(100, 100).into(requireView().findViewById<ImageView>(R.id.ivHead))
            }
            requireView().findViewById<TextView>(R.id.tvName).text = user?.username
        } else {
            // The panel is hidden again only by a login event in onEventMsg.
            requireView().findViewById<LinearLayout>(R.id.llRootNoLogin).visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivHead -> {
                // The request code must match the branch in onActivityResult.
                MediaUtils.takePicture(this@MeFragment, MediaUtils.REQUEST_CODE_ME_HEAD_PHOTO, true)
            }
            R.id.llName -> {
                context?.let {
                    // The dialog opens pre-filled with the name currently shown, not with the
                    // value in UserManager.
                    EditAlert(
                        it,
                        object : EditAlert.IEditCallback {
                            override fun editSucces(str: String) {
                                // An empty result changes nothing on screen or on the server.
                                if (str.isEmpty()) {
                                    return
                                }
                                // The label changes at once, before the server answers; null is
                                // passed for the image so only the name argument is given.
                                requireView().findViewById<TextView>(R.id.tvName).text = str
                                updateInfo(str, null)
                            }
                        },
                        "修改昵称",
                        requireView().findViewById<TextView>(R.id.tvName).text.toString()
                    ).show()
                }
            }
            R.id.login_btn -> {
                context?.let { WXLoginActivity.startActivity(it) }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any cancelled or failed result is ignored, whatever its request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                MediaUtils.REQUEST_CODE_ME_HEAD_PHOTO -> {
                    // The picker can return several items; only the first one is uploaded, and an
                    // empty list or a null result uploads nothing.
                    val localMedia = PictureSelector.obtainMultipleResult(data)
                    val localMediaS = localMedia?.toMutableList()
                    if (localMediaS != null) {
                        if (localMediaS.size > 0) {
                            MediaUtils.uploadMediaQiniu(
                                localMediaS[0],
                                object : MediaUtils.IQiniuCallback {
                                    override fun uploadCallback(url: String) {
                                        // The uploaded URL is sent as the image, with null for the
                                        // name.
                                        updateInfo(null, url)
                                    }
                                })
                        }
                    }
                }
            }
        }
    }

    private fun updateInfo(name: String?, url: String?) {
        YAApplication.instances.request.updateInfo(name, url).enqueue(object : CustomCallback("updateInfo") {
            override fun onResponseSucceed(data: Any) {
                // The response data is converted to a User and becomes the stored user, so
                // initUserInfo then draws what the server returned.
                UserManager.updateUserInfo(GsonUtils.fromAny(data, User::class.java))
                // The response can arrive after the view is destroyed; without this check
                // requireView would throw IllegalStateException.
                if (view != null) initUserInfo()
            }
        })
    }

    // Event codes that reload the user info
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(events: Events) {
        // Only these two codes redraw the header; every other event is ignored.
        if (events.code == EventUtil.EVETN_LOGIN || events.code == EventUtil.EVETN_WX_LOGIN_SUCCESS) {
            initUserInfo()
            requireView().findViewById<LinearLayout>(R.id.llRootNoLogin).visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        // Unregisters before super so no event reaches a view that is being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

}
