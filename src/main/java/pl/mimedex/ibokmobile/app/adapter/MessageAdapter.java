/*
 * Shows a list of messages in a RecyclerView and lets the user narrow it by title. The adapter
 * keeps the full list and a visible list. Every count, bind and click reads the visible list, and
 * the filter returned by getFilter replaces it. Each row has a top panel and a bottom button with
 * rounded backgrounds in the Server theme colors, and shows the title, date and short text. Taps
 * go to a MessageItemClickListener: a tap on the row reports its message and position, and a tap
 * on the button reports only the message.
 */
package pl.mimedex.ibokmobile.app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.model.message.MessageModel;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.util.AppHelper;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> implements Filterable {

	private Context context;
	/**
	 * Full, unfiltered list: the filter searches it, and an empty query shows it again.
	 */
	private ArrayList<MessageModel> messageList;
	/**
	 * The list actually shown. It starts as the same object as messageList, not a copy, and only
	 * publishResults replaces it afterwards.
	 */
	private ArrayList<MessageModel> filteredMessageList;
	private MessageItemClickListener messageItemClickListener;

	/**
	 * Corner radius passed to Theme.setGradientDrawable for each row's panel and button.
	 */
	private static final int CORNER_RADIUS = 48;

	/**
	 * Caches the row's views, found once when the row is inflated, so binding does not search the
	 * layout again.
	 */
	static class MyViewHolder extends RecyclerView.ViewHolder {

		private ConstraintLayout constraintLayout;
		private TextView tvTitleMessageLabel, tvTitleMessageValue, tvDateMessageValue, tvTextMessageValue;
		private Button btnEntryMessage;

		MyViewHolder(View view) {
			super(view);

			constraintLayout = view.findViewById(R.id.groupMessage);
			tvTitleMessageLabel = view.findViewById(R.id.tvTitleMessageLabel);
			tvTitleMessageValue = view.findViewById(R.id.tvTitleMessageValue);
			tvDateMessageValue = view.findViewById(R.id.tvDateMessageValue);
			tvTextMessageValue = view.findViewById(R.id.tvTextMessageValue);
			btnEntryMessage = view.findViewById(R.id.btnEntryMessage);

		}
	}

	public MessageAdapter(Context context, ArrayList<MessageModel> messageList,
						  MessageItemClickListener messageItemClickListener) {
		this.context = context;
		this.messageList = messageList;
		this.filteredMessageList = messageList;
		this.messageItemClickListener = messageItemClickListener;
	}

	@Override
	public int getItemCount() {
		// Counts the filtered list, so after a search the RecyclerView sees only the matching
		// rows.
		return filteredMessageList.size();
	}

	@Override
	public Filter getFilter() {
		// A new Filter is built on each call. Android runs performFiltering on a worker thread,
		// where it only builds a result, and runs publishResults back on the main thread.
		return new Filter() {

			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				final String charString = constraint.toString();
				ArrayList<MessageModel> resultList;

				// An empty query returns the full list object itself. Otherwise each title is
				// lower-cased and tested for containing the query as typed: for query "inv", the
				// title "Invoice" becomes "invoice" and matches.
				if (charString.isEmpty()) {
					resultList = messageList;

				} else {
					ArrayList<MessageModel> filteredList = new ArrayList<>();

					for (MessageModel messageItem : messageList) {

						if (messageItem.getTitle().toLowerCase().contains(charString)) {

							filteredList.add(messageItem);
						}
					}

					resultList = filteredList;
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = resultList;
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {

				// The visible list is swapped here, on the main thread, so it never changes while
				// the RecyclerView reads it. No per-item change is tracked, so
				// notifyDataSetChanged redraws every row.
				filteredMessageList = (ArrayList<MessageModel>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.message_item, parent, false);

		final MyViewHolder myViewHolder = new MyViewHolder(itemView);

		// Each created holder gets one listener, which stays valid through recycling because it
		// looks up the holder's item when tapped.
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The position is read at click time, not bind time, so a click still reports the
				// right item after the list has changed under a reused holder; a tap while the holder
				// has no position is ignored.
				if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
				messageItemClickListener.onItemClick(filteredMessageList.get(myViewHolder.getAdapterPosition()), myViewHolder.getAdapterPosition());
			}
		});

		return myViewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

		// Radii go in corner pairs starting at the top-left and running clockwise; CORNER_RADIUS on the first
		// four values rounds only the top edge.
		holder.constraintLayout.setBackground(Theme.setGradientDrawable(new GradientDrawable(),
				new float[] {CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, 0F, 0F, 0F, 0F},
				Theme.getThemeMainColor(EnumThemeSet.Server.getKey())));


		// The label is restyled on every bind, so a recycled row always takes the current theme.
		Theme.setThemeForComponents(EnumThemeSet.Server.getKey(), true, false,
				false, holder.tvTitleMessageLabel);

		// These radii mirror the panel's: the last four values round the bottom-right and
		// bottom-left corners, so the button closes off the bottom of the card.
		holder.btnEntryMessage.setBackground(Theme.setGradientDrawable(new GradientDrawable(),
				new float[] {0F, 0F, 0F, 0F, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS},
				Theme.getThemeColor2(EnumThemeSet.Server.getKey())));



		// Text and content description get the same value, so screen readers announce what is
		// displayed.
		holder.tvTitleMessageValue.setText(filteredMessageList.get(position).getTitle());
		holder.tvTitleMessageValue.setContentDescription(filteredMessageList.get(position).getTitle());

		holder.tvDateMessageValue.setText(filteredMessageList.get(position).getData());
		holder.tvDateMessageValue.setContentDescription(filteredMessageList.get(position).getData());

		// Set on every bind, replacing the listener left from the holder's previous item. Like the
		// row listener, it reads the position at tap time and ignores taps while the holder has no
		// position.
		holder.btnEntryMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
				messageItemClickListener.onMoreItemClick(filteredMessageList.get(
						holder.getAdapterPosition())
				);
			}
		});

		// The short text goes through AppHelper.setTextModeForComponent instead of a direct
		// setText.
		AppHelper.setTextModeForComponent(holder.tvTextMessageValue, filteredMessageList.get(position).getShort());
	}
}
