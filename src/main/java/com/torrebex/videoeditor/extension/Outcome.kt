/*
 * Sealed result type; Success carries data and Skipped carries none.
 */
package com.torrebex.videoeditor.extension

sealed class Outcome<out T>
