/*
 * Shows a chart and a month-by-month readout list of consumption or charges for one metering
 * location, one service and one calendar year. onCreateView wires the views and builds a two-year
 * range from the current date, then requests the location list. onAnalysisEvent fills the location
 * and service spinners. From then on, every change of location, service, chip or year goes through
 * getDataAnalysis, which posts a request for that location, service and year. onAnalysisDataEvent
 * feeds the reply to showChartData, which draws the bar chart and rebuilds the list. The fields
 * chartCurrentYear, yearList, rangeDataForChart and dataForItem carry the shared selection state
 * between these steps.
 */
package pl.mimedex.ibokmobile.app.analysis;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.analysis_dto.AnalysisDataDto;
import pl.mimedex.ibokmobile.api.dto.analysis_dto.AnalysisDto;
import pl.mimedex.ibokmobile.app.BaseFragment;
import pl.mimedex.ibokmobile.app.ContentActivity;
import pl.mimedex.ibokmobile.app.adapter.AnalysisDataItemClickListener;
import pl.mimedex.ibokmobile.app.adapter.AnalysisListAdapter;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.analysis.AnalysisModel;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;
import pl.mimedex.ibokmobile.util.ScreenSwipeDetector;
import pl.mimedex.ibokmobile.util.ScreenSwipeListener;

public class AnalysisFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Short month labels indexed 0 to 11 for the chart's x axis. fullMonths goes to every list
     * adapter through dataForItem under "dataRange".
     */
    private final String[] months = new String[]{"Sty", "Lut", "Mar", "Kwi", "Maj", "Cze", "Lip", "Sie", "Wrz", "Paź", "Lis", "Gru"};
    private final String[] fullMonths = {"Styczeń", "Luty", "Marzec", "Kwiecień", "Maj", "Czerwiec", "Lipiec", "Sierpień", "Wrzesień", "Październik", "Listopad", "Grudzień"};
    private LinearLayout llAnalysis;
    private ConstraintLayout clAnalysisData;
    private TextView tvLocalizationText;
    private TextView tvTextChartCodeTypeData;
    private TextView tvChartTypeData;
    private CombinedChart chart;
    /**
     * Holds only locations with a non-empty address from the last AnalysisDto. The location
     * spinner is built from this list in the same order, so a spinner position indexes straight
     * into it.
     */
    private ArrayList<AnalysisModel> analysisList;
    private Spinner spChartLocalization;
    private Spinner spChartCodeTypeData;
    /**
     * Raw map of the last data reply. Its "ylabel" entry becomes the unit and the bar dataset
     * label.
     */
    private HashMap chartData;
    /**
     * Holds YEAR_FROM, YEAR_TO and MONTH_FROM_TO as strings. getDataAnalysis sends nothing while
     * this map is empty.
     */
    private HashMap<String, String> rangeDataForChart = new HashMap<>();
    /**
     * The same map instance is handed to every new AnalysisListAdapter. Over time it collects the
     * keys "dataRange", "year", "valueName" and "unit".
     */
    private HashMap<String, Object> dataForItem = new HashMap<>();
    private TextView tvSpinnerChartCodeTypeDataNd;
    /**
     * Year currently shown, as a string drawn from yearList. It stays null until setChartYearRange
     * runs.
     */
    private String chartCurrentYear = null;
    private TextView tvChartYear;
    private ChipGroup cgChartTypeGroup;
    private Chip cChartTypeCharges;
    private Chip cChartTypeConsumption;
    private LinearLayout lExpandReadoutList;
    private TextView tvExpandReadoutList;
    private ConstraintLayout recyclerViewContainer;
    private ImageView imListArrow;
    /**
     * Years ordered newest first, so index 0 is the current year and a higher index means an older
     * year.
     */
    private final ArrayList<String> yearList = new ArrayList<>();
    private ProgressBar progressBar;
    private static final String YEAR_FROM = "yearFrom", YEAR_TO = "yearTo", MONTH_FROM_TO = "monthFromTo";
    private ImageView imBackArrow, imForwardArrow;
    private LinearLayout llChartYear;
    /**
     * Swipes share the arrows' year logic: a right swipe goes to an older year and a left swipe to
     * a newer one.
     */
    private final ScreenSwipeListener screenSwipeListener = new ScreenSwipeListener() {
        public void onRightSwipeListener() {
            onChartYearChange(true);
        }

        public void onLeftSwipeListener() {
            onChartYearChange(false);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalysisViewModel analysisViewModel = ViewModelProviders.of(this).get(AnalysisViewModel.class);
        View view = inflater.inflate(R.layout.fragment_analysis, container, false);

        llAnalysis = view.findViewById(R.id.llAnalysis);
        // The cast requires the host activity to be a ContentActivity. Any other host throws
        // ClassCastException here.
        llAnalysis.setContentDescription(((ContentActivity) requireActivity()).barSectionName.getText());

        tvLocalizationText = view.findViewById(R.id.tvLocalizationText);
        tvChartTypeData = view.findViewById(R.id.tvChartTypeData);
        tvTextChartCodeTypeData = view.findViewById(R.id.tvTextChartCodeTypeData);

        spChartLocalization = view.findViewById(R.id.spChartLocalization);
        spChartCodeTypeData = view.findViewById(R.id.spChartCodeTypeData);
        tvSpinnerChartCodeTypeDataNd = view.findViewById(R.id.tvSpinnerChartCodeTypeDataNd);
        imListArrow = view.findViewById(R.id.imListArrow);
        lExpandReadoutList = view.findViewById(R.id.lExpandReadoutList);
        tvExpandReadoutList = view.findViewById(R.id.tvExpandReadoutList);

        recyclerViewContainer = view.findViewById(R.id.analysis_recycler_view_container);
        imBackArrow = view.findViewById(R.id.analysis_im_back_arrow);
        imForwardArrow = view.findViewById(R.id.analysis_im_forward_arrow);
        tvChartYear = view.findViewById(R.id.tvChartYear);
        cChartTypeCharges = view.findViewById(R.id.cChartTypeCharges);
        cChartTypeConsumption = view.findViewById(R.id.cChartTypeConsumption);
        cgChartTypeGroup = view.findViewById(R.id.cgChartTypeGroup);

        llChartYear = view.findViewById(R.id.llChartYear);
        clAnalysisData = view.findViewById(R.id.clAnalysisData);

        // Touches on the parent container go to the swipe detector, so swiping anywhere over it
        // changes the year.
        container.setOnTouchListener(new ScreenSwipeDetector(requireContext(), screenSwipeListener));

        imBackArrow.setOnClickListener(this);
        imForwardArrow.setOnClickListener(this);
        cChartTypeCharges.setOnClickListener(this);
        cChartTypeConsumption.setOnClickListener(this);

        // rangeOfDataToChart must run before setChartYearRange, which reads YEAR_FROM and YEAR_TO.
        // In 2024 this gives yearList ["2024", "2023"] and a shown year of "2024".
        prepareThemeAndComponent();
        rangeOfDataToChart();
        setChartYearRange();

        chart = view.findViewById(R.id.chart);

        // This text appears whenever the chart has no data, including after clearChartAndList
        // calls chart.clear().
        chart.setNoDataText("Brak danych do wyświetlenia");
        chart.setContentDescription("Brak danych do wyświetlenia");
        chart.setNoDataTextColor(ContextCompat.getColor(requireContext(), R.color.gray));

        lExpandReadoutList.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        setComponentAction();

        // fullMonths is stored before any adapter is created, so every adapter built later finds
        // it. The request that follows asks for the location list, which comes back through
        // onAnalysisEvent.
        dataForItem.put("dataRange", fullMonths);
        connector.getMethod().analysisByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
        return view;
    }

    @Override
    public void onClick(View v) {
        // For a chip click, the clicked chip has already toggled. If it ended unchecked, the other
        // chip is checked, so the two chips are never both left unchecked. The data is then
        // requested again for whichever chip is now checked.
        boolean showList = false;
        switch (v.getId()) {
            case R.id.analysis_im_back_arrow:
                onChartYearChange(true);
                break;
            case R.id.analysis_im_forward_arrow:
                onChartYearChange(false);
                break;
            case R.id.lExpandReadoutList:
                // The list toggles by its current visibility: visible means collapse, anything
                // else means expand.
                showList = recyclerViewContainer.getVisibility() != View.VISIBLE;
                showOrHideReadoutList(showList);
                break;
            case R.id.cChartTypeCharges:
                if (!((Chip) v).isChecked())
                    cChartTypeConsumption.setChecked(true);
                onChartTypeChanged(cgChartTypeGroup.getCheckedChipId());
                break;
            case R.id.cChartTypeConsumption:
                if (!((Chip) v).isChecked())
                    cChartTypeCharges.setChecked(true);
                onChartTypeChanged(cgChartTypeGroup.getCheckedChipId());
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the arrow rotation, the label text and the accessibility description in step with the
     * list's visibility.
     */
    private void showOrHideReadoutList(boolean showList) {
        if (showList) {
            animateExpand();
            recyclerViewContainer.setVisibility(View.VISIBLE);
            tvExpandReadoutList.setText(requireContext().getString(R.string.collapse_readout_list_label));
            lExpandReadoutList.setContentDescription(requireContext().getString(R.string.collapse_readout_list_label));
        } else {
            animateCollapse();
            recyclerViewContainer.setVisibility(View.GONE);
            tvExpandReadoutList.setText(requireContext().getString(R.string.expand_readout_list_label));
            lExpandReadoutList.setContentDescription(requireContext().getString(R.string.expand_readout_list_label));
        }

    }

    /**
     * The decrement flag moves to index + 1, which is an older year because yearList is newest
     * first. With ["2024", "2023", "2022"] and "2023" shown (index 1), back gives index 2 ("2022")
     * and forward gives index 0 ("2024"). At either end the new index falls outside the range, and
     * nothing changes. If the shown year is not in the list, indexOf returns -1: back then jumps
     * to index 0, and forward gives -2, which is ignored.
     */
    private void onChartYearChange(boolean decrement) {
        int yearIndex;
        if (decrement)
            yearIndex = yearList.indexOf(chartCurrentYear) + 1;
        else
            yearIndex = yearList.indexOf(chartCurrentYear) - 1;
        if (yearIndex >= 0 && yearIndex <= yearList.size() - 1) {
            chartCurrentYear = yearList.get(yearIndex);
            // The text must be set before getDataAnalysis, because the request reads its year from
            // tvChartYear.
            tvChartYear.setText(chartCurrentYear);
            getDataAnalysis();
            dataForItem.put("year", chartCurrentYear);
            llChartYear.setContentDescription("Dane za rok " + chartCurrentYear);
        }
    }

    private void prepareThemeAndComponent() {

        // Theme styling is applied only when a server theme is set; otherwise the layout's own
        // backgrounds stay.
        if (Theme.isServerThemeSet()) {

            GradientDrawable tsCodeTypeBg = new GradientDrawable();
            float[] radia = new float[8];
            // All eight radius entries are 16 for the code-type label background.
            radia[0] = radia[1] = radia[2] = radia[3] = radia[4] = radia[5] = radia[6] = radia[7] = 16;
            tsCodeTypeBg = Theme.setGradientDrawable(tsCodeTypeBg, radia, Theme.getThemeMainColor(EnumThemeSet.Server.getKey()));
            tvSpinnerChartCodeTypeDataNd.setBackground(tsCodeTypeBg);

            GradientDrawable clBg = new GradientDrawable();
            radia = new float[8];
            // The panel background uses 16 everywhere except entries 2 and 3, which are 160.
            radia[0] = radia[1] = 16;
            radia[2] = radia[3] = 160;
            radia[4] = radia[5] = radia[6] = radia[7] = 16;
            clBg = Theme.setGradientDrawable(clBg, radia, Theme.getThemeMainColor(EnumThemeSet.Server.getKey()));
            clAnalysisData.setBackground(clBg);

            Theme.setThemeForComponents(EnumThemeSet.Server.getKey(),
                    true, false, false, tvLocalizationText, tvChartTypeData, tvTextChartCodeTypeData
            );
        }
    }

    /**
     * The data is requested again first, then the view swap follows. Consumption hides the service
     * spinner and shows the not-available label; charges does the opposite. The chip code ("1" or
     * "0") is stored for the list items and appended to the group's description.
     */
    private void onChartTypeChanged(int checkedId) {
        getDataAnalysis();
        switch (checkedId) {
            case R.id.cChartTypeConsumption:
                spChartCodeTypeData.setVisibility(View.GONE);
                tvSpinnerChartCodeTypeDataNd.setVisibility(View.VISIBLE);
                break;
            case R.id.cChartTypeCharges:
                spChartCodeTypeData.setVisibility(View.VISIBLE);
                tvSpinnerChartCodeTypeDataNd.setVisibility(View.GONE);
                break;
        }
        dataForItem.put("valueName", getSelectedChipText());
        cgChartTypeGroup.setContentDescription(getString(R.string.frag_analysis_text_type) + getSelectedChipText());
    }

    private void setComponentAction() {

        // A new location first resets the year range, since the year may need to move into that
        // location's range before the request reads it. It then rebuilds the service spinner for
        // that location and requests the data.
        spChartLocalization.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRangeDataForChart(analysisList.get(position));
                setServiceSpinner();
                getDataAnalysis();
                spChartLocalization.setContentDescription(getString(R.string.frag_analysis_text_location_counter) + parent.getAdapter().getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Changing the service only re-requests the data; the service code is resolved from the
        // position inside getDataAnalysis.
        spChartCodeTypeData.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getDataAnalysis();
                spChartCodeTypeData.setContentDescription(getString(R.string.alt_service_type) + parent.getAdapter().getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Location id, nrob and nrp come from the selected location. If analysisList is still null, or
     * the position is -1 or out of range, the caught exception shows an error snackbar and clears
     * the views. A missing service list, or a service index that is not present, shows the "no
     * data" warning instead. With no service selected (-1), the first service is used. Both ends
     * of the range take the shown year, with months "01" to "12", so the request always covers one
     * whole calendar year.
     */
    private synchronized void getDataAnalysis() {
        if (!rangeDataForChart.isEmpty()) {
            int tsIndex = 0;
            String tsCode = "";
            int spChartLocalizationPos = spChartLocalization.getSelectedItemPosition();
            int locationId, nrob, nrp;
            try {
                locationId = analysisList.get(spChartLocalizationPos).getId();
                nrob = analysisList.get(spChartLocalizationPos).getNrob();
                nrp = analysisList.get(spChartLocalizationPos).getNrp();
            } catch (NullPointerException | IndexOutOfBoundsException ignored) {
                AppHelper.showMessageInSnackbar(getView(), "Błąd danych pobranych z serwera", EnumSnackbarColour.Err);
                clearChartAndList();
                return;
            }
            try {
                if (analysisList.get(spChartLocalizationPos).getServices() == null) {
                    setDataIsNotAvaleible(getSelectedChipText());
                    return;
                }
                tsIndex = spChartCodeTypeData.getSelectedItemPosition() >= 0 ? spChartCodeTypeData.getSelectedItemPosition() : 0;
                tsCode = analysisList.get(spChartLocalizationPos).getServices().get(tsIndex).getCode();
            } catch (Exception ignored) {
                setDataIsNotAvaleible(getSelectedChipText());
                return;
            }
            connector
                    .getMethod()
                    .analysisByPost(
                            App.getSid("pl.mimedex.ebokmobile.app.SESSION"),
                            String.valueOf(locationId), String.valueOf(nrob), String.valueOf(nrp),
                            (String) tvChartYear.getText(), "01", (String) tvChartYear.getText(), "12",
                            getSelectedChipText(), tsCode);
        }
    }

    /**
     * Maps the checked chip to the value-type code sent to the server: "1" for charges, "0" for
     * consumption, and an empty string when neither is checked.
     */
    private String getSelectedChipText() {
        switch (cgChartTypeGroup.getCheckedChipId()) {
            case R.id.cChartTypeCharges:
                return "1";
            case R.id.cChartTypeConsumption:
                return "0";
            default:
                return "";
        }
    }

    /**
     * The warning names the numeric chip code (for example "1"), not a label. It then empties the
     * chart and the list.
     */
    private void setDataIsNotAvaleible(String chipText) {
        AppHelper.showMessageInSnackbar(getView(), "Brak dostępnych danych dla: " + chipText, EnumSnackbarColour.Warn);
        clearChartAndList();
    }

    /**
     * Sets up the initial two-year list, newest first. updateRangeDataForChart replaces it once a
     * location is selected.
     */
    private void setChartYearRange() {
        yearList.add(rangeDataForChart.get(YEAR_TO));
        yearList.add(rangeDataForChart.get(YEAR_FROM));
        chartCurrentYear = rangeDataForChart.get(YEAR_TO);
        tvChartYear.setText(chartCurrentYear);
    }

    /**
     * The fragment subscribes only while resumed. Together with onPause, this bounds when the two
     * event handlers can run.
     */
    @Override
    public void onResume() {
        super.onResume();
        DataProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DataProvider.getInstance().unregister(this);
    }

    /**
     * With ThreadMode.POSTING, EventBus runs this on the thread that posted the event. Locations
     * with an empty address are dropped before both spinners are rebuilt. setServiceSpinner reads
     * the location spinner's selection right after it gets its new adapter.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAnalysisEvent(AnalysisDto data) {
        analysisList = new ArrayList<>();
        for (AnalysisModel model : data.getAnalysisModels()) {
            if (!model.getAddress().isEmpty()) {
                analysisList.add(model);
            }
        }
        setAnalysisLocalizationSpinner();
        setServiceSpinner();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAnalysisDataEvent(AnalysisDataDto data) {
        showChartData(data.getDataMap());
    }

    /**
     * The "chart_data" map is keyed by year string, and the list for the displayed year feeds both
     * the chart and the readout list. Any other shape, or no list for the displayed year (as in a
     * reply for a year the user has since left), clears both views.
     */
    private void showChartData(HashMap data) {
        chartData = data;
        // The unit is stored even when no year data follows. A missing "ylabel" becomes the text
        // "null" through String.valueOf.
        dataForItem.put("unit", String.valueOf(chartData.get("ylabel")));
        // LinkedTreeMap is what Gson produces for a JSON object. The lookup key is the year text
        // currently shown, which can differ from the year the reply was requested for.
        if (chartData.get("chart_data") instanceof LinkedTreeMap && ((LinkedTreeMap) chartData.get("chart_data")).get(tvChartYear.getText()) != null) {
            @SuppressWarnings("unchecked")
            List<Object> yearValues = (List<Object>) ((LinkedTreeMap) chartData.get("chart_data")).get(tvChartYear.getText());
            prepareChart(yearValues);
            // The list gets its own ArrayList copy of the same values the chart used.
            setDataAdapter(new ArrayList<>(yearValues));
        } else {
            clearChartAndList();
        }
    }

    /**
     * An empty adapter also hides the expand control in setChartDataRecyclerView. An open list is
     * collapsed so the arrow and label reset too.
     */
    private void clearChartAndList() {
        chart.clear();
        setDataAdapter(new ArrayList<>());
        if (recyclerViewContainer.getVisibility() == View.VISIBLE)
            showOrHideReadoutList(false);
    }

    /**
     * In 2024 this stores YEAR_FROM "2023" and YEAR_TO "2024". MONTH_FROM_TO holds Calendar.MONTH,
     * which is zero-based, so January is "0".
     */
    private void rangeOfDataToChart() {
        rangeDataForChart.put(YEAR_FROM, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1));
        rangeDataForChart.put(YEAR_TO, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        rangeDataForChart.put(MONTH_FROM_TO, String.valueOf(Calendar.getInstance().get(Calendar.MONTH)));
    }

    /**
     * Each value's x is its index, so index 0 is drawn under "Sty". Values go through
     * String.valueOf and Float.valueOf: a Double 12.5 becomes 12.5f, and the string "NaN" parses
     * to Float.NaN, which the second loop turns into 0 so the bar is drawn at zero height. Any
     * other non-numeric text throws NumberFormatException.
     */
    private void prepareChart(List<Object> items) {
        ArrayList<BarEntry> valuesCurrentYear = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            valuesCurrentYear.add(new BarEntry(i, Float.valueOf(String.valueOf(items.get(i)))));
        }
        for (BarEntry barEntry : valuesCurrentYear) {
            if (String.valueOf(barEntry.getY()).equals("NaN"))
                barEntry.setY(0);
        }
        generateChart(valuesCurrentYear);
    }

    private void generateChart(ArrayList<BarEntry> valuesCurrentYear) {
        chart.getDescription().setEnabled(false);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);
        // The bars grow in over 2000 ms, and this runs on every redraw.
        chart.animateY(2000, Easing.EaseInOutBack);
        // draw bars behind lines
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.BUBBLE,
                CombinedChart.DrawOrder.CANDLE,
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER
        });

        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        // Both y axes start at 0, so negative values fall below the visible area.
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        // Month labels wrap with modulo 12, so x 13 would show "Lut". For x -0.5 the cast gives 0,
        // which shows "Sty".
        xAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                return months[(int) value % months.length];
            }
        });

        CombinedData data = new CombinedData();
        data.setData(generateBarData(valuesCurrentYear));
        chart.setContentDescription(getString(R.string.alt_chart_description));
        // This replaces the minimum of 0 set above. With 12 values, x runs from 0 to 11 and the
        // axis from -0.5 to 11.5, so the first and last 0.8-wide bars are not clipped.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(data.getXMax() + 0.5f);

        // Bar labels show two decimals for charges and one for consumption. This matches the
        // "0.00" and "0.0" placeholders in setDataAdapter.
        if (cChartTypeCharges.isChecked())
            data.setValueFormatter(new DefaultValueFormatter(2));
        else if (cChartTypeConsumption.isChecked())
            data.setValueFormatter(new DefaultValueFormatter(1));

        chart.setData(data);
        chart.setClickable(false);
        chart.invalidate();
    }

    /**
     * Each entry is "address (counterserialno)", in analysisList order, so a position maps
     * straight back to its model.
     */
    private void setAnalysisLocalizationSpinner() {
        ArrayList<String> localization = new ArrayList<>();
        for (AnalysisModel model : analysisList) {
            localization.add(model.getAddress() + " (" + model.getCounterserialno() + ")");
        }
        ArrayAdapter<String> localizationItem = new ArrayAdapter<>(requireContext(), R.layout.home_customer_spinner, localization);
        localizationItem.setDropDownViewResource(R.layout.light_type_spinner);
        spChartLocalization.setAdapter(localizationItem);
    }

    /**
     * Service names are listed in getServices order, so getDataAnalysis can use the service
     * spinner position as an index into that same list to find the code. A null service list gives
     * an empty spinner. An empty analysisList leaves the old adapter in place and shows an info
     * snackbar.
     */
    private void setServiceSpinner() {
        ArrayList<String> services = new ArrayList<>();
        if (analysisList.size() > 0) {
            int selectedItemPosition = spChartLocalization.getSelectedItemPosition();
            @SuppressWarnings("unchecked")
            ArrayList<AnalysisModel.Service> serviceArrayList = (ArrayList<AnalysisModel.Service>) analysisList.get(selectedItemPosition).getServices();
            if (serviceArrayList != null) {
                for (AnalysisModel.Service service : serviceArrayList) {
                    services.add(service.getName());
                }
            }
            ArrayAdapter<String> serviceAdapter = new ArrayAdapter<>(requireContext(), R.layout.home_customer_spinner, services);
            serviceAdapter.setDropDownViewResource(R.layout.light_type_spinner);
            spChartCodeTypeData.setAdapter(serviceAdapter);
        } else {
            showMessageInSnackbar(getView(), "Brak możliwość zmiany", EnumSnackbarColour.Info);
        }
    }

    /**
     * Gson turns JSON numbers into Double, and those are shown as-is (for example 12.5 becomes
     * "12.5"). The string "NaN" becomes "0.00" for charges or "0.0" for consumption. Other strings
     * pass through unchanged, and values of any other type are skipped.
     */
    private void setDataAdapter(ArrayList<Object> dataList) {
        ArrayList<String> items = new ArrayList<>();
        if (dataList != null) {
            for (Object object : dataList) {
                if (object instanceof Double)
                    items.add(String.valueOf(object));
                else if (object.equals("NaN")) {
                    if (cChartTypeCharges.isChecked())
                        items.add("0.00");
                    else if (cChartTypeConsumption.isChecked())
                        items.add("0.0");
                } else if (object instanceof String && !object.equals("NaN"))
                    items.add(String.valueOf(object));
            }
        }
        // Item clicks are accepted but do nothing.
        AnalysisDataItemClickListener itemClickListener = new AnalysisDataItemClickListener() {
            public void onItemClick(String item, int position) {
                // empty
            }
        };
        AnalysisListAdapter itemArrayAdapter = new AnalysisListAdapter(getContext(), items, itemClickListener, dataForItem);
        setChartDataRecyclerView(itemArrayAdapter);
    }

    /**
     * Every call creates a new single-column layout manager and adapter. The expand control is
     * hidden when there are no rows, so an empty year offers no list.
     */
    private void setChartDataRecyclerView(AnalysisListAdapter itemArrayAdapter) {
        progressBar.setVisibility(View.INVISIBLE);
        // requireView throws if the fragment's view is already gone when a reply arrives.
        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getView().getContext(), 1));
        recyclerView.setClickable(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemArrayAdapter);
        if (itemArrayAdapter.getItemCount() == 0) {
            recyclerView.setContentDescription("brak pozycji do wyświetlenia");
            lExpandReadoutList.setVisibility(View.GONE);
        } else {
            lExpandReadoutList.setVisibility(View.VISIBLE);
        }
    }

    private LineData generateLineData(ArrayList<Entry> valuesCurrentYear) {

        LineData d = new LineData();

        LineDataSet series = new LineDataSet(valuesCurrentYear, String.valueOf(chartData.get("ylabel")));
        series.setColor(Color.BLUE);
        series.setLineWidth(2.5f);
        series.setCircleColor(Color.BLUE);
        series.setCircleRadius(5f);
        series.setFillColor(Color.WHITE);
        series.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        series.setDrawValues(true);
        series.setValueTextSize(10f);
        series.setValueTextColor(Color.BLUE);
        series.setAxisDependency(YAxis.AxisDependency.LEFT);

        d.addDataSet(series);
        return d;
    }

    private BarData generateBarData(ArrayList<BarEntry> valuesCurrentYear) {
        // The theme colour int is turned into hex text and parsed back. For example 0xFF3366CC
        // becomes "#ff3366cc", read as alpha, red, green, blue.
        int colorInt = Color.parseColor("#" + Integer.toHexString(Theme.isServerThemeSet() ? Theme.getThemeColor2(EnumThemeSet.Server.getKey()) : Theme.getThemeColor2(EnumThemeSet.Default.getKey())));

        BarDataSet set = new BarDataSet(valuesCurrentYear, String.valueOf(chartData.get("ylabel")));
        set.setColor(colorInt);
        set.setValueTextColor(ContextCompat.getColor(requireContext(), R.color.gray));
        set.setValueTextSize(12f);
        set.setValueTypeface(Typeface.DEFAULT_BOLD);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(true);

        // A width of 0.8 leaves a 0.2 gap between neighbouring months at unit spacing.
        float barWidth = 0.8f;

        BarData d = new BarData();
        d.addDataSet(set);
        d.setBarWidth(barWidth);
        return d;
    }

    /**
     * The range runs from the location's first year to the current calendar year, newest first.
     * For example, a first year of 2021 in 2024 gives ["2024", "2023", "2022", "2021"]. If the
     * first year is after the current year, the list stays empty.
     */
    private void updateRangeDataForChart(AnalysisModel analysisListItem) {
        int chartRangeYearFrom = analysisListItem.getYear();
        int chartRangeYearTo = Calendar.getInstance().get(Calendar.YEAR);
        rangeDataForChart.put(YEAR_FROM, String.valueOf(chartRangeYearFrom));
        rangeDataForChart.put(YEAR_TO, String.valueOf(chartRangeYearTo));

        yearList.clear();
        for (int i = chartRangeYearTo; i >= chartRangeYearFrom; i--) {
            yearList.add(String.valueOf(i));
        }

        // Only resets when the held year falls outside the new location's range, so switching
        // location keeps the year the user browsed to whenever that year is still valid.
        // Integer.valueOf throws if chartCurrentYear is null, which cannot happen after
        // setChartYearRange has run in onCreateView.
        if (Integer.valueOf(chartCurrentYear) < chartRangeYearFrom || Integer.valueOf(chartCurrentYear) > chartRangeYearTo) {
            chartCurrentYear = String.valueOf(chartRangeYearTo);
            tvChartYear.setText(chartCurrentYear);
            dataForItem.put("year", chartCurrentYear);
            llChartYear.setContentDescription("Dane za rok " + chartCurrentYear);
        }
    }

    /**
     * Turns the arrow from 360 to 270 degrees about its centre over 300 ms. setFillAfter keeps the
     * final angle after the animation ends.
     */
    private void animateExpand() {
        RotateAnimation rotate = new RotateAnimation(360, 270, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        imListArrow.setAnimation(rotate);
    }

    /**
     * Reverses the expand rotation, bringing the arrow from 270 back to 360 degrees.
     */
    private void animateCollapse() {
        RotateAnimation rotate = new RotateAnimation(270, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        imListArrow.setAnimation(rotate);
    }

}
