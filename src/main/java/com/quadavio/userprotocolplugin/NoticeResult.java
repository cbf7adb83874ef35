/*
 * Callback pair reporting whether the user accepted or refused the privacy policy.
 */
package com.quadavio.userprotocolplugin;

public interface NoticeResult {
    //用户勾选同意隐私政策
    public void Result();
    //用户不同意隐私政策
    public void Exit();
}
