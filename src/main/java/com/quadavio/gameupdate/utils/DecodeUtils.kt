/*
 * Computes a file's MD5 digest by streaming it through an 8 KB buffer and returns the digest as
 * hex text.
 */
package com.quadavio.gameupdate.utils

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest

object DecodeUtils {
    fun getFileMd5(filePath: String): String {
        return try {
            val buffer = ByteArray(8192)
            val md = MessageDigest.getInstance("MD5")
            val fis = FileInputStream(File(filePath))
            var len: Int
            while (fis.read(buffer).also { len = it } != -1) {
                md.update(buffer, 0, len)
            }
            fis.close()
            // Signum 1 makes the digest a positive number, printed in lowercase hex. Any open or
            // read failure returns the empty string.
            BigInteger(1, md.digest()).toString(16)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
