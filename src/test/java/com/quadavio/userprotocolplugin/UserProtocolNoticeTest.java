package com.quadavio.userprotocolplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.userprotocolplugin.common.Const;
import com.quadavio.userprotocolplugin.common.Res;
import com.u8.sdk.U8SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J2: the privacy notice at first launch, started as DynamicPermissionSDK starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProtocolNoticeTest {

    private final List<String> results = new ArrayList<>();

    /** Starts the notice from the example game as DynamicPermissionSDK.initWhenActivityCreate does. */
    private UserProtocolNoticeActivity launch() {
        ExampleGameActivity game = Robolectric.setupActivity(ExampleGameActivity.class);
        UserProtocolNotice.getInstance().start(U8SDK.getInstance().getContext(), new NoticeResult() {
            @Override
            public void Result() {
                results.add("Result");
            }

            @Override
            public void Exit() {
                results.add("Exit");
            }
        });
        Intent started = shadowOf(game).getNextStartedActivity();
        return started == null ? null : Robolectric.buildActivity(UserProtocolNoticeActivity.class, started).setup().get();
    }

    @Test
    public void confirmGivesResultAndTheNextLaunchShowsNothing() {
        UserProtocolNoticeActivity notice = launch();

        notice.findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM).performClick();

        assertEquals(Arrays.asList("Result"), results);
        assertTrue(notice.isFinishing());
        assertNull(launch());
        assertEquals(Arrays.asList("Result"), results);
    }

    @Test
    public void eachLinkOpensItsPage() {
        UserProtocolNoticeActivity notice = launch();
        Spanned text = (Spanned) ((TextView) notice.findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_NOTICE)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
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
            links[i].onClick(null);
            Intent opened = shadowOf(notice).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(expected[i][1], opened.getDataString());
        }
        assertTrue(results.isEmpty());
    }

    @Test
    public void cancelThenRereadReturnsToTheNoticeAndCancelThenExitGivesExit() {
        UserProtocolNoticeActivity notice = launch();

        notice.findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL).performClick();
        ShadowDialog.getLatestDialog().findViewById(Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CONFIRM).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(notice.isFinishing());
        assertTrue(results.isEmpty());

        // Exit finishes the notice; the process ends only when the system destroys it, which the
        // test leaves undone (its onDestroy calls System.exit).
        notice.findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL).performClick();
        ShadowDialog.getLatestDialog().findViewById(Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CANCEL).performClick();
        assertEquals(Arrays.asList("Exit"), results);
        assertTrue(notice.isFinishing());
        assertEquals("", notice.getSharedPreferences("QuadavioSdkPreferences", 0).getString("QuadavioUserProtocol", ""));
    }

    /**
     * After layout the notice is wrapped to its view, measured char by char: no line but the
     * last, which the view wraps itself, is wider than the view.
     */
    @Test
    public void theNoticeIsWrappedToItsWidth() {
        UserProtocolNoticeActivity notice = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView view = notice.findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_NOTICE);
        String[] lines = view.getText().toString().split("\n");
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();

        assertTrue(lines.length > 3);
        assertEquals(notice.getString(Res.string.HG_USER_PROTOCOL_NOTICE), String.join("", lines));
        for (int i = 0; i < lines.length - 1; i++) {
            float lineWidth = 0;
            for (char c : lines[i].toCharArray()) {
                lineWidth += view.getPaint().measureText(String.valueOf(c));
            }
            assertTrue("line " + i + ": " + lines[i], lineWidth <= width);
        }
    }
}
