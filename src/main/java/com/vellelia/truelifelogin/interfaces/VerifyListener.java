/*
 * A two-way result: success with the token, or failure with a message.
 */
package com.vellelia.truelifelogin.interfaces;

/**
 * Result of LoginService.selfVerify: the valid client access token, or an error.
 */
public interface VerifyListener {

    void onVerifySuccess(String accessToken);

    void onVerifyFailed(String error);
}
