/*
 * Connects the six holder fields container, tvTitle, tvPost, clockfont, timestamp and channelid to
 * views found by resource id in a notification row layout, and unbind sets all six back to null.
 */
package com.lorrevia.android.Adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.lorrevia.android.R;

public class NotificationAdapter$NotificationViewHolder$$ViewBinder<T extends NotificationAdapter.NotificationViewHolder> implements ViewBinder<T> {
  /**
   * All lookups are required, so the layout must hold each id with a view of the field's type, or
   * binding fails naming the quoted field. Field and id names differ in places, for example
   * timestamp comes from timetext and container from card_view.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_view, "field 'container'");
    target.container = finder.castView(view, R.id.card_view, "field 'container'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_post, "field 'tvPost'");
    target.tvPost = finder.castView(view, R.id.tv_post, "field 'tvPost'");
    view = finder.findRequiredView(source, R.id.clockfont, "field 'clockfont'");
    target.clockfont = finder.castView(view, R.id.clockfont, "field 'clockfont'");
    view = finder.findRequiredView(source, R.id.timetext, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.timetext, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.channelid, "field 'channelid'");
    target.channelid = finder.castView(view, R.id.channelid, "field 'channelid'");
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.tvTitle = null;
    target.tvPost = null;
    target.clockfont = null;
    target.timestamp = null;
    target.channelid = null;
  }
}
