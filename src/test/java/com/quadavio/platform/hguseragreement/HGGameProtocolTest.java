/*
 * Drives the game's protocol plug-in under Robolectric through setData 30, a protocol check for an
 * env and a token, and setData 31, the agreement page, against the server StandIn starts once for
 * the class. Before each test the game starts and a U8SDK listener is installed. It requires every
 * callback to be code 54 with an inner code 7 and appends the inner msg JSON to results, which the
 * tests then compare with expected strings. The helpers idle the main looper and walk decor view
 * trees, so dialogs and pages are read only after queued main-thread work has run. check and
 * clickLink both sleep before acting, so back-to-back calls are not dropped by the plug-in.
 */
package com.quadavio.platform.hguseragreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.platform.hguseragreement.commom.utils.Res;
import com.quadavio.platform.hguseragreement.commom.utils.view.ToastFragment;
import com.quadavio.platform.hguseragreement.commom.utils.view.UserAgreementDialog;
import com.quadavio.testing.Game;
import com.quadavio.testing.StandIn;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.U8SDK;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The game-protocol check, consent dialog and agreement pages against the stand-in
 * account server, called as DynamicPermissionSDK's setData 30 and 31 call them.
 */
@RunWith(RobolectricTestRunner.class)
public class HGGameProtocolTest {

    /**
     * The inner msg of a passed check or an accepted consent; results are compared as exact
     * strings, so spacing and field order matter.
     */
    private static final String OK = "{\"code\":0}";
    /**
     * Filled by the listener, which may run off the test thread while waitFor polls it, hence a
     * copy-on-write list; JUnit makes a new instance per test, so each test starts empty.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private ExampleGameActivity game;

    @BeforeClass
    public static void startServer() {
        // Started once before any test, so every check made after Game.start has a server to
        // answer it.
        StandIn.start();
    }

    /** The game's protocol plug-in; what it posts back as 54 {code 7, msg} goes to results. */
    @Before
    public void startGame() {
        game = Game.start();
        U8SDK.getInstance().setSDKListener(new IU8SDKListener() {
            @Override
            public void onResult(int code, String msg) {
                // A malformed msg becomes an AssertionError thrown from the callback, like the
                // asserts beside it, instead of being swallowed.
                try {
                    JSONObject result = new JSONObject(msg);
                    assertEquals(54, code);
                    assertEquals(7, result.getInt("code"));
                    // Only the inner msg object is kept, re-serialised by JSONObject without
                    // spaces, which is why expected strings such as OK have none.
                    results.add(result.getJSONObject("msg").toString());
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onLoginResult(String result) {
            }

            @Override
            public void onLogout() {
            }
        });
    }

    /** setData 30 {env, token}. */
    private void check(String env, String token) throws Exception {
        Thread.sleep(600); // Util.isClickAllowed drops a call within 500 ms of the last one
        game.protocol.setData(30, new JSONObject().put("env", env).put("token", token).toString());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of idling plus a 25 ms sleep, about 10 s, give background threads time
        // to post; the loop stops as soon as the condition holds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a condition that never held fails the test instead
        // of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private static HGGameProtocolDialog consentDialog() throws InterruptedException {
        // The latest dialog must be both an HGGameProtocolDialog and showing; an older or hidden
        // dialog keeps the wait going.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HGGameProtocolDialog && ShadowDialog.getLatestDialog().isShowing());
        return (HGGameProtocolDialog) ShadowDialog.getLatestDialog();
    }

    private static List<View> views(View view) {
        List<View> views = new ArrayList<>(Collections.singletonList(view));
        // Depth-first with the parent before its children, so find returns the first match in that
        // order; a view that is not a ViewGroup yields only itself.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        for (View view : views(root)) {
            // A null text matches any view of the type; with a non-null text the cast assumes type
            // is TextView or a subclass.
            if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
                return type.cast(view);
            }
        }
        // null when nothing matches, which tests use with assertNull to show that a label is
        // absent.
        return null;
    }

    /** Clicks the link that holds the string title (spanned in place, possibly in quotes). */
    private void clickLink(Dialog dialog, int title) throws InterruptedException {
        Thread.sleep(600);
        for (View view : views(dialog.getWindow().getDecorView())) {
            // Views without text get an empty string, which is not Spanned and so is skipped.
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    // contains rather than equals lets a span whose text has extra characters
                    // around the title still match; the first such span in tree order is clicked.
                    if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().contains(game.getString(title))) {
                        span.onClick(view);
                        return;
                    }
                }
            }
        }
        // Reached only when no clickable span in the whole dialog holds the title.
        fail("no link " + game.getString(title));
    }

    /** The agreement page on top shows url; its close view closes it. */
    private static void assertPageAndClose(String url) {
        // Runs the work the link click queued, so the latest dialog is the page when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        UserAgreementDialog page = (UserAgreementDialog) ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // The first WebView in the page's tree must have loaded exactly this url.
        assertEquals(url, shadowOf(find(page.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());
        page.findViewById(Res.ID.HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_CLOSE).performClick();
        // Lets the close click's queued work run before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isShowing());
    }

    @Test
    public void aNewTokenConsentsInTheDialogAndThenPasses() throws Exception {
        // nanoTime gives a token not used before, so the check shows the consent dialog.
        String token = "token-" + System.nanoTime();
        check("prod", token);
        HGGameProtocolDialog dialog = consentDialog();

        clickLink(dialog, Res.string.HG_GAME_SERVICE_PROTOCOL);
        assertPageAndClose("https://as.studio.example/protocol/service");
        // the back key closes the page the same way, so the link opens it again
        clickLink(dialog, Res.string.HG_GAME_SERVICE_PROTOCOL);
        shadowOf(Looper.getMainLooper()).idle();
        // Read as the latest dialog after idling, so it is the page the second click opened.
        Dialog page = ShadowDialog.getLatestDialog();
        page.onBackPressed();
        assertFalse(page.isShowing());
        clickLink(dialog, Res.string.HG_GAME_SERVICE_PROTOCOL);
        assertPageAndClose("https://as.studio.example/protocol/service");

        // next without the tick: the box turns red and a toast says so, then closes itself
        dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT).performClick();
        CheckBox box = dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX);
        // The resource the checkbox background was created from shows it turned red.
        assertEquals(Res.draw.CHECK_BOX_RED, shadowOf(box.getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idle();
        Fragment toast = game.getFragmentManager().findFragmentByTag("toast_fragment");
        assertTrue(toast instanceof ToastFragment);
        assertNotNull(find(toast.getView(), TextView.class, game.getString(Res.string.HG_STILL_NOT_AGREE)));
        // Moving the looper clock 3 s ahead lets the toast's timed removal run; results stays
        // empty because next without the tick posts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(toast.isAdded());
        assertTrue(results.isEmpty());

        box.performClick();
        dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT).performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList(OK), results);
        assertFalse(dialog.isShowing());

        // The same token checked again yields a second OK without any click in the dialog.
        check("prod", token);
        waitFor(() -> results.size() == 2);
        assertEquals(OK, results.get(1));
    }

    @Test
    public void setData31ShowsTheChannelAgreementPageOfTheEnv() throws Exception {
        // The test waits for this staging check's single result, so setData 31 follows a finished
        // check for that env.
        check("staging", "");
        waitFor(() -> results.size() == 1);
        game.protocol.setData(31, "");

        assertPageAndClose("https://protocol-static-staging.studio.example/protocol/plain/ak/index");
    }

    /** On a tall portrait screen the dialog keeps within the screen's width. */
    @Test
    @Config(qualifiers = "w360dp-h800dp-port")
    public void closingTheDialogGivesErrorCode0() throws Exception {
        check("prod", "token-" + System.nanoTime());
        HGGameProtocolDialog dialog = consentDialog();
        HGGameProtocolView view = find(dialog.getWindow().getDecorView(), HGGameProtocolView.class, null);
        // Under this portrait qualifier, the view's first child is exactly as wide as the screen
        // in pixels.
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, view.getChildAt(0).getLayoutParams().width);

        dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CLOSE).performClick();

        // The result is already in results right after the click, with no waiting or idling.
        assertEquals(Arrays.asList("{\"code\":-1,\"msg\":{\"errorCode\":0}}"), results);
        assertFalse(dialog.isShowing());
    }

    /** A check without an answer or data gives errorCode 1; a consent the server refuses, 2. */
    @Test
    public void serverFailuresGiveErrorCodes() throws Exception {
        // The outage switch is posted with down=true, and the finally resets it, so later tests in
        // the class see a working server even when an assertion throws.
        String outage = "http://" + StandIn.ip() + ":8080/standin/agreement/outage?down=";
        check("prod", "token-" + System.nanoTime());
        HGGameProtocolDialog dialog = consentDialog();
        try {
            StandIn.call("POST", outage + "true", null);
            dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX).performClick();
            dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT).performClick();
            // Consenting during the outage gives errorCode 2; a fresh dev check during the outage
            // then gives 1.
            waitFor(() -> results.size() == 1);
            check("dev", "token-" + System.nanoTime());
            waitFor(() -> results.size() == 2);
        } finally {
            StandIn.call("POST", outage + "false", null);
        }
        // After the reset, a stable check with an empty token still gives errorCode 1.
        check("stable", "");
        waitFor(() -> results.size() == 3);

        assertEquals(Arrays.asList("{\"code\":-1,\"msg\":{\"errorCode\":2}}", "{\"code\":-1,\"msg\":{\"errorCode\":1}}",
                "{\"code\":-1,\"msg\":{\"errorCode\":1}}"), results);
        // The refused consent also leaves the dialog closed.
        assertFalse(dialog.isShowing());
    }

    /** A token that agreed before a new version gets the update dialog: the new one is marked. */
    @Test
    public void anUpdatedAgreementIsMarkedAndItsSummaryOpens() throws Exception {
        String token = "token-" + System.nanoTime();
        // The token is recorded as having agreed, then a new privacy version is published, so the
        // staging check shows the update dialog.
        StandIn.call("POST", "https://as.studio.example/u8/user/auth/v1/update_agreement", "{\"code\":\"" + token + "\"}");
        StandIn.call("POST", "http://" + StandIn.ip() + ":8080/standin/agreement/publish?type=privacy", null);
        check("staging", token);
        HGGameProtocolDialog dialog = consentDialog();

        View root = dialog.getWindow().getDecorView();
        String updated = game.getString(Res.string.HG_HAS_UPDATE);
        // Each title's parent row is searched for the update label: it is present beside privacy
        // and absent beside service.
        ViewGroup privacy = (ViewGroup) find(root, TextView.class, game.getString(Res.string.HG_GAME_USER_INFO_PROTOCOL)).getParent();
        ViewGroup service = (ViewGroup) find(root, TextView.class, game.getString(Res.string.HG_GAME_SERVICE_PROTOCOL)).getParent();
        assertNotNull(find(privacy, TextView.class, updated));
        assertNull(find(service, TextView.class, updated));
        clickLink(dialog, Res.string.HG_HAS_UPDATE_OUTLINE);
        assertPageAndClose("https://account-api-staging.studio.example/protocol/updateOverview");
        dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CLOSE).performClick();
    }
}
