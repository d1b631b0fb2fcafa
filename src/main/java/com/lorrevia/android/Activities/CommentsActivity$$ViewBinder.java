/*
 * Looks up CommentsActivity's voting bar and comment card into its fields, and wires the send,
 * bookmark, flag and delete icons to the activity's matching methods when ButterKnife.bind is
 * called on the activity. bind must run before anything reads panelVoting or cvWriteComments, and
 * unbind sets those two fields back to null.
 */
package com.lorrevia.android.Activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorrevia.android.R;

public class CommentsActivity$$ViewBinder<T extends CommentsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so the activity
    // layout must contain every id looked up here.
    view = finder.findRequiredView(source, R.id.voting_bar, "field 'panelVoting'");
    target.panelVoting = finder.castView(view, R.id.voting_bar, "field 'panelVoting'");
    view = finder.findRequiredView(source, R.id.cv_write_comments, "field 'cvWriteComments'");
    target.cvWriteComments = finder.castView(view, R.id.cv_write_comments, "field 'cvWriteComments'");
    view = finder.findRequiredView(source, R.id.icon_send, "method 'submitComment'");
    // ButterKnife's debouncing listener ignores a rapid repeat tap instead of calling the target
    // method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitComment();
      }
    });
    view = finder.findRequiredView(source, R.id.icon_bookmark, "method 'onBookmark'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBookmark();
      }
    });
    view = finder.findRequiredView(source, R.id.icon_flag, "method 'onFlagged'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFlagged();
      }
    });
    view = finder.findRequiredView(source, R.id.icon_delete, "method 'onDeletePost'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeletePost();
      }
    });
  }

  /**
   * Only the two view fields are cleared; the click listeners stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.panelVoting = null;
    target.cvWriteComments = null;
  }
}
