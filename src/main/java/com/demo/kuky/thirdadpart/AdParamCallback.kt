package com.demo.kuky.thirdadpart

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 请求广告参数回调
 */
internal class AdParamCallback(private val context: Context) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.i("AdParamUtils", "Get ad params from net error: ${e.message}")
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // The body can be read only once, and a missing body gives null.
        val responseJson = response.body?.string()
        // create file directory and file if not exists
        val dir = File(context.filesDir, "ad_cache")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val cacheFile = File(dir, "ad_params.json")
        // The file is created even when nothing is written, which leaves an empty file that
        // readers treat as too short.
        if (!cacheFile.exists()) {
            cacheFile.createNewFile()
        }
        // update ad params in cache file; an error status keeps the cached params
        if (response.isSuccessful && !responseJson.isNullOrBlank()) cacheFile.writeText(responseJson)
    }
}
