/*
 * A single callback that carries one boolean once the check ends.
 */
package com.vellelia.truelifelogin.interfaces;

/**
 * Told when a session check started by LoginService (onResume, refresh, clear) has finished.
 */
public interface ActionProcessListener {

    void onFinish(boolean status);
}
