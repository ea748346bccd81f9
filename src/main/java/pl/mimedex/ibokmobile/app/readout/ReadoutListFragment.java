/*
 * Requests the client's metering points with their readouts and labels each point in the spinner.
 * The selected point's readouts fill the list below. Spinner positions match pointModelList
 * indexes one to one, because onPointEvent builds the labels in list order. Bus registration lasts
 * from onResume to onPause.
 */
package pl.mimedex.ibokmobile.app.readout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.readout_dto.PointDto;
import pl.mimedex.ibokmobile.app.BaseFragment;
import pl.mimedex.ibokmobile.app.adapter.ReadoutListAdapter;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.readout.PointModel;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

/**
 * Readout history: one point picked in the spinner, its readouts listed below.
 */
public class ReadoutListFragment extends BaseFragment {

    private Spinner spReadoutPoint;
    private LinearLayout readoutListHeader;
    private ReadoutListAdapter readoutListAdapter;
    /**
     * Null until the first PointDto arrives. Its indexes match the spinner positions.
     */
    private List<PointModel> pointModelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_readout_list, container, false);

        spReadoutPoint = view.findViewById(R.id.spReadoutPoint);
        readoutListHeader = view.findViewById(R.id.readoutListHeader);
        RecyclerView recyclerView = view.findViewById(R.id.rvReadoutList);
        // The adapter starts empty and is kept; each selection only swaps its readout list.
        readoutListAdapter = new ReadoutListAdapter(new ArrayList<>(), requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(readoutListAdapter);

        spReadoutPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes pointModelList, which is filled in the same order as the spinner
                // labels.
                readoutListAdapter.setReadoutModelList(pointModelList.get(i).getReadouts());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if (Theme.isServerThemeSet()) {
            // Only a server theme tints the header.
            readoutListHeader.setBackgroundColor(Theme.getThemeMainColor(EnumThemeSet.Server.getKey()));
        }

        // The reply arrives as a PointDto or an ErrorsDto bus event.
        connector.getMethod().getReadoutList(App.getSid(App.SESSION));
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
    public void onPointEvent(PointDto pointDto) {
        // Stored before the adapter is set, because setting it selects the first item and the
        // listener then reads this list.
        pointModelList = pointDto.getPointModels();
        List<String> points = new ArrayList<>();
        for (PointModel pointModel : pointModelList) {
            // Example: address "Main St 1" with serial number "123" gives the label "Main St 1
            // (123)".
            points.add(pointModel.getAddress() + " (" + pointModel.getSerialno() + ")");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.last_readout_spinner, points);
        // The closed spinner and its drop-down rows use different layouts.
        adapter.setDropDownViewResource(R.layout.light_type_spinner);
        // A non-empty list selects position 0 and fills the readouts at once. An empty one selects
        // nothing and the readout list stays as it was.
        spReadoutPoint.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorEvent(ErrorsDto errorsDto) {
        showMessageInSnackbar(getView(), errorsDto.getErrorMsg(), EnumSnackbarColour.Err);
    }
}
