/*
 * Keeps a fixed screen label in LiveData, set once in the constructor, for a view to observe
 * through getText.
 */
package pl.mimedex.ibokmobile.app.analysis;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AnalysisViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public AnalysisViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("Analizy");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
