/*
 * Builds one analytics event: a name fixed at construction plus a property map that chained
 * setters fill, then hands the whole object to the EventLogManager singleton. Each typed setter
 * stores its value in a field and also writes it under a fixed key in the map. The getters read
 * those fields back. getProperties returns the map field itself, so callers see and change the
 * same map the event carries. track and traceGameEvent should come last in a chain, because that
 * is the point where the object is handed over.
 */
package com.quadavio.platform.hgsdk.statistic;

import java.util.HashMap;

public class EventProperty {

    private static final String TAG = "EventProperty";
    /**
     * The map is shared by add and the typed setters, and the last write to a key wins. For
     * example, page("a") then add("page_view", "b") leaves the map at "b" while getPage still
     * returns "a".
     */
    HashMap<String, Object> propertyMap = new HashMap<>();

    private final String mEventName;
    private String mPage;
    private String mFromPage;
    private int mServerStatus;
    private int mServerCode;
    private String mServerMsg;
    private int mChannelCode;
    private String mChannelMsg;
    private int mClientCode;
    private int mIsShow;
    private int mLoginType;
    private int mLoginModel;
    private int mSDKState;
    private int mSendType;

    public EventProperty(String eventName) {
        this.mEventName = eventName;
    }

    public static EventProperty obtain(String eventName) {
        return new EventProperty(eventName);
    }

    public EventProperty add(String key, Object value) {
        propertyMap.put(key, value);
        return this;
    }

    public EventProperty channelCode(int channelCode) {
        mChannelCode = channelCode;
        // Unlike the other numeric setters, this one stores the code as a String. A consumer
        // reading channel_code gets "0" rather than the Integer 0.
        propertyMap.put("channel_code", String.valueOf(mChannelCode));
        return this;
    }

    public EventProperty channelMsg(String channelMsg) {
        mChannelMsg = channelMsg;
        propertyMap.put("channel_msg", mChannelMsg);
        return this;
    }

    public EventProperty clientCode(int clientCode) {
        mClientCode = clientCode;
        propertyMap.put("hg_c_code", mClientCode);
        return this;
    }

    public EventProperty fromPage(String fromPage) {
        mFromPage = fromPage;
        propertyMap.put("from_page", mFromPage);
        return this;
    }

    public String getEventName() {
        return mEventName;
    }

    public String getFromPage() {
        return mFromPage;
    }

    public int getLoginModel() {
        return mLoginModel;
    }

    public int getLoginType() {
        return mLoginType;
    }

    public String getPage() {
        return mPage;
    }

    public HashMap<String, Object> getProperties() {
        return propertyMap;
    }

    public int getSendType() {
        return mSendType;
    }

    /**
     * mIsShow stays 0 until show(true) runs, so this returns false by default.
     */
    public boolean isShow() {
        return mIsShow > 0;
    }

    /**
     * Reads LoginStatus at call time, not at send time. login_type is added only when the model is
     * 1, and login_method=1 only when that type is 4. With any other model, neither key is
     * written.
     */
    public EventProperty loginModelAndLoginType() {
        mLoginModel = LoginStatus.INSTANCE.getLoginModel();
        propertyMap.put("login_model", mLoginModel);
        if (mLoginModel == 1) {
            mLoginType = LoginStatus.INSTANCE.getLoginType();
            propertyMap.put("login_type", mLoginType);
            if (mLoginType == 4) {
                propertyMap.put("login_method", 1);
            }
        }
        return this;
    }

    public EventProperty page(String page) {
        mPage = page;
        propertyMap.put("page_view", mPage);
        return this;
    }

    public EventProperty sdkState(int sdkState) {
        mSDKState = sdkState;
        propertyMap.put("hg_sdk_state", mSDKState);
        return this;
    }

    public EventProperty sendType(int sendType) {
        mSendType = sendType;
        propertyMap.put("send_type", mSendType);
        return this;
    }

    public EventProperty serverCode(int serverCode) {
        mServerCode = serverCode;
        propertyMap.put("hg_s_code", mServerCode);
        return this;
    }

    public EventProperty serverMsg(String serverMsg) {
        mServerMsg = serverMsg;
        propertyMap.put("hg_s_msg", mServerMsg);
        return this;
    }

    public EventProperty serverStatus(int serverStatus) {
        mServerStatus = serverStatus;
        propertyMap.put("hg_s_status", mServerStatus);
        return this;
    }

    public EventProperty show(boolean isShow) {
        mIsShow = isShow ? 1 : 0;
        propertyMap.put("is_show", isShow ? 1 : 0);
        return this;
    }

    /**
     * Passes this object to EventLogManager's game-event path rather than trackEventV2.
     */
    public EventProperty traceGameEvent() {
        EventLogManager.getInstance().traceGameEvent(this);
        return this;

    }

    public EventProperty track() {
        EventLogManager.getInstance().trackEventV2(this);
        return this;

    }

    /**
     * Same as track(), but forwards the doAndroidCache flag to trackEventV2.
     */
    public EventProperty track(boolean doAndroidCache) {
        EventLogManager.getInstance().trackEventV2(this, doAndroidCache);
        return this;

    }
}
