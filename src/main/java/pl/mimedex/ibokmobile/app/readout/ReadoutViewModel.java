/*
 * Declares an empty ViewModel subclass that adds no state or behaviour.
 */
package pl.mimedex.ibokmobile.app.readout;

import androidx.lifecycle.ViewModel;

public class ReadoutViewModel extends ViewModel {
}
