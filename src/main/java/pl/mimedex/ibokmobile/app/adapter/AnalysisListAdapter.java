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
import java.util.HashMap;

import pl.mimedex.ibokmobile.R;

/**
 * Shows chart values as rows, each paired with the month at its index in the full list; filtering
 * narrows the shown list.
 */
public class AnalysisListAdapter extends RecyclerView.Adapter<AnalysisListAdapter.MyViewHolder> implements Filterable {
	private ArrayList<String> chartDataArrayList;
	private ArrayList<String> filteredChartDataList;
	private AnalysisDataItemClickListener analysisDataItemClickListener;
	private HashMap<String, Object> dataForItem;
	private String[] dataRange;

	protected Context context;

	public AnalysisListAdapter(Context context, ArrayList<String> chartDataArrayList, AnalysisDataItemClickListener analysisDataItemClickListener, HashMap<String, Object> dataForItem) {
		this.context = context;
		this.chartDataArrayList = chartDataArrayList;
		this.filteredChartDataList = chartDataArrayList;
		this.analysisDataItemClickListener = analysisDataItemClickListener;
		this.dataForItem = dataForItem;
		// Requires a String[] under "dataRange"; a missing key leaves it null and binding then
		// fails on its length.
		this.dataRange = (String[]) dataForItem.get("dataRange");
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(viewGroup.getContext())
							.inflate(R.layout.simple_analysis_data_item, viewGroup, false);
		final MyViewHolder myViewHolder = new MyViewHolder(itemView);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
				// Reads from the filtered list, so the item matches what is on screen; the
				// position is the adapter position, not the index in the full list.
				analysisDataItemClickListener.onItemClick(filteredChartDataList.get(myViewHolder.getAdapterPosition()),
															myViewHolder.getAdapterPosition());
			}
		});

		return myViewHolder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
		String valueNamePrefix = "wartość: ";
		// A "valueName" entry replaces the default label prefix.
		if (this.dataForItem.containsKey("valueName")) valueNamePrefix = this.dataForItem.get("valueName") + ": ";
		myViewHolder.tvValueText.setText(valueNamePrefix);
		myViewHolder.tvValue.setText(String.valueOf(this.filteredChartDataList.get(i)));
		// The year is shown only when a unit is given; otherwise both unit and year fields are
		// left empty.
		if (this.dataForItem.containsKey("unit")) {
			myViewHolder.tvUnitValue.setText(String.valueOf(this.dataForItem.get("unit")));
			myViewHolder.tvYearValue.setText(String.valueOf(this.dataForItem.get("year")));
		} else {
			myViewHolder.tvUnitValue.setText("");
			myViewHolder.tvYearValue.setText("");
		}

		// The month is the one at the value's index in the full list. A filter keeps every value
		// equal to a kept one, so row k is the first equal value after row k - 1's index; a value
		// past the end of dataRange gets no month.
		int month = -1;
		for (int k = 0; k <= i; k++) month += 1 + this.chartDataArrayList.subList(month + 1, this.chartDataArrayList.size()).indexOf(this.filteredChartDataList.get(k));
		if (month < this.dataRange.length) {
			myViewHolder.tvRangeText.setText("za miesiąc: ");
			myViewHolder.tvMonthValue.setText(this.dataRange[month]);
			myViewHolder.tvYearText.setText("rok: ");
		} else {
			myViewHolder.tvRangeText.setText("");
			myViewHolder.tvMonthValue.setText("");
			myViewHolder.tvYearText.setText("");
		}
	}

	@Override
	public int getItemCount() {
		return this.filteredChartDataList.size();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				// Matching is case-sensitive substring search; an empty constraint restores the
				// full list.
				String charString = constraint.toString();
				ArrayList<String> resultList;
				if (charString.isEmpty()) {
					resultList = chartDataArrayList;
				} else {
					ArrayList<String> filteredList = new ArrayList<>();
					for (String chartData : chartDataArrayList) {
						if (String.valueOf(chartData).contains(charString)) filteredList.add(chartData);
					}
					resultList = filteredList;
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = resultList;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The shown list is replaced only here, on the main thread, right before the refresh.
				filteredChartDataList = (ArrayList<String>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	static class MyViewHolder extends RecyclerView.ViewHolder {
		private TextView tvValueText, tvValue, tvUnitValue, tvRangeText, tvMonthValue, tvYearText, tvYearValue;

		MyViewHolder(View view) {
			super(view);
			tvValueText = view.findViewById(R.id.tvValueText);
			tvValue = view.findViewById(R.id.tvValue);
			tvUnitValue = view.findViewById(R.id.tvUnitValue);
			tvRangeText = view.findViewById(R.id.tvRangeText);
			tvMonthValue = view.findViewById(R.id.tvMonthValue);
			tvYearText = view.findViewById(R.id.tvYearText);
			tvYearValue = view.findViewById(R.id.tvYearValue);
		}
	}
}
