package pl.welrilin.p24lib.settings;

import android.app.Activity;

/**
 * Zadeklarowana w manifeście włącza plik funkcji z pakietu banków zamiast konfiguracji domyślnej.
 */
public class PaymentSettingsActivity extends Activity {
}
