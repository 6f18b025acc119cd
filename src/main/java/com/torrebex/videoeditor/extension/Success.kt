/*
 * Outcome carrying a value; covariance lets Success<Int> serve as Outcome<Number>.
 */
package com.torrebex.videoeditor.extension

class Success<out T>(val data: T) : Outcome<T>()
