/* Stand-in for Douyin's open SDK, which can't be had here: a share to one of the player's Douyin contacts. */
package com.bytedance.sdk.open.douyin;

import com.bytedance.sdk.open.aweme.base.MediaContent;

public class ShareToContact {
    public static class Request {
        public String callerLocalEntry;
        public MediaContent mMediaContent;
    }
}
