package com.galnotra.example.wxapi;

import com.galnotra.sdk.base.strategy.login.wechat.BaseWXEntryActivity;

/** The game's activity that WeChat opens with a login's answer, named as WeChat requires. */
public class WXEntryActivity extends BaseWXEntryActivity {
}
