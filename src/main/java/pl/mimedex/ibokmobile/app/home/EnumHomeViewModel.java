package pl.mimedex.ibokmobile.app.home;

/**
 * Keys of the map passed to HomeViewModel.setReturnAction.
 */
public enum EnumHomeViewModel {

    /**
     * ContentActivity sets this to true after a silent sign-in, so home reloads its data.
     */
    ReInitDataFromServer("ReInitDataFromServer");

    private String id;

    EnumHomeViewModel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
