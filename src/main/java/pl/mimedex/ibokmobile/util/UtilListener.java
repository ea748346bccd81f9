/*
 * Groups listener interfaces. ContentActivityAction has one callback that takes a boolean
 * canNavigate flag.
 */
package pl.mimedex.ibokmobile.util;

public interface UtilListener {
    interface ContentActivityAction {
        void callNavigationDrawer(boolean canNavigate);
    }
}
