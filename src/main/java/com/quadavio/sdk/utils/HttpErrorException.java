/*
 * Checked exception carrying a timeout flag, a numeric code and error text as public fields.
 */
package com.quadavio.sdk.utils;

public class HttpErrorException extends Exception {
    public boolean isTimeout;
    public int code;
    public String errorInfo;
}
