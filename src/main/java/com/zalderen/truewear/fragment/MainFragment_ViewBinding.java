/*
 * Connects a MainFragment to its inflated view. The constructor looks up the pager, the title text
 * and both title buttons by id, stores them in the fragment's fields, and routes clicks on either
 * button to the fragment's onClick. unbind reverses this by clearing the fields and removing the
 * listeners, and it may run only once per instance.
 */
package com.zalderen.truewear.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;
import com.zalderen.truewear.view.NoScrollViewPager;

public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
  protected T target;

  private View leftButtonView;

  private View rightButtonView;

  @UiThread
  public MainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // The required lookups throw if a view is missing or has another type, and the message names
    // the field that failed.
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.mViewpager, "field 'mViewpager'", NoScrollViewPager.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    View leftButton = Utils.findRequiredView(source, R.id.btnLeftTitle, "field 'btnLeftTitle' and method 'onClick'");
    target.btnLeftTitle = Utils.castView(leftButton, R.id.btnLeftTitle, "field 'btnLeftTitle'", Button.class);
    leftButtonView = leftButton;
    // DebouncingOnClickListener drops a click that arrives right after another one, so a quick
    // double tap calls onClick once.
    leftButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    View rightButton = Utils.findRequiredView(source, R.id.btnRigthTitle, "field 'btnRigthTitle' and method 'onClick'");
    target.btnRigthTitle = Utils.castView(rightButton, R.id.btnRigthTitle, "field 'btnRigthTitle'", Button.class);
    rightButtonView = rightButton;
    rightButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already cleared and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewpager = null;
    target.tvTitle = null;
    target.btnLeftTitle = null;
    target.btnRigthTitle = null;

    // Removing the listeners drops their references to the fragment along with the view
    // references.
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;

    this.target = null;
  }
}
