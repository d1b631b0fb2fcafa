/*
 * Binds CreatePostActivity's three annotated view fields to the inflated layout, sends send-icon
 * clicks to submitPost, and clears those fields on unbind. Each findRequiredView looks up an id in
 * source, and castView assigns the result to the typed field. The quoted text names the field or
 * method in the failure raised when the id is missing.
 */
package com.lorrevia.android.Activities;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorrevia.android.R;

public class CreatePostActivity$$ViewBinder<T extends CreatePostActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_char_limit, "field 'tvCharLimit'");
    target.tvCharLimit = finder.castView(view, R.id.tv_char_limit, "field 'tvCharLimit'");
    view = finder.findRequiredView(source, R.id.rv_channel, "field 'rvChannels'");
    target.rvChannels = finder.castView(view, R.id.rv_channel, "field 'rvChannels'");
    view = finder.findRequiredView(source, R.id.channel_panel, "field 'channelPanel'");
    target.channelPanel = finder.castView(view, R.id.channel_panel, "field 'channelPanel'");
    // The send icon is looked up only to attach the listener; no field keeps it. The debouncing
    // listener drops repeat taps that arrive in quick succession.
    view = finder.findRequiredView(source, R.id.icon_send, "method 'submitPost'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitPost();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the three fields are nulled; the click listener stays on the send icon.
    target.tvCharLimit = null;
    target.rvChannels = null;
    target.channelPanel = null;
  }
}
