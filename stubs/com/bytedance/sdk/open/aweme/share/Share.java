/*
 * Stand-in for Douyin's open SDK, which can't be had here: a share to the player's Douyin posts, and
 * the answer Douyin gives to any share (type 4).
 */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
    public static class Request {
        public String callerLocalEntry;
        public MediaContent mMediaContent;
        public boolean shareToPublish;
    }

    public static class Response extends BaseResp {
        public int errorCode;
        public int subErrorCode;
        public String errorMsg;

        @Override
        public int getType() {
            return 4;
        }
    }
}
