/*
 * Shows customers in a RecyclerView, one row each with id, name and active status. A Filter
 * narrows the rows to customers whose name contains the query, ignoring case. Taps pass the shown
 * customer and its position to the listener. Both lists start as the same object. Filtering builds
 * a new list off the main thread, and publishResults then swaps it in and redraws all rows.
 */
package pl.mimedex.ibokmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.model.home.CustomerModel;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.MyViewHolder> implements Filterable {
	private ArrayList<CustomerModel> customerModelList;
	/**
	 * The list rows are drawn from. Row positions, item count and click lookups all index into it.
	 */
	private ArrayList<CustomerModel> filteredCustomerModelList;
	private CustomItemClickListener customItemClickListener;

	protected Context context;

	public CustomerAdapter(Context context, ArrayList<CustomerModel> customerModelList, CustomItemClickListener customItemClickListener) {
		this.context = context;
		this.customerModelList = customerModelList;
		// Shares the caller's list, so until a filter runs the shown and full lists are one
		// object.
		this.filteredCustomerModelList = customerModelList;
		this.customItemClickListener = customItemClickListener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(viewGroup.getContext())
							.inflate(R.layout.customer_item, viewGroup, false);
		// Final so the click listener reads the holder's current position at tap time, since a
		// holder is rebound to other rows as it is recycled.
		final MyViewHolder myViewHolder = new MyViewHolder(itemView);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getAdapterPosition can be NO_POSITION during layout changes; such a tap is ignored.
				if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
				// With a filter active, the position is among matches: if "an" leaves two of five
				// customers, tapping the second row passes index 1.
				customItemClickListener.onItemClick(filteredCustomerModelList.get(myViewHolder.getAdapterPosition()),
														myViewHolder.getAdapterPosition());
			}
		});

		return myViewHolder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
		myViewHolder.id.setText(filteredCustomerModelList.get(i).getId());
		myViewHolder.name.setText(filteredCustomerModelList.get(i).getName());
		myViewHolder.active.setText(filteredCustomerModelList.get(i).getActive());
	}

	@Override
	public int getItemCount() {
		return filteredCustomerModelList.size();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String charString = constraint.toString();
				ArrayList<CustomerModel> resultList;
				// An empty query restores the full list itself, not a copy.
				if (charString.isEmpty()) {
					resultList = customerModelList;
				} else {
					ArrayList<CustomerModel> filteredList = new ArrayList<>();
					for (CustomerModel customerModel : customerModelList) {
						// Both sides are lowercased, so the query "NN" matches "Anna" anywhere in
						// the name.
						if (customerModel.getName().toLowerCase().contains(charString.toLowerCase()))
							filteredList.add(customerModel);
					}
					resultList = filteredList;
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = resultList;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replaces the shown list only here, on the main thread, then redraws all rows.
				filteredCustomerModelList = (ArrayList<CustomerModel>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Caches the three row TextViews so binding skips repeated findViewById lookups.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		private TextView id, name, active;

		MyViewHolder(View view) {
			super(view);
			id = view.findViewById(R.id.id);
			name = view.findViewById(R.id.name);
			active = view.findViewById(R.id.active);
		}
	}
}
