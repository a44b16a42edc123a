package app.service

import com.obvavex.base.library.ResultCallback
import com.obvavex.base.model.entity.UserInfoEntity

internal object UserInfoFetcher {
    fun clear() {}

    /**
     * forceRefresh has a default, so callers that skip it must name callback.
     */
    fun fetchUserInfo(
        timeoutMillis: Long,
        forceRefresh: Boolean = false,
        callback: ResultCallback<UserInfoEntity>
    ) {
    }
}
