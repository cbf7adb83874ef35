package com.quadavio.platform.hgsdk.contants;

/**
 * Where the SDK is: State moves from NOT_INIT through INITING (local config read, server config
 * pending) to INITED, and LOGIN while a user is signed in.
 */
public class SDKState {
    public static final int NOT_INIT = 0;
    public static final int INITING = 1;
    public static final int INITED = 2;
    public static final int LOGIN = 3;

    public static int State = NOT_INIT;
}
