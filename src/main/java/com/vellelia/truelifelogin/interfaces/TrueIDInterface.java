/*
 * Groups two nested callback interfaces and declares no methods of its own. Nested interfaces are
 * implicitly public and static, so callers name them as TrueIDInterface.QRGeneralListener.
 */
package com.vellelia.truelifelogin.interfaces;

public interface TrueIDInterface {

    /**
     * Result of LoginService.openQRGeneral: the scanned text, or a cancel.
     */
    interface QRGeneralListener {

        void onSuccess(String result);

        void onCancel();
    }

    /**
     * Result of LoginService.bindingTrueMoney: the client access token after binding, or an error.
     */
    interface BindingTrueMoneyListener {

        void onBindingSuccess(String accessToken);

        void onBindingError(String error);
    }
}
