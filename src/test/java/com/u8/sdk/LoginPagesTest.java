/*
 * Drives the SDK's login pages through Robolectric the way a user would, one scenario per test:
 * one-click login on the SIM number, SMS code, password and quick login of a cached account, the
 * follow-up pages after a login, the paid-app purchase page, and the notices that stop a login.
 * Each test starts the game with Login.start, sets up accounts on the account service through
 * Login.account, opens the pages with game.user.login and then reads Login.results, the strings
 * the SDK posted back. A finished login is checked with Login.loggedIn, which maps the OAuth2 code
 * back to a phone; an abandoned login ends in the single result "5 ".
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.contants.UserConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login through HGUser: one-click, SMS code, password and quick login, and the follow-ups. */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {

    @Test
    public void oneClickLoginNeedsTheTick() throws Exception {
        // The SIM number is set before Login.start so the one-click page can read it, and the
        // account is paid because an unpaid number would be sent to the purchase page instead, as
        // paidAppNeedsThePurchase shows.
        sim("13800000201");
        Login.paid("13800000201");
        ExampleGameActivity game = Login.start();
        game.user.login();
        View page = Login.page(game, "one_login_fragment");
        // The page shows the number masked, keeping the first three and last four digits:
        // 13800000201 becomes 138****0201. This page's views are looked up by literal ids (0x1010,
        // 0x1013, 0x1014), not by R ids.
        assertEquals("138****0201", ((TextView) page.findViewById(0x1010)).getText().toString());

        // Tapping 0x1014 while the box 0x1013 is unticked must not log in: the box's background
        // takes the asserted colour and nothing is posted back.
        Login.click(page, 0x1014);
        assertEquals(0xFFF96F68, ((ColorDrawable) page.findViewById(0x1013).getBackground()).getColor());
        assertTrue(Login.results.isEmpty());

        ((CheckBox) page.findViewById(0x1013)).setChecked(true);
        // Once the box is ticked, the same tap completes the login, and loggedIn maps the returned
        // code back to the SIM's number.
        Login.click(page, 0x1014);
        assertEquals("13800000201", Login.loggedIn());
    }

    /** The device's SIM, which the carrier's one-click login reads. */
    private static void sim(String number) {
        Application app = RuntimeEnvironment.getApplication();
        // Both phone-state permissions are granted so that the SDK's permission check passes
        // before it reads the line number.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(number);
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly. It returns the
     * view itself on a match, otherwise the first match among its children in child order, or null
     * when nothing matches. A view that is neither a match nor a ViewGroup ends at once, because
     * the loop condition fails.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void oneClickPageLeadsToTheOtherLogins() throws Exception {
        // Only the password account is paid here, since the one-click page's own login is never
        // used.
        sim("13800000231");
        ExampleGameActivity game = Login.start();
        Login.account("set?phone=13800000232&password=secret99");
        Login.paid("13800000232");
        game.user.login();
        View oneClick = Login.page(game, "one_login_fragment");
        // The links on the one-click page are found by their label text, because the test has no
        // ids for them.
        Login.tap(withText(oneClick, "其他方式登录"));
        View page = Login.page(game, "login_fragment");
        // The phone-number field shows that the login page opened on its SMS form.
        assertTrue(page.findViewById(R.id.hg_login_view_edit_text_input_phone_number) != null);
        // back: the one-click page again
        Login.click(page, R.id.hg_login_view_button_return);
        // The test later reuses the earlier oneClick view, so the one-click page must still be
        // there once the login page is gone.
        Login.idle(() -> !Login.shown(game, "login_fragment"));

        // The password link opens a page under the same login_fragment tag, this time with the
        // account and password fields.
        Login.tap(withText(oneClick, "密码登录"));
        page = Login.page(game, "login_fragment");
        Login.type(page, R.id.hg_login_view_edit_text_input_account, "13800000232");
        Login.type(page, R.id.hg_login_view_edit_text_input_password, "secret99");
        Login.click(page, R.id.hg_login_view_button_password_login);
        assertEquals("13800000232", Login.loggedIn());
        // After a successful login the one-click page is removed as well.
        Login.idle(() -> !Login.shown(game, "one_login_fragment"));
    }

    @Test
    public void smsPasswordAndQuickLogin() throws Exception {
        ExampleGameActivity game = Login.start();
        game.user.login();
        Login.smsLogin(game, "13800000202");
        assertEquals("13800000202", Login.loggedIn());
        // Logout leaves the account in the cache: the next login page still shows it as the recent
        // account.
        game.user.logout();

        // the cached account: quick login
        game.user.login();
        View page = Login.page(game, "login_fragment");
        assertEquals("13800000202", ((TextView) page.findViewById(R.id.hg_login_view_text_view_recent_account)).getText().toString());
        // The auto-login button logs in as the cached account without a new code.
        Login.click(page, R.id.hg_login_view_button_auto_login);
        assertEquals("13800000202", Login.loggedIn());
        game.user.logout();

        // another account with its password
        Login.account("set?phone=13800000203&password=secret99");
        Login.paid("13800000203");
        game.user.login();
        page = Login.page(game, "login_fragment");
        // With an account cached the page opens on its quick-login view, so the other-login button
        // comes first and then the switch to password login.
        Login.click(page, R.id.hg_login_view_button_other_login);
        Login.click(page, R.id.hg_login_view_button_use_password_login);
        Login.type(page, R.id.hg_login_view_edit_text_input_account, "13800000203");
        Login.type(page, R.id.hg_login_view_edit_text_input_password, "wrong");
        Login.click(page, R.id.hg_login_view_button_password_login);
        // A wrong password shows a toast and posts no login result. The page stays open, so the
        // same view is reused to retype the password.
        Login.idle(() -> Login.shown(game, "toast_fragment"));
        assertFalse(Login.results.toString().contains("login "));
        Login.type(page, R.id.hg_login_view_edit_text_input_password, "secret99");
        Login.click(page, R.id.hg_login_view_button_password_login);
        assertEquals("13800000203", Login.loggedIn());
    }

    @Test
    public void uncheckedAgreementAndCloseEndWith5() throws Exception {
        ExampleGameActivity game = Login.start();
        game.user.login();
        View page = Login.page(game, "login_fragment");
        ((CheckBox) page.findViewById(R.id.hg_login_view_check_box_check_agreement)).setChecked(false);
        Login.type(page, R.id.hg_login_view_edit_text_input_phone_number, "13800000204");
        // With the agreement unticked, the code-login tap is refused and the box's background
        // takes the asserted colour.
        Login.click(page, R.id.hg_login_view_button_auth_login);
        assertEquals(0xFFF96F68, ((ColorDrawable) page.findViewById(R.id.hg_login_view_check_box_check_agreement).getBackground()).getColor());
        // Closing the page posts exactly one result, "5 ", with nothing after the space.
        Login.click(page, R.id.hg_login_view_button_cancel);
        assertEquals("[5 ]", Login.results.toString());
    }

    @Test
    public void cachedAccountsArePickedDeletedAndDroppedWhenExpired() throws Exception {
        ExampleGameActivity game = Login.start();
        // Each setData 1001 adds a cached account from a phone and a token. Neither token is known
        // to the account service, and the later auto-login depends on that.
        game.extension.setData(1001, "{\"phoneNum\":\"13800000221\",\"token\":\"expired-1\"}");
        game.extension.setData(1001, "{\"phoneNum\":\"13800000222\",\"token\":\"expired-2\"}");
        game.user.login();
        View page = Login.page(game, "login_fragment");
        TextView recent = page.findViewById(R.id.hg_login_view_text_view_recent_account);
        // The account added last is shown as the recent one.
        assertEquals("13800000222", recent.getText().toString());
        Login.click(page, R.id.hg_login_view_button_account_list);
        // The list is reached by position: the overlay is the first child of the list layout, and
        // the ListView is the overlay's second child.
        ViewGroup overlay = (ViewGroup) ((ViewGroup) page.findViewById(R.id.hg_login_view_layout_account_list_view)).getChildAt(0);
        ListView list = (ListView) overlay.getChildAt(1);
        // Adapter rows are built directly and clicked. Row 1 holds 13800000221, the account added
        // first, and picking it makes it the recent one.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("13800000221", recent.getText().toString());
        // Deleting row 0 leaves one of the two cached accounts.
        list.getAdapter().getView(0, null, list).findViewById(R.id.hg_login_view_button_account_list_delete).performClick();
        assertEquals(1, UserConfig.getInstance().getCacheUserInfos().size());

        // the server no longer knows the token: the account goes and the SMS page comes
        Login.click(page, R.id.hg_login_view_button_auto_login);
        // The failed auto-login drops the remaining cached account. The cache ends empty, the page
        // falls back to the SMS form, and no login result is posted.
        Login.idle(() -> UserConfig.getInstance().getCacheUserInfos().isEmpty());
        assertTrue(page.findViewById(R.id.hg_login_view_edit_text_input_phone_number) != null);
        assertFalse(Login.results.toString().contains("login "));
    }

    /** A follow-up shows its dialog; confirming goes on to the login result. */
    private static void confirm(ExampleGameActivity game, String phone, String state, String tag, int button) throws Exception {
        // state is a query fragment added to the set call. It flags the account so that the SMS
        // login stops on the page under tag, and button is the id that confirms that page. The
        // closing logout leaves the game ready for the next call.
        Login.account("set?phone=" + phone + "&" + state);
        game.user.login();
        Login.smsLogin(game, phone);
        Login.click(Login.page(game, tag), button);
        assertEquals(phone, Login.loggedIn());
        game.user.logout();
    }

    @Test
    public void followUpsGoOnToTheLogin() throws Exception {
        ExampleGameActivity game = Login.start();
        confirm(game, "13800000205", "deleting=true", "tips_dialog", R.id.hg_tips_dialog_button_confirm);
        // Confirming the deletion notice clears the deleting flag on the account.
        assertFalse(Login.account("get?phone=13800000205").contains("deleting"));
        confirm(game, "13800000206", "gameDataDeleted=true", "tips_dialog", R.id.hg_tips_dialog_button_confirm);
        confirm(game, "13800000207", "oldAgreement=true", "agreement_update_fragment", R.id.hg_agreement_update_button_agree);
        confirm(game, "13800000208", "test=true", "tips_dialog", R.id.hg_tips_dialog_button_confirm);
        // After the test-flag follow-up the account service reports one device for the account.
        assertEquals(1, new JSONObject(Login.account("get?phone=13800000208")).getInt("devices"));

        // Real-name verification takes input, so it is driven by hand: a name and an ID card
        // number are submitted on verify_fragment before the login result arrives.
        Login.account("set?phone=13800000209&realName=true");
        game.user.login();
        Login.smsLogin(game, "13800000209");
        View verify = Login.page(game, "verify_fragment");
        Login.type(verify, R.id.hg_verify_view_edit_text_name, "Wang");
        Login.type(verify, R.id.hg_verify_view_edit_text_id_card, "110101200001011234");
        Login.click(verify, R.id.hg_verify_view_button_submit);
        assertEquals("13800000209", Login.loggedIn());
        // After the submitted details, the account is recorded with minor "false".
        assertTrue(Login.account("get?phone=13800000209").contains("\"minor\":\"false\""));
    }

    @Test
    public void paidAppNeedsThePurchase() throws Exception {
        sim("13800000210");
        ExampleGameActivity game = Login.start();
        // unpaid: the purchase page; closing it gives 5 with the page's answer
        Login.click(oneClickToPurchase(game), R.id.hg_app_pay_view_button_close);
        assertEquals("[5 ]", Login.results.toString());

        // Each call opens a fresh login that runs up to the purchase page.
        View pay = oneClickToPurchase(game);
        // Checking the purchase while the number is still unpaid shows a toast, and the results
        // stay at the single "5 " from closing.
        Login.click(pay, R.id.hg_app_pay_view_button_check);
        Login.idle(() -> Login.shown(game, "toast_fragment"));
        assertEquals("[5 ]", Login.results.toString());
        // Once the number is paid, the same check on the same page goes on to the login.
        Login.paid("13800000210");
        Login.click(pay, R.id.hg_app_pay_view_button_check);
        assertEquals("13800000210", Login.loggedIn());
    }

    private static View oneClickToPurchase(ExampleGameActivity game) throws Exception {
        game.user.login();
        View page = Login.page(game, "one_login_fragment");
        ((CheckBox) page.findViewById(0x1013)).setChecked(true);
        // With the box ticked, the one-click tap reaches the paid-app check, which opens
        // app_pay_fragment for an unpaid number.
        Login.click(page, 0x1014);
        return Login.page(game, "app_pay_fragment");
    }

    @Test
    public void stopsShowTheirNoticeAndNoResult() throws Exception {
        ExampleGameActivity game = Login.start();
        // Each row holds a phone, the account flags set for it, and text that its notice must
        // contain.
        String[][] stops = {
                {"13800000211", "banEndTs=2099-01-01%2000:00:00&banReason=cheating", "cheating"},
                {"13800000212", "minor=true&playSeconds=0", "未成年人"},
                {"13800000213", "notice=server%20closed", "server closed"},
        };
        for (String[] stop : stops) {
            Login.account("set?phone=" + stop[0] + "&" + stop[1]);
            game.user.login();
            Login.smsLogin(game, stop[0]);
            View tips = Login.page(game, "tips_dialog");
            String notice = ((TextView) tips.findViewById(R.id.hg_tips_dialog_text_view_notice)).getText().toString();
            assertTrue(notice, notice.contains(stop[2]));
            // Confirming the notice returns to the login page instead of giving a result; closing
            // that page then posts "5 ".
            Login.click(tips, R.id.hg_tips_dialog_button_confirm);
            Login.click(Login.page(game, "login_fragment"), R.id.hg_login_view_button_cancel);
        }
        // Three stops give three "5 " results and no login result.
        assertEquals("[5 , 5 , 5 ]", Login.results.toString());
    }
}
