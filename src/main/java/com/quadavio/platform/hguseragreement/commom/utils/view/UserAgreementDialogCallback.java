/*
 * Notifies the caller after the agreement dialog dismisses itself.
 */
package com.quadavio.platform.hguseragreement.commom.utils.view;

public interface UserAgreementDialogCallback {
    void isClose();
}
