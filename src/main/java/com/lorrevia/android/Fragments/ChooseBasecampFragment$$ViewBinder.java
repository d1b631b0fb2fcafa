/*
 * Wires the two buttons of ChooseBasecampFragment. bind finds each view by id and attaches a
 * debouncing click listener that calls the fragment's handler. unbind does nothing because no view
 * is kept in a field.
 */
package com.lorrevia.android.Fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.lorrevia.android.R;

/**
 * Generated Code 4 injection.
 */
public class ChooseBasecampFragment$$ViewBinder<T extends ChooseBasecampFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the binding if the id is absent; the string names the method for that
    // error message.
    view = finder.findRequiredView(source, R.id.fragment_choose_basecamp_btn_request_base, "method 'onBasecampRequestClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBasecampRequestClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_choose_basecamp_btn_done, "method 'onDoneClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onDoneClicked();
        }
      });
  }

  @Override public void unbind(T target) {
  }
}
