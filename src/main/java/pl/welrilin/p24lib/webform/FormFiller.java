/*
 * Saves bank logins and passwords through BankConfigStore when page script reports them, and asks
 * the user for a password when a saved entry has an empty one. Each save method loads the entry
 * for the bank id, merges in the new field and writes the whole entry back. promptPassword shows a
 * dialog with a masked field and a show-password box. Confirming saves the typed password and
 * writes both values into the page.
 */
package pl.welrilin.p24lib.webform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import pl.welrilin.p24lib.bank.BankWebInterface;
import pl.welrilin.p24lib.bank.JsCallback;
import pl.welrilin.p24lib.texts.Strings;

public class FormFiller implements JsCallback {

    private Context context;

    public FormFiller(Context context) {
        this.context = context;
    }

    @Override
    public void saveLogin(String id, String login) {

        ConfigId existing = BankConfigStore.loadBankConfig(id, context);
        // A different login discards the saved password: if ("user1", "x") is saved and "user2"
        // arrives, ("user2", "") is written. The same login rewrites the entry unchanged.
        if (existing == null || !login.equals(existing.login)) {
            existing = new ConfigId(login, "");
        }

        BankConfigStore.saveBankConfig(id, existing, context);
    }

    @Override
    public void saveCredentials(String id, String login, String password) {
        // Replaces whatever was stored for the id.
        BankConfigStore.saveBankConfig(id, new ConfigId(login, password), context);
    }

    @Override
    public void savePassword(String id, String password) {

        ConfigId existing = BankConfigStore.loadBankConfig(id, context);
        // Keeps the stored login; with no entry the login is saved empty.
        if (existing == null) {
            existing = new ConfigId("", password);
        } else {
            existing.password = password;
        }

        BankConfigStore.saveBankConfig(id, existing, context);
    }

    @Override
    public void promptPassword(final BankWebInterface webInterface) {

        final ConfigId saved = BankConfigStore.loadBankConfig(webInterface.getBankId(), context);
        // No dialog appears when nothing is stored or when a password is already saved.
        if (saved != null && TextUtils.isEmpty(saved.password)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(Strings.ENTER_PASSWORD_TITLE);
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(10, 5, 10, 5);
            final EditText passwordInput = new EditText(context);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            layout.addView(passwordInput);
            final CheckBox showCheck = new CheckBox(context);
            showCheck.setText(Strings.SHOW_PASSWORD);
            showCheck.setTextColor(Color.BLACK);
            showCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Ticking the box drops the password variation so the text shows; the cursor
                    // is then put back at the end of the text.
                    passwordInput.setInputType(b ? InputType.TYPE_CLASS_TEXT
                            : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setSelection(passwordInput.getText().length());
                }
            });
            layout.addView(showCheck);
            builder.setView(layout);
            builder.setPositiveButton(Strings.BUTTON_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text is taken as typed, and an empty value is saved too.
                    saved.password = passwordInput.getText().toString();
                    BankConfigStore.saveBankConfig(webInterface.getBankId(), saved, context);
                    webInterface.writeCredentials(saved.login, saved.password);
                }
            });
            // "Not now" only closes the dialog and saves nothing.
            builder.setNegativeButton(Strings.BUTTON_NOT_NOW, null);
            builder.show();
        }

    }

}
