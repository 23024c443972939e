/*
 * Shows a list of SubjectUser as up to three slots, each with a name and an avatar. The init block
 * inflates widget_subject_user into this LinearLayout. setData then decides which slots are
 * visible from the list size and hands each shown user, with its slot's image and text views, to
 * setImageAvatar. setImageAvatar sets the name and either loads the avatar through Glide or shows
 * a default image.
 */
package com.dorvalix.postgraduatestudent.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.SubjectUser
import com.dorvalix.postgraduatestudent.utils.QiniuSDK
import kotlinx.android.synthetic.main.widget_subject_user.view.*

class SubjectUserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        // The synthetic properties lluser1–3, image1–3 and tv1–3 resolve to children added by this
        // inflate, so it must run before setData touches them.
        LayoutInflater.from(context).inflate(R.layout.widget_subject_user, this)
    }

    // Shows up to three users in fixed slots; a longer list shows its first three.
    fun setData(userlist: MutableList<SubjectUser>? = ArrayList()) {
        // A null or empty list hides every slot. Because the parameter defaults to an empty list,
        // calling setData() with no argument clears the view. The null check also smart-casts
        // userlist to non-null for the branches below.
        if (userlist.isNullOrEmpty()) {
            lluser1.visibility = View.GONE
            lluser2.visibility = View.GONE
            lluser3.visibility = View.GONE
        } else if (userlist.size == 1) {
            lluser1.visibility = View.VISIBLE
            lluser2.visibility = View.GONE
            lluser3.visibility = View.GONE
            setImageAvatar(image1, tv1, userlist[0])
        } else if (userlist.size == 2) {
            lluser1.visibility = View.VISIBLE
            lluser2.visibility = View.VISIBLE
            lluser3.visibility = View.GONE
            setImageAvatar(image1, tv1, userlist[0])
            setImageAvatar(image2, tv2, userlist[1])
        } else {
            lluser1.visibility = View.VISIBLE
            lluser2.visibility = View.VISIBLE
            lluser3.visibility = View.VISIBLE
            setImageAvatar(image1, tv1, userlist[0])
            setImageAvatar(image2, tv2, userlist[1])
            setImageAvatar(image3, tv3, userlist[2])
        }
    }

    private fun setImageAvatar(imageView: ImageView, textView: TextView, subjectUser: SubjectUser) {
        textView.text = subjectUser.username
        // A null or "" URL skips Glide and shows the bundled default head image.
        if (subjectUser.headimgurl.isNullOrEmpty()) {
            imageView.setImageResource(R.mipmap.ic_head_default)
        } else {
            // The URL passes through QiniuSDK.getImg300 before loading, and the bitmap is
            // circle-cropped and requested at 100×100 pixels.
            Glide.with(context)
                .load(QiniuSDK.getImg300(subjectUser.headimgurl))
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .override(100, 100)
                .into(imageView)
        }
    }
}
