/*
 * Pays through the game's pay plug-in after an SMS login, with a WeChat package installed in
 * Robolectric's package manager. Each test follows WeChat's answer through the app's entry
 * activity into the platform SDK's payment page. The server's payment endpoints are queried for
 * each order's state, phone and payment count, and one test marks an order paid there before the
 * app handles the answer. The listener records code 11 with CANCELLED's body for every outcome
 * without success, and code 10 with the order's details on success. The older SDK's singleton is
 * cleared before each test, and a broadcast receiver records what its payment panel hears.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.arknights.wxapi.WXPayEntryActivity;
import com.quadavio.platform.hgsdk.module.pay.weixin.BaseWXPayActivity;
import com.quadavio.testing.Collector;
import com.quadavio.testing.StandIn;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** HGPay after setData 1000 pays through the platform SDK and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class HGPayTest {

    /**
     * Base of the endpoints used to read a payment by order id and to mark one paid.
     */
    private static final String PAYMENTS = "https://as.studio.example/standin/platformpay/";
    /**
     * The listener's record for every payment that ends without success: cancel, refusal and no
     * money on the platform all give code 11 with inner code 1.
     */
    private static final String CANCELLED = "11 {\"code\":1,\"msg\":\"\"}";

    private ExampleGameActivity game;

    /** The older SDK anew for each game (it keeps its first WeChat API, on the first game's context). */
    @Before
    public void newOlderSdk() throws Exception {
        // s_instance is a static field, so it is set with a null target; clearing it makes the
        // next HGSDK.getInstance build a new SDK.
        Field instance = com.quadavio.sdk.HGSDK.class.getDeclaredField("s_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The game after setData 1000 with phone logged in, WeChat installed. */
    private void logIn(String phone) throws Exception {
        game = Login.start();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // applicationInfo is filled in along with the package name so that the installed WeChat
        // package looks complete to lookups.
        shadowOf(game.getPackageManager()).installPackage(wechat);
        game.user.login();
        Login.smsLogin(game, phone);
        assertEquals(phone, Login.loggedIn());
    }

    private static String order(String orderId) {
        // An extension with amount 600 and a product name; the bad-extension test leaves out
        // amount to get a refusal.
        return "{\"orderId\":\"" + orderId + "\",\"amount\":600,\"productName\":\"60 stones\"}";
    }

    private void pay(String orderId, String extension) {
        game.pay.pay(new PayParams(orderId, extension, "", "1", "", ""));
    }

    /** WeChat's answer, once the platform made the payment. */
    private Intent weChatAnswer() throws Exception {
        // peek leaves the intent queued, so getNextStartedActivity below reads the same intent;
        // the wait lasts until the payment flow has started it.
        Login.idle(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent answer = shadowOf(game).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        return answer;
    }

    /** The app's entry activity takes WeChat's answer and hands it to the platform SDK's page. */
    private void answerInApp(Intent answer) throws Exception {
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // The entry activity must finish as soon as it has forwarded the answer, and the forwarded
        // intent must name BaseWXPayActivity.
        assertTrue(entry.isFinishing());
        Intent page = shadowOf(entry).getNextStartedActivity();
        assertEquals(BaseWXPayActivity.class.getName(), page.getComponent().getClassName());
        // The payment page must also finish once it has handled the forwarded answer.
        assertTrue(Robolectric.buildActivity(BaseWXPayActivity.class, page).setup().get().isFinishing());
    }

    private static JSONObject payment(String orderId) throws Exception {
        // The answer holds state, phone and payments, or an error field for an order the server
        // never took.
        return new JSONObject(StandIn.call("GET", PAYMENTS + "get?orderId=" + orderId, null));
    }

    /** The WeChat results the older SDK's payment panel hears of. */
    private static List<Integer> olderSdkResults() {
        List<Integer> codes = new ArrayList<>();
        // Counts arrive as wei_pay broadcasts are delivered, with 99 when the extra is missing;
        // the list is read only after idling or waiting.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getIntExtra("wei_pay_result", 99));
            }
        }, new IntentFilter("wei_pay"));
        return codes;
    }

    @Test
    public void cancelledInWeChatGives11() throws Exception {
        logIn("13800000201");
        // Registered before paying, so any broadcast that this payment sent would be caught.
        List<Integer> olderResults = olderSdkResults();
        pay("u8-cancel", order("u8-cancel"));
        answerInApp(weChatAnswer());
        Login.idle(() -> Login.results.contains(CANCELLED));
        // The order stays unpaid but is tied to the logged-in phone, so the platform did create
        // it.
        assertEquals("unpaid", payment("u8-cancel").getString("state"));
        assertEquals("13800000201", payment("u8-cancel").getString("phone"));
        // the older SDK heard nothing of it; the result event carries WeChat's code
        assertTrue(olderResults.isEmpty());
        // await returns the batches once one of them contains hg_c_pay_result, and events flattens
        // them for the string search.
        String events = Collector.events(Collector.await("example-app-code",
                b -> b.toString().contains("hg_c_pay_result"))).toString();
        assertTrue(events.contains("\"channel_code\":\"-2\""));
    }

    @Test
    public void paidGives10OnceThePlatformHasTheMoney() throws Exception {
        logIn("13800000202");
        // WeChat says paid, the platform has no money: not paid
        WXApp.payNext();
        pay("u8-paid", order("u8-paid"));
        answerInApp(weChatAnswer());
        Login.idle(() -> Login.results.contains(CANCELLED));

        // Cleared so that the next wait sees only this attempt's result.
        Login.results.clear();
        WXApp.payNext();
        // The same order id is paid again; the count below shows that the platform took a second
        // payment for it.
        pay("u8-paid", order("u8-paid"));
        Intent answer = weChatAnswer();
        // The order is marked paid after WeChat answers but before the app handles the answer, so
        // the platform holds the money when the app checks.
        StandIn.call("POST", PAYMENTS + "paid?orderId=u8-paid", "");
        answerInApp(answer);
        // Success gives code 10 with status 0, the order id as outTradeNo and an empty
        // channelOrderId.
        Login.idle(() -> Login.results.contains("10 {\"status\":0,\"outTradeNo\":\"u8-paid\",\"extension\":{\"channelOrderId\":\"\"}}"));
        // Two payments in all: the unpaid one and the paid one.
        assertEquals(2, payment("u8-paid").getInt("payments"));

        // a paid order takes no new payment
        Login.results.clear();
        pay("u8-paid", order("u8-paid"));
        // The third call also ends with CANCELLED, and the payment count stays at 2.
        Login.idle(() -> Login.results.contains(CANCELLED));
        assertEquals(2, payment("u8-paid").getInt("payments"));
    }

    @Test
    public void notLoggedInOrBadExtensionGives11WithoutPayment() throws Exception {
        game = Login.start();
        pay("u8-nologin", order("u8-nologin"));
        // Without a login the result is already in the list when pay returns, so nothing is
        // awaited, and the server holds no order.
        assertEquals(CANCELLED, Login.results.remove(0));
        assertTrue(payment("u8-nologin").has("error"));

        logIn("13800000203");
        // An extension that is not JSON is also refused at once, with no wait.
        pay("u8-bad", "not json");
        assertEquals(CANCELLED, Login.results.remove(0));
        // an order without its amount: the platform refuses it
        pay("u8-bad", "{\"orderId\":\"u8-bad\",\"productName\":\"60 stones\"}");
        // This refusal comes back from the server, so it is awaited.
        Login.idle(() -> Login.results.contains(CANCELLED));
        assertTrue(payment("u8-bad").has("error"));
    }

    @Test
    public void olderSdkAnswerWhileAPaymentIsUnderWayGoesToTheOlderSdk() throws Exception {
        logIn("13800000204");
        List<Integer> olderResults = olderSdkResults();
        pay("u8-both", order("u8-both"));
        // The new SDK's payment is left pending, and its answer is held back from the app for now.
        Intent newAnswer = weChatAnswer();

        // the older SDK's WeChat payment of another prepay order, answered through the same activity
        PayReq older = new PayReq();
        older.prepayId = "wx-older-order";
        // The older SDK sends a request for another prepay id through its own WeChat API, which is
        // bound to this test's game because of the reset.
        assertTrue(com.quadavio.sdk.HGSDK.getInstance().getWXAPI().sendReq(older));
        // The answer to the older request comes through the same WXPayEntryActivity.
        Intent olderAnswer = shadowOf(game).getNextStartedActivity();
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, olderAnswer).setup().get();
        assertTrue(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // The older SDK's receiver got -2 exactly once, and nothing reached the platform page or
        // the game's listener, so the pending payment was not ended by an answer for another
        // order.
        assertEquals(Collections.singletonList(-2), olderResults);
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertTrue(Login.results.isEmpty());

        // The held answer still ends the new payment with CANCELLED, and the older SDK hears no
        // second broadcast.
        answerInApp(newAnswer);
        Login.idle(() -> Login.results.contains(CANCELLED));
        assertEquals(1, olderResults.size());
    }
}
