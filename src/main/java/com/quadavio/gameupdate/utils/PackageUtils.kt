/*
 * Queries installed Android packages and opens links. A version comes from a package's
 * hgUpdateVersion metadata, or else from the system versionName, and compareVersion orders
 * versions. Lookups catch their exceptions, log them through LogHelper and return an empty string
 * or false. The two link openers let startActivity failures reach the caller.
 */
package com.quadavio.gameupdate.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import com.quadavio.gameupdate.GameUpdateConst.PackageName
import com.quadavio.gameupdate.core.GameUpdateGlobalContext
import java.security.MessageDigest

object PackageUtils {

    /**
     * 字节数组转换为16进制字符串的形式
     */
    private fun byteArray2HexString(byteArray: ByteArray): String {
        // Each byte is masked with 0xFF so negative bytes are not sign-extended, and single digits
        // get a leading zero: byte -1 gives "FF" and byte 10 gives "0A".
        val sb = StringBuilder()
        var temp: String
        for (b in byteArray) {
            temp = Integer.toHexString(b.toInt() and 0xFF)
            if (temp.length == 1) {
                sb.append("0").append(temp)
            } else {
                sb.append(temp)
            }
        }
        return sb.toString().uppercase()
    }

    fun getLocalApkPath(context: Context, pkgName: String): String {
        var filePath = ""
        try {
            // Uses the global application's package manager, not the context argument. The flag
            // also matches packages that were removed but kept their data, and any failure leaves
            // the empty string.
            filePath =
                GameUpdateGlobalContext.application.packageManager.getApplicationInfo(
                    pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES
                ).publicSourceDir
        } catch (e: Exception) {
            LogHelper.e("getLocalApkPath $pkgName exception: ${e.stackTraceToString()}")
        }
        return filePath
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is above "1.9"; a missing or
     * non-numeric part counts as 0.
     */
    fun compareVersion(version: String, other: String): Int {
        val parts = version.split(".")
        val otherParts = other.split(".")
        for (i in 0 until maxOf(parts.size, otherParts.size)) {
            val result = (parts.getOrNull(i)?.toIntOrNull() ?: 0).compareTo(otherParts.getOrNull(i)?.toIntOrNull() ?: 0)
            if (result != 0) return result
        }
        return 0
    }

    fun getPackageMetadata(context: Context, pkgName: String, key: String): String {
        try {
            val bundle =
                context.packageManager.getApplicationInfo(
                    pkgName,
                    PackageManager.GET_META_DATA
                ).metaData
            if (bundle != null) {
                val result = bundle.get(key)
                if (null != result) {
                    // Any metadata type is turned into a string, so an integer value 5 becomes
                    // "5". A missing bundle, key or package gives the empty string.
                    return result.toString()
                }
            }
        } catch (e: Exception) {
            LogHelper.e("getPackageMetadata $pkgName exception: ${e.stackTraceToString()}")
        }
        return ""
    }

    fun getPackageVersion(context: Context, pkgName: String): String {
        var version = getPackageMetadata(context, pkgName, "hgUpdateVersion")
        // Non-empty hgUpdateVersion metadata wins, and the installed versionName is only a
        // fallback. If both are empty, the result is the empty string.
        if (version.isEmpty()) {
            version = getSystemLocalVersion(context, pkgName)
        }
        return version
    }

    fun getSdkRequestSource(): String {
        // The SKLAND host package reports "skland", and every other host reports "game".
        return if (GameUpdateGlobalContext.application.packageName == PackageName.SKLAND) {
            "skland"
        } else {
            "game"
        }
    }

    /**
     * 获取应用签名
     *
     * @param context   上下文
     * @return 应用签名
     */
    fun getSignatureString(context: Context): String {
        val packageName = context.packageName
        try {
            val packageManager: PackageManager = context.packageManager
            @SuppressLint("PackageManagerGetSignatures") val packageInfo =
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val signatures: Array<Signature> = packageInfo.signatures ?: arrayOf()
            return if (signatures.isEmpty()) {
                ""
            } else {
                // Only the first certificate is hashed, and its 32-byte digest becomes 64
                // uppercase hex characters. No signatures, or any exception, give the empty
                // string.
                val cert = signatures[0].toByteArray()
                val digest = MessageDigest.getInstance("SHA256").digest(cert)
                byteArray2HexString(digest)
            }
        } catch (e: Exception) {
            LogHelper.e("getSignatureString exception: ${e.stackTraceToString()}")
        }
        return ""
    }

    fun getSystemLocalVersion(context: Context, pkgName: String): String {
        try {
            // A null versionName maps to the empty string, so callers never receive null.
            return context.packageManager.getPackageInfo(pkgName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            LogHelper.e("getSystemLocalVersion $pkgName not install")
        } catch (e: Exception) {
            LogHelper.e("getSystemLocalVersion $pkgName exception: ${e.stackTraceToString()}")
        }
        return ""
    }

    /**
     * 判断App是否安装
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        var installed = false
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            // A package that is not installed makes getPackageInfo throw NameNotFoundException,
            // which is logged and leaves false.
            installed = packageInfo != null
        } catch (e: Exception) {
            LogHelper.e("isAppInstalled exception: ${e.stackTraceToString()}")
        }
        return installed
    }

    /**
     * 打开外链
     */
    fun openAppLink(context: Context, url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NEW_TASK lets a context that is not an Activity start the activity. If nothing handles
        // the URI, startActivity throws to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * 打开谷歌应用商店链接，优先使用商店应用，其次使用浏览器
     */
    fun openGooglePlayLink(context: Context, url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val packageNames =
            context.packageManager.queryIntentActivities(intent, 0)
                .map { it.activityInfo.packageName }
        // The Play Store app is preferred, then the browser package. If neither resolves, no
        // package is set and the system picks a handler.
        if (packageNames.contains(PackageName.GOOGLE_STORE)) {
            intent.setPackage(PackageName.GOOGLE_STORE)
        } else if (packageNames.contains(PackageName.BROWSER)) {
            intent.setPackage(PackageName.BROWSER)
        }
        context.startActivity(intent)
    }
}
