package com.quadavio.download.utils;

/**
 * The download SDK's log: the SDKs' LogHelper (Log(level, text), level 0 debug, 1 warning, 2 error).
 */
public class LogHelper extends com.quadavio.platform.hguseragreement.commom.utils.LogHelper {
}
