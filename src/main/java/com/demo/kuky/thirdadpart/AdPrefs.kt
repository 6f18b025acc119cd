/*
 * Saves and reads integers in the private shared preferences file "com.ad.share.preference".
 * saveInt uses apply, so the disk write happens asynchronously, but later getInt calls in this
 * process see the new value.
 */
package com.demo.kuky.thirdadpart

import android.content.Context

/**
 * SharedPreferences的一个辅助类
 */
internal object AdPrefs {

    @JvmStatic
    fun saveInt(context: Context, key: String, value: Int) {
        val pre = context.getSharedPreferences("com.ad.share.preference", Context.MODE_PRIVATE)
        pre.edit().putInt(key, value).apply()
    }

    @JvmStatic
    fun getInt(context: Context, key: String, default: Int): Int {
        val pre = context.getSharedPreferences("com.ad.share.preference", Context.MODE_PRIVATE)
        return pre.getInt(key, default)
    }
}
