/*
 * ButterKnife binder that fills PeekActivity's toolbar and title fields from the layout when bind
 * runs and clears both when unbind runs. Each lookup fails if its id is missing from the layout,
 * and the failure message names the field.
 */
package com.lorrevia.android.Activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.lorrevia.android.R;

/**
 * Generated Code 4 injection.
 */
public class PeekActivity$$ViewBinder<T extends PeekActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field \'mToolbar\'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field \'mToolbar\'");
    view = finder.findRequiredView(source, R.id.txtTitle, "field \'txtTitle\'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field \'txtTitle\'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.txtTitle = null;
  }
}
