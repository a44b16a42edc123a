/*
 * A zero-arity Kotlin function object, holding a SilentLocationListener owner, whose result type
 * is LocationManager.
 */
package com.obvavex.base.components

import android.location.LocationManager
import kotlin.jvm.internal.Lambda

internal class LocationManagerProvider(private val owner: SilentLocationListener): Lambda<LocationManager>(0), () -> LocationManager {

    override fun invoke(): LocationManager {
        throw NullPointerException()
    }
}
