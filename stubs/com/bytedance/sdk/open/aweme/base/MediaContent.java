/* Stand-in for Douyin's open SDK, which can't be had here: what a share carries, an ImageObject or a VideoObject. */
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public Object mMediaObject;
}
