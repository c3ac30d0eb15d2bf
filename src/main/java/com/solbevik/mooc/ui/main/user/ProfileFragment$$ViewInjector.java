/*
 * Wires the profile layout's views into ProfileFragment's fields and sends clicks from nine of
 * them to its single onItemClick handler. inject runs a lookup, cast and optional listener for
 * each view id, reusing one local variable for each. reset undoes only the field assignments.
 */
package com.solbevik.mooc.ui.main.user;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solbevik.mooc.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment$$ViewInjector {
  /**
   * Each view is found by id inside source through the ButterKnife finder, which fails if the id
   * is missing; the quoted text names the field and method so the failure can say which binding
   * broke.
   */
  public static void inject(ButterKnife.Finder finder, final ProfileFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_bar, "field 'avatarBar' and method 'onItemClick'");
    target.avatarBar = (LinearLayout) view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before doClick runs, so a double
    // tap does not open two dialogs or pickers.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onItemClick(p0);
        }
      }
    );
    // The avatar image is only bound as a field; it gets no click handler of its own here.
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (CircleImageView) view;
    // The nickname EditText also routes clicks to onItemClick, which is where its cursor is made
    // visible.
    view = finder.findRequiredView(source, R.id.nickname, "field 'nickname' and method 'onItemClick'");
    target.nickname = (EditText) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onItemClick(p0);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.gender, "field 'gender' and method 'onItemClick'");
    target.gender = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onItemClick(p0);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.birthday, "field 'birthday' and method 'onItemClick'");
    target.birthday = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onItemClick(p0);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.industry, "field 'industry' and method 'onItemClick'");
    target.industry = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onItemClick(p0);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.job, "field 'job' and method 'onItemClick'");
    target.job = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onItemClick(p0);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.education, "field 'education' and method 'onItemClick'");
    target.education = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onItemClick(p0);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.work_experience, "field 'workExperience' and method 'onItemClick'");
    target.workExperience = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onItemClick(p0);
        }
      }
    );
    // account_info is bound for its click only; no field holds it, so reset has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.account_info, "method 'onItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onItemClick(p0);
        }
      }
    );
  }

  /**
   * Nulls the nine view fields so the fragment stops referencing the view tree; listeners already
   * set on the views are left in place.
   */
  public static void reset(ProfileFragment target) {
    target.avatarBar = null;
    target.avatar = null;
    target.nickname = null;
    target.gender = null;
    target.birthday = null;
    target.industry = null;
    target.job = null;
    target.education = null;
    target.workExperience = null;
  }
}
