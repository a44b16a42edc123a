/*
 * Request codes as compile-time constants, usable in when branches and annotations.
 */
package com.obvavex.base.model

object RequestCodes {
    const val PERMISSION_REQUEST = 2001
}
