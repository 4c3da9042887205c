package com.galnotra.sdk.account.base.manager

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.model.User

/** Holds the logged-in user; the SDK registers it as the AccountService. */
class UserManager private constructor() : AccountService {
    @Volatile
    private var currentUser: User? = null

    override fun getCurrentUser(): User? = currentUser

    fun setCurrentUser(user: User?) {
        currentUser = user
    }

    companion object {
        private val INSTANCE = UserManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
