package com.quadavio.platform.sharesdk.contacts;

/**
 * What the host hands on to the platforms through BasePlatform.receiveResult.
 */
public abstract class BaseReceiveData {
}
