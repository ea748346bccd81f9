package pl.mimedex.ibokmobile.api.controller;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds its own EventBus, separate from EventBus.getDefault(), so posters and subscribers must
 * both use getInstance().
 */
public class DataProvider {
    /**
     * The singleton {@link EventBus}.
     */
    private static final EventBus BUS = new EventBus();

    /**
     * Get the singleton {@link EventBus} instance.
     *
     * @return the instance.
     */
    public static EventBus getInstance() {
        return BUS;
    }
}
