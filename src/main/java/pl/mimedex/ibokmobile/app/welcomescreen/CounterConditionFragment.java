/*
 * Shows the fragment_counter_condition layout and has no logic of its own; the view is inflated
 * without attaching it to the container, which leaves that to the fragment manager.
 */
package pl.mimedex.ibokmobile.app.welcomescreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pl.mimedex.ibokmobile.R;

public class CounterConditionFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_counter_condition, container, false);
    }
}
