package com.quadavio.arknights.wxapi;

import com.quadavio.sdk.weixin.BaseWXActivity;

/**
 * Implement base Weixin payment interfaces.
 */
public class WXPayEntryActivity extends BaseWXActivity {
}
