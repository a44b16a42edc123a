/*
 * Glide module that puts Glide's disk cache in the app's internal cache directory and turns off
 * scanning the manifest for Glide modules.
 */
package com.obvavex.base

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.module.AppGlideModule

class MyAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(InternalCacheDiskCacheFactory(context));
    }

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

}
