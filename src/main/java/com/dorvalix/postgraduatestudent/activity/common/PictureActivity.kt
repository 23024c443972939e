/*
 * Shows one image from a URL full screen, loaded with Glide into a photo view, with a back button
 * that closes the screen.
 */
package com.dorvalix.postgraduatestudent.activity.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_picture.*

class PictureActivity : BaseActivity() {


    companion object{
        /**
         * The url may be null. It is stored as it is and checked when the screen opens.
         */
        fun startActivity(context: Context,url:String?){
            val intent = Intent(context,PictureActivity::class.java)
            intent.putExtra("url",url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_picture)

        ivBack.setOnClickListener {
            finish()
        }

        val url = intent.getStringExtra("url")
        // A missing url extra leaves the view empty, and then only the back button does anything.
        if(url!=null){
            Glide.with(this).load(url).into(photoView)
        }
    }

    override fun setStatusBarColor() {
        // Black status bar with light icons, and content laid out below it.
        ImmersionBar.with(this).fitsSystemWindows(true)
            .statusBarDarkFont(false).statusBarColor(R.color.black).init()
    }
}
