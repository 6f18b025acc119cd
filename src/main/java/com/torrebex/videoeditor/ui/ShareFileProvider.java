/*
 * Adds nothing to the support library FileProvider; all of its behaviour, such as serving files as
 * content URIs, is inherited.
 */
package com.torrebex.videoeditor.ui;

import android.support.v4.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
