/*
 * Attaches PersonalFragment's ivSettings field to the ImageView with id ivSettings under the given
 * root view, and detaches it again. The constructor fails when that view is missing or has another
 * type. unbind clears the field and throws if called a second time.
 */
package com.zalderen.truewear.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;

public class PersonalFragment_ViewBinding<T extends PersonalFragment> implements Unbinder {
  protected T target;

  @UiThread
  public PersonalFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.ivSettings = Utils.findRequiredViewAsType(source, R.id.ivSettings, "field 'ivSettings'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivSettings = null;

    this.target = null;
  }
}
