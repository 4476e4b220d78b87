/*
 * Holds one compile-time constant, which Java inlines into the classes that read it, so changing
 * it needs those classes recompiled.
 */
package com.vellelia.truelifelogin.interfaces;

/**
 * Build switch read by Logcat: debug builds log every message.
 */
public interface BuildVariant {

    boolean DEBUG = true;
}
