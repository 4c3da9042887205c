/*
 * Ties the compliance heartbeat to the main activity's lifecycle and turns heartbeat responses
 * into anti-addiction dialogs. onCreate registers a heartbeat callback and a resume observer. Each
 * main-activity resume triggers a heartbeat, unless the current user is identified with an age
 * level of 4 or more. The callback maps each response to a dialog type for
 * AbusePreventionDialogManager, and each restricting response also cancels the heartbeat.
 * onDestroy cancels the heartbeat and removes the observer.
 */
package com.galnotra.sdk.domestic.abuse;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.observer.MainActivityLifeCycleObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.SPUtil;
import com.galnotra.sdk.compliance.ComplianceServiceFactory;

public class AbusePreventionManager extends BaseManager {

    private static final String TAG = "AbusePreventionManager";
    /**
     * Held in a final field so onDestroy deletes the same instance that onCreate added.
     */
    private final MainActivityLifeCycleObserver mMainActivityLifeCycleObserver = new MainActivityLifeCycleObserver(){

        @Override
        protected void onMainActivityResume() {
            LLog.d("HeartBeatManager", "onMainActivityResume: ");
            AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
            // No heartbeat is triggered when the account service is absent or no user is logged
            // in.
            if (accountService != null && accountService.getCurrentUser() != null) {
                User user = accountService.getCurrentUser();
                // Identified users at age level 4 or higher return early, so their resumes never
                // trigger a heartbeat.
                if (user.userInfo.isIdentified() && user.userInfo.getAgeLevel() >= 4) {
                    LLog.d(TAG, "User is Null Or Had Identify And Adult");
                    return;
                }
                ComplianceServiceFactory.getInstance().triggerHeartBeat();
            } else {
                LLog.d(TAG, "Account Not Embed Or User is Null");
            }
        }
    };

    @Override
    public void onCreate() {
        LLog.d(TAG, "onCreate: ");
        ComplianceServiceFactory.getInstance().setHeartBeatCallback((response, ageLimit) -> {
            LLog.d(TAG, "setHeartBeatCallback response = " + response);
            // In audit mode every response is dropped after logging, so no dialog appears and the
            // heartbeat is not cancelled.
            if(SDKConfig.INSTANCE.isAudit()){
                LLog.e(TAG, "SDKRuntime.getInstance().getAudit() = onRequestCallback =" + SDKConfig.INSTANCE.isAudit());
                return;
            }
            // TYPE_NORMAL leaves the heartbeat running, while the four restricting responses show
            // a dialog and cancel it; any other value is ignored.
            switch (response) {
                case TYPE_NORMAL:showChildrenNoticeOrNot();break;
                case TYPE_GUEST_TIMEOUT: showAlertForBroadcast(26, true);break;
                case TYPE_CHILDREN_FORBIDDEN: showAlertForBroadcast(28, true);break;
                case TYPE_CHILDREN_TIMEOUT: showAlertForBroadcast(27, true);break;
                // Only the age-limit case forwards the callback's ageLimit; the other cases use
                // the two-argument overload, which passes 0.
                case TYPE_AGE_LIMIT: showAlertForBroadcast(58, ageLimit, true);break;
                default:break;
            }
        });
        Observables.getInternal().addObserver(mMainActivityLifeCycleObserver);
    }

    @Override
    public void onDestroy() {
        ComplianceServiceFactory.getInstance().cancelHeartBeat();
        Observables.getInternal().deleteObserver(mMainActivityLifeCycleObserver);
    }

    private void showAlertForBroadcast(int type, boolean cancelHeartBeat) {
        showAlertForBroadcast(type, 0, cancelHeartBeat);
    }

    private void showAlertForBroadcast(int type, int ageLimit, boolean cancelHeartBeat) {
        LLog.d(TAG, "broadcast type = " + type + ", ageLimit = " + ageLimit);
        AbusePreventionDialogManager.getInstance().showDialog(type, ageLimit);
        if(cancelHeartBeat) {
            ComplianceServiceFactory.getInstance().cancelHeartBeat();
        }
    }

    /**
     * 已实名且未受防沉迷限制的用户只弹出一次家长提醒
     */
    private void showChildrenNoticeOrNot() {
        if(SDKConfig.INSTANCE.isPublication()){
            //判断是否弹出家长提醒
            boolean isCheckedAdult = SPUtil.getBoolean("SP_KEY_IS_ADULT_CHECK", false);
            LLog.d(TAG, "NORMAL isCheckedAdult=" + isCheckedAdult);
            if (!isCheckedAdult) {
                AccountService accountService= ServiceManager.getInstance().get(AccountService.class);
                User user = null;
                if (accountService != null) {
                    user = accountService.getCurrentUser();
                }
                if (user != null) {
                    UserInfo userInfo = user.userInfo;
                    LLog.d(TAG, "NORMAL userInfo=" + userInfo);
                    if (userInfo.isIdentified() && !userInfo.isAbusePrevented()) {
                        // The flag is written before the dialog is requested, and cancelHeartBeat
                        // is false, so the heartbeat keeps running after this notice.
                        SPUtil.put("SP_KEY_IS_ADULT_CHECK", true);
                        showAlertForBroadcast(50, false);
                    }
                }
            }
        }
    }
}
