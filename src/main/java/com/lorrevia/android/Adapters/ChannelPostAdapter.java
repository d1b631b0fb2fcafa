/*
 * Lists channels so the user can choose the one a post goes to. Tapping a row records that
 * channel's id and name, stores the id under the preference key favchannel, marks that channel
 * alone as selected and rebinds the list. It then passes the id and name to the listener if one is
 * set. Each row's tick shows the channel's own selected flag.
 */
package com.lorrevia.android.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.Basecamp;
import com.lorrevia.android.callbacks.KeyValueListener;
import com.lorrevia.android.util.Prefs;

import java.util.ArrayList;

/**
 * Adapter for picking the single channel a post goes to. The choice is kept in the preferences.
 */
public class ChannelPostAdapter extends RecyclerView.Adapter
		implements View.OnClickListener {
	Context context;
	ArrayList<Basecamp> channels;
	String selectedId;
	String selectedName;

	KeyValueListener listener;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ChannelHolder) holder, position);
	}

	public ChannelPostAdapter(Context context, ArrayList<Basecamp> channels) {
		this.context = context;
		this.channels = channels;
		// Only the saved id is read here; no channel flag is set from it, so ticks reflect each
		// channel's own flag until a tap or a call to selectChannel.
		selectedId = Prefs.getString(context, "favchannel");

	}

	public ChannelHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.channel_cell_post, parent, false);
		final ChannelHolder cellHolder = new ChannelHolder(view);
		view.setTag(cellHolder);

		return cellHolder;
	}

	public void bindHolder(final ChannelHolder holder, final int position) {
		final Basecamp channel = channels.get(position);

		holder.txtChannelName.setText(channel.getBaseCampName());
		holder.rlEntertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Basecamp channel = channels.get(position);
				selectedId = channel.getBasecampID();
				selectedName = channel.getBaseCampName();
				channel.setIsSelected(true);
				Prefs.saveString(context, "favchannel", channel.getBasecampID());
				selectChannel(selectedId);
				if (listener != null) {
					listener.onKeyValue(selectedId, selectedName);
				}
			}
		});
		int vis = (channel.isSelected()) ? View.VISIBLE : View.INVISIBLE;
		holder.imgTick.setVisibility(vis);
	}

	/**
	 * Sets the flag on every channel whose id equals the given one ignoring case and clears it on
	 * all others, then rebinds. Example: with ids a and B, passing b selects B only; an id that
	 * matches none leaves every channel unselected.
	 */
	public void selectChannel(String id) {
		for (Basecamp channel : channels) {
			if (channel.getBasecampID().equalsIgnoreCase(id)) {
				channel.setIsSelected(true);
			} else {
				channel.setIsSelected(false);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return channels.size();
	}

	@Override
	public void onClick(View v) {
		ChannelHolder holder = (ChannelHolder) v.getTag();
		holder.getAdapterPosition();
	}

	/**
	 * Optional; when it is null, taps still select and save a channel but report it to no one.
	 */
	public void setListener(KeyValueListener listener) {
		this.listener = listener;
	}

	static class ChannelHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.txtChannelName)
		TextView txtChannelName;
		@Bind(R.id.imgTick)
		TextView imgTick;
		@Bind(R.id.rl_entertain)
		RelativeLayout rlEntertain;


		ChannelHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}

	}
}
