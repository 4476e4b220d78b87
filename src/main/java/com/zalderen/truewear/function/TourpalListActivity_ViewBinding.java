/*
 * Copies the five views whose fields TourpalListActivity declares with @BindView from an inflated
 * layout into those fields, each looked up by id and checked for type, and on unbind sets them
 * back to null. The binding must be built after the layout exists, and it holds its target only
 * until unbind.
 */
package com.zalderen.truewear.function;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;
import com.zalderen.truewear.view.WrappingSlidingDrawer;

public class TourpalListActivity_ViewBinding<T extends TourpalListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TourpalListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.tv_all_tourpal = Utils.findRequiredViewAsType(source, R.id.tv_all_tourpal, "field 'tv_all_tourpal'", TextView.class);
    target.linear_girl = Utils.findRequiredViewAsType(source, R.id.linear_girl, "field 'linear_girl'", LinearLayout.class);
    target.linear_boy = Utils.findRequiredViewAsType(source, R.id.linear_boy, "field 'linear_boy'", LinearLayout.class);
    target.slidingDrawer = Utils.findRequiredViewAsType(source, R.id.slidingdrawer, "field 'slidingDrawer'", WrappingSlidingDrawer.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbind works once: the target is dropped at the end, so a second call fails here instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.tv_all_tourpal = null;
    target.linear_girl = null;
    target.linear_boy = null;
    target.slidingDrawer = null;

    this.target = null;
  }
}
