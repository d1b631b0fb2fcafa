/*
 * Shows a list of notifications as cards with a relative time, a heading, a label and a body text.
 * The constructor loads fonts from assets into static fields shared by every instance, and each
 * bind applies them. The label and body come from bindText, which chooses them by the
 * notification's action and type. Tapping a card logs an event and, for an own-post notification,
 * opens the comments screen for that post.
 */
package com.lorrevia.android.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorrevia.android.Activities.CommentsActivity;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.NotificationData;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.views.ShoutTextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class NotificationAdapter extends RecyclerView.Adapter {


	static Typeface shoutFont;
	static Typeface latoFont;
	static int count = 0;
	List<NotificationData> notifications;
	private final SimpleDateFormat dateFormat;

	Context context;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((NotificationViewHolder) holder, position);
	}

	public NotificationAdapter(List<NotificationData> notifications, Context context) {
		this.notifications = notifications;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.context = context;
		// Each construction reloads both fonts into the static fields, so every adapter uses the
		// fonts of the most recently built one.
		shoutFont = Typeface.createFromAsset(context.getAssets(), "fonts/shoutfont.ttf");
		latoFont = Typeface.createFromAsset(context.getAssets(), "fonts/Lato.ttf");
	}

	public NotificationViewHolder createHolder(ViewGroup parent, int viewType) {
		View view =
				LayoutInflater.from(parent.getContext()).inflate(R.layout.content_notification, parent,
						false);
		NotificationViewHolder holder = new NotificationViewHolder(view);
		return holder;
	}

	public void bindHolder(NotificationViewHolder holder, int position) {

		final NotificationData data = notifications.get(position);
		String gmtTime = data.getNotificationTime();

		// The time shown is the string AppUtils.timeAgo builds from the notification time.
		String timeString = AppUtils.timeAgo(context, gmtTime);

		holder.timestamp.setText(timeString);
		holder.tvTitle.setText(data.getHeading());

		bindText(data, holder);

		holder.timestamp.setTypeface(latoFont);
		holder.tvTitle.setTypeface(latoFont);
		holder.tvPost.setTypeface(shoutFont);
		holder.channelid.setTypeface(shoutFont);

		// A new listener is set on every bind, replacing the one from the holder's previous item,
		// so a recycled card acts on its current notification.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// log event
				AppUtils.logEvent(context, "NotificationItem");
				handleAction(data);
			}
		});


	}

	// Own posts open their comments; links have no action yet.
	private void handleAction(NotificationData data) {
		// Only the action value my-post starts CommentsActivity, with the post item passed under
		// the extra key postitem. getAction must not return null, since equals is called on its
		// result.
		if (data.getAction().equals("my-post")) {

			Intent intent = new Intent(context, CommentsActivity.class);

			intent.putExtra("postitem", data.getPostItem());


			context.startActivity(intent);

		} else if (data.getType().equals("link")) {
		}
	}

	/**
	 * The action is checked before the type, so an item whose action is my-post always takes the
	 * first case. A my-post item shows the post's channel name and text; an item of type link
	 * shows the word link and the message; any other item shows an empty label and the message.
	 */
	private void bindText(NotificationData data, NotificationViewHolder holder) {
		String tvPostText = "";
		String tvTitleText = "";
		if (data.getAction().equals("my-post")) {
			tvTitleText = data.getPostItem().getChannelName();
			tvPostText = data.getPostItem().getPostDetails().getPostText();
		} else if (data.getType().equals("link")) {

			tvTitleText = "link";
			tvPostText = data.getMessage();

		} else {
			tvPostText = data.getMessage();
		}
		holder.channelid.setText(tvTitleText);
		holder.tvPost.setText(tvPostText);

	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public int getItemCount() {
		return notifications.size();
	}

	static class NotificationViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.card_view)
		CardView container;
		@Bind(R.id.tv_title)
		TextView tvTitle;
		@Bind(R.id.tv_post)
		TextView tvPost;
		@Bind(R.id.clockfont)
		ShoutTextView clockfont;
		@Bind(R.id.timetext)
		TextView timestamp;

		@Bind(R.id.channelid)
		TextView channelid;

		NotificationViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}
}
