/*
 * Passes state from outside the home screen to HomeFragment as LiveData: a connection flag that
 * enables or disables the customer picker, and a map whose ReInitDataFromServer key triggers a
 * reload.
 */
package pl.mimedex.ibokmobile.app.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

public class HomeViewModel extends ViewModel {
    private MutableLiveData<Boolean> connectionState = new MutableLiveData<>();

    LiveData<Boolean> getConnectionState() {
        return connectionState;
    }
    public void setConnectionState(Boolean connectionState){
        // postValue can be called from a background thread; observers get the value later on the
        // main thread.
        this.connectionState.postValue(connectionState);
    }

    private MutableLiveData<HashMap> returnAction = new MutableLiveData<>();

    LiveData<HashMap> getReturnAction(){
        return returnAction;
    }
    public void setReturnAction(HashMap hashMap){
        returnAction.postValue(hashMap);
    }
}
