package com.torrebex.videoeditor.base

import android.support.v7.app.AppCompatActivity
import com.umeng.analytics.MobclickAgent

/**
 * Base activity that forwards pause and resume to MobclickAgent.
 */
open class BaseUmengActivity : AppCompatActivity() {

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
}
