/*
 * ButterKnife binder that fills SelectChannelActivity's tick icon and channel list fields from the
 * layout and clears both on unbind. A missing id makes its lookup fail, and the failure message
 * names the field.
 */
package com.lorrevia.android.Activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.lorrevia.android.R;

/**
 * Generated Code 4 injection.
 */
public class SelectChannelActivity$$ViewBinder<T extends SelectChannelActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_tick, "field \'iconTick\'");
    target.iconTick = finder.castView(view, R.id.icon_tick, "field \'iconTick\'");
    view = finder.findRequiredView(source, R.id.rv_channel, "field \'rvChannel\'");
    target.rvChannel = finder.castView(view, R.id.rv_channel, "field \'rvChannel\'");
  }

  @Override public void unbind(T target) {
    target.iconTick = null;
    target.rvChannel = null;
  }
}
