/*
 * Holds no state; InvoiceFragment obtains it through ViewModelProviders when its view is created.
 */
package pl.mimedex.ibokmobile.app.invoice;

import androidx.lifecycle.ViewModel;

public class InvoiceViewModel extends ViewModel {

    public InvoiceViewModel() {
    }
}
