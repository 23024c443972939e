/*
 * Entry screen that calls UserManager.setOldUser as soon as it is created, before any tap. A tap
 * on its text view opens LoginActivity and finishes this screen, so Back does not return to it.
 */
package com.dorvalix.postgraduatestudent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.account.LoginActivity
import com.dorvalix.postgraduatestudent.modules.UserManager

class GuideActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, GuideActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        UserManager.setOldUser()
        findViewById<TextView>(R.id.textView).setOnClickListener {
            LoginActivity.startActivity(this)
            finish()
        }
    }
}
