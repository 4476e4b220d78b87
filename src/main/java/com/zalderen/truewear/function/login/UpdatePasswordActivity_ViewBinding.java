/*
 * Binds the two password fields and sends update_btn clicks to updatePwdMethod through a
 * debouncing listener. unbind clears the fields and the listener and may run only once; a second
 * call throws.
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

public class UpdatePasswordActivity_ViewBinding<T extends UpdatePasswordActivity> implements Unbinder {
  protected T target;

  private View updateView;

  @UiThread
  public UpdatePasswordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails at bind time if either id is absent or the view is not an EditText, and the quoted
    // label names the field.
    target.newPwdEt = Utils.findRequiredViewAsType(source, R.id.new_pwd_et, "field 'newPwdEt'", EditText.class);
    target.confirmPwdEt = Utils.findRequiredViewAsType(source, R.id.confirm_pwd_et, "field 'confirmPwdEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.update_btn, "method 'updatePwdMethod'");
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updatePwdMethod(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.newPwdEt = null;
    target.confirmPwdEt = null;

    // The listener is detached before the reference is dropped, so no later click reaches the
    // cleared target.
    updateView.setOnClickListener(null);
    updateView = null;

    this.target = null;
  }
}
