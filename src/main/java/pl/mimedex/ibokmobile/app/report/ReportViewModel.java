/*
 * Exposes a string MutableLiveData field as read-only LiveData; ReportFragment obtains this view
 * model in onCreateView.
 */
package pl.mimedex.ibokmobile.app.report;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ReportViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public LiveData<String> getText() {
        return mText;
    }
}
