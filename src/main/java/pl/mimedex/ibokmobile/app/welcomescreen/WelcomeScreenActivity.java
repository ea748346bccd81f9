/*
 * Onboarding flow that steps through three intro slides (invoice preview, payment, counter
 * condition) and then the configuration screen, all swapped into one fragment container. Each
 * screen is identified by a tag string taken from string resources. changeViewFragment records the
 * current tag, the Next button reads it to choose the following screen, and setSliderButton moves
 * the radio-button page markers to match. An intent extra can open the activity directly on the
 * configuration screen in reset mode with navigation hidden. Loss of network opens an offline
 * screen.
 */
package pl.mimedex.ibokmobile.app.welcomescreen;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.controller.Connector;
import pl.mimedex.ibokmobile.app.BaseActivity;
import pl.mimedex.ibokmobile.app.SignInActivity;
import pl.mimedex.ibokmobile.app.splashscreen.NetworkStateSplashScreenActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.theme.Theme;

/**
 * The connector reports network changes through onConnectionStateInteraction.
 */
public class WelcomeScreenActivity extends BaseActivity implements Connector.OnConnectionStateInteractionListener {

    // region Constants

    public static final String CONFIGURATION_SCREEN_ON = "pl.mimedex.action.ON_SCREEN_CONFIGURATION";

    // endregion

    // region Fields

    private InvoicePreviewFragment invoicePreviewFragment;
    /**
     * The fragments are created once in onCreate and reused on every later switch.
     */
    private PaymentFragment paymentFragment;
    private CounterConditionFragment counterConditionFragment;
    private ConfigurationFragment configurationFragment;

    private RadioButton rBtn1;
    private RadioButton rBtn2;
    private RadioButton rBtn3;
    /**
     * The array order matches the slide order and is used to tint or hide all markers together.
     */
    RadioButton[] rBtnList;

    private RelativeLayout innerRelativeLayout;

    FrameLayout frameLayout;
    /**
     * Only changeViewFragment sets this. init sets it before the Next listener can fire.
     */
    private String currentTagFragment;

    private TextView tvSkip, tvNext;
    private boolean configurationScreenOn;

    /**
     * The tags are compared with equals, so each resource string must be distinct; otherwise the
     * first matching branch wins.
     */
    String invoicePreviewTag;
    String counterConditionTag;
    String paymentTag;
    String firstConfigurationTag;

    // endregion

    // region Overriden from BaseActivity

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);
        tvSkip = findViewById(R.id.tvSkip);
        tvNext = findViewById(R.id.tvNext);
        frameLayout = findViewById(R.id.fragment_container);
        innerRelativeLayout = findViewById(R.id.innerRelativeLayout);
        rBtn1 = findViewById(R.id.rBtn1);
        rBtn2 = findViewById(R.id.rBtn2);
        rBtn3 = findViewById(R.id.rBtn3);
        rBtnList = new RadioButton[]{rBtn1, rBtn2, rBtn3};

        invoicePreviewFragment = new InvoicePreviewFragment();
        paymentFragment = new PaymentFragment();
        counterConditionFragment = new CounterConditionFragment();
        configurationFragment = new ConfigurationFragment();
        invoicePreviewTag = getString(R.string.invoice_preview);
        counterConditionTag = getString(R.string.counter_condition);
        paymentTag = getString(R.string.payment);
        firstConfigurationTag = getString(R.string.first_configuration);

        // A missing extra means the normal intro flow.
        configurationScreenOn = getIntent().getBooleanExtra(CONFIGURATION_SCREEN_ON, false);

        // init must run after the fragments and tags above are created, because it switches to one
        // of them.
        init();
        setComponent();
        statusBar(R.color.wsBackground);
    }

    @Override
    public void statusBar(int color_status){
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(),color_status));
        // The light status bar flag exists only from API 23. This call replaces every other system
        // UI flag on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters this activity from the connector's network broadcasts while it is paused.
        connector.unregisterNetworkBroadcastReceiver(this);
    }
    // endregion

    private void setComponent() {
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip jumps straight to the configuration screen and records first_config_end as
                // true, with no back stack entry.
                onConfigFragment(true, false);
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next advances invoice → payment → counter condition → configuration. On the
                // configuration tag no branch matches, so the click does nothing.
                if (currentTagFragment.equals(invoicePreviewTag)) {
                    changeViewFragment(paymentFragment, paymentTag, false);
                    setSliderButton(paymentTag);
                } else if (currentTagFragment.equals(paymentTag)) {
                    changeViewFragment(counterConditionFragment, counterConditionTag, false);
                    setSliderButton(counterConditionTag);
                } else if (currentTagFragment.equals(counterConditionTag)) {
                    onConfigFragment(true, false);
                }
            }
        });

        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        // ColorStateList uses the first spec that matches, so the unchecked entry (a negated
        // state) is paired with the first color and the checked entry with the second.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked} // checked
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.ssBackground),
                getResources().getColor(R.color.ssDarkYellow),
        };

       ColorStateList colorStateList = new ColorStateList(states, colors);
        for(RadioButton rBtn : rBtnList) rBtn.setButtonTintList(colorStateList);
    }

    /**
     * Switches to the configuration screen and persists first_config_end with the given value.
     * Every call shown passes true and false.
     */
    private void onConfigFragment(final boolean firstConfigEnd, final boolean addToBackStack) {
        changeViewFragment(configurationFragment, firstConfigurationTag, addToBackStack);
        App.saveToSharedPreferences("first_config_end", firstConfigEnd, false, "pl.mimedex.ebokmobile.app.SETTINGS");
        setSliderButton(firstConfigurationTag);
    }

    /**
     * An unknown tag changes nothing. The configuration tag hides every marker and the inner
     * layout, and no branch here shows them again.
     */
    private void setSliderButton(String tag) {
        if (tag.equals(invoicePreviewTag)) {
            rBtn1.setChecked(true);
        } else if (tag.equals(paymentTag)) {
            rBtn2.setChecked(true);
        } else if (tag.equals(counterConditionTag)) {
            rBtn3.setChecked(true);
        } else if (tag.equals(firstConfigurationTag)) {
            for (RadioButton rBtn : rBtnList) rBtn.setVisibility(View.INVISIBLE);
            innerRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * In reset mode the RESET argument is attached before the transaction that adds the fragment
     * is committed.
     */
    private void init() {
        if (configurationScreenOn) {
            // Configuration screen requested - the configuration has to be reset
            Bundle bundle = new Bundle();
            bundle.putBoolean("RESET", true);
            configurationFragment.setArguments(bundle);
            changeViewFragment(configurationFragment, firstConfigurationTag, false);
            setSliderButton(firstConfigurationTag);

            // Hiding Next and Skip keeps the user on the configuration screen, away from the intro
            // slides.
            tvNext.setVisibility(View.INVISIBLE);
            tvSkip.setVisibility(View.INVISIBLE);
        } else {
            // Not the configuration case
            changeViewFragment(invoicePreviewFragment, invoicePreviewTag, false);
            setSliderButton(invoicePreviewTag);
        }
    }

    /**
     * The same enter and exit animations serve as pop animations, so going back also slides from
     * the right. A back stack entry is added only on request.
     */
    private void changeViewFragment(final Fragment fragment, final String currentTagFragment, final boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
        fragmentTransaction.replace(R.id.fragment_container, fragment, currentTagFragment); // replacing the fragment
        if (addToBackStack) fragmentTransaction.addToBackStack(currentTagFragment);
        // commit only schedules the change, so the tag names the requested fragment even before it
        // is shown.
        this.currentTagFragment = currentTagFragment;
        fragmentTransaction.commit();
    }

    // Overridden from Activity
    @Override
    public void onBackPressed() {
        // If any enabled back callback exists, the default handling runs and Next is shown again.
        // Otherwise, in configuration mode the sign-in screen opens when a server theme is set,
        // and every other case goes to onClosePressed.
        if(super.getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            super.onBackPressed();
            tvNext.setVisibility(View.VISIBLE);
        } else if (configurationScreenOn) {
            if (Theme.isServerThemeSet()) {
                startActivity(new Intent(this, SignInActivity.class));
            } else {
                super.onClosePressed(this);
            }
        } else {
            super.onClosePressed(this);
        }
    }

    /**
     * Exposes the connector field inherited from the base activity.
     */
    public Connector getConnector() {
        return connector;
    }

    // Callbacks from Connector when network state change

    @Override
    public void onConnectionStateInteraction(final boolean isNetworkConnected) {
        // Only a loss of connection acts; a reconnect is ignored here.
        if (!isNetworkConnected) {
            // Launch the 'Offline' Screen
            Intent intent = new Intent(this, NetworkStateSplashScreenActivity.class);
            // The offline screen receives the RESTART flag set to true.
            intent.putExtra("pl.mimedex.action.RESTART", true);
            startActivity(intent);
        }
    }
}
