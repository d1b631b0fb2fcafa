/*
 * ButterKnife binder that attaches a click listener to the send-request button, which calls
 * requestBasecamp on the activity. The debouncing listener drops repeat clicks that arrive before
 * the first one is handled, and unbind has no fields to clear.
 */
package com.lorrevia.android.Activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.lorrevia.android.R;

/**
 * Generated Code 4 injection.
 */
public class RequestBasecampActivity$$ViewBinder<T extends RequestBasecampActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_request_basecamp_btn_send_request, "method 'requestBasecamp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.requestBasecamp();
        }
      });
  }

  @Override public void unbind(T target) {
  }
}
