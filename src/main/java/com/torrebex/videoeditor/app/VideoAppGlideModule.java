/*
 * Empty AppGlideModule, so Glide's generated app API uses its default settings.
 */
package com.torrebex.videoeditor.app;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class VideoAppGlideModule extends AppGlideModule {

}
