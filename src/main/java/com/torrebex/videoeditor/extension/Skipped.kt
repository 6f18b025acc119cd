/*
 * Singleton Outcome with no data; Nothing lets it fit any Outcome type.
 */
package com.torrebex.videoeditor.extension

object Skipped : Outcome<Nothing>()
