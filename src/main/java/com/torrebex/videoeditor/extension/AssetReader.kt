/*
 * Reads a whole asset file as UTF-8 text, returning an empty string when opening or reading
 * throws.
 */
package com.torrebex.videoeditor.extension

import android.content.Context
import kotlin.jvm.JvmStatic

object AssetReader {

    //写一个静态方法
    @JvmStatic
    fun readAsset(context: Context, file: String): String {
        try {
            context.resources.assets.open(file).bufferedReader(Charsets.UTF_8).use {
                return it.readText()
            }
        } catch (e: Exception) {
            return ""
        }
    }
}
