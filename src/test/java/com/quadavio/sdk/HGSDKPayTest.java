/*
 * Exercises HGSDK payment under Robolectric against a game server at SERVER, both through
 * HGSDK.pay directly and through the game's pay plug-in. A payment passes from PrePayActivity, the
 * method panel, to BridgeActivity. The bridge hands off to the Alipay or WeChat app, or to
 * PagePayActivity's web cashier, and then returns to the panel, which confirms and ends in
 * onSucceed or onFail. Robolectric starts no activity on its own, so the tests build each one from
 * the last started intent, pause the panel while the bridge runs, and resume it afterwards.
 * PayTask.payNext and WXApp.payNext make the next in-app payment succeed; without them it comes
 * back cancelled. The order state the server reports shows how far each order got.
 */
package com.quadavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.quadavio.arknights.wxapi.WXPayEntryActivity;
import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.sdk.activity.BridgeActivity;
import com.quadavio.sdk.activity.PagePayActivity;
import com.quadavio.sdk.activity.PrePayActivity;
import com.quadavio.sdk.utils.Res;
import com.quadavio.sdk.utils.TextUtils;
import com.quadavio.testing.Game;
import com.quadavio.testing.StandIn;
import com.tencent.mm.opensdk.openapi.WXApp;
import com.u8.sdk.HGPayAddition;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Payment through the older SDK, run as HGPay runs it before setData 1000. */
@RunWith(RobolectricTestRunner.class)
public class HGSDKPayTest {
    /**
     * Base of the game server; order calls and the asUrl passed in every addition both point here.
     */
    private static final String SERVER = "http://" + StandIn.ip() + ":8080/game";

    private ExampleGameActivity game;
    private ActivityController<PrePayActivity> panel;
    /**
     * Set by the pay callbacks; await polls them and failed from the test thread.
     */
    private HGError failed;
    private HGModels.PayResult succeeded;
    /**
     * The order of the latest payment; platformPaid and state act on it.
     */
    private String orderId;

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Before
    public void initAsHGUser() throws Exception {
        // Clears the HGSDK singleton by reflection, so each test inits a fresh instance; the
        // server URL test relies on starting with none set.
        Field instance = HGSDK.class.getDeclaredField("s_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        game = Game.start();
        HGModels.InitInput init = new HGModels.InitInput();
        init.wechatAppId = U8SDK.getInstance().getSDKParams().getString("WeChat_AppID");
        HGSDK.getInstance().init(false, game, init);
    }

    /** A new order of the game on its server, paid. */
    private void pay(String addition) throws Exception {
        // The server creates an order for player-1 and answers with its id and sign key; the same
        // token goes into the input.
        JSONObject order = new JSONObject(StandIn.call("POST", SERVER + "/standin/pay/order", "token=player-1"));
        orderId = order.getString("orderId");
        pay(orderId, order.getString("key"), addition);
    }

    /** HGSDK.pay as HGPay.pay calls it before setData 1000 (HGPay needs the platform SDK). */
    private void pay(String orderId, String key, String additionJson) {
        HGPayAddition addition = new HGPayAddition(additionJson);
        HGModels.PayInput input = new HGModels.PayInput();
        input.worldId = "1";
        input.orderId = orderId;
        // Seconds, not milliseconds.
        input.timestamp = System.currentTimeMillis() / 1000;
        input.token = "player-1";
        input.signKey = key;
        input.serverUrl = addition.getAsUrl();
        // The minor flag reaches the SDK only as the extraData text minor or adult.
        input.extraData = addition.getIsMinor() ? "minor" : "adult";
        input.hasPolling = addition.getIsPolling();
        HGSDK.getInstance().pay(input, new HGCallbacks.Pay() {
            @Override
            public void onSucceed(HGModels.PayResult result) {
                succeeded = result;
            }

            @Override
            public void onFail(HGError error) {
                failed = error;
            }
        });
        // Runs the queued start of the panel, so getNextStartedActivity returns its intent.
        idle();
        // setup runs create, start and resume on the panel built from that intent.
        panel = Robolectric.buildActivity(PrePayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private static String addition(boolean minor, boolean polling) {
        return "{\"asUrl\":\"" + SERVER + "\",\"isMinor\":" + minor + ",\"usePollingConfirm\":" + polling + "}";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background network and payment threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of a 50 ms sleep plus 50 ms of looper time, about 20 s, before
        // failing; idleFor also moves the clock, so delayed posts run.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Taps a button, past FastActionDetector's 500 ms since the last tap. */
    private void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(510);
        activity.findViewById(id).performClick();
        idle();
    }

    /** Picks a method and confirms; returns the started BridgeActivity once the order is created. */
    private ActivityController<BridgeActivity> choose(int method) throws InterruptedException {
        // Selecting a method is a plain click; only the confirm button waits out the tap interval.
        panel.get().findViewById(method).performClick();
        click(panel.get(), Res.id.BTN_PAYMENT_SELECT);
        final Intent[] bridge = new Intent[1];
        // The bridge intent is captured inside the condition; a failure such as a create-order
        // error also ends the wait and then fails the assert below.
        await(() -> failed != null || (bridge[0] = shadowOf(panel.get()).getNextStartedActivity()) != null);
        assertNull(failed);
        // Pausing the panel while the bridge runs matters because backToPanel's resume is what
        // makes the panel confirm.
        panel.pause();
        return Robolectric.buildActivity(BridgeActivity.class, bridge[0]).setup();
    }

    /** The bridge finished: the panel resumes and confirms; waits for the result. */
    private void backToPanel(ActivityController<BridgeActivity> bridge) throws InterruptedException {
        await(() -> bridge.get().isFinishing());
        // The bridge is torn down before the panel resumes, in the order of a real return.
        bridge.pause().stop().destroy();
        panel.resume();
        await(() -> failed != null || succeeded != null);
    }

    /** The Alipay app, as the alipays scheme resolves to it. */
    private void installAlipay() {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "alipay.standin";
        alipay.activityInfo.name = "alipay.standin.Cashier";
        // Only this alipays intent resolves; without it, Alipay goes to the web cashier and Huabei
        // is refused with a toast.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
    }

    /** The platform took the money (the state "processing" while it settles). */
    private void platformPaid(String state) throws Exception {
        // Sets the order's platform state on the server, which the confirm then sees.
        StandIn.call("POST", SERVER + "/standin/pay/paid", "orderId=" + orderId + "&state=" + state);
    }

    private String state() throws Exception {
        return new JSONObject(StandIn.call("GET", SERVER + "/standin/pay/order?orderId=" + orderId, null)).getString("state");
    }

    /** Before setData 1000 the game's HGPay pays through this SDK. */
    @Test
    public void theGamesHGPayGetsResult11WhenCancelledAnd10WhenPaid() throws Exception {
        // Game.listen collects the plug-in's results as code, a space, then the msg.
        List<String> results = Game.listen();
        installAlipay();
        for (boolean paid : new boolean[]{false, true}) {
            JSONObject order = new JSONObject(StandIn.call("POST", SERVER + "/standin/pay/order", "token=player-1"));
            orderId = order.getString("orderId");
            // Goes through the game's pay plug-in, so results carry its codes 10 and 11.
            game.pay.pay(new PayParams(orderId, "", addition(false, false), "1", "player-1", order.getString("key")));
            idle();
            panel = Robolectric.buildActivity(PrePayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
            if (paid) {
                // Only the second round's Alipay call succeeds; the first comes back cancelled.
                PayTask.payNext();
            }
            ActivityController<BridgeActivity> bridge = choose(Res.id.BTN_ALIPAY);
            if (paid) {
                platformPaid("paid");
            }
            await(() -> bridge.get().isFinishing());
            bridge.pause().stop().destroy();
            panel.resume();
            // One result per round: the cancellation first, the payment second.
            await(() -> results.size() == (paid ? 2 : 1));
        }

        assertEquals("11 {\"code\":1,\"msg\":\"\"}", results.get(0));
        assertEquals("10 {\"status\":0,\"outTradeNo\":\"" + orderId + "\"}", results.get(1));
    }

    @Test
    public void alipayCancelledFailsAsUserCanceled() throws Exception {
        installAlipay();
        pay(addition(false, false));
        // Huabei is offered to an adult.
        assertEquals(View.VISIBLE, panel.get().findViewById(Res.id.BTN_HUABEI).getVisibility());

        backToPanel(choose(Res.id.BTN_ALIPAY));

        assertEquals(HGError.Type.USER_CANCELED, failed.type);
        assertEquals("用户取消支付", failed.info);
        assertTrue(panel.get().isFinishing());
        // A cancelled payment leaves the order created, short of confirmed.
        assertEquals("created", state());
    }

    @Test
    public void alipayPaidIsConfirmed() throws Exception {
        installAlipay();
        pay(addition(false, false));
        PayTask.payNext();
        ActivityController<BridgeActivity> bridge = choose(Res.id.BTN_ALIPAY);
        platformPaid("paid");

        backToPanel(bridge);

        assertTrue(succeeded.isConfirmed);
        assertEquals(orderId, succeeded.outTradeNo);
        assertEquals("confirmed", state());
    }

    @Test
    public void pollingWaitsOutAProcessingPaymentWhereAPlainConfirmLeavesItUnconfirmed() throws Exception {
        installAlipay();
        pay(addition(false, true));
        PayTask.payNext();
        ActivityController<BridgeActivity> bridge = choose(Res.id.BTN_ALIPAY);
        platformPaid("processing");
        // Turns the processing payment into paid 1 s later, while the polling confirm is still
        // waiting.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
                platformPaid("paid");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        backToPanel(bridge);
        assertTrue(succeeded.isConfirmed);
        assertEquals("confirmed", state());

        succeeded = null;
        pay(addition(false, false));
        PayTask.payNext();
        ActivityController<BridgeActivity> plain = choose(Res.id.BTN_ALIPAY);
        platformPaid("processing");
        backToPanel(plain);
        // Without polling, one confirm sees processing and reports success unconfirmed, not a
        // failure.
        assertFalse(succeeded.isConfirmed);
        assertNull(failed);
        assertEquals("processing", state());
    }

    @Test
    public void panelHidesHuabeiForAMinorAndCancelsByButtonOrBack() throws Exception {
        pay(addition(true, false));
        // The minor flag hides Huabei.
        assertEquals(View.GONE, panel.get().findViewById(Res.id.BTN_HUABEI).getVisibility());
        click(panel.get(), Res.id.BTN_PAYMENT_CANCEL);
        assertTrue(panel.get().isFinishing());
        assertEquals(HGError.Type.USER_CANCELED, failed.type);

        failed = null;
        pay(addition(false, false));
        panel.get().findViewById(Res.id.BTN_HUABEI).performClick();
        click(panel.get(), Res.id.BTN_PAYMENT_SELECT);
        // With no Alipay app, Huabei is refused by a toast, the panel stays open and the order
        // stays issued.
        assertEquals("未安装支付宝客户端，无法使用花呗支付", ShadowToast.getTextOfLatestToast());
        assertEquals("issued", state());
        assertNull(failed);
        panel.get().onBackPressed();
        assertTrue(panel.get().isFinishing());
        assertEquals(HGError.Type.USER_CANCELED, failed.type);
    }

    /** WeChat, as installed with the given supported API level. */
    private void installWeChat(int api) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The supported API level is carried in versionCode.
        wechat.versionCode = api;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wechat);
    }

    /** WeChat answers the app's WXPayEntryActivity; returns the bridge once it has the answer. */
    private ActivityController<BridgeActivity> payInWeChat() throws Exception {
        ActivityController<BridgeActivity> bridge = choose(Res.id.BTN_WECHAT);
        Intent answer = shadowOf(game).getNextStartedActivity();
        // WeChat's answer goes to the app's entry activity, which finishes once it has handled it.
        assertEquals("com.quadavio.arknights.wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        return bridge;
    }

    @Test
    public void weChatNeedsASupportingAppAndCancelFails() throws Exception {
        pay(addition(false, false));
        panel.get().findViewById(Res.id.BTN_WECHAT).performClick();
        click(panel.get(), Res.id.BTN_PAYMENT_SELECT);
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The lower level gets the too-old toast; the higher one installed below is accepted.
        installWeChat(0x21000000);
        click(panel.get(), Res.id.BTN_PAYMENT_SELECT);
        assertEquals("微信版本过低，不支持微信支付", ShadowToast.getTextOfLatestToast());
        assertEquals("issued", state());

        installWeChat(0x27000D00);
        backToPanel(payInWeChat());

        assertEquals(HGError.Type.USER_CANCELED, failed.type);
        assertEquals("created", state());
    }

    @Test
    public void weChatPaidIsConfirmed() throws Exception {
        installWeChat(0x27000D00);
        pay(addition(false, false));
        WXApp.payNext();
        ActivityController<BridgeActivity> bridge = payInWeChat();
        platformPaid("paid");

        backToPanel(bridge);

        assertTrue(succeeded.isConfirmed);
        assertEquals("confirmed", state());
    }

    /** No Alipay app: the cashier page opens in PagePayActivity. */
    private ActivityController<PagePayActivity> pagePay(ActivityController<BridgeActivity> bridge) {
        Intent page = shadowOf(bridge.get()).getNextStartedActivity();
        ActivityController<PagePayActivity> cashier = Robolectric.buildActivity(PagePayActivity.class, page).setup();
        WebView web = cashier.get().findViewById(Res.id.VIEW_PAGEPAY);
        // A prefix check on the cashier URL pins the order while leaving any further query
        // parameters free.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(SERVER + "/standin/alipay/cashier?out_trade_no=" + orderId));
        return cashier;
    }

    @Test
    public void pagePayReturnsPaidOrClosesUnconfirmed() throws Exception {
        pay(addition(false, false));
        ActivityController<BridgeActivity> bridge = choose(Res.id.BTN_ALIPAY);
        ActivityController<PagePayActivity> cashier = pagePay(bridge);
        platformPaid("paid");
        WebView web = cashier.get().findViewById(Res.id.VIEW_PAGEPAY);
        // The cashier starting the return page for this order is what makes PagePayActivity
        // finish.
        shadowOf(web).getWebViewClient().onPageStarted(web, SERVER + "/pay/success?out_trade_no=" + orderId, null);
        assertTrue(cashier.get().isFinishing());
        backToPanel(bridge);
        assertTrue(succeeded.isConfirmed);

        succeeded = null;
        pay(addition(false, false));
        bridge = choose(Res.id.BTN_ALIPAY);
        cashier = pagePay(bridge);
        click(cashier.get(), Res.id.BTN_PAYPAGE_CLOSE);
        assertTrue(cashier.get().isFinishing());
        // Closing the cashier leaves the bridge showing its retry row; its select button finishes
        // the bridge.
        assertEquals(View.VISIBLE, bridge.get().findViewById(Res.id.LL_PAYMENT_RETRY).getVisibility());
        click(bridge.get(), Res.id.BTN_PAYMENT_RETRY_SELECT);
        backToPanel(bridge);
        assertFalse(succeeded.isConfirmed);
        assertEquals("created", state());
    }

    @Test
    public void createOrderErrorsBecomeTheErrorTexts() throws Exception {
        JSONObject order = new JSONObject(StandIn.call("POST", SERVER + "/standin/pay/order", "token=player-1"));
        // A wrong key makes the server reject the sign, and the reason appears in brackets in the
        // error text.
        pay(order.getString("orderId"), "not-the-key", addition(false, false));
        click(panel.get(), Res.id.BTN_PAYMENT_SELECT);
        await(() -> failed != null);
        assertEquals(HGError.Type.INTERNAL_ERROR, failed.type);
        assertEquals("创建订单失败(sign)", failed.info);
        assertTrue(panel.get().isFinishing());

        failed = null;
        // An unknown order id makes the server answer 404, which shows up in the network error
        // text.
        pay("no-such-order", order.getString("key"), addition(false, false));
        click(panel.get(), Res.id.BTN_PAYMENT_SELECT);
        await(() -> failed != null);
        assertEquals("网络错误(404)", failed.info);
    }

    @Test
    public void signIsHmacSha1OfTheSortedFieldTextsWithTheOrdersKey() throws Exception {
        pay("order-1", "key-1", addition(false, false));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("key-1".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // Expected sign: fields sorted by name and joined as name=value with &, then HMAC-SHA1
        // with the key the pay call passed. For example, {time:1700000000,b:2,a:"x"} becomes
        // a=x&b=2&time=1700000000.
        byte[] expected = mac.doFinal("a=x&b=2&time=1700000000".getBytes(StandardCharsets.UTF_8));

        // %040x pads the 160-bit MAC to 40 hex digits, so leading zero bytes are kept.
        assertEquals(String.format("%040x", new BigInteger(1, expected)),
                TextUtils.genRequestSign(new JSONObject("{\"time\":1700000000,\"b\":2,\"a\":\"x\"}")));
        // An empty object signs to an empty string.
        assertEquals("", TextUtils.genRequestSign(new JSONObject()));
    }

    @Test
    public void serverUrlJoinsWithOneSlashAndAnEmptyOneKeepsThePrevious() {
        HGSDK sdk = HGSDK.getInstance();
        // A fresh instance has no server URL, so its paths come back empty.
        assertEquals("", sdk.payAlipayUrl());
        sdk.initServerUrl("http://game.example/api/");
        // A trailing slash is not doubled, a missing one is added, and an empty URL keeps the
        // previous one.
        assertEquals("http://game.example/api/pay/createOrderWechat", sdk.payWechatUrl());
        sdk.initServerUrl("http://game.example/api");
        assertEquals("http://game.example/api/pay/confirmOrderAlipay", sdk.confirmAlipayUrl());
        sdk.initServerUrl("");
        assertEquals("http://game.example/api/pay/success", sdk.pagePayReturnUrl());
    }
}
