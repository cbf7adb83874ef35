package com.quadavio.download.utils

/** True when the text holds a character outside ASCII; false for null. */
fun hasNonASCII(text: String?): Boolean = text != null && text.any { it.code > 127 }

/** The URL less its query and fragment; null stays null. */
fun urlWithOutQuery(url: String?): String? = url?.substringBefore('?')?.substringBefore('#')
