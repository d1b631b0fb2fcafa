/*
 * Connects the five view fields of a channel picker row holder to views inside the row layout,
 * looking each up by its resource id and casting it to the field's declared type; unbind clears
 * the same fields so the holder stops referring to those views.
 */
package com.lorrevia.android.Adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.lorrevia.android.R;

public class ChannelAdapter$ChannelHolder$$ViewBinder<T extends ChannelAdapter.ChannelHolder> implements ViewBinder<T> {
  /**
   * Every lookup is required, so a row layout that lacks any of these ids, or holds one of the
   * wrong view type, makes binding fail, with the quoted field text naming the field involved.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtChannelName, "field 'txtChannelName'");
    target.txtChannelName = finder.castView(view, R.id.txtChannelName, "field 'txtChannelName'");
    view = finder.findRequiredView(source, R.id.imgTick, "field 'imgTick'");
    target.imgTick = finder.castView(view, R.id.imgTick, "field 'imgTick'");
    view = finder.findRequiredView(source, R.id.channel_tick, "field 'channelTick'");
    target.channelTick = finder.castView(view, R.id.channel_tick, "field 'channelTick'");
    view = finder.findRequiredView(source, R.id.rl_entertain, "field 'rlEntertain'");
    target.rlEntertain = finder.castView(view, R.id.rl_entertain, "field 'rlEntertain'");
    view = finder.findRequiredView(source, R.id.imgBackground, "field 'imgBackground'");
    target.imgBackground = finder.castView(view, R.id.imgBackground, "field 'imgBackground'");
  }

  @Override public void unbind(T target) {
    target.txtChannelName = null;
    target.imgTick = null;
    target.channelTick = null;
    target.rlEntertain = null;
    target.imgBackground = null;
  }
}
