/*
 * Sends the user to the map service. The map server URL from App gets the session phone and email
 * appended as encoded query parameters and is opened with an ACTION_VIEW intent; when no map URL
 * is saved, a warning snackbar is shown instead. Two flags carry state across the lifecycle:
 * runMaps sets initRun, the first onResume after that sets initReturn, and the next onResume,
 * after the user comes back from the viewer, presses back to leave this screen.
 */
package pl.mimedex.ibokmobile.app.smart_gis;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.app.BaseFragment;
import pl.mimedex.ibokmobile.app.ContentActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

public class MapFragment extends BaseFragment {
    private boolean initRun = false;
    private boolean initReturn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapViewModel mapViewModel =
                ViewModelProviders.of(this).get(MapViewModel.class);
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    /**
     * Method onViewCreated called immediately after onCreateView()
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (App.isMapUrlSaved())
            runMaps();
        else {
            // An empty stored URL gets the invalid-address message, and any other unsaved value
            // gets the no-active-service message.
            if (App.getMapServerUrl().equals(""))
                showMessageInSnackbar(getView(), "Adres jest nieprawidłowy, Skontaktuj się z adaministratorem", EnumSnackbarColour.Warn);
            else
                showMessageInSnackbar(getView(), "Brak aktywnej usługi. Proszę skontakuj się z dostawcą", EnumSnackbarColour.Warn);
        }

    }

    private void runMaps() {
        //get phone and email user:
        String phoneUser = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getString(getString(R.string.telephone_user), "");
        String emailUser = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getString(getString(R.string.email_user), "");
        String url = App.getMapServerUrl() + "?phone=";
        // Uri.encode escapes reserved characters, so a phone of "+48 600" becomes "%2B48%20600"
        // and cannot break the query string.
        url += Uri.encode(phoneUser) + "&email=" + Uri.encode(emailUser);

        //open maps browser
        if (url.startsWith("http"))
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        else
            showMessageInSnackbar(getView(), "Podany adres jest nie poprawny", EnumSnackbarColour.Warn);
        // This is set even when the URL is rejected, so onResume does not take the sign-out
        // branch.
        initRun = true;
    }

    /**
     * Method onResume called immediately before the fragment become interactive.
     */
    @Override
    public void onResume() {
        // Without initRun, meaning no map URL was saved, the activity is cast to ContentActivity
        // and its session handler's initSignOut(false) is called.
        super.onResume();
        //check if return to previous activity
        if (initReturn)
            requireActivity().onBackPressed();
        else if (initRun)
            initReturn = true;
        else
            ((ContentActivity) getActivity()).dataHandlerSession.initSignOut(false);
    }

    /**
     * Method onPause called before the fragment no longer interactive.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
