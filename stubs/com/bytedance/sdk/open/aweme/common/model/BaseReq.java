/* Stand-in for Douyin's open SDK, which can't be had here: a request the Douyin app sends to the game. */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}
