package com.galnotra.sdk.common.constant;

/** Which of the publisher's regions the game is released in. */
public enum AreaCodeType {
    TYPE_DOMESTIC,
    TYPE_FOREIGN
}
