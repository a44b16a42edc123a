/*
 * Below Android 6.0 (API 23) the context is swapped for one built on a fresh, empty Configuration;
 * on newer systems the caller's own context is returned.
 */
package context.config

import android.content.Context
import android.content.res.Configuration
import android.os.Build

/**
 * 低版本系统下使用新的Configuration包装上下文
 */
object ConfigurationContext {

    @JvmStatic
    fun wrap(context: Context): Context = createConfigContext(context)

    /**
     * Android 6.0以下使用空Configuration创建新的Context
     */
    private fun createConfigContext(context: Context): Context {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(Configuration())
        }
        return context
    }
}
