/*
 * Extends the login strategy base, but its pre-login hooks are empty and its real work is sharing
 * images or videos to Douyin. The constructor initialises the Douyin SDK with a client key read
 * from resource config. doAction stores the listener. share then checks the file list and picks
 * the contact share or the publish share from the action target. Both turn local file paths into
 * content URIs from the app's provider, grant read access to three Douyin package names, and hand
 * the SDK a request naming DouYinEntryActivity as the return entry.
 */
package com.galnotra.sdk.base.strategy.login.douyin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.galnotra.sdk.base.config.AndroidResConfig;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.gamekit.share.ParkSharePlat;
import com.galnotra.sdk.provider.LilithShareProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class DouYinLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "DouYinLoginStrategy";

    /**
     * Replaced on every doAction call and used by share and shareToFriend to report the outcome of
     * the latest request.
     */
    private ActionListener mActionListener;

    protected DouYinLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);

        // 初始化
        String douyinClientKey = AndroidResConfig.getConfigValue(activity, "lilith_sdk_douyin_share_appid", "");
        // With an empty key the SDK is not initialised at all; only a warning is logged.
        if (!TextUtils.isEmpty(douyinClientKey)) {
            DouYinOpenApiFactory.init(new DouYinOpenConfig(douyinClientKey));
        } else {
            LLog.w(TAG, "douyin share appid is empty");
        }
    }

    @Override
    public void doAction(int actionType, Bundle actionArgs, ActionListener listener) {

        this.mActionListener = listener;
        // Action types 10 and 13 take the same path and differ only in shareToPublish, where 10 is
        // wrapped as images and 13 as videos. Any other type reports failure with code -1 and null
        // data at once.
        switch (actionType) {
            // 分享图片
            case 10:
                // 分享视频
            case 13:
                share(actionType, actionArgs);
                break;
            default:
                if (null != listener) {
                    listener.onResult(false, -1, null);
                }
                break;
        }
    }

    private void share(int actionType, Bundle actionArgs) {

        // Images and videos are both read from this same share_arryimg key. A missing or empty
        // list fails before any target is chosen.
        ArrayList<String> arrayimg = actionArgs.getStringArrayList("share_arryimg");
        if (null == arrayimg || 0 == arrayimg.size()) {
            mActionListener.onResult(false, -1, null);
            return;
        }

        try {
            int actiontarget = actionArgs.getInt("action_target");
            // action_target is matched against ParkSharePlat values. A target that matches neither
            // branch builds no request and falls through to the success result below.
            if (actiontarget == ParkSharePlat.DOUYIN.getValue()) {
                shareToFriend(actionType, actionArgs);
            } else if (actiontarget == ParkSharePlat.DOUYIN_PUBLISH.getValue()) {
                shareToPublish(actionType, actionArgs);
            }
            // Success here means the request was handed to the SDK without an exception. The
            // answer from Douyin goes to DouYinEntryActivity, which only logs it.
            mActionListener.onResult(true, 0, null);
        } catch (Exception e) {
            // Any exception thrown while building or sending a request is logged and reported as
            // failure with -1.
            mActionListener.onResult(false, -1, null);
            LLog.e(TAG, "douyin share exception", e);
        }
    }

    /**
     * 分享给好友
     */
    private void shareToFriend(int actionType, Bundle actionArgs) {
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(getActivity());
        ShareToContact.Request request = new ShareToContact.Request();

        // callerLocalEntry names the activity that the Douyin app sends its response to, so it
        // must match the DouYinEntryActivity class name.
        request.callerLocalEntry = DouYinEntryActivity.class.getCanonicalName();
        ArrayList<String> mediaUriList = new ArrayList<>();
        ArrayList<String> arrayimg = actionArgs.getStringArrayList("share_arryimg");
        if (null == arrayimg) {
            LLog.e(TAG, "shareToFriend list is null");
            return;
        }

        // Only the first path is shared to a contact; any further entries are ignored.
        File file = new File(arrayimg.get(0));
        // The authority is the package name plus .lilith_file_provider; for example, package
        // com.example.game gives com.example.game.lilith_file_provider.
        Uri uriForFile = LilithShareProvider.getUriForFile(getActivity(), getActivity()
                        .getPackageName() + ".lilith_file_provider",
                file);

        // Each of the three receiving package names gets read access to this content URI; without
        // a grant that app can't open the file.
        getActivity().grantUriPermission("com.ss.android.ugc.aweme", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().grantUriPermission("com.ss.android.ugc.aweme.lite", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().grantUriPermission("com.ss.android.ugc.live", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        mediaUriList.add(uriForFile.toString());

        ImageObject mediaObject = new ImageObject();
        mediaObject.mImagePaths = mediaUriList;

        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = mediaObject;

        request.mMediaContent = mediaContent;
        // If the installed Douyin can't share to contacts, nothing is sent, and share()'s catch
        // reports failure -1 instead of success.
        if (douYinOpenApi.isAppSupportShareToContacts()) {
            douYinOpenApi.shareToContacts(request);
        } else {
            throw new UnsupportedOperationException("douyin can't share to contacts");
        }
    }

    /**
     * 分享到抖音
     */
    private void shareToPublish(int actionType, Bundle actionArgs) {
        Share.Request request = new Share.Request();
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(getActivity());
        request.callerLocalEntry = DouYinEntryActivity.class.getCanonicalName();
        ArrayList<String> mediaUriList = new ArrayList<>();
        // Unlike shareToFriend, every path in the list is converted and granted, so a publish
        // carries all the entries.
        if (actionArgs.containsKey("share_arryimg")) {
            ArrayList<String> arrayimg = actionArgs.getStringArrayList("share_arryimg");
            for (String path : arrayimg) {
                File file = new File(path);
                Uri uriForFile = LilithShareProvider.getUriForFile(getActivity(), getActivity()
                                .getPackageName() + ".lilith_file_provider",
                        file);
                getActivity().grantUriPermission("com.ss.android.ugc.aweme", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().grantUriPermission("com.ss.android.ugc.aweme.lite", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().grantUriPermission("com.ss.android.ugc.live", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mediaUriList.add(uriForFile.toString());
            }
        }
        // The action type picks the media kind: 10 wraps the URIs as images and 13 as videos. Any
        // other type leaves mMediaContent unset.
        if (actionType == 10) {
            ImageObject mediaObject = new ImageObject();
            mediaObject.mImagePaths = mediaUriList;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = mediaObject;
            request.mMediaContent = mediaContent;
        } else if (actionType == 13) {
            VideoObject mediaObject = new VideoObject();
            mediaObject.mVideoPaths = mediaUriList;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = mediaObject;
            request.mMediaContent = mediaContent;
        }
        // The publish flag is set only when the installed app supports it, but the request is sent
        // either way.
        if (douYinOpenApi.isAppSupportShareToPublish()) {
            request.shareToPublish = true;
        }
        douYinOpenApi.share(request);
    }

    @Override
    protected void doPreLogin(final Map<String, String> preLoginParams) {
    }

    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess, final int errCode, Map<String, String> loginParams) {
    }

    @Override
    public String getLoginName() {
        return "DouYin";
    }
}
