/*
 * Receives the tapped customer and its position in the shown list.
 */
package pl.mimedex.ibokmobile.app.adapter;

import pl.mimedex.ibokmobile.model.home.CustomerModel;

public interface CustomItemClickListener {
	void onItemClick(CustomerModel customerModel, int position);
}
