/*
 * Receives the response the Douyin app sends back after a share. onCreate builds an API client and
 * passes the launching intent to it, and the client then calls back onResp, onReq or onErrorIntent
 * on this activity. onResp logs the error fields of share responses and closes the activity.
 */
package com.galnotra.sdk.base.strategy.login.douyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.galnotra.sdk.common.util.LLog;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    DouYinOpenApi douYinOpenApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onErrorIntent(Intent intent) {
        //错误数据
    }

    @Override
    public void onReq(BaseReq baseReq) {
        //来自抖音的请求，一般不会涉及
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 回复结果给原接口调用方
        if (baseResp.getType() == 4) {
            // Only responses of type 4 are cast to Share.Response and logged.
            Share.Response shareResponse = (Share.Response) baseResp;
            LLog.d("BaseDouYinEntryActivity", "errorCode: " + shareResponse.errorCode + ", subcode: " + shareResponse.subErrorCode + ", errmsg : " + shareResponse.errorMsg);
        }
        // Every response closes the activity, whether or not it was logged.
        finish();
    }
}
