/* Stand-in for Douyin's open SDK, which can't be had here: the client key the game registered with Douyin. */
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
