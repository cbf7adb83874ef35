/*
 * Receives the result string that Util.getResult builds for each agreement outcome.
 */
package com.quadavio.platform.hguseragreement;

public interface HGGameProtocolCallback {
    void OnProtocolStatus(String content);
}
