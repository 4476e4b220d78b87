/*
 * Sends clicks on next_btn to nextMethod through a debouncing listener. unbind removes that
 * listener and throws if it is called a second time.
 */
package com.zalderen.truewear.function.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  private View nextView;

  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required lookup: a layout without next_btn fails here, and the label names nextMethod in
    // that error.
    view = Utils.findRequiredView(source, R.id.next_btn, "method 'nextMethod'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextMethod(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    nextView.setOnClickListener(null);
    nextView = null;

    // Clearing target marks the binding as used, which the null check at the top of unbind relies
    // on.
    this.target = null;
  }
}
