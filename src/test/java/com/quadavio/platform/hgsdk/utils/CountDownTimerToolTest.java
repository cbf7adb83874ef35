package com.quadavio.platform.hgsdk.utils;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/** The SMS countdowns share three pool threads: each start must give its thread back. */
@RunWith(RobolectricTestRunner.class)
public class CountDownTimerToolTest {

    @Test
    public void aFourthCountdownStarts() throws Exception {
        CountDownTimerTool tool = CountDownTimerTool.getInstance();
        tool.setOtherPhoneAuthCodeHandler(new Handler(Looper.getMainLooper()));
        Field field = CountDownTimerTool.class.getDeclaredField("threadPoolExecutor");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(tool);
        long done = pool.getCompletedTaskCount();
        for (int i = 1; i <= 4; i++) {
            tool.startOtherPhoneAuthCodeCount();
            for (int wait = 0; wait < 100 && pool.getCompletedTaskCount() < done + i; wait++) {
                Thread.sleep(20);
            }
            assertEquals(done + i, pool.getCompletedTaskCount());
        }
    }
}
