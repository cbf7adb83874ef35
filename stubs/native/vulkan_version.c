/*
 * Stand-in of the native libraries HGEventlog and hgvulkanapi (not served by any registry), built
 * here for the host's machine by the sdk module. Both answer getVulkanVersion with
 * '|'-separated fields: instance version, API version, driver (loader) version, GPU vendor. The
 * instance version comes from the host's Vulkan loader when one is installed; a host without
 * a GPU has no device, so the device fields stay empty.
 */
#include <dlfcn.h>
#include <stdint.h>
#include <stdio.h>
#include <jni.h>

typedef int32_t (*EnumerateInstanceVersion)(uint32_t *version);

static jstring vulkan_version(JNIEnv *env) {
    char text[64] = "";
    void *loader = dlopen("libvulkan.so.1", RTLD_NOW | RTLD_LOCAL);
    if (loader != NULL) {
        EnumerateInstanceVersion enumerate =
                (EnumerateInstanceVersion) dlsym(loader, "vkEnumerateInstanceVersion");
        uint32_t version = 0;
        if (enumerate != NULL && enumerate(&version) == 0) {
            snprintf(text, sizeof text, "%u|||", version);
        }
        dlclose(loader);
    }
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL
Java_com_quadavio_eventlog_utils_NativeLibLoader_getVulkanVersion(JNIEnv *env, jobject self) {
    return vulkan_version(env);
}

JNIEXPORT jstring JNICALL
Java_com_quadavio_platform_hgvulkanapi_HGGetGPUVersion_getVulkanVersion(JNIEnv *env, jobject self) {
    return vulkan_version(env);
}
