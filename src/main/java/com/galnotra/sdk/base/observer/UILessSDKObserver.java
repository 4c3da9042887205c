/*
 * Turns commands posted to this observer into typed calls, each a no-op by default, so the game
 * overrides only the ones it needs. onUpdate is final. It matches the command number against the
 * constants below and casts the args array by position, so whoever posts a command must place its
 * arguments in the order that case reads them. Unknown numbers are ignored. These numbers (1 to
 * 13) differ from the Observables commands (101 to 106 and 200), so the two sets do not collide
 * when observers of both kinds share a bus.
 */
package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

/**
 * The game's view of the SDK's results. LilithSDK posts each result as a command with its
 * arguments; this observer turns the command into the matching call, which the game overrides.
 */
public abstract class UILessSDKObserver extends BaseObserver {
    public static final int CMD_LOGIN_FINISH = 1;
    public static final int CMD_LOGIN_FAILED = 2;
    public static final int CMD_BIND_FINISH = 3;
    public static final int CMD_SWITCH_ACCOUNT_FINISH = 4;
    public static final int CMD_SWITCH_ACCOUNT_FAILED = 5;
    public static final int CMD_USER_FORBIDDEN = 6;
    public static final int CMD_PAY_FINISH = 7;
    public static final int CMD_CONSUME_GOODS = 8;
    public static final int CMD_CONSUME_POINTS_GOODS = 9;
    public static final int CMD_BROWSER_CLOSED = 10;
    public static final int CMD_PROTOCOL_VIEW = 11;
    public static final int CMD_SEND_EMAIL_CODE = 12;
    public static final int CMD_BIND_EMAIL_FINISH = 13;

    @Override
    public final void onUpdate(int cmd, Object[] args) {
        // Boxed arguments are unboxed into primitive parameters. A command therefore needs a
        // non-null Long, Integer or Boolean in each such slot, or the call throws
        // NullPointerException.
        switch (cmd) {
            // Arguments for login: uid (Long), token, LoginType.
            case CMD_LOGIN_FINISH: onLoginFinish((Long) args[0], (String) args[1], (LoginType) args[2]); break;
            case CMD_LOGIN_FAILED: onLoginFailed((LoginType) args[0], (Integer) args[1]); break;
            // For a bind, args[0] is the success flag and the uid, token and type follow it.
            case CMD_BIND_FINISH: onBindFinish((Boolean) args[0], (Long) args[1], (String) args[2], (LoginType) args[3]); break;
            case CMD_SWITCH_ACCOUNT_FINISH: onSwitchAccountFinish((Long) args[0], (String) args[1], (LoginType) args[2]); break;
            case CMD_SWITCH_ACCOUNT_FAILED: onSwitchAccountFailed((LoginType) args[0], (Integer) args[1]); break;
            case CMD_USER_FORBIDDEN: userForbidden(); break;
            // Six arguments for a payment: success, requestCode, resultCode, extraJsonMessage,
            // PayType, errorFlag.
            case CMD_PAY_FINISH: onPayFinish((Boolean) args[0], (Integer) args[1], (Integer) args[2], (String) args[3], (PayType) args[4], (Integer) args[5]); break;
            // The goods arrays are passed through as they were posted.
            case CMD_CONSUME_GOODS: onGetConsumeGoods((String[]) args[0]); break;
            case CMD_CONSUME_POINTS_GOODS: onGetConsumePointsGoods((String[]) args[0]); break;
            case CMD_BROWSER_CLOSED: onBrowserActvitiyClosed(); break;
            // The Boolean posted with CMD_PROTOCOL_VIEW is handed on as buttonType.
            case CMD_PROTOCOL_VIEW: userDoInProtocolView((Boolean) args[0]); break;
            // For both email commands the arguments are success, retCode (Integer) and msg.
            case CMD_SEND_EMAIL_CODE: onSendEmailCode((Boolean) args[0], (Integer) args[1], (String) args[2]); break;
            case CMD_BIND_EMAIL_FINISH: onBindEmailFinish((Boolean) args[0], (Integer) args[1], (String) args[2]); break;
            default: break;
        }
    }

    public void onLoginFinish(long uid, String token, LoginType loginType) {}

    public void onLoginFailed(LoginType loginType, int errorCode) {}

    public void onBindFinish(boolean success, long uid, String token, LoginType loginType) {}

    public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {}

    public void onSwitchAccountFailed(LoginType loginType, int errorCode) {}

    public void userForbidden() {}

    public void onPayFinish(boolean success, int requestCode, int resultCode, String extraJsonMessage,
                            PayType payType, int errorFlag) {}

    public void onGetConsumeGoods(String[] consumeGoods) {}

    public void onGetConsumePointsGoods(String[] consumePointsGoods) {}

    public void onBrowserActvitiyClosed() {}

    public void userDoInProtocolView(boolean buttonType) {}

    public void onSendEmailCode(boolean success, int retCode, String msg) {}

    public void onBindEmailFinish(boolean success, int retCode, String msg) {}
}
