/*
 * Describes a payment failure: its kind and an optional message.
 */
package com.quadavio.sdk;

public class HGError {
    public enum Type {
        NONE, // 用户主动提前中断
        USER_CANCELED, // 用户主动取消
        INTERNAL_ERROR, // 内部错误
    }

    public Type type;
    public String info;
}
