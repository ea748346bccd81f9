/*
 * Base for fragments: onCreate creates an AnimationUtil and picks a Connector, sharing the host's
 * one when the host is WelcomeScreenActivity and otherwise making a new one on the application
 * instance. It also offers an input filter that blocks emoji and symbols, a hook that clears
 * EditText errors when ContentActivity's navigation drawer opens, and snackbar shortcuts handed to
 * AppHelper.
 */
package pl.mimedex.ibokmobile.app;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import pl.mimedex.ibokmobile.api.controller.Connector;
import pl.mimedex.ibokmobile.app.welcomescreen.WelcomeScreenActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.util.AnimationUtil;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;
import pl.mimedex.ibokmobile.util.UtilListener;

public abstract class BaseFragment extends Fragment {

    public Connector connector;
    private AnimationUtil animationUtil;

    /**
     * Rejects the whole inserted chunk when any character in it is a surrogate half or an
     * other-symbol character; returning null keeps the input as typed. Example: pasting "ab"
     * followed by an emoji made of a surrogate pair inserts nothing, not even "ab".
     */
    public InputFilter emoFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {

                int type = Character.getType(source.charAt(index));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animationUtil = new AnimationUtil();
        setConnectorToActivity();
    }

    public AnimationUtil getAnimationUtil() {
        return animationUtil;
    }

    /**
     * Runs from onCreate, so connector is null until then; a fragment hosted by any other activity
     * gets its own separate Connector.
     */
    private void setConnectorToActivity() {
        if (getActivity() instanceof WelcomeScreenActivity) {
            connector = ((WelcomeScreenActivity) getActivity()).getConnector();
        } else {
            connector = new Connector(App.getInstance());
        }
    }

    /**
     * Does nothing unless attached to a ContentActivity. The varargs array is captured by the
     * callback, so the same fields are cleared each time the drawer reports open; a close report
     * leaves the errors in place.
     */
    public void clearErrorListener(EditText... editTexts) {
        if (getActivity() == null || !(getActivity() instanceof ContentActivity)) {
            return;
        }

        ((ContentActivity) getActivity()).setCallNavigatorDrawer(new UtilListener.ContentActivityAction() {
            @Override
            public void callNavigationDrawer(boolean open) {
                if (open) {
                    for (EditText editText : editTexts) {
                        editText.setError(null);
                    }
                }
            }
        });
    }

    protected void showMessageInSnackbar(View view, String message, EnumSnackbarColour status) {
        AppHelper.showMessageInSnackbar(view, message, status);
    }

    protected void showMessageInSnackbar(View view, String message, int duration, EnumSnackbarColour status) {
        AppHelper.showMessageInSnackbar(view, message, duration, status);
    }

}
