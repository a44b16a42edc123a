/*
 * Holds no state: each FundService method passes its arguments straight to the FundModuleService
 * object and returns its result, so behaviour changes belong in that object.
 */
package com.obvavex.fund.module

import android.view.ViewGroup
import com.obvavex.base.components.PlaceholderHolder
import com.obvavex.base.module.service.FundService

/**
 * Every FundService call forwards to the FundModuleService singleton.
 */
class FundServiceImpl : FundService {
    override fun onInit() = FundModuleService.onInit()

    override fun onLoad() = FundModuleService.onLoad()

    override fun onLogChanged(logged: Boolean) = FundModuleService.onLogChanged(logged)

    override fun onHomeChanged(visible: Boolean) = FundModuleService.onHomeChanged(visible)

    override fun handleGlobalMessage(what: Int, extras: Map<String, Any?>) =
        FundModuleService.handleGlobalMessage(what, extras)

    /**
     * The return type follows FundModuleService.handleGlobalAnimation, since none is written here.
     */
    override fun handleGlobalAnimation(parent: ViewGroup, placeholder: PlaceholderHolder) =
        FundModuleService.handleGlobalAnimation(parent, placeholder)

    override fun parseWebScheme(scheme: String, extras: Map<String, String>) =
        FundModuleService.parseWebScheme(scheme, extras)
}
