/*
 * A static intro slide that only inflates its layout. The welcome screen shows it as the first of
 * the three slides.
 */
package pl.mimedex.ibokmobile.app.welcomescreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pl.mimedex.ibokmobile.R;

public class InvoicePreviewFragment extends Fragment {

    // region API

    public InvoicePreviewFragment() {
        // Required empty public constructor
    }

    // endregion

    // region Overridden from Fragment

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_invoice_preview, viewGroup, false);
    }

    // endregion
}
