package com.obvavex.base.components

/**
 * Status listener type of the player views.
 */
interface StatusCallback
