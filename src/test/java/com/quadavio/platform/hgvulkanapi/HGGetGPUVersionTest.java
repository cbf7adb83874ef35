/*
 * Checks the codes HGGetGPUVersion passes to its callback, using a remote config that StandIn
 * serves. The result is 0 with GPU info when the config's report_device_info sample covers the
 * device, 2 when that value is 0 or not a number, and 1 with null info for a null context. gpuInfo
 * turns the callback into a blocking call. reportDeviceInfo rewrites the config value that the
 * next call reads.
 */
package com.quadavio.platform.hgvulkanapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quadavio.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** GPU info is read and reported when the remote config samples this device. */
@RunWith(RobolectricTestRunner.class)
public class HGGetGPUVersionTest {

    private static final String CONFIG = "/api/remote_config/101/prod/default/Android/ak_sdk_config";

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static Object[] gpuInfo(Context context) throws InterruptedException {
        // Capacity one, so a second answer from the same call would make add throw.
        BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(1);
        HGGetGPUVersion.getInstance().getGpuInfo(context, (code, info) -> results.add(new Object[]{code, info}));
        // Waits at most 20 s; a null result then fails with the message below.
        Object[] result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull("the callback answers", result);
        return result;
    }

    private static void reportDeviceInfo(String ratio) throws Exception {
        // Posts the ratio as the body served at CONFIG's path; the next getGpuInfo call reads that
        // value.
        StandIn.call("POST", "http://" + StandIn.ip() + ":8080/standin/remote_config?path=" + CONFIG, "report_device_info=" + ratio);
    }

    @Test
    public void sampledDeviceGetsGpuInfo() throws Exception {
        Object[] result = gpuInfo(RuntimeEnvironment.getApplication());
        assertEquals(0, result[0]);
        HGGetGPUVersion.GPUInfo info = (HGGetGPUVersion.GPUInfo) result[1];
        assertEquals(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class)
                .getDeviceConfigurationInfo().reqGlEsVersion, info.openGlVersion);
    }

    @Test
    public void deviceOutsideTheSampleOrWithoutConfigGetsCodeTwo() throws Exception {
        try {
            reportDeviceInfo("0");
            assertEquals(2, gpuInfo(RuntimeEnvironment.getApplication())[0]);
            reportDeviceInfo("some");
            assertEquals(2, gpuInfo(RuntimeEnvironment.getApplication())[0]);
        } finally {
            // Reset to 10000 even when an assert fails; the final code-0 check shows that value
            // samples this device.
            reportDeviceInfo("10000");
        }
        assertEquals(0, gpuInfo(RuntimeEnvironment.getApplication())[0]);
        Object[] noContext = gpuInfo(null);
        assertEquals(1, noContext[0]);
        assertNull(noContext[1]);
    }
}
