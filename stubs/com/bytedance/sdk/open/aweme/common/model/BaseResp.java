/* Stand-in for Douyin's open SDK, which can't be had here: an answer of the Douyin app, of a type. */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public abstract int getType();
}
