/*
 * Base for screens with a title bar. Subclasses supply the layout through getLayoutId; onCreate
 * inflates it, wires ivBack to finish and wires ivMore to the callback given to
 * setMoreImageResources, while setBaseTitle fills tvTitle. Until that callback is set, taps on
 * ivMore do nothing.
 */
package com.dorvalix.postgraduatestudent.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvalix.postgraduatestudent.R

abstract class BaseTitleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain ivBack and ivMore, because the lookups below fail when a view is
        // missing.
        setContentView(getLayoutId())
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivMore).setOnClickListener {
            mClickMore?.clickMore()
        }
    }

    //子类需要返回一个布局Id
    abstract fun getLayoutId(): Int

    //设置更多的图标和回调
    fun setMoreImageResources(imageId: Int, clickMore: IClickMore) {
        findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivMore).setImageResource(imageId)
        mClickMore = clickMore
    }

    fun setBaseTitle(title: String?) {
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    interface IClickMore {
        fun clickMore()
    }

    private var mClickMore: IClickMore? = null


}
