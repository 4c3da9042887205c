package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * A way of signing in, such as a third-party app's: its pre-login gets what the sign-in server
 * needs (an auth code) and hands it to the PreLoginListener. Some also carry out actions, such as
 * shares, through doAction.
 */
public abstract class BaseLoginStrategy {

    public interface PreLoginListener {
        void onPreLoginFinish(LoginType type, boolean success, int errCode, Map<String, String> loginParams);
    }

    public interface ActionListener {
        void onResult(boolean success, int errCode, Bundle data);
    }

    private final Activity mActivity;
    private final LoginType mType;
    private final PreLoginListener mListener;

    protected BaseLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        mActivity = activity;
        mType = type;
        mListener = listener;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void startPreLogin(Map<String, String> preLoginParams) {
        doPreLogin(preLoginParams);
    }

    protected abstract void doPreLogin(Map<String, String> preLoginParams);

    protected void notifyPreLoginFinish(boolean bSuccess, int errCode, Map<String, String> loginParams) {
        if (mListener != null) {
            mListener.onPreLoginFinish(mType, bSuccess, errCode, loginParams);
        }
    }

    /** Carries out [actionType]; a strategy with no actions fails it (-1). */
    public void doAction(int actionType, Bundle actionArgs, ActionListener listener) {
        if (listener != null) {
            listener.onResult(false, -1, null);
        }
    }

    public abstract String getLoginName();
}
