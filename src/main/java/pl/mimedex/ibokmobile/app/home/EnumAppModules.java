/*
 * Ties each app module to a string id, a Polish display name and a navigation menu item id.
 * HomeFragment compares module ids from the server with getId to decide which menu items to show
 * or hide. Its click handler looks constants up with valueOf, which matches the constant name, so
 * these two lookups agree only because each id equals its constant's name.
 */
package pl.mimedex.ibokmobile.app.home;

import pl.mimedex.ibokmobile.R;

public enum EnumAppModules {

    Dashboard ("Dashboard", "Pulpit", R.id.nav_home),
    Readout("Readout", "Odczyty", R.id.nav_provide_reading),
    Invoice ("Invoice", "Faktury", R.id.nav_pay_invoice),
    Analysis ("Analysis","Analizy" , R.id.nav_analysis),
    ReadoutList ("ReadoutList","Lista odczytów" , R.id.nav_readout_list),
    Reporting("Reporting","Zgłoszenia" , R.id.nav_application),
    Maps("Maps","Mapy" , R.id.nav_gis),
    Message("Message","Wiadomości" , R.id.nav_message),
    Settings("Settings","Ustawienia" , R.id.nav_settings),
    Logout("Logout", "Wyloguj", R.id.nav_logout);

    /**
     * Each enum constant is a single instance for the whole process, so the setters below change
     * the values every caller sees.
     */
    private String id;
    private String name;
    private int navigatorId;

    EnumAppModules(String id, String name, int navigatorId) {
        this.id = id;
        this.name = name;
        this.navigatorId = navigatorId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNavigatorId() {
        return navigatorId;
    }

    public void setNavigatorId(int navigatorId) {
        this.navigatorId = navigatorId;
    }

}
