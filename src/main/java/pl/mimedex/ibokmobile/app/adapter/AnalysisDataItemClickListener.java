/*
 * Receives the tapped chart value and its position in the shown list.
 */
package pl.mimedex.ibokmobile.app.adapter;

public interface AnalysisDataItemClickListener {
	void onItemClick(String item, int position);
}
