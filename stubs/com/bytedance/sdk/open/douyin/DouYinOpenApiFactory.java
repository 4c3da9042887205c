/*
 * Stand-in for Douyin's open SDK and the Douyin app, which can't be had here. The app takes a share
 * only from a game that registered a client key; it opens each file the share names (content URIs
 * that the game granted it), then answers with a Share.Response, code 0 or the reason it refused,
 * by opening the game's entry activity that the request names.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public final class DouYinOpenApiFactory {
    public static final int ERR_NO_CLIENT_KEY = 1;
    public static final int ERR_EMPTY = 2;
    public static final int ERR_UNREADABLE = 3;

    private static final String EXTRA_CODE = "douyin_error_code";
    private static final String EXTRA_MESSAGE = "douyin_error_msg";

    private static DouYinOpenConfig sConfig;

    private DouYinOpenApiFactory() {
    }

    public static void init(DouYinOpenConfig config) {
        sConfig = config;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey(EXTRA_CODE)) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                Share.Response response = new Share.Response();
                response.errorCode = extras.getInt(EXTRA_CODE);
                response.errorMsg = extras.getString(EXTRA_MESSAGE);
                handler.onResp(response);
                return true;
            }

            // Here both isAppSupport checks answer true whether or not the Douyin app is
            // installed, whereas the Douyin SDK answers from the installed app.
            @Override
            public boolean isAppSupportShareToContacts() {
                return true;
            }

            @Override
            public boolean shareToContacts(ShareToContact.Request request) {
                return answer(activity, request.callerLocalEntry, request.mMediaContent);
            }

            @Override
            public boolean isAppSupportShareToPublish() {
                return true;
            }

            @Override
            public boolean share(Share.Request request) {
                return answer(activity, request.callerLocalEntry, request.mMediaContent);
            }
        };
    }

    private static boolean answer(Activity activity, String entry, MediaContent content) {
        Object media = content == null ? null : content.mMediaObject;
        List<String> uris = media instanceof ImageObject ? ((ImageObject) media).mImagePaths
                : media instanceof VideoObject ? ((VideoObject) media).mVideoPaths : null;
        int code = 0;
        String message = "shared";
        if (sConfig == null || sConfig.clientKey == null || sConfig.clientKey.isEmpty()) {
            code = ERR_NO_CLIENT_KEY;
            message = "no client key";
        } else if (uris == null || uris.isEmpty()) {
            code = ERR_EMPTY;
            message = "nothing to share";
        } else {
            for (String uri : uris) {
                try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri))) {
                    if (in == null) throw new FileNotFoundException(uri);
                } catch (Exception e) {
                    code = ERR_UNREADABLE;
                    message = "cannot open " + uri;
                    break;
                }
            }
        }
        activity.startActivity(new Intent().setClassName(activity, entry)
                .putExtra(EXTRA_CODE, code).putExtra(EXTRA_MESSAGE, message));
        return true;
    }
}
