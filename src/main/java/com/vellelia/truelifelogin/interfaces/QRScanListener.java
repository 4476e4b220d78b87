/*
 * Three outcomes per scan: a success payload, an error text, or a cancel.
 */
package com.vellelia.truelifelogin.interfaces;

/**
 * Result of LoginService.openQRScanner: the JSON payloads built by QRScannerActivity.
 */
public interface QRScanListener {

    void onSuccess(String result);

    void onError(String error);

    void onCancel();
}
