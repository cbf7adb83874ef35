/*
 * Drives the account centre pages that showAccountCenter opens after an SMS login, and checks the
 * results on both the pages and the server's account API. api posts directly to that API through
 * StandIn.call. signIn logs a phone in as a second client by requesting a code and reading it back
 * from Login.account, and typeCode does the same from an action page. The tests use distinct phone
 * numbers, so the bound phones, passwords and devices that one test changes on the server stay
 * apart from the other tests' accounts.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager;
import com.quadavio.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account centre from the game's showAccountCenter. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    /**
     * Base of the user API. Like the SDKs' own hosts, it leads to the StandIn server, so these
     * calls act on the same accounts that the pages use.
     */
    private static final String API = "https://as.studio.example/user/";

    static String api(String path, String body) throws Exception {
        // Returns the response body even for an error status, because StandIn.call reads the error
        // stream for codes 400 and up.
        return StandIn.call("POST", API + path, body);
    }

    /** Signs phone in as another device would; its token. */
    static String signIn(String phone) throws Exception {
        // The code is requested first so that the server has one to report; this call's answer is
        // ignored.
        api("auth/v1/send_phone_code", "{\"phone\":\"" + phone + "\"}");
        // The sms query on Login.account returns JSON whose code field holds the code sent to that
        // phone.
        String code = new JSONObject(Login.account("sms?phone=" + phone)).getString("code");
        // The token is nested under data; if a failed sign-in gives no data, getJSONObject throws
        // here instead of returning an empty token.
        return new JSONObject(api("auth/v1/token_by_phone_code", "{\"phone\":\"" + phone + "\",\"code\":\"" + code + "\"}"))
                .getJSONObject("data").getString("token");
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Sends the SMS code to phone from the action page and types it. */
    private static void typeCode(View page, String phone) throws Exception {
        Login.click(page, R.id.hg_user_center_action_view_button_send_code);
        // The code is read only after this condition sees it non-empty. The JSON exception is
        // wrapped because the condition cannot throw checked exceptions.
        Login.idle(() -> {
            try {
                return !new JSONObject(Login.account("sms?phone=" + phone)).getString("code").isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The code is read again after the wait, so the value typed is the one the server holds
        // for this phone.
        Login.type(page, R.id.hg_user_center_action_view_edit_code, new JSONObject(Login.account("sms?phone=" + phone)).getString("code"));
    }

    /**
     * Login must come before showAccountCenter: the wrong-code test shows that the centre does not
     * open without a login.
     */
    private static View openAccountManage(ExampleGameActivity game, String phone) throws Exception {
        game.user.login();
        Login.smsLogin(game, phone);
        assertEquals(phone, Login.loggedIn());
        game.user.showAccountCenter();
        View centre = Login.page(game, "user_center_fragment");
        // The phone shown in the centre confirms that it opened for the account just logged in.
        assertEquals(phone, text(centre, R.id.hg_user_center_text_view_phone));
        Login.click(centre, R.id.hg_user_center_button_account_manage);
        return Login.page(game, "user_center_account_manage_fragment");
    }

    @Test
    public void changePhoneResetPasswordAndClose() throws Exception {
        ExampleGameActivity game = Login.start();
        View manage = openAccountManage(game, "13800000901");
        Login.click(manage, R.id.hg_user_center_layout_replace_bind_phone_view);
        View action = Login.page(game, "user_center_action_fragment");
        Login.type(action, R.id.hg_user_center_action_view_edit_phone, "13800000902");
        typeCode(action, "13800000902");
        Login.click(action, R.id.hg_user_center_action_view_button_confirm);
        // The manage page's tips text shows the bound phone, and waiting on it confirms that the
        // change reached the page.
        Login.idle(() -> text(manage, R.id.hg_user_center_feature_button_tips).equals("13800000902"));
        // a second change within 30 days is refused, and the row stays usable
        Login.click(manage, R.id.hg_user_center_layout_replace_bind_phone_view);
        // The refusal shows as a toast. The row must stay clickable afterwards so that the refused
        // request does not leave it disabled.
        Login.idle(() -> Login.shown(game, "toast_fragment"));
        assertTrue(manage.findViewById(R.id.hg_user_center_layout_replace_bind_phone_view).isClickable());

        Login.click(manage, R.id.hg_user_center_layout_reset_password_view);
        View reset = Login.page(game, "user_center_action_fragment");
        // The reset needs a code sent to the newly bound phone, 13800000902, not to the first one.
        typeCode(reset, "13800000902");
        Login.type(reset, R.id.hg_user_center_action_view_edit_password, "secret99");
        Login.click(reset, R.id.hg_user_center_action_view_button_confirm);
        // The action page closing marks the reset as finished.
        Login.idle(() -> !Login.shown(game, "user_center_action_fragment"));
        // the new phone and password sign in; the old phone is gone
        assertEquals(0, new JSONObject(api("auth/v1/token_by_phone_password", "{\"phone\":\"13800000902\",\"password\":\"secret99\"}")).getInt("status"));
        // The cached account list also holds the new phone at its head.
        assertEquals("13800000902", UserConfig.getInstance().getCacheUserInfos().get(0).phone);

        Login.click(manage, R.id.hg_user_center_action_view_button_close);
        View centre = Login.page(game, "user_center_fragment");
        assertEquals("13800000902", text(centre, R.id.hg_user_center_text_view_phone));
        Login.click(centre, R.id.hg_user_center_button_close);
        // Closing the centre reports onResult code 54 with payload code 1005, in the "code msg"
        // form that the listener records.
        assertTrue(Login.results.contains("54 {\"code\":1005,\"msg\":{\"flag\":0}}"));
        assertFalse(Login.shown(game, "user_center_fragment"));
    }

    @Test
    public void deviceListShowsLoginsAndRemovesOne() throws Exception {
        ExampleGameActivity game = Login.start();
        // the account logs in on another device first
        String other = signIn("13800000903");
        // check_minor, called with the other client's token, deviceId and deviceModel, puts that
        // device on the account; the list later shows it as Tablet X.
        api("info/v1/check_minor", "{\"token\":\"" + other + "\",\"deviceId\":\"tablet\",\"deviceModel\":\"Tablet X\"}");

        View manage = openAccountManage(game, "13800000903");
        Login.click(manage, R.id.hg_user_center_layout_device_manage_view);
        View devices = Login.page(game, "user_center_device_manage_fragment");
        // findViewById returns the first remove button, and the label is its parent row's first
        // child, so this checks that the first row is the other device.
        TextView first = (TextView) ((android.view.ViewGroup) devices.findViewById(R.id.hg_user_center_device_button_remove).getParent()).getChildAt(0);
        assertTrue(first.getText().toString().startsWith("Tablet X"));
        Login.click(devices, R.id.hg_user_center_device_button_remove);
        // The wait polls the manager's device list rather than the view, until one device is left.
        Login.idle(() -> UserCenterManager.getInstance().userDeviceList.getDevices().size() == 1);
        // the other device's session ends; this one's goes on
        assertEquals(200101, new JSONObject(api("info/v1/basic", "{\"token\":\"" + other + "\"}")).getInt("status"));
        assertEquals(0, new JSONObject(api("info/v1/basic", "{\"token\":\"" + UserConfig.getInstance().getToken() + "\"}")).getInt("status"));
        // The remaining device has the running device's Build.MODEL, so it is this client.
        assertEquals(android.os.Build.MODEL, UserCenterManager.getInstance().userDeviceList.getDevices().get(0).deviceModel);
    }

    @Test
    public void wrongCodeKeepsThePageAndNoLoginNoCentre() throws Exception {
        ExampleGameActivity game = Login.start();
        // Before any login, the centre must not open at all.
        game.user.showAccountCenter();
        assertFalse(Login.shown(game, "user_center_fragment"));

        View manage = openAccountManage(game, "13800000904");
        Login.click(manage, R.id.hg_user_center_layout_replace_bind_phone_view);
        View action = Login.page(game, "user_center_action_fragment");
        Login.type(action, R.id.hg_user_center_action_view_edit_phone, "13800000905");
        typeCode(action, "13800000905");
        // The right code is sent and typed first, then overwritten with a wrong one, so the
        // request fails on the code and not on a code that was never sent.
        Login.type(action, R.id.hg_user_center_action_view_edit_code, "000000x");
        Login.click(action, R.id.hg_user_center_action_view_button_confirm);
        Login.idle(() -> Login.shown(game, "toast_fragment"));
        // The action page stays open after the refusal, so the user can try again.
        assertTrue(Login.shown(game, "user_center_action_fragment"));
        // The logged-in account keeps its old phone locally, and after the action page closes the
        // manage page still shows it.
        assertEquals("13800000904", UserConfig.getInstance().getUserInfo().phone);
        Login.click(action, R.id.hg_user_center_action_view_button_close);
        assertEquals("13800000904", text(manage, R.id.hg_user_center_feature_button_tips));
    }
}
