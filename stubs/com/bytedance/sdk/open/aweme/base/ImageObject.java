/* Stand-in for Douyin's open SDK, which can't be had here: images to share, as content URIs. */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> mImagePaths;
}
