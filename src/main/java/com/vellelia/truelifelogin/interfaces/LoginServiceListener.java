/*
 * Each outcome has its own method, mostly paired as success and failure for login, register,
 * forgot, get-info, mapping and token refresh. Responses arrive as strings. The two success
 * methods that take expiresSecond also pass the token lifetime in seconds. The activity given to
 * LoginService must implement every method, since the constructor casts it to this type.
 */
package com.vellelia.truelifelogin.interfaces;

import com.vellelia.truelifelogin.models.Events;
import com.vellelia.truelifelogin.models.Screens;

/**
 * Callbacks of LoginService; the client activity implements them.
 */
public interface LoginServiceListener {

    void onLoginSuccess(String response, int expiresSecond);

    void onLoginError(String response);

    void onLogoutRespond(boolean response, String info);

    void onCanceled();

    void onRegisterSuccess(String loginCode, String clientId);

    void onRegisterError(String response);

    void onForgotSuccess(String loginCode, String clientId);

    void onForgotError(String response);

    void onGetInfoSuccess(String response, int expiresSecond);

    void onGetInfoFailed(String response);

    void onMappingSuccess(String response);

    void onMappingFailed(String response);

    void onMappingAlready(String response);

    void onRevokeAlready();

    void onRefreshAccessToken(boolean response);

    void onRefreshAccessTokenFailed(String response);

    void onFindTrueIDApp(boolean isFound);

    void onReceivedEvent(Events events);

    void onReceivedScreen(Screens screen);
}
