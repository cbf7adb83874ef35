/*
 * Drives the first-launch privacy notice through Robolectric: each test boots the example game and
 * builds the notice activity from whatever intent the game started. The StandIn server is started
 * once for the class so that the confirm test can read the agreement event from the collected
 * batches. The tests cover confirm, the four links, the cancel dialog's two choices and the
 * wrapping of the notice text. Confirming stores the agreement, so a second launch in the same
 * test starts no notice. Cancel then exit leaves the preference empty, and a temporary security
 * manager catches the game's exit.
 */
package com.quadavio.userprotocolplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.userprotocolplugin.common.Const;
import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.testing.Collector;
import com.quadavio.testing.StandIn;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

/** The privacy notice at first launch, started by the example game's protocol plug-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProtocolNoticeTest {

    /**
     * Event name counted in the collected batches; one confirm click must add exactly one event
     * with this name.
     */
    private static final String AGREED = "privacy_agreement_agree_button_click";

    @BeforeClass
    public static void startServer() {
        // The confirm test waits on the server's event log, so the server must be up before any
        // test runs; StandIn.start returns at once if something already listens on the port.
        StandIn.start();
    }

    /** Boots the example game, whose protocol plug-in starts the notice unless the player agreed. */
    private UserProtocolNoticeActivity launch() {
        // setupActivity takes the game through create, start and resume, and the protocol plug-in
        // decides during that boot whether to start the notice.
        ExampleGameActivity game = Robolectric.setupActivity(ExampleGameActivity.class);
        // getNextStartedActivity consumes the intent, so a null result means the game started no
        // activity on this boot.
        Intent started = shadowOf(game).getNextStartedActivity();
        // The notice is built from the game's own intent so that it keeps any extras put there,
        // and it is set up fully so that its views exist for findViewById.
        return started == null ? null : Robolectric.buildActivity(UserProtocolNoticeActivity.class, started).setup().get();
    }

    private static long agreedEvents(List<JSONObject> batches) throws Exception {
        // optString returns an empty string for an event with no "event" field, so such events
        // never match AGREED and are not counted.
        return Collector.events(batches).stream().filter(event -> AGREED.equals(event.optString("event"))).count();
    }

    @Test
    public void confirmSendsTheAgreementAndTheNextLaunchShowsNothing() throws Exception {
        UserProtocolNoticeActivity notice = launch();

        // The server outlives single tests, so agreement events from earlier tests may already be
        // recorded; the baseline makes the check below count only this click's event.
        long before = agreedEvents(Collector.batches(null));
        notice.findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM).performClick();

        assertTrue(notice.isFinishing());
        // The predicate becomes true once the count passes the baseline. The checked exception is
        // rethrown as an AssertionError because the lambda cannot throw it. If two new events
        // arrived, the equality with before + 1 fails.
        assertEquals(before + 1, agreedEvents(Collector.await("eventlog-example", batches -> {
            try {
                return agreedEvents(batches) > before;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        })));
        // The second boot in the same test finds the stored agreement, so launch returns null.
        assertNull(launch());
    }

    @Test
    public void eachLinkOpensItsPage() {
        UserProtocolNoticeActivity notice = launch();
        // The text is read as Spanned because the links are ClickableSpans inside it; toString
        // would drop them.
        Spanned text = (Spanned) ((TextView) notice.findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_NOTICE)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Each row pairs a label with its URL, in the order that getSpans must return the links
        // for the pairwise check below to pass.
        String[][] expected = {
                {notice.getString(Res.string.HG_USER_PROTOCOL_USER_AGREEMENT), Const.getUserAgreementUrl()},
                {notice.getString(Res.string.HG_USER_PROTOCOL_PRIVACY_AGREEMENT), Const.getPrivacyAgreementUrl()},
                {notice.getString(Res.string.HG_USER_PROTOCOL_CHILD_PRIVACY_AGREEMENT), Const.getChildAgreementUrl()},
                {notice.getString(Res.string.HG_USER_PROTOCOL_THIRD_INFO), Const.getThirdInfoListUrl()},
        };

        assertEquals(expected.length, links.length);
        for (int i = 0; i < links.length; i++) {
            // the notice is wrapped to its view, also inside a link
            assertEquals(expected[i][0], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString().replace("\n", ""));
            // Each click must start one ACTION_VIEW intent; getNextStartedActivity consumes it, so
            // the next link's check reads only its own intent.
            links[i].onClick(null);
            Intent opened = shadowOf(notice).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(expected[i][1], opened.getDataString());
        }
    }

    @Test
    public void cancelThenRereadReturnsToTheNoticeAndCancelThenExitGivesExit() {
        UserProtocolNoticeActivity notice = launch();

        // Cancel opens a dialog whose confirm button is the reread choice: the dialog closes and
        // the notice stays open.
        notice.findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL).performClick();
        ShadowDialog.getLatestDialog().findViewById(Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CONFIRM).performClick();
        // The dialog closes through the main looper, so the looper is idled before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(notice.isFinishing());

        // Exit finishes the notice, then the plug-in closes the game and ends the process: the
        // test's security manager refuses the exit, so the test JVM lives on.
        notice.findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL).performClick();
        // This time the dialog's cancel button is clicked, which is the exit choice.
        ShadowDialog.getLatestDialog().findViewById(Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CANCEL).performClick();
        assertTrue(notice.isFinishing());
        // Exit must not store the agreement: the preference, read with an empty default, stays
        // empty instead of the "1" that Game.start writes for a player who agreed.
        assertEquals("", notice.getSharedPreferences("QuadavioSdkPreferences", 0).getString("QuadavioUserProtocol", ""));
        SecurityManager previous = System.getSecurityManager();
        // The manager is installed only around the idle that runs the queued exit. checkPermission
        // is overridden to do nothing, so installing this manager and restoring the old one
        // afterwards are not refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception that carries the status, so the test can
                // assert an exit with status 0.
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            // Idling runs the queued main-looper work that ends in the exit; reaching fail means
            // no exit was attempted.
            shadowOf(Looper.getMainLooper()).idle();
            fail("the game did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so that later tests run without the refusing manager.
            System.setSecurityManager(previous);
        }
    }

    /**
     * After layout the notice is wrapped to its view, measured char by char: no line is wider
     * than the view, and its own paragraph break stays one.
     */
    @Test
    public void theNoticeIsWrappedToItsWidth() {
        UserProtocolNoticeActivity notice = launch();
        // Idling 100 ms of main-looper time lets layout run, and the notice is then wrapped to the
        // view's measured width before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView view = notice.findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_NOTICE);
        String text = view.getText().toString();
        String[] lines = text.split("\n");
        // The usable width is the view width minus the left and right padding.
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();

        // The notice's own text has only one paragraph break, so more than three lines shows that
        // wrapping took place.
        assertTrue(lines.length > 3);
        // Joining the lines with no separator must give back the notice string with its newlines
        // removed, so wrapping only inserts breaks and neither drops nor adds characters.
        assertEquals(notice.getString(Res.string.HG_USER_PROTOCOL_NOTICE).replace("\n", ""), String.join("", lines));
        // A doubled newline would mean wrapping added a break at the paragraph break; the text
        // itself is the failure message.
        assertFalse(text, text.contains("\n\n"));
        for (int i = 0; i < lines.length; i++) {
            float lineWidth = 0;
            for (char c : lines[i].toCharArray()) {
                // Each char is measured alone and the widths are summed, which ignores kerning;
                // the summed width of each line must stay within the usable width.
                lineWidth += view.getPaint().measureText(String.valueOf(c));
            }
            assertTrue("line " + i + ": " + lines[i], lineWidth <= width);
        }
    }
}
