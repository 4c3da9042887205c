package com.galnotra.sdk.account.ui

import android.app.Activity
import com.galnotra.sdk.account.base.manager.LoginManager
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.core.async.GeneralException

/** The login errors that stop the player with an alert, and their tips. */
object LoginErrorHelper {
    /** A banned or a deleted account: the player can't go on with it. */
    fun shouldShowAlert(e: GeneralException): Boolean = e.errCode == LoginManager.CODE_USER_FORBIDDEN || e.errCode == 11405

    fun getLoginErrorTips(activity: Activity, e: GeneralException): CharSequence = CommonErrorHelper.getErrorTips(activity, e)
}
