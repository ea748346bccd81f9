/*
 * Receives MessageAdapter's taps: a row tap with its position, or a tap on the row's button.
 */
package pl.mimedex.ibokmobile.app.adapter;

import pl.mimedex.ibokmobile.model.message.MessageModel;

public interface MessageItemClickListener {

	void onItemClick(MessageModel messageModel, int position);
	
	void onMoreItemClick(MessageModel messageModel);
}
