package pl.mimedex.ibokmobile.app.welcomescreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.ServerDto;
import pl.mimedex.ibokmobile.api.dto.theme_dto.FileServerDto;
import pl.mimedex.ibokmobile.api.dto.theme_dto.ThemeServerDto;
import pl.mimedex.ibokmobile.app.BaseFragment;
import pl.mimedex.ibokmobile.app.SignInActivity;
import pl.mimedex.ibokmobile.app.splashscreen.SplashScreenActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.theme.ThemeModel;
import pl.mimedex.ibokmobile.service_file_manager.FilePath;
import pl.mimedex.ibokmobile.service_file_manager.FileType;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

/**
 * First configuration screen: it checks the typed or scanned server address, reads the
 * verification result from event bus events, then loads the theme and logo before SignInActivity.
 */
public class ConfigurationFragment extends BaseFragment {

    private Button btn_entry;
    private ImageView ivConfig, ivCheck, ivErrCheck;
    private Animation animErrVerify;
    private EditText etUrlServer;
    private ImageButton btnCodeQr;
    private String url;
    /**
     * True when the fragment is opened with the RESET argument; the next entry click then clears
     * all stored preferences first.
     */
    private boolean configurationScreenOnReset;
    private TextView tvHeader, tvText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_configuration, container, false);
        //Button starting the verification
        btn_entry = view.findViewById(R.id.btn_entry);
        ivConfig = view.findViewById(R.id.ivConfig);
        //Server address input
        etUrlServer = view.findViewById(R.id.etWelcomeScreenUrlServer);
        //Header
        tvHeader = view.findViewById(R.id.tvHeader);
        //Text
        tvText = view.findViewById(R.id.tvText);
        //Button to resolve camera
        btnCodeQr = view.findViewById(R.id.btnScannerCodeQr);
        //Image set visibility gone or visible
        ivCheck = view.findViewById(R.id.ivCheck);
        ivErrCheck = view.findViewById(R.id.ivErrCheck);
        //Load default animation (shape) for error when server mobile not found
        animErrVerify = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
        //check the key in bundle
        Bundle argument = getArguments();
        if (null != argument) {
            if (argument.containsKey("RESET"))
                configurationScreenOnReset = argument.getBoolean("RESET");
        }
        //Set filter for EditText - emo's is not accepted
        etUrlServer.setFilters(new InputFilter[]{emoFilter});
        setComponentFill();
        setComponentAction();
        return view;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After a scan, the scanner fragment is popped from the back stack, the code goes into the
        // address field, and entry is clicked as if the user had pressed it.
        btnCodeQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ScanCodeFragment scanCodeFragment = new ScanCodeFragment(new OnScanCodeFragmentListener() {
                    @Override
                    public void onScanCodeDataPass(String code) {

                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }

                        etUrlServer.setError(null);
                        etUrlServer.setText(code);
                        btn_entry.performClick();
                    }
                });

                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, scanCodeFragment, "SCAN_CODE_FRAGMENT")
                            .addToBackStack(null).commit();
                }
            }
        });

    }

    /**
     * Method onResume called immediately before the fragment become interactive.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Event subscription is tied to onResume and onPause, so server responses that arrive
        // while paused are not handled here.
        DataProvider.getInstance().register(this);
        if (getActivity() != null)
            connector.registerNetworkBroadcastReceiver(getActivity());
    }

    /**
     * Method onPause called before the fragment no longer interactive.
     */
    @Override
    public void onPause() {
        super.onPause();
        DataProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void setComponentFill() {

        //fill from shared preferences - if is before on configuration, set url to EditText in fragment.
        if (App.isServerUrlSaved())
            etUrlServer.setText(App.getServerUrl());
    }

    //Setting action to components
    private void setComponentAction() {
        //on click to button complete
        btn_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check type of action for configuration screen
                if (configurationScreenOnReset) {
                    //clearing all previous data in shared preferences
                    for (String s : Arrays.asList("pl.mimedex.ebokmobile.app.SESSION", "pl.mimedex.ebokmobile.app.SETTINGS", "pl.mimedex.ebokmobile.app.DATA", "pl.mimedex.ebokmobile.app.THEME")) {
                        // Each of the four preference files is cleared, then the first_config_end
                        // flag is written back into SETTINGS.
                        App.getInstance().getSharedPreferences(s, Context.MODE_PRIVATE).edit().clear().apply();
                    }
                    //save value for check first configuration end
                    App.saveToSharedPreferences("first_config_end", true, false, "pl.mimedex.ebokmobile.app.SETTINGS");
                }
                //if the value in the edit text is incorrect to continue.
                if (!checkUrlValue(etUrlServer)) {
                    // Invalid input stops here, before any view is reset or a request is sent.
                    return;
                }
                //validate url for sent to server
                url = connector.getMethod().validateUrl(etUrlServer.getText().toString());
                //reset all view to default
                tvHeader.setText(R.string.config_verify_header);
                tvHeader.setContentDescription(getString(R.string.config_verify_header));
                tvText.setText((""));
                tvText.setContentDescription("");
                ivCheck.setVisibility(View.INVISIBLE);
                ivErrCheck.setVisibility(View.INVISIBLE);
                //If animation running
                if (ivErrCheck.getAnimation() != null) {
                    ivErrCheck.clearAnimation();
                }
                //reset background image
                ivConfig.setImageDrawable(getResources().getDrawable(R.drawable.fast_configuration_background));

                //send to service url server in GET method
                connector.getMethod().isAvailableServerInstanceByGet(url);
            }
        });
    }

    //Method for checking the validity of the address
    private boolean checkUrlValue(EditText etUrl) {
        //get address
        String url = etUrl.getText().toString().trim();
        //set without leading and trailing whitespaces
        etUrl.setText(url);
        //if address is empty
        if (url.isEmpty()) {
            etUrl.requestFocus();
            etUrl.setError("Proszę uzupełnić pole wpisując prawidłowy adres dostawcy.");
            return false;
        } else {
            //if address is to short
            if (url.length() < 5) {
                //show in small message
                showMessageInSnackbar(getView(), "Podany adres jest za krótki", EnumSnackbarColour.Warn);
                return false;
            }
            if (url.contains(" ")) {
                //address contains spaces
                showMessageInSnackbar(getView(), "Adres nie może zawierać pustych znaków", EnumSnackbarColour.Warn);
                return false;
            }
            if (!url.matches("^\\d?([0-9]|[A-Za-z]).+$")) {
                //address starts with a special character
                showMessageInSnackbar(getView(), "Adres nie może zaczynać się od znaków specjalnych", EnumSnackbarColour.Warn);
                return false;
            }
            // Rejects a URL with '?', '&', '(' and similar anywhere in it, so addresses carrying a
            // query string fail here.
            if (url.matches("(.*)[!@#$%^&*`\\[\\](),?\"{}|<>](.*)")) {
                //address contains special characters
                showMessageInSnackbar(getView(), "Adres nie może zawierać znaków specjalnych", EnumSnackbarColour.Warn);
                return false;
            }
            return true;
        }

    }

    //Method for do the response and show value for the user
    private void onServerVerify(HashMap hashMap) {

        // A missing RESPONSE_CODE makes this cast fail; any code other than 200 counts as no
        // mobile service.
        int responseCode = (int) hashMap.get("RESPONSE_CODE");

        if (responseCode != App.CODE_OK) {
            //not found any  service on server - error
            setComponentViewForVerify(EnumComponentConfiguration.Error_not_mobile);
            return;
        }

        // Objects.equals matches only Boolean values, so a missing or non-boolean status falls
        // through to the reset branch.
        if (Objects.equals(hashMap.get("status"), false)) {
            //server instance not found
            setComponentViewForVerify(EnumComponentConfiguration.Warning_not_found_Ibok);
        } else if (Objects.equals(hashMap.get("status"), true)
                && Objects.equals(hashMap.get("mobile"), false)) {
            //not found mobile service on server
            setComponentViewForVerify(EnumComponentConfiguration.Success_not_mobile);
        } else if (Objects.equals(hashMap.get("status"), true)
                && Objects.equals(hashMap.get("mobile"), true)) {
            //found mobile service on server => check apk version

            //if the latest version of ibok mobile
            if (App.checkLatestVersion(String.valueOf(hashMap.get("version")))) {
                setComponentViewForVerify(EnumComponentConfiguration.Success_mobile);
                setButtonsForSignInView();
            } else {
                //not the latest version of the apk
                if (Objects.equals(hashMap.get("mandatory"), true)) {

                    //show dialog
                    newVersionAvailableDialog("W celu kontynuowania, wymagana jest najnowsza wersja aplikacji", true);

                } else {

                    //optional update
                    newVersionAvailableDialog("Dostępna jest nowa wersja aplikacji", false);
                    // An optional update shows the dialog and still allows sign in.
                    setComponentViewForVerify(EnumComponentConfiguration.Success_mobile);
                    setButtonsForSignInView();
                }
            }
        } else {
            resetComponent(true);
        }
    }

    /*
    Instantiation of a dialog pop-up window.
     */
    private void newVersionAvailableDialog(String msg, boolean mandatory) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogShape);
        builder.setMessage(msg)
                .setCancelable(false)
                .setTitle("Dostępna nowa wersja")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mandatory) {
                            requireActivity().finish();
                            System.exit(0);
                        }
                    }
                });
        final AlertDialog alert = builder.create();
        // A transparent window background lets the R.style.AlertDialogShape shape show through.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
    }

    /*
    Method for reset component - if has some error.
     */
    private void resetComponent(boolean showInBottomError) {
        // Restores the starting look; the snackbar is optional because the error path already
        // shows the server's message.
        EnumComponentConfiguration enumComponentConfiguration = EnumComponentConfiguration.Reset;
        tvHeader.setText(enumComponentConfiguration.getTvHeaderValue());
        tvHeader.setContentDescription(getString(enumComponentConfiguration.getTvHeaderValue()));
        tvText.setText(enumComponentConfiguration.getTvTextValue());
        tvText.setContentDescription(getString(enumComponentConfiguration.getTvTextValue()));
        ivConfig.setImageDrawable(getResources().getDrawable(R.drawable.fast_configuration));
        ivCheck.setVisibility(enumComponentConfiguration.getIvCheckVisibility());
        ivErrCheck.setVisibility(enumComponentConfiguration.getIvErrCheckVisibility());
        if (showInBottomError)
            showMessageInSnackbar(getView(), getString(R.string.general_error_again), EnumSnackbarColour.Warn);

    }

    //Method for header settings in configuration fragment
    private void setComponentViewForVerify(EnumComponentConfiguration enumComponentConfiguration) {
        tvHeader.setText(enumComponentConfiguration.getTvHeaderValue());
        tvHeader.setContentDescription(getString(enumComponentConfiguration.getTvHeaderValue()));
        tvText.setText(enumComponentConfiguration.getTvTextValue());
        tvText.setContentDescription(getString(enumComponentConfiguration.getTvTextValue()));
        ivCheck.setVisibility(enumComponentConfiguration.getIvCheckVisibility());
        ivErrCheck.setVisibility(enumComponentConfiguration.getIvErrCheckVisibility());
        //check animation to image
        if (enumComponentConfiguration.animCheck) {
            ((Animatable) ivCheck.getDrawable()).start();
        }
        //check animation
        if (enumComponentConfiguration.animErrCheck) {
            ivErrCheck.startAnimation(animErrVerify);
        }
    }

    /*
    Method for change configurator button for sign in view.
     */
    private void setButtonsForSignInView() {
        // The address is locked and the entry button is given a new listener, so later clicks go
        // to sign in and no longer verify.
        etUrlServer.setEnabled(false);
        showMessageInSnackbar(getView(), "Adres jest poprawny - kliknij przycisk Rozpocznij", 1000, EnumSnackbarColour.Success);
        btn_entry.startAnimation(animErrVerify);
        btn_entry.setText(R.string.on_sign_in_screen);
        btn_entry.setContentDescription(getString(R.string.on_sign_in_screen));
        btn_entry.setBackground(getResources().getDrawable(R.drawable.btn_shape_yellow));//new color
        btn_entry.setTextColor(getResources().getColor(android.R.color.black));
        btn_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInActivity();
            }
        });
    }

    //set action for rout to sign in activity
    private void onSignInActivity() {

        //set url to shared preferences
        App.saveUrlServer(connector.getMethod().validateUrl(etUrlServer.getText().toString()));
        if (Theme.isServerThemeSet()) {
            startActivity(new Intent(getActivity(), SignInActivity.class));
        } else {
            //request server theme
            connector.getMethod().themeAppByGet();
        }
    }

    private void prepareBackgroundImage() {
        String url_server = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getString("url_server", "");
        String background = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").getString(getString(R.string.backgroundimage), "");
        // Expects url_server to end with a slash; an empty background name still sends a request
        // for the images/ folder.
        url_server += "images/" + background;
        connector.getMethod().downloadFileAsync(url_server, true, background, FilePath.Image.getPath());
    }


    /**
     * Method the Event bus subscriber for ServerDto class.
     *
     * @param serverDto data transfer object
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onServerEvent(ServerDto serverDto) {
        onServerVerify(serverDto.getHashMap());
    }

    /**
     * Method the Event bus subscriber for ThemeServerDto class.
     *
     * @param themeServerDto data transfer object
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onThemeEvent(ThemeServerDto themeServerDto) {

        ThemeModel themeModel = themeServerDto.getThemeModel();
        if (themeModel != null) {
            //apply server theme
            Theme.setServerTheme(themeModel);
        } else {
            // With no theme from the server, the default theme is applied and the flow still
            // continues to the background and logo steps.
            Theme.setTheme(EnumThemeSet.Default);
        }
        //Prepare image
        prepareBackgroundImage();

        //if server logo exist
        if (Theme.isLogoExist(EnumThemeSet.Server.getKey())) {
            startActivity(new Intent(getActivity(), SignInActivity.class));
        } else {
            connector.getMethod().logoByGet();
        }
    }

    /**
     * Method the Event bus subscriber for FileServerDto class.
     *
     * @param fileServerDto data transfer object
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onLogoEvent(FileServerDto fileServerDto) {

        // Without a url in the response, the app goes back to the splash screen and not on to sign
        // in.
        if (fileServerDto.getDataServer().containsKey("url")) {

            String url = String.valueOf(fileServerDto.getDataServer().get("url"));
            connector.getMethod().downloadFileAsync(url, true, "logo_ibok" + FileType.PNG.getExt(), FilePath.LogoType.getPath());
        } else {
            startActivity(new Intent(getActivity(), SplashScreenActivity.class));
        }
    }

    /**
     * Method the Event bus subscriber for ErrorsDto class.
     *
     * @param errorsDto data transfer object
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorEvent(ErrorsDto errorsDto) {

        // Error code -1 is shown as a missing mobile module; any other code shows its message and
        // resets the view without a second snackbar.
        if (errorsDto.getErrorCode() == ErrorsCode.ErrServerInstanceForApi.getCode()) {
            //not found mobile module on server
            setComponentViewForVerify(EnumComponentConfiguration.Error_not_mobile);
        } else {
            //show in bottom
            showMessageInSnackbar(getView(), errorsDto.getErrorMsg(), EnumSnackbarColour.Err);
            //reset component
            resetComponent(false);
        }
    }

    @Override
    public synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A cancelled permission request brings an empty array, with nothing to check.
        if (permissions.length > 0)
            ActivityCompat.checkSelfPermission(getActivity(), permissions[0]);
    }
}
