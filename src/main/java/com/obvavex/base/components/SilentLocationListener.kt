/*
 * Implements a LocationListener that ignores every location update it receives.
 */
package com.obvavex.base.components

import android.location.Location
import android.location.LocationListener

/**
 * 空的定位监听器
 */
class SilentLocationListener : LocationListener {

    override fun onLocationChanged(location: Location) {
    }
}
