/*
 * Stand-in of the Douyin open SDK's share-to-contact request and response (the other half is the
 * Douyin app, which can't run here). Douyin answers the game's douyinapi.DouYinEntryActivity with
 * an intent holding the response under the EXTRA_ keys.
 */
package com.bytedance.sdk.open.douyin;

import com.bytedance.sdk.open.aweme.base.MediaContent;

public class ShareToContact {

    public static class Request {
        public MediaContent mMediaContent;
    }

    public static class Response {
        public static final String EXTRA_ERROR_CODE = "douyin.errorCode";
        public static final String EXTRA_ERROR_MSG = "douyin.errorMsg";

        public final int errorCode;
        public final String errorMsg;

        public Response(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }
    }
}
