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
	ArrayList<Basecamp> basecamps;
	/**
	 * selectedId starts as the id saved under the favchannel key. selectedName stays null until a
	 * row is tapped.
	 */
	String selectedId;
	String selectedName;

	KeyValueListener listener;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
		return createHolder(paramViewGroup, paramInt);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int paramInt) {
		bindHolder((ChannelHolder) holder, paramInt);
	}

	public ChannelPostAdapter(Context context, ArrayList<Basecamp> basecamps) {
		this.context = context;
		this.basecamps = basecamps;
		selectedId = Prefs.getString(context, "favchannel");

	}

	public ChannelHolder createHolder(ViewGroup paramViewGroup, int paramInt) {
		View view = LayoutInflater.from(paramViewGroup.getContext())
				.inflate(R.layout.channel_cell_post, paramViewGroup, false);
		final ChannelHolder cellHolder = new ChannelHolder(view);
		view.setTag(cellHolder);

		return cellHolder;
	}

	public void bindHolder(final ChannelHolder holder, final int position) {
		final Basecamp basecamp = basecamps.get(position);

		holder.txtChannelName.setText(basecamp.getBaseCampName());
		holder.rlEntertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Basecamp basecamp = basecamps.get(position);
				selectedId = basecamp.getBasecampID();
				selectedName = basecamp.getBaseCampName();
				basecamp.setIsSelected(true);
				// The choice is stored under the same favchannel key the constructor reads, so the
				// next adapter starts from it.
				Prefs.saveString(context, "favchannel", basecamp.getBasecampID());
				selectChannel(selectedId);
				// The listener is optional. Without one, the choice is kept only in the
				// preferences and the list.
				if (listener != null) {
					listener.onKeyValue(selectedId, selectedName);
				}
			}
		});
		int vis = (basecamp.isSelected()) ? View.VISIBLE : View.INVISIBLE;
		holder.imgTick.setVisibility(vis);
	}

	/**
	 * Leaves selected only the channels whose id matches, ignoring case, and clears the rest. An
	 * id that matches none clears every tick.
	 */
	public void selectChannel(String id) {
		for (Basecamp basecamp : basecamps) {
			if (basecamp.getBasecampID().equalsIgnoreCase(id)) {
				basecamp.setIsSelected(true);
			} else {
				basecamp.setIsSelected(false);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return basecamps.size();
	}

	@Override
	public void onClick(View v) {
		// The cast relies on the tag set in createHolder.
		ChannelHolder holder = (ChannelHolder) v.getTag();
		holder.getAdapterPosition();
	}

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
