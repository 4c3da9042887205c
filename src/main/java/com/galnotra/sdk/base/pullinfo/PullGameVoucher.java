/*
 * Polls the server for the current user's voucher point balance in the background until the
 * balance differs from the cached one or the retry budget runs out. pullInfoTask submits one task
 * to the SDK's short-task executor; it waits about a second, then calls queryVoucher, which
 * requests, compares, waits 10 s and calls itself again. The two volatile fields are shared
 * between the caller's thread and that task. VoucherQueryQuitException ends the loop, and the
 * task's catch resets both fields when it does, or when a runtime error ends the loop. A detected
 * change updates the cached balance and is announced by an app-local broadcast.
 */
package com.galnotra.sdk.base.pullinfo;

import android.content.Intent;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PullGameVoucher {

    private static final String QUERY_POINTS_PATH = "/v2/api/sdk/pay/query_lilith_points";

    private static final String TAG = "PullGameVoucher";
    /**
     * The guard uses ">" rather than ">=", so counts 0 through 10 each send a request: up to 11
     * requests about 10 s apart before the loop quits.
     */
    private static final int MAX_REQUEST_COUNT = 10;

    /**
     * Reset to 0 by every pullInfoTask call, including calls made while a poll is already running,
     * which gives the running loop a fresh retry budget.
     */
    private volatile int mRequestCount = 0;
    /**
     * Set before the task is submitted so that repeated pullInfoTask calls start at most one
     * polling task; it is cleared wherever the loop ends: the quit exception, an interrupt or a
     * runtime error such as finding no user logged in.
     */
    private volatile boolean mIsRequesting = false;

    private static class SingletonHolder {
        private static final PullGameVoucher INSTANCE = new PullGameVoucher();
    }

    private PullGameVoucher() {
    }

    public static PullGameVoucher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns at once; all network work runs on the executor thread.
     */
    public void pullInfoTask() {
        mRequestCount = 0;
        if (!mIsRequesting) {
            mIsRequesting = true;
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (PullGameVoucher.this) {
                        try {
                            // Timed wait inside the object's monitor, used as a roughly one-second
                            // delay before the first query; an interrupt abandons the poll and
                            // clears the state.
                            PullGameVoucher.this.wait(1000);
                        } catch (InterruptedException e) {
                            mRequestCount = 0;
                            mIsRequesting = false;
                            e.printStackTrace();
                            return;
                        }
                    }
                    try {
                        queryVoucher();
                    } catch (VoucherQueryQuitException | RuntimeException e) {
                        mRequestCount = 0;
                        mIsRequesting = false;
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Synchronized so that wait() below is legal; each retry is a recursive call, so the stack
     * grows by one frame per attempt, at most 11 deep.
     */
    private synchronized void queryVoucher() throws VoucherQueryQuitException {
        // 请求超过最大次数
        if(mRequestCount > MAX_REQUEST_COUNT) {
            throw new VoucherQueryQuitException();
        }
        LLog.d(TAG, "querying voucher, count = "+mRequestCount);
        User user = UserManager.getInstance().getCurrentUser();
        // The balance cached before the request is what the server's value is compared against.
        int point = user.userInfo.getRestPoint();
        Map<String, String> params = new HashMap<>();
        params.put("app_uid", user.getAppUid() + "");
        params.put("app_token", user.getAppToken());
        HttpsEngine.Response response = SDKRuntime.getInstance().getHttpsEngine()
                .postHttpsRequestSync(QUERY_POINTS_PATH, params);
        if (response != null && response.isSuccess()) {
            String respMsg = response.getResponseMsg();
            JsonResponse resp = JsonResponse.parseData(QUERY_POINTS_PATH, respMsg);
            // Registered protocol listeners see every parsed response, whether or not the balance
            // changed.
            BaseProtoHandler.callProtoResultListeners(params, resp);
            if (resp != null && resp.getData() != null) {
                JSONObject dataJson = resp.getData();
                String pointStr = dataJson.optString("rest_points");
                String result = dataJson.optString("result");
                LLog.d(TAG, "voucher received, count = "+mRequestCount+", point = "+pointStr);
                if("success".equals(result)) {
                    int cPoint = 0;
                    try {
                        // A missing or non-numeric rest_points leaves cPoint at 0, and that 0 is
                        // then compared like any other value.
                        cPoint = Integer.parseInt(pointStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Example: cached point 5 and server rest_points "8" give a new cache of 8 and
                    // a broadcast with price 8. If the server says "5", nothing happens and
                    // polling continues.
                    if (cPoint != point) {
                        // 游戏代金券数量改变，发送广播通知，然后停止请求。
                        user.userInfo.setRestPoint(cPoint);
                        sendResumePurchaseSucceedBroadcast(cPoint);
                        // Thrown on purpose, as a signal that ends polling once a change is seen.
                        throw new VoucherQueryQuitException();
                    }
                }
            }
        }
        // 继续查询
        try {
            // wait() releases this object's monitor during the 10-second pause, so other
            // synchronized code on the singleton can run meanwhile.
            wait(10000); // 等待10s再发起请求
        } catch (InterruptedException e) {
            throw new VoucherQueryQuitException(e);
        }
        // Counted only after a full wait, so the next call's limit check sees how many requests
        // have already gone out.
        mRequestCount++;
        queryVoucher();
    }

    /**
     * Builds an intent with the SDK's required action, limited to this app's own package, carrying
     * type 11 and the new point count as "price".
     */
    void sendResumePurchaseSucceedBroadcast(int price) {
        Intent sdkSucceed = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance()
                .getApplicationContext()));
        sdkSucceed.setPackage(SDKRuntime.getInstance().getApplicationContext().getPackageName());
        sdkSucceed.putExtra("type", 11);
        sdkSucceed.putExtra("price", price);
        SDKRuntime.getInstance().sendBroadcast(sdkSucceed);
    }

    /**
     * Used only as a control-flow signal: both the change-detected exit and the limit/interrupt
     * exit throw it, and pullInfoTask catches it to reset state.
     */
    private static class VoucherQueryQuitException extends Exception {
        private VoucherQueryQuitException() {
        }

        private VoucherQueryQuitException(Throwable throwable) {
            super(throwable);
        }
    }
}
