package com.obvavex.base.components

import android.location.LocationManager
import functions.Producer
import kotlin.jvm.internal.Lambda

internal class LocationProviderMLocationManager2(private val owner: SilentLocationListener): Lambda<LocationManager>(0), Producer<LocationManager> {

    override fun invoke(): LocationManager {
        throw NullPointerException()
    }
}
