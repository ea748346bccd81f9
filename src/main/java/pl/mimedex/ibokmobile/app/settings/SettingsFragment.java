/*
 * Builds the settings form and checks required fields before each change is posted with the
 * session id. Subscribed event handlers keep the form in step with the server. onCreateView wires
 * the widgets, sets the menu-style box from shared preferences and asks for the user's info. The
 * handlers are attached only while the fragment is registered with DataProvider, from onResume to
 * onPause. Any success event clears both password fields and asks for user info again, so the form
 * shows the server's values after each change. Both check boxes act on clicks, so setting them
 * from code triggers nothing.
 */
package pl.mimedex.ibokmobile.app.settings;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.EventDto;
import pl.mimedex.ibokmobile.api.dto.user_info_dto.UserInfoDto;
import pl.mimedex.ibokmobile.app.BaseFragment;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.UserInfoModel;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

/**
 * User settings: e-mail, phone, password and consent on the server, menu style on the device.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Set in onCreateView, which runs before onResume registers the handlers that write into these
     * views.
     */
    private EditText etEmail, etPhone, etOldPassword, etNewPassword;
    private CheckBox cbConsent, cbMenuList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        etEmail = view.findViewById(R.id.etEmail);
        etPhone = view.findViewById(R.id.etPhone);
        etOldPassword = view.findViewById(R.id.etOldPassword);
        etNewPassword = view.findViewById(R.id.etNewPassword);
        cbConsent = view.findViewById(R.id.cbConsent);
        cbMenuList = view.findViewById(R.id.cbMenuList);
        Button btnChangeEmail = view.findViewById(R.id.btnChangeEmail);
        Button btnChangePhone = view.findViewById(R.id.btnChangePhone);
        Button btnChangePassword = view.findViewById(R.id.btnChangePassword);

        // setFilters replaces the whole filter array, so the inherited emoFilter becomes the only
        // filter on each field and drops any filter set in the layout.
        for (EditText editText : new EditText[]{etEmail, etPhone, etOldPassword, etNewPassword}) {
            editText.setFilters(new InputFilter[]{emoFilter});
        }

        btnChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank e-mail gets a field error and a snackbar, and nothing is posted;
                // otherwise the raw text goes out with the current session id.
                if (validateInputs(isFilled(etEmail, "Adres e-mail jest wymagany"))) {
                    connector.getMethod().changeEmailByPost(App.getSid(App.SESSION), etEmail.getText().toString());
                }
            }
        });

        btnChangePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs(isFilled(etPhone, "Numer telefonu jest wymagany"))) {
                    connector.getMethod().changePhoneByPost(App.getSid(App.SESSION), etPhone.getText().toString());
                }
            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single & evaluates both checks, so when both fields are empty each shows its
                // own error, where && would stop after the first.
                if (validateInputs(isFilled(etOldPassword, "Stare hasło jest wymagane") & isFilled(etNewPassword, "Nowe hasło jest wymagane"))) {
                    connector.getMethod().changePasswordByPost(App.getSid(App.SESSION),
                            etOldPassword.getText().toString(), etNewPassword.getText().toString());
                }
            }
        });

        // A click, not a checked-state listener, so filling the box from the server posts nothing.
        cbConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts "1" or "0" for the new state; "1" is also the value onUserInfoEvent reads
                // back as checked.
                connector.getMethod().changeCheckboxByPost(App.getSid(App.SESSION), "chbNumber2", cbConsent.isChecked() ? "1" : "0");
            }
        });

        // Checked whenever the stored menu type differs from pref_def; with no stored value the
        // fallback is pref_def, so a fresh install shows the box unchecked.
        cbMenuList.setChecked(!getString(R.string.pref_def).equals(PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString(getString(R.string.pref_type), getString(R.string.pref_def))));
        cbMenuList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes "list" when checked and pref_def otherwise, which maps back to the same
                // box state on the next onCreateView; apply saves to disk in the background.
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                        .putString(getString(R.string.pref_type), cbMenuList.isChecked() ? "list" : getString(R.string.pref_def)).apply();
            }
        });

        // Without a server theme the layout's own colours stay.
        if (Theme.isServerThemeSet()) {
            Theme.setTextTitleColor(EnumThemeSet.Server.getKey(), view.findViewById(R.id.tvEmail),
                    view.findViewById(R.id.tvPhone), view.findViewById(R.id.tvPassword));
            Theme.setThemeForComponents(EnumThemeSet.Server.getKey(), false, true, false,
                    btnChangeEmail, btnChangePhone, btnChangePassword);
        }

        clearErrorListener(etEmail, etPhone, etOldPassword, etNewPassword);
        // Asked on each view creation; onUserInfoEvent fills the fields when the matching event
        // arrives.
        connector.getMethod().userInfoByGet(App.getSid(App.SESSION));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so the handlers below are attached only while the
        // fragment is resumed.
        DataProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DataProvider.getInstance().unregister(this);
    }

    private boolean isFilled(EditText editText, String error) {
        // contentEquals compares the Editable without copying it; only an empty field fails, so a
        // field made only of spaces passes.
        if ("".contentEquals(editText.getText())) {
            editText.setError(error);
            return false;
        }
        return true;
    }

    /**
     * Shows one snackbar for all failed checks and passes the result through, so a click handler
     * can wrap several isFilled calls in one test.
     */
    private boolean validateInputs(boolean filled) {
        if (!filled) {
            showMessageInSnackbar(getView(), "Uzupełnij wymagane pola", EnumSnackbarColour.Err);
        }
        return filled;
    }

    /**
     * POSTING runs this on the thread that posted the event, and it writes to views, so the post
     * must come from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserInfoEvent(UserInfoDto userInfoDto) {
        UserInfoModel userInfoModel = userInfoDto.getUserInfoModel();
        // A null model leaves the form as it is; consent is checked only for exactly "1", so null
        // or "0" unchecks the box.
        if (userInfoModel != null) {
            etEmail.setText(userInfoModel.getEmail());
            etPhone.setText(userInfoModel.getPhone());
            cbConsent.setChecked("1".equals(userInfoModel.getConsent()));
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(EventDto eventDto) {
        // Runs for any EventDto, whatever change it follows: shows its message, clears the typed
        // passwords and requests fresh user info.
        showMessageInSnackbar(getView(), eventDto.getEventMsg(), EnumSnackbarColour.Success);
        etOldPassword.setText(null);
        etNewPassword.setText(null);
        connector.getMethod().userInfoByGet(App.getSid(App.SESSION));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorEvent(ErrorsDto errorsDto) {
        // The fields keep what the user typed, so the change can be retried.
        showMessageInSnackbar(getView(), errorsDto.getErrorMsg(), EnumSnackbarColour.Err);
    }
}
