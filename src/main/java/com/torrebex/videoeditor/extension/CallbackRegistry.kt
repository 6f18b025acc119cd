/*
 * Keeps pending permission requests under request codes drawn from a counter starting at 0, so the
 * permission result can be matched back to the request that prompted it.
 */
package com.torrebex.videoeditor.extension

import java.util.concurrent.atomic.AtomicInteger

internal object CallbackRegistry {
    private val requestCodeCounter = AtomicInteger(0)
    private val callbacks = mutableMapOf<Int, PermissionRequest>()

    // requestCode to listener
    private var listeners = mutableMapOf<Int, BooleanCallback>()

    /**
     * return requestCode
     */
    fun addCallback(callback: PermissionRequest): Int {
        // Each request that prompts takes a fresh code.
        val requestCode = requestCodeCounter.getAndIncrement()
        callbacks[requestCode] = callback
        return requestCode
    }

    /**
     * Returns null for an unknown or already removed code, so a second result for the same code
     * reaches no request.
     */
    fun removeCallback(requestCode: Int): PermissionRequest? {
        val callback = callbacks[requestCode]
        callbacks.remove(requestCode)
        return callback
    }

    fun getListener(requestCode: Int): BooleanCallback? = listeners[requestCode]
}
