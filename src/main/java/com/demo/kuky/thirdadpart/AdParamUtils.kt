/*
 * Loads ad parameters and tracks per-tag display counts. The parameter list comes from a cached
 * JSON file under filesDir, or from the bundled asset ad_default.json, and Gson parses it into
 * AdEntity objects. A missing or hour-old cache starts an asynchronous OkHttp request, and
 * AdParamCallback rewrites the cache from the response, so new data appears only on a later load.
 * The request URL is read from the asset ad_configs.json, and a blank URL skips the request.
 * Counts are kept in AdPrefs and are zeroed for the given tags when the day of year changes.
 */
package com.demo.kuky.thirdadpart

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.demo.kuky.thirdadpart.entities.AdEntity
import com.demo.kuky.thirdadpart.entities.AdUnit
import com.google.gson.Gson
import com.torrebex.videoeditor.extension.AssetReader
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

internal object AdParamUtils {

    /**
     * 尝试获取AdParam参数
     * 如果本地没有存储参数，则直接获取
     */
    @JvmStatic
    fun fetchAdParamsIfMissing(context: Context) {
        // Only a missing file counts here; a stale or too-short file is handled by loadAdParams.
        if (isCacheMissing(context)) {
            requestAdParams(context)
        }
    }

    /**
     * 重置广告的每天显示次数的标记值
     */
    @JvmStatic
    fun resetDailyCounts(context: Context, vararg tags: String) {
        val preDay = AdPrefs.getInt(context, "ad_day", 0)
        val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // On first run the stored day is 0, and DAY_OF_YEAR is 1 to 366, so the first call saves
        // the day and zeroes the tags.
        if (currentDay != preDay) {
            AdPrefs.saveInt(context, "ad_day", currentDay)
            // Only the tags passed in are zeroed, under their prefixed keys.
            tags.forEach { setCount(context, getPreferenceKey(it), 0) }
        }
    }

    /**
     * 根据广告标记获取当前广告已经展示的次数
     */
    @JvmStatic
    fun getCount(context: Context, tag: String): Int {
        return AdPrefs.getInt(context, tag, 0)
    }

    /**
     * 更新广告展示次数
     */
    @JvmStatic
    fun incrementCount(context: Context, tag: String) {
        // Counts live under the exact tag passed in, but resetDailyCounts zeroes
        // getPreferenceKey(tag), so callers must pass the prefixed key for the daily reset to
        // reach this count.
        return setCount(context, tag, getCount(context, tag) + 1)
    }

    /**
     * 设置广告展示次数
     */
    @JvmStatic
    fun setCount(context: Context, tag: String, count: Int) {
        AdPrefs.saveInt(context, tag, count)
    }

    /**
     * 获取广告存储tag
     */
    @JvmStatic
    fun getPreferenceKey(tag: String): String = "com.ad.preference.$tag"

    /**
     * 根据广告平台标记获取对应的广告
     */
    @JvmStatic
    fun findUnitByPlatform(adEntity: AdEntity, platform: String): AdUnit? =
        adEntity.units.filter { TextUtils.equals(it.platform, platform) }.firstOrNull()

    /**
     * 根据广告标记获取广告数据
     */
    @JvmStatic
    fun findEntityByPosition(params: List<AdEntity>, positionTag: String): AdEntity? =
        params.filter { TextUtils.equals(it.position.lowercase(Locale.getDefault()),
            positionTag) }.firstOrNull()

    /**
     * 读取缓存的广告参数，缓存不可用时读取asset文件目录下的ad_default.json文件作为默认广告参数
     */
    @JvmStatic
    fun loadAdParams(context: Context): List<AdEntity> {
        val cacheFile = File(context.filesDir, "ad_cache${File.separator}ad_params.json")
        // A file under 10 characters is treated as unusable and falls back to the asset default.
        val text = if (cacheFile.exists() && cacheFile.length() >= 10) {
            // Example: a cache written two hours ago gives 7,200,000 ms > 3,600,000 ms, so a
            // refresh is enqueued, but this call still returns the old cached text because the
            // request runs asynchronously.
            if (System.currentTimeMillis() - cacheFile.lastModified() > 3600 * 1000) {
                requestAdParams(context)
            }
            val cachedText = cacheFile.readText()
            // read not well, read the default ad config file
            if (cachedText.length < 10) AssetReader.readAsset(context, "ad_default.json") else cachedText
        } else {
            val defaultText = AssetReader.readAsset(context, "ad_default.json")
            requestAdParams(context)
            defaultText
        }
        // Malformed JSON is caught and yields an empty list rather than an exception.
        return try {
            val listType = object : TypeToken<List<AdEntity>>() {}.type
            Gson().fromJson(text, listType)
        } catch (e: Exception) {
            e.printStackTrace()
            listOf()
        }
    }

    private fun isCacheMissing(context: Context): Boolean {
        val cacheFile = File(context.filesDir, "ad_cache${File.separator}ad_params.json")
        return !cacheFile.exists()
    }

    private fun requestAdParams(context: Context) {
        val url = readConfigString(context, "ad_param_url")
        Log.i("AdParamUtils", "url: $url")
        if (url.isBlank()) {
            return
        }
        val client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        val call = client.newCall(
            Request.Builder().url(url)
                .build()
        )
        // The callback writes the body to the same ad_cache/ad_params.json path that is read
        // above, and only for a successful, non-blank response.
        call.enqueue(AdParamCallback(context))
    }

    // read a config value from ad_configs.json
    private fun readConfigString(context: Context, key: String): String {
        val configJsonText = AssetReader.readAsset(context, "ad_configs.json")
        return if (configJsonText.isNullOrBlank()) return ""
        else {
            JSONObject(configJsonText).let {
                if (it.has("ad_param_url")) it.optString(key) else ""
            }
        }
    }

    @SuppressLint("Settings.System")
    fun isAdbEnabled(context: Context): Boolean {
        // An absent setting reads as 0, so the result is false unless ADB is turned on.
        return Settings.Global.getInt(
            context.contentResolver,
            Settings.Global.ADB_ENABLED, 0
        ) > 0
    }
}
