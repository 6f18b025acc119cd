/*
 * Single-method callback taking a Boolean, callable with function syntax through its invoke
 * operator.
 */
package com.torrebex.videoeditor.extension

interface BooleanCallback {
    operator fun invoke(value: Boolean)
}
