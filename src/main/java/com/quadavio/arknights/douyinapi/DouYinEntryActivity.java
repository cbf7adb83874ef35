/*
 * Entry activity whose behaviour comes entirely from DouyinActivity.
 */
package com.quadavio.arknights.douyinapi;

import com.quadavio.platform.sharesdk.activity.DouyinActivity;

public class DouYinEntryActivity extends DouyinActivity {
}
