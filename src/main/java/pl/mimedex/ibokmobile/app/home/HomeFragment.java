/*
 * Shows the home dashboard: the modules the server reports as active, a customer picker and that
 * customer's balance. When the view is created it requests modules and customers through
 * connector, and the answers come back as EventBus events while the fragment is registered between
 * onResume and onPause. A modules event updates the navigation menu, starts downloads of missing
 * icons and builds the module grid. A customer-list event fills the spinner and requests the
 * balance, and a balance event fills the balance text. The activity-scoped HomeViewModel can
 * enable or disable the picker and trigger a full reload.
 */
package pl.mimedex.ibokmobile.app.home;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.content_dto.ModulesAvailableDto;
import pl.mimedex.ibokmobile.api.dto.home_dto.HomeCustomerSpinnerDto;
import pl.mimedex.ibokmobile.api.dto.home_dto.HomeDataDto;
import pl.mimedex.ibokmobile.api.dto.invoice_dto.BalanceDto;
import pl.mimedex.ibokmobile.api.dto.theme_dto.FileServerDto;
import pl.mimedex.ibokmobile.app.BaseFragment;
import pl.mimedex.ibokmobile.app.ContentActivity;
import pl.mimedex.ibokmobile.app.adapter.ModuleAdapter;
import pl.mimedex.ibokmobile.app.adapter.ModuleItemClickListener;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.home.CustomerModel;
import pl.mimedex.ibokmobile.model.home.ModuleModel;
import pl.mimedex.ibokmobile.service_file_manager.FilePath;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

public class HomeFragment extends BaseFragment {

    private HomeViewModel homeViewModel;

    private ModuleAdapter moduleAdapter;
    /**
     * Customers from the last list event, in the same order as the spinner entries, so a spinner
     * position indexes this list directly.
     */
    private ArrayList<CustomerModel> customerModelList;
    private TextView tvBalance, tvStaticBalance, tvStaticCustomer;
    private Spinner spinnerCustomer;
    private SwipeRefreshLayout swiperefresh;
    private LinearLayout customerLayout;
    private ImageView ivBtnSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Scoped to the activity, so values posted to the same HomeViewModel from outside this
            // fragment reach the observers set up in actionFromViewModel.
            homeViewModel = ViewModelProviders.of(getActivity()).get(HomeViewModel.class);
        }
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        swiperefresh = view.findViewById(R.id.swiperefresh);
        // Accessibility label built from the activity's section title; the cast means the host
        // must be a ContentActivity.
        swiperefresh.setContentDescription("Ekran "+((ContentActivity)requireActivity()).barSectionName.getText());
        tvBalance = view.findViewById(R.id.tvBalance);
        tvStaticBalance = view.findViewById(R.id.tvStaticBalance);
        tvStaticCustomer = view.findViewById(R.id.tvStaticCustomer);
        spinnerCustomer = view.findViewById(R.id.spCustomer);
        customerLayout = view.findViewById(R.id.balance);
        ivBtnSpinner = view.findViewById(R.id.ivBtnSpinner);
        ImageView bottomLogo = view.findViewById(R.id.bottomLogoOnBackground);


        File imgFile = new File(FilePath.LogoType.getPath(), "logo_ibok.png");
        // Both cache policies are off, so a logo file that was rewritten on disk is read again
        // instead of coming from Picasso's caches.
        Picasso.with(getActivity()).load(imgFile).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(bottomLogo);

        return view;
    }


    /*
     * Quite often some things aren't ready at the time onCreateView is called.
     * onViewCreated is called immediately after onCreateView when any
     * saved state has already been restored to the view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The results come back as ModulesAvailableDto and HomeCustomerSpinnerDto events, which
        // the subscriber methods below handle.
        connector.getMethod().modulesByGet();
        connector.getMethod().customerListByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
        // Runs after onCreateView, so getViewLifecycleOwner is available and the observers are
        // removed with this view rather than piling up each time the view is recreated.
        actionFromViewModel();

        spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Fires for user picks and can also fire for selections made in code, such as
                // setSelection in customerSpinnerList. In that case a list load also sends the
                // active customer's id back through customerListByPost.
                setDataForCustomer(position);
                spinnerCustomer.setContentDescription(String.valueOf(adapterView.getAdapter().getItem(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ivBtnSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow image has no dropdown of its own and just opens the spinner.
                spinnerCustomer.performClick();
            }
        });

        prepareThemeAndComponent();

    }

    private void actionFromViewModel(){
        // A false state disables both the spinner and its arrow, so no customer can be chosen
        // until true is posted again.
        homeViewModel.getConnectionState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                spinnerCustomer.setEnabled(aBoolean);
                ivBtnSpinner.setEnabled(aBoolean);
            }
        });
        homeViewModel.getReturnAction().observe(getViewLifecycleOwner(), new Observer<HashMap>() {
            @Override
            public void onChanged(HashMap hashMap) {
                // Only the key's presence counts and its value is ignored; the same two requests
                // as in onViewCreated are sent again.
                if (hashMap.containsKey(EnumHomeViewModel.ReInitDataFromServer.getId())){
                    connector.getMethod().modulesByGet();
                    connector.getMethod().customerListByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
                }
            }
        });
    }

    private void prepareThemeAndComponent(){
        /* Pobieranie stylu  w oparciu o ustawienia serwera */
        if (Theme.isServerThemeSet()) {
            // Without a server theme nothing is changed here, so the layout's own backgrounds and
            // text styling stay.
            tvBalance.setBackground(Theme.setGradientDrawable(new GradientDrawable(), new float[]{16, 16, 16, 16, 16, 16, 16, 16}, Theme.getThemeMainColor(EnumThemeSet.Server.getKey())));
            customerLayout.setBackground(Theme.setGradientDrawable(new GradientDrawable(), new float[]{16, 16, 160, 160, 16, 16, 16, 16}, Theme.getThemeMainColor(EnumThemeSet.Server.getKey())));
            Theme.setThemeForComponents(EnumThemeSet.Server.getKey(), true, false, false, tvStaticBalance, tvStaticCustomer);
        }
    }

    /*
     * ----- Using the standard EventBus approach ----->>
     */
    @Override
    public void onResume() {
        super.onResume();
        // The subscriber methods below receive events only between this register and the
        // unregister in onPause, so the two calls must stay paired.
        DataProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DataProvider.getInstance().unregister(this);
    }

    /**
     * POSTING runs each handler on the thread that posted the event, so these handlers update
     * views on the caller's thread; only refreshModuleList switches to the main looper itself.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onModulesServerEvent(ModulesAvailableDto data) {
        setMenuItem(new ArrayList<>(data.getModulesAvailable()));
    }

    private void setMenuItem(ArrayList<ModuleModel.Module> modules) {
        // A host other than ContentActivity, or an empty module list, leaves the menu untouched
        // and only shows a warning snackbar.
        if (getActivity() != null && getActivity() instanceof ContentActivity && modules.size() > 0) {
            List<String> expectedIcons = new ArrayList<>();
            // Modules are sorted by exact string match: "true" goes to active, "false" goes to
            // inactive, and any other value lands in neither list, so its menu item is neither
            // shown nor hidden.
            ArrayList<ModuleModel.Module> activeModules = new ArrayList<>(), inactiveModule = new ArrayList<>();

            /*
             * Odebranie modulow nieaktywnych jak rowniez
             * uzyskanie nazw ikon potrzebnych aktywnych modulow do pobrania z serwera
             */
            for (ModuleModel.Module module : modules) {
                // wybierz jedynie modules z odpowiedzia na zapytanie true / active
                if (module.getActive().equals("true")) {
                    activeModules.add(module);
                } else if (module.getActive().equals("false")) {
                    inactiveModule.add(module);
                }
            }

            /* Lista ikon "modulow" do pobrania z serwera */
            for (ModuleModel.Module module : activeModules) {
                // Every active module's icon is queued for the download check, even one whose id
                // matches no EnumAppModules constant. Only matched modules get a menu item, which
                // receives its icon file path, the server's name for the module and visibility.
                // The icon file may not exist yet, because missing files are fetched further down.
                expectedIcons.add(module.getIcon());

                /* Pobierz modul z EnumAppModules */
                for (EnumAppModules enumAppModules : EnumAppModules.values()) {
                    /* Ustaw nazwe modulu, id ikony i ikone oraz widocznosc */
                    if (module.getId().equals(enumAppModules.getId())) {
                        /* Ustaw ikone modulu */
                        ((ContentActivity) getActivity()).setIconMenuModuleItem(enumAppModules.getNavigatorId(), new File(FilePath.PrivateFile.getPath(), module.getIcon()));
                        /* Ustaw nazwe modulu */
                        ((ContentActivity) getActivity()).addMenuModuleItem(enumAppModules.getNavigatorId(), module.getName());
                        /* Odsłon element menu */
                        ((ContentActivity) getActivity()).setMenuModuleItemVisible(enumAppModules.getNavigatorId());
                    }
                }
            }

            /*
             * Chowanie modulow menu dla nieaktywnych modulow (poza pulpitem)
             */
            for (ModuleModel.Module unActiveModule : inactiveModule) {
                for (EnumAppModules enumAppModules : EnumAppModules.values()) {
                    // Dashboard is never hidden, even when the server marks it inactive.
                    if (unActiveModule.getId().equals(enumAppModules.getId()) && !unActiveModule.getId().equals(EnumAppModules.Dashboard.getId())) {
                        /* Ukryj element menu */
                        ((ContentActivity) getActivity()).removeMenuModuleItem(enumAppModules.getNavigatorId());
                    }

                }
            }

            // Sprawdz czy plik icona istnieje:
            for (String iconName : expectedIcons) {
                File imgFile = new File(FilePath.PrivateFile.getPath(), iconName);
                // Only missing files are fetched, and files already on disk are reused. When a
                // FileServerDto event arrives, onFileService redraws the grid so the new icons can
                // appear.
                if (!imgFile.exists()) connector.getMethod().downloadFileAsync(App.getIconsDirUrl(), false, iconName, FilePath.PrivateFile.getPath());
            }

            int iconTextColor = 0;
            if (Theme.isServerThemeSet()) {
                iconTextColor = Theme.getThemeColor2(EnumThemeSet.Server.getKey());
            } else {
                iconTextColor = Theme.getThemeColor2(EnumThemeSet.Default.getKey());
            }
            // Round-trips the color through hex text. For example, 0xFF336699 gives "ff336699" and
            // parses back unchanged. An alpha-free value such as 0x00336699 gives "336699", which
            // parseColor reads as the opaque 0xFF336699.
            iconTextColor = Color.parseColor("#" + Integer.toHexString(iconTextColor));

            // Pokaz wybrane ikony
            moduleAdapter = new ModuleAdapter(getContext(), activeModules, moduleItemClickListener, iconTextColor);
            // The grid shows all active modules, including those without a matching enum constant;
            // clicking one of those ends in the IllegalArgumentException branch of
            // moduleItemClickListener.
            setModuleListView(moduleAdapter);

        } else
            AppHelper.showMessageInSnackbar(getView(), "Brak możliwości wyświetlenia modułów. Proszę użyć menu nawigatora", EnumSnackbarColour.Warn);

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBalance(BalanceDto data) {
        double balance = data.getBalanceModel().getBalance();
        // Zero and positive balances get the "payment to" header, and negative ones get the
        // "payment over" header and are made positive. For example, -12.5 shows "12.5 PLN" and 0
        // shows "0.0 PLN".
        if (balance >= 0)
        {
            tvStaticBalance.setText(R.string.payment_to_header);
            tvStaticBalance.setContentDescription(requireContext().getText(R.string.payment_to_header));
        }
        else{
            tvStaticBalance.setText(R.string.payment_over_header);
            tvStaticBalance.setContentDescription(requireContext().getText(R.string.payment_over_header));
            balance = balance*-1;
        }
        String strBalance = balance+" PLN";
        // Matters for -0.0: it passes the >= 0 test, so it is never negated, and its text "-0.0
        // PLN" becomes "0.0 PLN" here.
        strBalance = strBalance.replace("-","");
        tvBalance.setText(strBalance);
        tvBalance.setContentDescription(balance+" polskich złotych");
        // Stops the fade animation started in onHomeCustomerSpinnerEvent while the balance was
        // loading.
        tvBalance.clearAnimation();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onHomeCustomerSpinnerEvent(HomeCustomerSpinnerDto data) {
        customerSpinnerList(data.getList());
        // A new customer list always triggers a fresh balance request. "..." pulses until
        // onBalance replaces it.
        connector.getMethod().balanceByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
        tvBalance.setText("...");
        tvBalance.startAnimation(getAnimationUtil().animationFadeInAndOut());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDataEvent(HomeDataDto data) {
        Integer dataInt = data.getIntegerData();
        // Any non-null integer triggers a balance refresh; the value itself is not used.
        if (dataInt != null) {
            connector.getMethod().balanceByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onFileService(FileServerDto mFileServer) {
        refreshModuleList();
    }

    private void refreshModuleList() {

        // notifyDataSetChanged must run on the UI thread, and a POSTING subscriber may run on
        // another thread, so the call is posted to the main looper.
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The adapter is null until the first modules event has built it, so an earlier
                // file event does nothing.
                if (moduleAdapter != null) {
                    moduleAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorEvent(ErrorsDto data) {
        // Only a failed modules call is handled here; other codes are ignored by this fragment.
        if (data.getErrorCode() == ErrorsCode.ErrGetAvailableModules.getCode()) {
            showMessageInSnackbar(getView(), "Menu niedostępne", EnumSnackbarColour.Err);
        }

    }


    private void customerSpinnerList(List list) {
        // The raw list is copied, and each element must be a CustomerModel or the loop below
        // throws ClassCastException.
        customerModelList = new ArrayList<>(list);

        List<String> customerNames = new ArrayList<>();
        for (CustomerModel customerModel : customerModelList) {
            customerNames.add(customerModel.getName());
        }


        // The same layout is used for the closed spinner and for its dropdown rows.
        ArrayAdapter<String> customerAdapter = new ArrayAdapter<>(requireContext(), R.layout.home_customer_spinner, customerNames);
        customerAdapter.setDropDownViewResource(R.layout.home_customer_spinner);
        spinnerCustomer.setAdapter(customerAdapter);

        // The counter is each entry's position, so the active customer's own entry is selected.
        int i = 0;
        for (CustomerModel customerModel : customerModelList) {
            // With several active customers the last one wins. With none, no selection is made
            // here and the spinner keeps its default first entry.
            if (customerModel.getActive() != null && customerModel.getActive().equals("true")) {
                spinnerCustomer.setSelection(i);
            }
            i++;
        }
    }

    private void setDataForCustomer(int position) {
        // The spinner position indexes customerModelList, because both come from the
        // same list in the same order.
        connector.getMethod().customerListByPost(App.getSid("pl.mimedex.ebokmobile.app.SESSION"), customerModelList.get(position).getId());
    }

    private void setModuleListView(ModuleAdapter moduleAdapter) {
        // A missing preference, or one equal to the default, gives CARDS with two columns. Any
        // other stored value gives LIST with one column.
        String defTypeMenu = getResources().getString(R.string.pref_def);

        String preferenceMenu = getContext() != null ?
                PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                        getResources().getString(R.string.pref_type),
                        getResources().getString(R.string.pref_def)
                ) : defTypeMenu;

        TypeOfMenu mMenuType = !preferenceMenu.equals(defTypeMenu) ? TypeOfMenu.LIST : TypeOfMenu.CARDS;

        if (getView() != null) {
            // Without a view there is no recycler to configure, but the refresh listener below is
            // still set.
            RecyclerView recyclerView = getView().findViewById(R.id.recycler_view);
        /*
         * Grid with one (list) or two (cards) columns
         */
            recyclerView.setLayoutManager(new GridLayoutManager(getView().getContext(), mMenuType.getType()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(moduleAdapter);
        }

        /*
         *  Scheme pulldown refresh
         */
        swiperefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    // Pull-to-refresh passes the Dashboard menu id to the activity instead of
                    // requesting data from here. Each call to setModuleListView replaces the
                    // previous listener.
                    @Override
                    public void onRefresh() {
                        ((ContentActivity) getActivity()).onChangeViewModule(EnumAppModules.Dashboard.getNavigatorId());

                    }
                }
        );
    }

    /**
     * Opens the clicked module by passing the constant's navigator id to the activity, then
     * refreshes the session timer if it is running.
     */
    private ModuleItemClickListener moduleItemClickListener = new ModuleItemClickListener() {
        @Override
        public void onItemClick(ModuleModel.Module itemClicked, int pos) {
            if (getActivity() != null) {
                if (getActivity() instanceof ContentActivity) {
                    // valueOf throws IllegalArgumentException for a server id that matches no
                    // constant name; that case shows an info snackbar for 5000 ms instead of
                    // navigating.
                    try {
                        ((ContentActivity) getActivity()).onChangeViewModule(EnumAppModules.valueOf(itemClicked.getId()).getNavigatorId());
                        ((ContentActivity) getActivity()).refreshSessionTimerIfRunning();
                    } catch (IllegalArgumentException e) {
                        showMessageInSnackbar(
                                getView(),
                                "Brak możliwości poprawnego wyświetlenia. Proszę skontakować się z dostawcą usług.",
                                5000, EnumSnackbarColour.Info
                        );
                    }

                }
            }

        }
    };

    enum TypeOfMenu {
        /**
         * The number is the GridLayoutManager span count: one column for a list, two for cards.
         */
        LIST(1), CARDS(2);

        private int type;

        TypeOfMenu(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

    }
}
