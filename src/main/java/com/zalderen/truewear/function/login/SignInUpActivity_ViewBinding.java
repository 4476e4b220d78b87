/*
 * Connects SignInUpActivity to its layout. The constructor looks up the username and password
 * fields and attaches debouncing click listeners that forward to forgetPassword, loginMethod and
 * signUpMethod. The three clickable views are kept so unbind can detach their listeners and drop
 * the field references. After unbind, target is null, so a second call throws.
 */
package com.zalderen.truewear.function.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;

public class SignInUpActivity_ViewBinding<T extends SignInUpActivity> implements Unbinder {
  protected T target;

  private View forgetPasswordView;

  private View loginView;

  private View signUpView;

  @UiThread
  public SignInUpActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required lookups fail at bind time when an id is missing or is not an EditText, and the
    // message names the field.
    target.usernameEt = Utils.findRequiredViewAsType(source, R.id.username_et, "field 'usernameEt'", EditText.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'passwordEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.forgetpwd_tv, "method 'forgetPassword'");
    forgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPassword(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn, "method 'loginMethod'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginMethod(p0);
      }
    });
    // Each handler receives the clicked view as its argument, the same as the two listeners above.
    view = Utils.findRequiredView(source, R.id.login_sign_up_btn, "method 'signUpMethod'");
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpMethod(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.usernameEt = null;
    target.passwordEt = null;

    // Listeners are detached before the references are dropped, so the views no longer keep the
    // activity reachable.
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;

    // A null target marks the binding as used, which the check at the top of unbind depends on.
    this.target = null;
  }
}
