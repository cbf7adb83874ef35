/*
 * Reads the bundled asset hgsdk_config.json fully into memory as text and passes it to
 * InitManager.parseJson with the given context. A null context, a missing asset or any read or
 * parse exception ends the call quietly after a log entry. An empty file is not parsed.
 */
package com.quadavio.platform.hgsdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.module.init.InitManager;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ConfigUtils {

    private static final String TAG = "ConfigUtils";

    public static void readConfig(Context context) {
        if (context == null) {
            return;
        }
        try {
            // 1、获取assets目录
            AssetManager assets = context.getAssets();
            // 2、获取assets目录下的 hgsdk_config.json 文件，获取输入流
            if (assets != null) {
                // Throws if the asset is absent. The catch below handles that, so a missing config
                // never reaches the caller.
                InputStream input = assets.open("hgsdk_config.json");
                // 3、创建内存输出流
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // 4、准备变量，以便存储读取到的输入流字节
                byte[] buffer = new byte[1024];
                // 5、判断是否读到文件的末尾
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = input.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                // 6、释放资源
                input.close();
                baos.close();
                // 7、转换为 JSON 字符串并解析
                String result = baos.toString();
                if (!TextUtils.isEmpty(result)) {
                    InitManager.getInstance().parseJson(context, result);
                }
            }
        } catch(Exception e) {
            ULog.e(TAG, "readConfig(): error", e);
        }
    }
}
