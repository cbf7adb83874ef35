/*
 * Checks that countdowns in CountDownTimerTool keep running past the pool's thread count. Each of
 * four rounds starts a countdown twice, waits until the pool has finished its tasks, then advances
 * the main looper 61 seconds and expects exactly one more finish message.
 */
package com.quadavio.platform.hgsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/** The SMS countdowns share three pool threads: each start must give its thread back. */
@RunWith(RobolectricTestRunner.class)
public class CountDownTimerToolTest {

    @Test
    public void aFourthCountdownRunsAndADoubleTapStartsOne() throws Exception {
        CountDownTimerTool tool = CountDownTimerTool.getInstance();
        int[] finished = new int[1];
        // Only messages with what 2 are counted as finished countdowns.
        tool.setOtherPhoneAuthCodeHandler(new Handler(Looper.getMainLooper(), message -> {
            finished[0] += message.what == 2 ? 1 : 0;
            return true;
        }));
        // Reads the private pool by reflection, so the test can wait until it has no unfinished
        // tasks.
        Field field = CountDownTimerTool.class.getDeclaredField("threadPoolExecutor");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(tool);
        for (int i = 1; i <= 4; i++) {
            tool.startOtherPhoneAuthCodeCount();
            // A second start at once must still give one finish, so after round i the count is i.
            tool.startOtherPhoneAuthCodeCount();
            // Waits up to 100 times 20 ms.
            for (int wait = 0; wait < 100 && pool.getCompletedTaskCount() < pool.getTaskCount(); wait++) {
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals(i, finished[0]);
        }
    }
}
