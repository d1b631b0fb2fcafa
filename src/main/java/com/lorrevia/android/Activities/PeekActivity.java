/*
 * Opens a post feed, chosen by the POST_TYPE and basecampid extras, inside a PostListFragment
 * beneath a custom toolbar title. When the user presses back, the fragment is asked for an event,
 * which is posted as a sticky EventBus event so that a subscriber registering later can still
 * receive it.
 */
package com.lorrevia.android.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorrevia.android.Fragments.PostListFragment;
import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.PostEvent;
import com.lorrevia.android.util.AppUtils;

import de.greenrobot.event.EventBus;

public class PeekActivity extends BaseActivity {
    FeedType postType;
    PostListFragment feedFragment;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.txtTitle)
    TextView txtTitle;
    private Context context;
    private String basecampId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peek);
        ButterKnife.bind(this);

        context = this;
        setSupportActionBar(mToolbar);

        Intent data = getIntent();
        postType = (FeedType) data.getSerializableExtra("POST_TYPE");
        basecampId = data.getStringExtra("basecampid");
        title = data.getStringExtra("title");

        String defaultTitle = "Campus Feed";
        // A missing or empty "title" extra falls back to the default label.
        if(!AppUtils.isNonEmpty(title)){
            title = defaultTitle;
        }

        // The action bar's own title is blanked so that only the txtTitle view shows the text.
        setTitle("");
        txtTitle.setText(title);

        AppUtils.logScreenView(context, "Peek");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        feedFragment = PostListFragment.newInstance(postType);
        // The factory built the fragment from the feed type alone, and here it also receives the
        // basecamp id.
        feedFragment.setFeedType(postType, basecampId);
        fragmentTransaction.replace(R.id.peek_basecamp_container, feedFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PostEvent event = feedFragment.createEvent();
        // createEvent may return null, and in that case nothing is posted.
        if (event != null) EventBus.getDefault().postSticky(event);
    }
}
