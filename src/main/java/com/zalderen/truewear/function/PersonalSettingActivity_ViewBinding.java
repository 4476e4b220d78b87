/*
 * Connects PersonalSettingActivity's view fields and its one onClick handler to the views of an
 * inflated layout, and can later undo both. The constructor looks up each view in source by id and
 * casts it to the type of the activity field it fills. For each clickable row it keeps the raw
 * View in a private field so the listener can be removed later. Every clickable row forwards to
 * the same target.onClick, so the activity tells rows apart by view id. unbind is meant to run
 * once, after the constructor; it nulls the activity's fields, detaches all nine listeners and
 * drops the target.
 */
package com.zalderen.truewear.function;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalSettingActivity_ViewBinding<T extends PersonalSettingActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled at the end of unbind, so a null here means the binding has
   * already been cleared.
   */
  protected T target;

  /**
   * These private View fields exist only so unbind can remove their click listeners. The head
   * image, height/weight, target and top-left views are held only here and have no matching field
   * on the activity.
   */
  private View viewHeadImage;

  private View viewNickname;

  private View viewBirthday;

  private View viewSex;

  private View viewSkills;

  private View viewEmergencyContact;

  private View viewHeightWeight;

  private View viewTarget;

  private View viewTopLeft;

  /**
   * Each required lookup throws IllegalStateException when its id is absent from source, using the
   * quoted description in the message. A layout that lacks any of these ids therefore fails while
   * binding, not on first use.
   */
  @UiThread
  public PersonalSettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for every clickable row: the row is found once, cast into the activity's field,
    // stored in the matching private field, and then given its listener.
    View view;
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'imgIcon'", CircleImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rel_nickname, "field 'relNickname' and method 'onClick'");
    target.relNickname = Utils.castView(view, R.id.rel_nickname, "field 'relNickname'", RelativeLayout.class);
    viewNickname = view;
    // DebouncingOnClickListener ignores a click that follows too soon after another debounced
    // click, so a quick double tap reaches target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvBrithday = Utils.findRequiredViewAsType(source, R.id.tv_brithday, "field 'tvBrithday'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rel_brithday, "field 'relBrithday' and method 'onClick'");
    target.relBrithday = Utils.castView(view, R.id.rel_brithday, "field 'relBrithday'", RelativeLayout.class);
    viewBirthday = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tvMsg'", TextView.class);
    target.tvSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tvSex'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rel_sex, "field 'relSex' and method 'onClick'");
    target.relSex = Utils.castView(view, R.id.rel_sex, "field 'relSex'", RelativeLayout.class);
    viewSex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvSkills = Utils.findRequiredViewAsType(source, R.id.tv_skills, "field 'tvSkills'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rel_skills, "field 'relSkills' and method 'onClick'");
    target.relSkills = Utils.castView(view, R.id.rel_skills, "field 'relSkills'", RelativeLayout.class);
    viewSkills = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_emergency_contact, "field 'relEmergencyContact' and method 'onClick'");
    target.relEmergencyContact = Utils.castView(view, R.id.rel_emergency_contact, "field 'relEmergencyContact'", RelativeLayout.class);
    viewEmergencyContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_height_weight = Utils.findRequiredViewAsType(source, R.id.tv_height_weight, "field 'tv_height_weight'", TextView.class);
    target.tv_target = Utils.findRequiredViewAsType(source, R.id.tv_target, "field 'tv_target'", TextView.class);
    // These four views are wired for clicks only, so their description names just the method, and
    // nothing is written into the activity.
    view = Utils.findRequiredView(source, R.id.rel_height_weight, "method 'onClick'");
    viewHeightWeight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_target, "method 'onClick'");
    viewTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_left_linear, "method 'onClick'");
    viewTopLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relativelayout_head_image, "method 'onClick'");
    viewHeadImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws here, because the first call nulled target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgIcon = null;
    target.tvNickname = null;
    target.relNickname = null;
    target.tvBrithday = null;
    target.relBrithday = null;
    target.tvMsg = null;
    target.tvSex = null;
    target.relSex = null;
    target.tvSkills = null;
    target.relSkills = null;
    target.relEmergencyContact = null;
    target.tv_height_weight = null;
    target.tv_target = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // activity reachable through its click handlers.
    viewHeadImage.setOnClickListener(null);
    viewHeadImage = null;
    viewNickname.setOnClickListener(null);
    viewNickname = null;
    viewBirthday.setOnClickListener(null);
    viewBirthday = null;
    viewSex.setOnClickListener(null);
    viewSex = null;
    viewSkills.setOnClickListener(null);
    viewSkills = null;
    viewEmergencyContact.setOnClickListener(null);
    viewEmergencyContact = null;
    viewHeightWeight.setOnClickListener(null);
    viewHeightWeight = null;
    viewTarget.setOnClickListener(null);
    viewTarget = null;
    viewTopLeft.setOnClickListener(null);
    viewTopLeft = null;

    // Cleared last, after every field and listener has been released, which marks this binding as
    // spent.
    this.target = null;
  }
}
