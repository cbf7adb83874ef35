/*
 * Renders a throwable's printed stack trace, including causes, into a string for log messages.
 */
@file:JvmName("ThrowableExtKt")

package com.quadavio.gameupdate.utils

import java.io.PrintWriter
import java.io.StringWriter

fun Throwable.stackTraceToString(): String {
    val stringWriter = StringWriter()
    val printWriter = PrintWriter(stringWriter)
    this.printStackTrace(printWriter)
    printWriter.flush()
    return stringWriter.toString()
}
