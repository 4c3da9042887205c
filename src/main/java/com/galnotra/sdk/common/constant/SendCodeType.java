package com.galnotra.sdk.common.constant;

/** Where a verification code is sent. */
public enum SendCodeType {
    EMAIL
}
