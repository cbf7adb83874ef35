/*
 * Adapts the HGSDK imported here to U8SDK. Most methods call HGSDK with U8SDK's context and turn
 * its return codes and callback results into U8SDK results, usually posted through
 * runOnMainThread. init sets the environment, initializes HGSDK with the HG_APP_CODE parameter and
 * registers a logout listener. Login results go through onLoginResult or onResult code 5, and
 * payments through codes 10 and 11. Init, logout and account-center events use code 54 with an
 * inner code and a msg object. One eagerly created instance is shared through getInstance.
 */
package com.u8.sdk;

import android.util.Log;

import com.quadavio.platform.hgsdk.HGSDK;
import com.quadavio.platform.hgsdk.callback.HGSDKInitCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.callback.HGUserCenterCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;

import org.json.JSONException;
import org.json.JSONObject;

public class HGSDKBridge {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static HGSDKBridge m_inst = new HGSDKBridge();

    private static final String TAG = "QuadavioSDK";

    /**
     * Inner codes carried in code-54 payloads for init, SDK-initiated logout and closing the
     * account center.
     */
    private static final int NEW_HGSDK_INIT_RESULT = 1000;
    private static final int NEW_HGSDK_LOGOUT_ACCOUNT = 1001;
    private static final int U8_SDK_CLOSE_ACCOUNT_CENTER = 1005;

    public static HGSDKBridge getInstance() {
        return m_inst;
    }

    /**
     * Reports code 11 with fail code 1. pay uses it for every non-success outcome, not only user
     * cancels.
     */
    private void notifyPayCancel() {
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8PayFailMsg failMsg = new U8PayFailMsg(1, null);
                U8SDK.getInstance().onResult(11, failMsg.toString());
            }
        });
    }

    /**
     * Reports code 10 with JSON {status, outTradeNo, extension:{channelOrderId}}, where outTradeNo
     * is the U8 order id. If building the JSON throws, the error is only logged and no result is
     * sent.
     */
    private void notifyPaySuc(final String u8OrderId, final String hgOrderId, final int payStatus) {
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("channelOrderId", hgOrderId);
                    JSONObject payJson = new JSONObject();
                    payJson.put("status", payStatus);
                    payJson.put("outTradeNo", u8OrderId);
                    payJson.put("extension", dataJson);
                    U8SDK.getInstance().onResult(10, payJson.toString());
                } catch (Exception e) {
                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sets the SDKConst environment first, then initializes HGSDK with the HG_APP_CODE value from
     * U8SDK's SDK params.
     */
    public void init(String env) {
        SDKConst.UrlInfo.setEnvironment(env);
        String appCode = U8SDK.getInstance().getSDKParams().getString("HG_APP_CODE");
        HGSDK.getInstance().init(U8SDK.getInstance().getContext(), appCode, new HGSDKInitCallback() {
            @Override
            public void onHGSDKLogout(final boolean showAntiAddictionAlert) {
                Log.d(TAG, "receive logout notification");
                HGSDK.getInstance().stopCollect();
                U8SDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The boolean becomes flag 1 or 0; only flag 1 carries a notice title and
                        // content text.
                        int antiAddictionAlert = 0;
                        if (showAntiAddictionAlert) {
                            antiAddictionAlert = 1;
                        }
                        try {
                            JSONObject flagJson = new JSONObject();
                            flagJson.put("flag", antiAddictionAlert);
                            if (antiAddictionAlert == 1) {
                                flagJson.put("title", "防沉迷提示");
                                flagJson.put("content", "根据国家相关政策规定，您已到达未成年人每日游戏时长上限或不在可游戏时段内，具体规则详见官方公告。\n请合理安排游戏时间，享受健康生活。");
                            }
                            JSONObject userCenterJson = new JSONObject();
                            userCenterJson.put("code", NEW_HGSDK_LOGOUT_ACCOUNT);
                            userCenterJson.put("msg", flagJson);
                            U8SDK.getInstance().onResult(54, userCenterJson.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                        }
                    }
                });
            }
        });

        // The init result is always flag 0. It is posted right after HGSDK.init returns, without
        // waiting on any SDK callback.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject flagJson = new JSONObject();
                    flagJson.put("flag", 0);
                    JSONObject infoJson = new JSONObject();
                    infoJson.put("code", NEW_HGSDK_INIT_RESULT);
                    infoJson.put("msg", flagJson);
                    U8SDK.getInstance().onResult(54, infoJson.toString());
                } catch (JSONException e) {
                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                }
            }
        });
    }

    /**
     * On callback code 0, onLoginResult receives {"code": returned id, "isSuc": true, "type": 1}.
     * Code 2 sends onResult 5 with a network-configuration message, and any other code sends
     * onResult 5 with an empty string. Each report is posted to the main thread.
     */
    public void login() {
        int res = HGSDK.getInstance().login(U8SDK.getInstance().getContext(), new HGSDKLoginResultCallback() {
            @Override
            public void onHGSDKLoginResult(int resultCode, final String hgOid) {
                if (resultCode == 0) {
                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject userJson = new JSONObject();
                                userJson.put("code", hgOid);
                                userJson.put("isSuc", true);
                                userJson.put("type", 1);
                                U8SDK.getInstance().onLoginResult(userJson.toString());
                            } catch (Exception e) {
                                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                            }
                        }
                    });
                } else if (resultCode == 2) {
                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            U8SDK.getInstance().onResult(5, "获取网络配置失败，请重新登录");
                        }
                    });
                } else {
                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            U8SDK.getInstance().onResult(5, "");
                        }
                    });
                }
            }
        });
        // A non-zero return value from login is reported with the same message as callback code 2.
        if (res != 0) {
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    U8SDK.getInstance().onResult(5, "获取网络配置失败，请重新登录");
                }
            });
        }
    }

    /**
     * Reads "type" from dataInfo: 0 runs autoLogin and 1 runs login, both reporting the same way
     * as login(). Any other value does nothing. optInt gives 0 when the key is absent, so {}
     * triggers autoLogin, while unparsable text keeps the default 1 and triggers login.
     */
    public void loginCustom(String dataInfo) {
        int loginType = 1;
        try {
            JSONObject jsonObject = new JSONObject(dataInfo);
            loginType = jsonObject.optInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (loginType == 0) {
            int res = HGSDK.getInstance().autoLogin(U8SDK.getInstance().getContext(), new HGSDKLoginResultCallback() {
                @Override
                public void onHGSDKLoginResult(int resultCode, final String hgOid) {
                    if (resultCode == 0) {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject userJson = new JSONObject();
                                    userJson.put("code", hgOid);
                                    userJson.put("isSuc", true);
                                    userJson.put("type", 1);
                                    U8SDK.getInstance().onLoginResult(userJson.toString());
                                } catch (Exception e) {
                                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                                }
                            }
                        });
                    } else if (resultCode == 2) {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                U8SDK.getInstance().onResult(5, "获取网络配置失败，请重新登录");
                            }
                        });
                    } else {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                U8SDK.getInstance().onResult(5, "");
                            }
                        });
                    }
                }
            });
            // A non-zero return value from autoLogin gets the same network-configuration message.
            if (res != 0) {
                U8SDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        U8SDK.getInstance().onResult(5, "获取网络配置失败，请重新登录");
                    }
                });
            }
        } else if (loginType == 1) {
            int res = HGSDK.getInstance().login(U8SDK.getInstance().getContext(), new HGSDKLoginResultCallback() {
                @Override
                public void onHGSDKLoginResult(int resultCode, final String hgOid) {
                    if (resultCode == 0) {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject userJson = new JSONObject();
                                    userJson.put("code", hgOid);
                                    userJson.put("isSuc", true);
                                    userJson.put("type", 1);
                                    U8SDK.getInstance().onLoginResult(userJson.toString());
                                } catch (Exception e) {
                                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                                }
                            }
                        });
                    } else if (resultCode == 2) {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                U8SDK.getInstance().onResult(5, "获取网络配置失败，请重新登录");
                            }
                        });
                    } else {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                U8SDK.getInstance().onResult(5, "");
                            }
                        });
                    }
                }
            });
            // A non-zero return value from login gets the same network-configuration message.
            if (res != 0) {
                U8SDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        U8SDK.getInstance().onResult(5, "获取网络配置失败，请重新登录");
                    }
                });
            }
        }
    }

    /**
     * Logs out of HGSDK and stops collection, then calls onLogout directly on the calling thread
     * instead of posting it.
     */
    public void logout() {
        HGSDK.getInstance().logout(U8SDK.getInstance().getContext());
        HGSDK.getInstance().stopCollect();
        U8SDK.getInstance().onLogout();
    }

    public void openCustomerService() {
        HGSDK.getInstance().openCustomerService(U8SDK.getInstance().getContext());
    }

    /**
     * The PayParams extension string is passed to payByPayment unchanged, with null for the second
     * argument. The order id is captured first so the callback can report it.
     */
    public void pay(PayParams payParams) {
        final String orderId = payParams.getOrderID();
        String param = payParams.getExtension();
        int res = HGSDK.getInstance().payByPayment(U8SDK.getInstance().getContext(), null, param, new HGSDKPayResultCallback() {
            @Override
            public void onHGSDKPayResult(int resultCode) {
                // Success is reported with status 0 and an empty channel order id; any other
                // result code is reported as a cancel.
                if (resultCode == 0) {
                    notifyPaySuc(orderId, "", 0);
                } else {
                    notifyPayCancel();
                }
            }
        });
        // A non-zero return value from payByPayment is also reported as a cancel.
        if (res != 0) {
            notifyPayCancel();
        }
    }

    /**
     * Receives the credentials parsed by CommonExtension.setData code 1001.
     */
    public void setCacheAccount(String phoneNum, String token) {
        HGSDK.getInstance().setCacheAccount(U8SDK.getInstance().getContext(), phoneNum, token);
    }

    /**
     * Whatever code and msg the account center returns, a code-1005 payload with flag 0 is sent.
     * It is sent straight from the callback, not through runOnMainThread, and a JSON error is only
     * printed.
     */
    public void showAccountCenter() {
        HGSDK.getInstance().openProfile(U8SDK.getInstance().getContext(), new HGUserCenterCallback() {
            @Override
            public void onResult(int code, String msg) {
                try {
                    JSONObject flagJson = new JSONObject();
                    flagJson.put("flag", 0);
                    JSONObject userCenterJson = new JSONObject();
                    userCenterJson.put("code", U8_SDK_CLOSE_ACCOUNT_CENTER);
                    userCenterJson.put("msg", flagJson);
                    U8SDK.getInstance().onResult(54, userCenterJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Data type 3 starts HGSDK collection and type 6 stops it; any other type is ignored.
     */
    public void submitExtraData(UserExtraData data) {
        switch (data.getDataType()) {
            case 3:
                HGSDK.getInstance().startCollect();
                break;
            case 6:
                HGSDK.getInstance().stopCollect();
                break;
        }
    }
}
