/*
 * Carries a list of MessageModel entries that can be read, replaced and printed.
 */
package pl.mimedex.ibokmobile.api.dto.message;

import java.util.List;

import pl.mimedex.ibokmobile.model.message.MessageModel;

public class MessageDto {
    private List<MessageModel> messageModels;

    public MessageDto(List<MessageModel> messageModels) {
        this.messageModels = messageModels;
    }

    /**
     * The accessor pair is named getMessage and setMessage, while the field is messageModels. It
     * holds a whole list, not a single message.
     */
    public List<MessageModel> getMessage() {
        return messageModels;
    }

    public void setMessage(List<MessageModel> messageModels) {
        this.messageModels = messageModels;
    }

    @Override
    public String toString() {
        return "MessageDto{" +
                "messageModels=" + messageModels +
                '}';
    }
}
