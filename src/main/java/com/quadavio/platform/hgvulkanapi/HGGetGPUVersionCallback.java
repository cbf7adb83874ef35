package com.quadavio.platform.hgvulkanapi;

/**
 * Code 2 is also returned when the remote ratio cannot be fetched.
 */
public interface HGGetGPUVersionCallback {
    /**
     * Callback
     * @param resultCode 0:success, 1: failed, 2: not match report ratio
     * @param gpuInfo GPU info, null unless resultCode is 0
     */
    void result(int resultCode, HGGetGPUVersion.GPUInfo gpuInfo);
}
