/*
 * Receives the module from a tapped ModuleAdapter row, with its current position.
 */
package pl.mimedex.ibokmobile.app.adapter;

import pl.mimedex.ibokmobile.model.home.ModuleModel;

public interface ModuleItemClickListener {

	void onItemClick(ModuleModel.Module module, int position);
}
