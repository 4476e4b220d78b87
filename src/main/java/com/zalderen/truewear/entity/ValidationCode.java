/*
 * A write-only request body: the caller sets the email and the code, then serializes it for
 * sending.
 */
package com.zalderen.truewear.entity;

/**
 * The e-mail verification request: the address, and the code the user received.
 */
public class ValidationCode {
    private String email;
    private String code;

    public void setEmail(String email) { this.email = email; }
    public void setCode(String code) { this.code = code; }
}
