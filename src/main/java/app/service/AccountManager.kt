/*
 * Passes logout, with its confirm-dialog flag, to AccountService when an instance exists.
 */
package app.service

import com.obvavex.base.module.service.AccountService

internal object AccountManager {
    fun logout(showConfirmDialog: Boolean) {
        AccountService.getInstance()?.logout(showConfirmDialog)
    }
}
