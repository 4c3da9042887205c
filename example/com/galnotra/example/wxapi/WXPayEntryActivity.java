package com.galnotra.example.wxapi;

import com.galnotra.sdk.base.strategy.pay.wechat.BaseWXPayEntryActivity;

/** The game's activity that WeChat opens with a payment's result, named as WeChat requires. */
public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
