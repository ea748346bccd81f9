/*
 * Callback through which a regulations view reports whether the user approved.
 */
package pl.mimedex.ibokmobile.user_activity;

public interface RegulationsFragmentListener {
    void approvedRegulationsListener(boolean approved);
}
