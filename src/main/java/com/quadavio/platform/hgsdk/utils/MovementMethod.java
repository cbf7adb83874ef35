package com.quadavio.platform.hgsdk.utils;

/**
 * Same as the agreement SDK's: a tap after the end of the text does not trigger a link.
 */
public class MovementMethod extends com.quadavio.platform.hguseragreement.commom.utils.MovementMethod {
}
