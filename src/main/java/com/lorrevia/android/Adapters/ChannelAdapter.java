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
	ArrayList<Basecamp> basecamps;

	/**
	 * These are the ids read back from the preferences. The list may be null, and then no channel
	 * starts selected.
	 */
	ArrayList<String> selectedIds;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
		return createHolder(paramViewGroup, paramInt);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int paramInt) {
		bindHolder((ChannelHolder) holder, paramInt);
	}

	public ChannelAdapter(Context context, ArrayList<Basecamp> basecamps) {
		this.context = context;
		this.basecamps = basecamps;
		restoreSelection();

	}

	/**
	 * Marks every channel whose id matches a saved id, ignoring case. It only sets flags and never
	 * clears them, so calling it again cannot unselect anything.
	 */
	public void restoreSelection() {
		selectedIds = Prefs.getChannels(context);
		if (selectedIds != null) {
			for (String id : selectedIds) {
				for (Basecamp basecamp : basecamps) {
					if (id.equalsIgnoreCase(basecamp.getBasecampID())) {
						basecamp.setIsSelected(true);
					}
				}
			}
		}
	}

	public ChannelHolder createHolder(ViewGroup paramViewGroup, int paramInt) {
		View view = LayoutInflater.from(paramViewGroup.getContext())
				.inflate(R.layout.channel_cell, paramViewGroup, false);
		final ChannelHolder cellHolder = new ChannelHolder(view);
		// The tag lets onClick(View) get the holder back from the view.
		view.setTag(cellHolder);

		return cellHolder;
	}

	public void bindHolder(final ChannelHolder holder, final int position) {
		final Basecamp basecamp = basecamps.get(position);

		if (basecamp.isSelected()) {
			holder.channelTick.setText(context.getResources().getString(R.string.icon_check));
		} else {
			holder.channelTick.setText(context.getResources().getString(R.string.icon_add_channel));
		}
		holder.txtChannelName.setText(basecamp.getBaseCampName());
		holder.rlEntertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Basecamp basecamp1 = basecamps.get(position);
				//disable deselect if last one
				if (basecamp1.isSelected() && countSelected() == 1) {
					// Returning here keeps at least one channel selected, so a tap never saves an
					// empty list.
					return;
				}

				if (basecamp.isSelected()) {
					holder.channelTick.setText(context.getResources().getString(R.string.icon_check));
				} else {
					holder.channelTick.setText(context.getResources().getString(R.string.icon_add_channel));
				}
				basecamp1.toggle();
				saveSelection();
				notifyDataSetChanged();

			}
		});
		// INVISIBLE keeps the tick's space, unlike GONE, so the row layout does not shift when the
		// selection changes.
		int vis = (basecamp.isSelected()) ? View.VISIBLE : View.INVISIBLE;
		holder.imgTick.setVisibility(vis);
		String imageUrl = basecamp.getImageUrl();
		if (AppUtils.isNonEmpty(imageUrl))
			Picasso.with(context).load(imageUrl).fit().into(holder.imgBackground);
	}

	/**
	 * Ids and names are saved as two lists in the same order, so index i of each describes the
	 * same channel. If nothing is selected, two empty lists are saved.
	 */
	public void saveSelection() {

		ArrayList<String> cids = new ArrayList<>();
		ArrayList<String> cNames = new ArrayList<>();
		for (Basecamp basecamp : basecamps) {
			if (basecamp.isSelected()) {
				cids.add(basecamp.getBasecampID());
				cNames.add(basecamp.getBaseCampName());
			}
		}
		Prefs.saveChannels(context, cids, cNames);
	}

	@Override
	public int getItemCount() {
		return basecamps.size();
	}

	@Override
	public void onClick(View v) {
		// The cast relies on the tag set in createHolder. A view without that tag fails here.
		ChannelHolder holder = (ChannelHolder) v.getTag();
		holder.getAdapterPosition();
	}


	public int countSelected() {
		int selectedCount = 0;
		for (Basecamp checkInMenuItem : basecamps) {
			selectedCount = (checkInMenuItem.isSelected()) ? selectedCount + 1 : selectedCount + 0;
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
