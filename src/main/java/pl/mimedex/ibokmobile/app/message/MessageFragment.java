/*
 * Requests the messages when its view is built and fills the list from the MessageDto bus event.
 * An empty result or an error becomes a snackbar. A row tap and a "more" tap open the same dialog.
 * Bus registration lasts from onResume to onPause.
 */
package pl.mimedex.ibokmobile.app.message;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.message.MessageDto;
import pl.mimedex.ibokmobile.app.BaseFragment;
import pl.mimedex.ibokmobile.app.adapter.MessageAdapter;
import pl.mimedex.ibokmobile.app.adapter.MessageItemClickListener;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.message.MessageModel;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

/**
 * Messages from the provider as cards; "more" opens the full text in a dialog.
 */
public class MessageFragment extends BaseFragment {

    private RecyclerView rvMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        rvMessage = view.findViewById(R.id.rvMessage);
        rvMessage.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The reply is handled only once onResume has registered this fragment.
        connector.getMethod().messageByGet(App.getSid(App.SESSION));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DataProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DataProvider.getInstance().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MessageDto messageDto) {
        // A null or empty list shows an info snackbar and leaves the list as it was.
        if (messageDto.getMessage() == null || messageDto.getMessage().isEmpty()) {
            showMessageInSnackbar(getView(), "Brak wiadomości", EnumSnackbarColour.Info);
            return;
        }
        // Each reply gets a new adapter over a copy of the received list.
        rvMessage.setAdapter(new MessageAdapter(requireContext(), new ArrayList<>(messageDto.getMessage()), messageItemClickListener));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorEvent(ErrorsDto errorsDto) {
        showMessageInSnackbar(getView(), errorsDto.getErrorMsg(), EnumSnackbarColour.Err);
    }

    private void showMessageDetails(MessageModel messageModel) {
        AlertDialog alert = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogShape)
                .setTitle(messageModel.getTitle())
                .setMessage(HtmlCompat.fromHtml(messageModel.getData() + "<br/><br/>" + messageModel.getText(), HtmlCompat.FROM_HTML_MODE_COMPACT))
                .setPositiveButton("OK", null)
                .create();
        // A transparent window lets the AlertDialogShape style give the dialog its outline.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
    }

    /**
     * Both callbacks open the same dialog; the row position is not used.
     */
    private MessageItemClickListener messageItemClickListener = new MessageItemClickListener() {
        @Override
        public void onItemClick(MessageModel messageModel, int position) {
            showMessageDetails(messageModel);
        }

        @Override
        public void onMoreItemClick(MessageModel messageModel) {
            showMessageDetails(messageModel);
        }
    };
}
