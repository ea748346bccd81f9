package pl.mimedex.ibokmobile.app;

import pl.mimedex.ibokmobile.api.controller.Connector;
import pl.mimedex.ibokmobile.util.UtilListener;

public class ContentActivity extends BaseActivity implements Connector.OnConnectionStateInteractionListener {

    private UtilListener.ContentActivityAction callNavigatorDrawer;

    @Override
    public void onConnectionStateInteraction(boolean isConected) {
    }

    public void setCallNavigatorDrawer(UtilListener.ContentActivityAction callNavigatorDrawer) {
        this.callNavigatorDrawer = callNavigatorDrawer;
    }
}
