/*
 * Shows a consent screen for either the client regulations with the RODO document or the app
 * regulations, chosen from the "DataMap" intent extra, and hands the approval back to the caller.
 * onCreate binds the views first. initRegulations then picks the mode, and showRegulations fills
 * in the text, links and visibility. setComponentAction wires the buttons last. The mode string,
 * document Uris and preference key set during that setup are read later by the click handlers and
 * by setBtnApprovedEnabled, so they are in place before any click. Approving finishes with
 * RESULT_OK, back is blocked, and close ends the whole app.
 */
package pl.mimedex.ibokmobile.user_activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.controller.Connector;
import pl.mimedex.ibokmobile.app.BaseActivity;
import pl.mimedex.ibokmobile.app.splashscreen.NetworkStateSplashScreenActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.service_file_manager.FilePath;
import pl.mimedex.ibokmobile.service_file_manager.ServiceFileManager;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

/**
 * Also receives connection-state changes from the connector, which decide whether the network
 * splash screen is opened.
 */
public class AppRegulationsActivity extends BaseActivity implements Connector.OnConnectionStateInteractionListener {
    private ConstraintLayout clAppRegulations;
    private LinearLayout groupApprovedRegulations;
    private LinearLayout groupApprovedRodo;
    private ImageView ivLogo;
    private Button btnClose;
    private Button btnApproved;
    private Button btnRegulationsAction;
    private Button btnRodoAction;
    private TextView tvContent;
    private CheckBox cbApprovedRegulations;
    private CheckBox cbApprovedRodo;
    /**
     * Map from the launching intent; which regulations key it holds selects the mode, and that
     * key's value becomes the body text.
     */
    private HashMap dataMap;
    /**
     * One of "client_regulations", "app_regulations" or empty; it is set in onCreate before any
     * click can reach setBtnApprovedEnabled, which switches on it and would throw on null.
     */
    private String modeRegulation;
    private Uri urlRegulation;
    private Uri urlRodo;
    /**
     * Preferences key under which opening the regulations document is recorded; it stays null in
     * the empty mode, where that button is disabled.
     */
    private String regulationKeySp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_regulations);

        connector.unregisterNetworkBroadcastReceiver(AppRegulationsActivity.this);

        clAppRegulations = findViewById(R.id.clAppRegulations);
        groupApprovedRegulations = findViewById(R.id.groupApprovedRegulations);
        groupApprovedRodo = findViewById(R.id.groupApprovedRodo);
        ivLogo = findViewById(R.id.logo);
        btnClose = findViewById(R.id.btnClose);
        btnApproved = findViewById(R.id.btnApproved);
        btnRegulationsAction = findViewById(R.id.btnRegulationsAction);
        btnRodoAction = findViewById(R.id.btnRodoAction);
        cbApprovedRegulations = findViewById(R.id.cbApprovedRegulations);
        cbApprovedRodo = findViewById(R.id.cbApprovedRodo);
        tvContent = findViewById(R.id.tvContent);

        // Must be read before initRegulations, which looks up its keys.
        dataMap = (HashMap)getIntent().getSerializableExtra("DataMap");

        initRegulations();
        setComponentAction();
        askForPermission();
    }

    private void setComponentAction(){
        // Starts disabled; only ticking the required boxes through setBtnApprovedEnabled turns it
        // on.
        btnApproved.setEnabled(false);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes the activities of this task, then System.exit ends the
                // process, so the app quits rather than returning to the caller without consent.
                finishAffinity();
                System.exit(0);
            }
        });

        btnApproved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller receives RESULT_OK with "approved" set to true; this is the only
                // place in the screen that sets a result.
                Intent result = new Intent();
                result.putExtra("approved", true);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        btnRegulationsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the regulations link in whatever app handles ACTION_VIEW, then records
                // under regulationKeySp that it was opened.
                startActivity(new Intent(Intent.ACTION_VIEW).setData(urlRegulation));
                App.saveToSharedPreferences(regulationKeySp, true, false, "pl.mimedex.ebokmobile.app.SESSION");
            }
        });
        btnRodoAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the current RODO URL from App rather than urlRodo, so an empty URL opens
                // nothing; in app mode this button is hidden anyway.
                if (!App.getRegulationRodoUrl().isEmpty()) {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(urlRodo));
                }
            }
        });
        // Both checkboxes share the same recomputation, so the approve button always reflects the
        // current pair of ticks for the active mode.
        cbApprovedRodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBtnApprovedEnabled();
            }
        });
        cbApprovedRegulations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBtnApprovedEnabled();
            }
        });
    }

    /**
     * Client mode needs both boxes ticked; app mode needs only the regulations box. With no
     * documents nothing enables the button.
     */
    private void setBtnApprovedEnabled(){
        switch (modeRegulation) {
            case "client_regulations":
                if (cbApprovedRegulations.isChecked() && cbApprovedRodo.isChecked()) {
                    btnApproved.setEnabled(true);
                } else {
                    btnApproved.setEnabled(false);
                }
                break;
            case "app_regulations":
                if (cbApprovedRegulations.isChecked()) {
                    btnApproved.setEnabled(true);
                } else {
                    btnApproved.setEnabled(false);
                }
                break;
        }
    }

    /**
     * Client regulations take priority when both keys are present; with neither key the mode is
     * empty and the documents are shown as unavailable.
     */
    private void initRegulations() {
        if(dataMap.containsKey("client_regulations")){
            modeRegulation = "client_regulations";
            showRegulations(modeRegulation);
        } else if(dataMap.containsKey("app_regulations")){
            modeRegulation = "app_regulations";
            showRegulations(modeRegulation);
        } else {
            modeRegulation = "";
            showRegulations(modeRegulation);
        }
    }

    private void showRegulations(String regulationMode) {
        switch (regulationMode) {
            case "client_regulations":
                // LayoutParams height is in pixels, so this is 90 px whatever the screen density;
                // requestLayout applies the change.
                ivLogo.getLayoutParams().height = 90;
                ivLogo.requestLayout();

                // Both caches are bypassed so a newly stored logo file is shown instead of an
                // earlier cached copy.
                Picasso.with(this)
                        .load(ServiceFileManager.loadFile(FilePath.LogoType.getPath(), "logo_ibok.png"))
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(ivLogo);

                urlRegulation = Uri.parse(App.getRegulationMobileUrl());
                urlRodo = Uri.parse(App.getRegulationRodoUrl());
                // With the close button gone and back blocked, the only way on in client mode is
                // to tick both boxes and approve.
                btnClose.setVisibility(View.GONE);
                // String.valueOf turns a null value stored under the key into the text "null".
                setTvContentText(String.valueOf(dataMap.get("client_regulations")));
                regulationKeySp = getString(R.string.regulations_client_click);
                break;
            case "app_regulations":
                // App mode uses a fixed document link and hides the whole RODO part, so only the
                // regulations box is required.
                urlRegulation = Uri.parse("https://docs-portal.example/wp-content/uploads/2020/12/regulation.pdf");
                groupApprovedRodo.setVisibility(View.GONE);
                btnRodoAction.setVisibility(View.GONE);
                setTvContentText(String.valueOf(dataMap.get("app_regulations")));
                regulationKeySp = getString(R.string.regulations_application_click);
                break;
            // Reached when the map holds neither regulations key.
            default:
                setTvContentText("Dokumenty są w tej chwili niedostępnę, prosimy spróbować ponownie później");
                // Both actions stay disabled here; the checkboxes still respond, but
                // setBtnApprovedEnabled has no case for the empty mode, leaving close as the way
                // out.
                btnApproved.setEnabled(false);
                btnRegulationsAction.setEnabled(false);
                break;
        }
    }

    private void setTvContentText(String content){
        tvContent.setText(content);
        // The content description mirrors the text so screen readers announce the same message.
        tvContent.setContentDescription(content);
    }

    /**
     * Requests the camera permission with request code 101, and only when it is not yet granted.
     */
    private synchronized void askForPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        }
    }

    @Override
    public void onConnectionStateInteraction(boolean connected) {
        // A connected state changes nothing; a lost connection opens the network splash screen
        // with the restart flag set.
        if (!connected) {
            startActivity(
                    new Intent(AppRegulationsActivity.this, NetworkStateSplashScreenActivity.class)
                            .putExtra("pl.mimedex.action.RESTART", true)
            );
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves this screen; it only shows a reminder to tick
        // the required fields and confirm.
        AppHelper.showMessageInSnackbar(clAppRegulations, "Aby kontynuować proszę zaznaczyć wymagane pola i zatwierdzić", EnumSnackbarColour.Info);
    }
}
