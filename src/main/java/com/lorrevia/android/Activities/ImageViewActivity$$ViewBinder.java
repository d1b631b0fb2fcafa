/*
 * Binds ImageViewActivity's imgDetail field to the view with id imgDetail, failing if that id is
 * missing, and nulls the field on unbind.
 */
package com.lorrevia.android.Activities;

import android.view.View;

import butterknife.ButterKnife;

import com.lorrevia.android.R;

public class ImageViewActivity$$ViewBinder<T extends ImageViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgDetail, "field 'imgDetail'");
    target.imgDetail = finder.castView(view, R.id.imgDetail, "field 'imgDetail'");
  }

  @Override
  public void unbind(T target) {
    target.imgDetail = null;
  }
}
