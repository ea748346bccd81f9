package pl.mimedex.ibokmobile.app;

import pl.mimedex.ibokmobile.api.controller.Connector;

public class SignInActivity extends BaseActivity implements Connector.OnConnectionStateInteractionListener {

    @Override
    public void onConnectionStateInteraction(boolean isConected) {
    }
}
