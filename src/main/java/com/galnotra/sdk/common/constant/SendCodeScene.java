package com.galnotra.sdk.common.constant;

/** What a verification code is sent for. */
public enum SendCodeScene {
    BIND
}
