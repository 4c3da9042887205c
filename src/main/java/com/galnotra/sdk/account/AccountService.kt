package com.galnotra.sdk.account

import com.galnotra.sdk.base.model.User

/** What the account part offers the SDK's other parts. */
interface AccountService {
    fun getCurrentUser(): User?
}
