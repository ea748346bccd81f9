/*
 * Shows the app's modules in a filterable RecyclerView, each row holding a name and an icon. It
 * keeps the full module list and a visible list; counts, binds and clicks read the visible one,
 * which the filter from getFilter replaces. The color given to the constructor paints the row's
 * two separators and tints the icon. The icon is loaded from the private file folder, or a default
 * icon is used when that file is missing. A row tap hands the module and its position to a
 * ModuleItemClickListener.
 */
package pl.mimedex.ibokmobile.app.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.model.home.ModuleModel;
import pl.mimedex.ibokmobile.service_file_manager.FilePath;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;

public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.MyViewHolder> implements Filterable {

	private Context context;
	/**
	 * Full list searched by the filter. The visible list starts as this same object, not a copy.
	 */
	private ArrayList<ModuleModel.Module> moduleList;
	private ArrayList<ModuleModel.Module> filteredModuleList;
	private ModuleItemClickListener moduleItemClickListener;
	/**
	 * The one color used for the separators and the icon tint, fixed at construction.
	 */
	private int color;

	/**
	 * Inner, non-static class, so each holder keeps a reference to its adapter. It caches the
	 * row's views once, when the row is inflated.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout rlItemModule;
		private TextView id;
		private ImageView imageView;
		private View vSeparator1, vSeparator2;

		MyViewHolder(View view) {
			super(view);

			rlItemModule = view.findViewById(R.id.rlItemModule);
			id = view.findViewById(R.id.id);
			imageView = view.findViewById(R.id.ivModuleIcon);
			vSeparator1 = view.findViewById(R.id.vSeparator1);
			vSeparator2 = view.findViewById(R.id.vSeparator2);

		}
	}

	public ModuleAdapter(Context context, ArrayList<ModuleModel.Module> moduleList,
						 ModuleItemClickListener moduleItemClickListener, int color) {
		this.context = context;
		this.moduleList = moduleList;
		this.filteredModuleList = moduleList;
		this.moduleItemClickListener = moduleItemClickListener;
		this.color = color;
	}

	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.module_item, parent, false);

		final MyViewHolder myViewHolder = new MyViewHolder(itemView);

		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The position is read when the click happens, so a recycled holder reports its
				// current item; a tap while the holder has no position is ignored.
				if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
				moduleItemClickListener.onItemClick(filteredModuleList.get(myViewHolder.getAdapterPosition()), myViewHolder.getAdapterPosition());
			}
		});

		return myViewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

		holder.id.setText(filteredModuleList.get(position).getName());
		holder.id.setTextColor(Theme.getThemeTextTitleColor(EnumThemeSet.Server.getKey()));
		// The content description is the module name followed directly by a fixed suffix, with no
		// space between them.
		holder.rlItemModule.setContentDescription(filteredModuleList.get(position).getName()  + "przycisk");

		// Icon names are resolved against FilePath.PrivateFile's directory. Whether the file
		// exists decides between the stored icon and the bundled default.
		File file = new File(FilePath.PrivateFile.getPath(), filteredModuleList.get(position).getIcon());

		holder.vSeparator1.setBackgroundColor(color);
		holder.vSeparator2.setBackgroundColor(color);

		// Both branches tint with SRC_IN, which keeps only the icon's shape (its alpha) and fills
		// it with color, so stored and default icons look alike. Picasso loads asynchronously, but
		// the filter is set on the ImageView itself, so it still applies when the image arrives.
		if (file.exists()) {
			Picasso.with(context)
					.load(file)
					.into(holder.imageView);
			holder.imageView.setColorFilter(new PorterDuffColorFilter(
					color, PorterDuff.Mode.SRC_IN));
		} else {
			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_default));
			holder.imageView.setColorFilter(new PorterDuffColorFilter(
					color, PorterDuff.Mode.SRC_IN));
		}
	}

	@Override
	public int getItemCount() {
		// Counts only the visible rows.
		return filteredModuleList.size();
	}

	@Override
	public Filter getFilter() {
		// performFiltering runs on a worker thread and only builds a new list. The visible list
		// changes later, in publishResults.
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				final String charString = constraint.toString();
				ArrayList<ModuleModel.Module> resultList;

				// An empty query shows the whole list again. Otherwise each lower-cased name is
				// tested for containing the query as typed: "Payments" matches "pay" but not
				// "Pay".
				if (charString.isEmpty()) {
					resultList = moduleList;

				} else {
					ArrayList<ModuleModel.Module> filteredList = new ArrayList<>();

					for (ModuleModel.Module moduleItem: moduleList) {

						if (moduleItem.getName().toLowerCase().contains(charString)) {

							filteredList.add(moduleItem);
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

				// Replaces the visible list only here, on the main thread, then redraws every row.
				filteredModuleList = (ArrayList<ModuleModel.Module>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
