/*
 * Shows meter readouts, one row per ReadoutModel with its date, indication, consumption and type.
 * Rows are inflated from readout_item and filled in onBindViewHolder. setReadoutModelList swaps in
 * a new list and redraws every row. Each value also gets a spoken description that puts a label
 * string from resources in front of it.
 */
package pl.mimedex.ibokmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.model.readout.ReadoutModel;

public class ReadoutListAdapter extends RecyclerView.Adapter<ReadoutListAdapter.MViewHolder> {

	/**
	 * Declared as List so setReadoutModelList can accept any List, even though the constructor
	 * takes an ArrayList.
	 */
	private List<ReadoutModel> readoutModelList;
	private Context context;

	public ReadoutListAdapter(ArrayList<ReadoutModel> readoutModelList, Context context) {
		this.readoutModelList = readoutModelList;
		this.context = context;
	}

	@NonNull
	@Override
	public MViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.readout_item, parent, false);

		return new MViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull MViewHolder holder, int position) {

		ReadoutModel model = readoutModelList.get(position);

		// A null entry is skipped, which leaves the row's views as they already were.
		if(model == null){
			return;
		}

		holder.readoutDate.setText(model.getReadoutdate());
		holder.readoutDate.setContentDescription(String.format("%s %s",context.getString(R.string.readout_date),model.getReadoutdate()));

		holder.readoutConsumption.setText(model.getConsumption());
		// For a consumption of "120", the description is the readout_consumption string, a space,
		// then 120. The other three fields follow the same pattern.
		holder.readoutConsumption.setContentDescription(String.format("%s %s",context.getString(R.string.readout_consumption),model.getConsumption()));

		holder.readoutIndication.setText(model.getReadoutvalue());
		holder.readoutIndication.setContentDescription(String.format("%s %s",context.getString(R.string.readout_indication),model.getReadoutvalue()));

		holder.readoutType.setText(model.getType());
		holder.readoutType.setContentDescription(String.format("%s %s",context.getString(R.string.readout_type),model.getType()));

	}

	@Override
	public int getItemCount() {
		return readoutModelList.size();
	}

	public void setReadoutModelList(List<ReadoutModel> readoutModelList) {

		this.readoutModelList = readoutModelList;
		// The list passed in becomes the adapter's own list, not a copy. Every row is redrawn,
		// since no per-item change is tracked.
		notifyDataSetChanged();
	}

	/**
	 * Looks up the four value views once per inflated row.
	 */
	static class MViewHolder extends RecyclerView.ViewHolder{
		private TextView readoutDate;
		private TextView readoutIndication;
		private TextView readoutConsumption;
		private TextView readoutType;

		public MViewHolder(View view) {
			super(view);
			readoutDate = view.findViewById(R.id.tvValueReadoutDate);
			readoutIndication = view.findViewById(R.id.tvValueReadoutIndication);
			readoutConsumption = view.findViewById(R.id.tvValueReadoutConsumption);
			readoutType = view.findViewById(R.id.tvValueReadoutType);
		}
	}
}
