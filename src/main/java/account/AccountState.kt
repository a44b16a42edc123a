/*
 * One process-wide login flag, read through the companion instance and changed only by
 * updateLoginState.
 */
package account

/**
 * Whether a user is logged in, as the home module sees it.
 */
class AccountState {
    var isLogin = false
        private set

    fun updateLoginState(login: Boolean) {
        isLogin = login
    }

    companion object {
        val instance = AccountState()
    }
}
