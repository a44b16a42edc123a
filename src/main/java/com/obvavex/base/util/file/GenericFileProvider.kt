/*
 * Turns a file into a content Uri under the authority of the app's FileProvider.
 */
package com.obvavex.base.util.file

import android.net.Uri
import androidx.core.content.FileProvider
import com.obvavex.base.app.AppCache
import java.io.File

/**
 * The app's FileProvider, declared in the manifest under "<package>.fileprovider".
 */
class GenericFileProvider : FileProvider() {
    companion object {
        /**
         * The file must lie under a path the provider's configuration allows, or FileProvider
         * throws.
         */
        fun getUriForFile(file: File): Uri =
            FileProvider.getUriForFile(AppCache.application, AppCache.application.packageName + ".fileprovider", file)
    }
}
