/*
 * Holds a single LiveData string, set to "Maps" at construction and exposed read-only through
 * getText as LiveData.
 */
package pl.mimedex.ibokmobile.app.smart_gis;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MapViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public MapViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("Maps");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
