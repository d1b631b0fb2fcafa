/*
 * Shows channels as a recycler list in which several can be ticked, and keeps the ticked set in
 * the preferences. The constructor marks the channels whose ids Prefs already holds. Each bound
 * row shows a tick icon and overlay for the channel's selected flag. A tap on the row toggles that
 * flag, writes all selected ids and names back through Prefs and rebinds the list, and once any
 * channel is selected at least one stays selected.
 */
package com.lorrevia.android.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.Basecamp;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for the channel picker. The selected channels are kept in the preferences.
 */
public class ChannelAdapter extends RecyclerView.Adapter
		implements View.OnClickListener {
	Context context;
	ArrayList<Basecamp> channels;

	/**
	 * Ids read from Prefs by restoreSelection; the null check there covers the case where Prefs
	 * returns no list.
	 */
	ArrayList<String> selectedIds;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ChannelHolder) holder, position);
	}

	public ChannelAdapter(Context context, ArrayList<Basecamp> channels) {
		this.context = context;
		this.channels = channels;
		restoreSelection();

	}

	/**
	 * Matches saved ids to channels ignoring case and sets their selected flag. It only ever sets
	 * flags, so a channel already marked selected stays selected even if its id is not saved. A
	 * null list changes nothing.
	 */
	public void restoreSelection() {
		selectedIds = Prefs.getChannels(context);
		if (selectedIds != null) {
			for (String id : selectedIds) {
				for (Basecamp channel : channels) {
					if (id.equalsIgnoreCase(channel.getBasecampID())) {
						channel.setIsSelected(true);
					}
				}
			}
		}
	}

	public ChannelHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.channel_cell, parent, false);
		final ChannelHolder cellHolder = new ChannelHolder(view);
		// The holder is stored as the row view's tag so a click handler given only the view can
		// recover it.
		view.setTag(cellHolder);

		return cellHolder;
	}

	public void bindHolder(final ChannelHolder holder, final int position) {
		final Basecamp channel = channels.get(position);

		if (channel.isSelected()) {
			holder.channelTick.setText(context.getResources().getString(R.string.icon_check));
		} else {
			holder.channelTick.setText(context.getResources().getString(R.string.icon_add_channel));
		}
		holder.txtChannelName.setText(channel.getBaseCampName());
		holder.rlEntertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Basecamp clickedChannel = channels.get(position);
				//disable deselect if last one
				if (clickedChannel.isSelected() && countSelected() == 1) {
					// Example: with only channel A selected, tapping A returns here, so a tap can
					// never leave the selected set empty.
					return;
				}

				if (channel.isSelected()) {
					holder.channelTick.setText(context.getResources().getString(R.string.icon_check));
				} else {
					holder.channelTick.setText(context.getResources().getString(R.string.icon_add_channel));
				}
				// The flag is toggled before saving so Prefs gets the new set, and
				// notifyDataSetChanged then rebinds every row so ticks and overlays follow the
				// flags.
				clickedChannel.toggle();
				saveSelection();
				notifyDataSetChanged();

			}
		});
		int vis = (channel.isSelected()) ? View.VISIBLE : View.INVISIBLE;
		holder.imgTick.setVisibility(vis);
		String imageUrl = channel.getImageUrl();
		// Picasso loads the background, scaled to fit the view, only when the channel has a
		// non-empty image url.
		if (AppUtils.isNonEmpty(imageUrl))
			Picasso.with(context).load(imageUrl).fit().into(holder.imgBackground);
	}

	/**
	 * Writes ids and names as two parallel lists in channel order, so index i of each list belongs
	 * to the same channel.
	 */
	public void saveSelection() {

		ArrayList<String> channelIds = new ArrayList<>();
		ArrayList<String> channelNames = new ArrayList<>();
		for (Basecamp channel : channels) {
			if (channel.isSelected()) {
				channelIds.add(channel.getBasecampID());
				channelNames.add(channel.getBaseCampName());
			}
		}
		Prefs.saveChannels(context, channelIds, channelNames);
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


	public int countSelected() {
		int selectedCount = 0;
		for (Basecamp channel : channels) {
			selectedCount = (channel.isSelected()) ? selectedCount + 1 : selectedCount + 0;
		}
		return selectedCount;
	}

	static class ChannelHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.txtChannelName)
		TextView txtChannelName;
		@Bind(R.id.imgTick)
		TextView imgTick;
		@Bind(R.id.channel_tick)
		TextView channelTick;
		@Bind(R.id.rl_entertain)
		RelativeLayout rlEntertain;
		@Bind(R.id.imgBackground)
		ImageView imgBackground;


		ChannelHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);

		}

	}
}
