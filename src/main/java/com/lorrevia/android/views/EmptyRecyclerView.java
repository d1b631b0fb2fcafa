/*
 * Each constructor installs a ShoutTextView showing R.string.ic_delete text as the default empty
 * view, and setEmptyView can replace it. setAdapter moves the observer from the old adapter to the
 * new one. updateEmptyState runs when the adapter is set, when the empty view is set, and on each
 * onChanged. Only onChanged is overridden, so item-range notifications such as notifyItemInserted
 * do not re-evaluate the empty state.
 */
package com.lorrevia.android.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.lorrevia.android.R;

/**
 * RecyclerView that shows emptyView and hides itself while the adapter's getItemCount() is 0, and
 * the reverse otherwise.
 */
public class EmptyRecyclerView extends RecyclerView {

    /**
     * This class only toggles the view's visibility; it never adds the view to a layout.
     */
    private View emptyView;

    /**
     * Re-evaluates the empty state whenever the attached adapter fires this observer's onChanged().
     */
    private final AdapterDataObserver observer =
            new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateEmptyState();
                }
            };
    public EmptyRecyclerView(Context context) {
        super(context);
        initEmptyView(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEmptyView(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEmptyView(context);
    }

    /**
     * No adapter exists during construction, so updateEmptyState does nothing yet.
     */
    private void initEmptyView(Context context) {
        ShoutTextView textView = new ShoutTextView(context);
        textView.setText(context.getString(R.string.ic_delete));
        setEmptyView(textView);
    }

    void updateEmptyState() {
        // Needs both an empty view and an adapter; otherwise the current visibilities stay as they
        // are.
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible =
                    getAdapter().getItemCount() == 0;
            // With 0 items the empty view is VISIBLE and the list GONE; with 3 items it is the
            // reverse.
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering from the old adapter stops it from toggling this view after it has been
        // replaced.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        // With a null adapter this does nothing, so the last visibilities remain.
        updateEmptyState();
    }

    /**
     * Any previous empty view keeps whatever visibility it last had.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
