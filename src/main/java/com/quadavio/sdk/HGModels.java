package com.quadavio.sdk;

public class HGModels {
    public static class InitInput {
        /**
         * HGSDK.pay replaces this with PayInput.serverUrl whenever that one is non-empty.
         */
        public String serverUrl;
        /**
         * HGSDK.getWXAPI reads this when it first creates the API.
         */
        public String wechatAppId;
    }

    public static class PayInput {
        /// the order id of your game
        public String orderId;
        public String gsTradeNo;
        /// the server url, which responds to the order
        public String serverUrl;
        /// 您的游戏服务器通过如此appKey加密游戏订单数据
        public String signKey;
        /// 支付秒时间戳
        public long timestamp;
        /// 玩家凭证
        public String token;
        /// 您游戏的世界ID
        public String worldId;
        /// extra data from the application
        public String extraData;
        /// `true` whether SDK should poll for the confirmation
        public Boolean hasPolling;
    }

    public static class PayResult {
        /**
         * HGSDK fills this from PayInput.orderId.
         */
        public String outTradeNo;
        public boolean isConfirmed;
    }
}
