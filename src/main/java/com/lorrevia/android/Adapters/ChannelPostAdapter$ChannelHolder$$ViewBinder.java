/*
 * Connects the name text, tick and row container fields of a post channel row holder to views
 * found by resource id in the row layout, and clears those three fields again on unbind.
 */
package com.lorrevia.android.Adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.lorrevia.android.R;

public class ChannelPostAdapter$ChannelHolder$$ViewBinder<T extends ChannelPostAdapter.ChannelHolder> implements ViewBinder<T> {
  /**
   * Each view is required; a missing id or a view of the wrong type stops binding, with the quoted
   * field text naming the field.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtChannelName, "field 'txtChannelName'");
    target.txtChannelName = finder.castView(view, R.id.txtChannelName, "field 'txtChannelName'");
    view = finder.findRequiredView(source, R.id.imgTick, "field 'imgTick'");
    target.imgTick = finder.castView(view, R.id.imgTick, "field 'imgTick'");
    view = finder.findRequiredView(source, R.id.rl_entertain, "field 'rlEntertain'");
    target.rlEntertain = finder.castView(view, R.id.rl_entertain, "field 'rlEntertain'");
  }

  @Override public void unbind(T target) {
    target.txtChannelName = null;
    target.imgTick = null;
    target.rlEntertain = null;
  }
}
