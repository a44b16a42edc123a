/*
 * Private singleton function; each call creates a fresh, unset Boolean MutableLiveData holder.
 */
package com.obvavex.account.viewmodel

import androidx.lifecycle.MutableLiveData

private object LoginViewModelCommonResult : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData()
}
