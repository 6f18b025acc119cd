package com.torrebex.videoeditor.base

import android.support.v7.app.AppCompatActivity
import com.a.a.c_2

/**
 * Base activity that forwards pause and resume to c_2.
 */
open class BaseUmengActivity : AppCompatActivity() {

    override fun onPause() {
        super.onPause()
        c_2.a(this)
    }

    override fun onResume() {
        super.onResume()
        c_2.b(this)
    }
}
