/*
 * Lets the user pick a meter, see its last readout and submit a new reading with a date, an
 * optional comment and an optional camera photo. Network calls go out through the connector, and
 * their results come back as event-bus messages handled by the @Subscribe methods while the
 * fragment is registered between onResume and onPause. Loading runs getReadoutData, then
 * onLastReadoutDto fills the spinner, whose selection listener fills the last-readout fields and
 * the digit format. Sending runs validateInputs, prepareReadoutForSend and serviceSendReadout,
 * then onDataEvent requests the server result, which onResultServerEvent shows before resetting
 * the form and reloading.
 */
package pl.mimedex.ibokmobile.app.readout;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.ServerErrorsDto;
import pl.mimedex.ibokmobile.api.dto.readout_dto.NotifyReadoutDto;
import pl.mimedex.ibokmobile.api.dto.readout_dto.ReadoutDataDto;
import pl.mimedex.ibokmobile.app.BaseFragment;
import pl.mimedex.ibokmobile.app.ContentActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.readout.LastReadoutModel;
import pl.mimedex.ibokmobile.model.readout.LastReadoutModel.LastReadoutDetailModel;
import pl.mimedex.ibokmobile.model.readout.ReadoutStatusEnum;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.DecimalPrecisionInputFilter;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

public class ReadoutFragment extends BaseFragment {

    /**
     * Step codes for serviceSendReadout: the two send kinds, the follow-up request for the server
     * result, and the error branch that the default case handles.
     */
    private static final int PHOTO_SEND = 1, DATA_SEND = 2, GET_RESULT_OR_ERROR = 3, SHOW_ERROR = 4;
    private ReadoutViewModel readoutViewModel;
    private TextView tvReadingValue, tvLocalizationValue, tvLastReading, tvNoCounter, tvTextDate,
            tvLocalization, tvReadingDate, tvReadoutDescriptionValue, tvComment, tvReadout,
            tvEntryNewReadout, tvLastReadoutStatus, tvPhotoText;
    private ImageView ivReadoutIcon, ivLastReadoutIcon;
    /**
     * Id of the selected meter, set in setLastDataReading and sent with every readout.
     */
    private String idCounter;
    private ConstraintLayout constraintLayout;
    private Button btnProvideReadout, btnUploadImage;
    private ImageButton btnEntryAndChangeDate, ibRemovePhoto;
    private ImageView imageView;
    private String currentPhotoPath;
    /**
     * Used both as the camera permission request code and as the camera activity request code
     * checked in onActivityResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 123;
    private View vSeparator1, vSeparator2, vSeparatorl2;
    private ProgressBar progressBar;
    private EditText etNewReadoutDate, etMainReading, etReadingComment;
    /**
     * Filled with today's date on each click so the date picker opens on the current day.
     */
    private int mYear, mMonth, mDay;
    private Spinner spinnerCounter;
    /**
     * Kept in the same order as the spinner items built in setSpinner, so a spinner position is
     * also an index into this list, which checkCounterTurned relies on.
     */
    private ArrayList<LastReadoutDetailModel> listLastReadout;
    private RelativeLayout middle_section_group, groupPhoto;
    /**
     * Image part built in prepareReadoutForSend and read only by the PHOTO_SEND branch.
     */
    private RequestBody body;
    /**
     * Integer and fractional parts of the entered reading, split out by
     * checkAndSetEntryReadoutValue before each send.
     */
    private String readoutMainValue, readoutFracValue;
    /**
     * Allowed digit counts before and after the dot, set per meter by
     * setCounterDigitsFormatNumber; they stay null until a meter has been selected.
     */
    private Integer countNumberBefore, countNumberAfter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is scoped to this fragment.
        readoutViewModel = ViewModelProviders.of(this).get(ReadoutViewModel.class);
        View view = inflater.inflate(R.layout.fragment_readout, container, false);
        constraintLayout = view.findViewById(R.id.view_xml_reading);

        // The screen's accessibility description reuses the section title from the hosting
        // ContentActivity, so this cast requires that host.
        constraintLayout.setContentDescription("Ekran " + ((ContentActivity) requireActivity()).barSectionName.getText());
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setContentDescription("Ładowanie ekranu odczytów");
        // The progress bar starts hidden here, and onViewCreated shows it once the readout request
        // has been sent.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        btnProvideReadout = view.findViewById(R.id.btnProvideReadout);
        btnEntryAndChangeDate = view.findViewById(R.id.btnEntryAndChangeDate);
        btnUploadImage = view.findViewById(R.id.btnUploadImage);

        tvTextDate = view.findViewById(R.id.tvTextDate);
        tvReadout = view.findViewById(R.id.tvReadoutText);
        tvComment = view.findViewById(R.id.tvComment);

        etNewReadoutDate = view.findViewById(R.id.etSetDate);
        spinnerCounter = view.findViewById(R.id.spCounter);
        tvLocalizationValue = view.findViewById(R.id.tvLocalizationValue);
        tvLocalization = view.findViewById(R.id.tvLocalization);

        tvNoCounter = view.findViewById(R.id.tvNoCounter);
        tvReadingValue = view.findViewById(R.id.tvReadingValue);
        tvReadingDate = view.findViewById(R.id.tvNoReadingDate);
        tvLastReading = view.findViewById(R.id.tvLastReading);
        tvEntryNewReadout = view.findViewById(R.id.tvEntryNewReadout);
        tvLastReadoutStatus = view.findViewById(R.id.tvLastReadoutStatus);
        tvReadoutDescriptionValue = view.findViewById(R.id.tvReadoutDescriptionValue);

        etMainReading = view.findViewById(R.id.etMainReading);
        etReadingComment = view.findViewById(R.id.etReadingComment);
        tvPhotoText = view.findViewById(R.id.tvPhotoText);
        imageView = view.findViewById(R.id.ivPhotoReadoutPreview);
        ibRemovePhoto = view.findViewById(R.id.ibRemovePhoto);

        ivReadoutIcon = view.findViewById(R.id.ivReadoutIcon);
        ivLastReadoutIcon = view.findViewById(R.id.ivLastReadoutIcon);

        groupPhoto = view.findViewById(R.id.groupPhoto);
        vSeparator1 = view.findViewById(R.id.vSeparator1);
        vSeparator2 = view.findViewById(R.id.vSeparator2);
        vSeparatorl2 = view.findViewById(R.id.vSeparatorL2);
        middle_section_group = view.findViewById(R.id.middle_section_group);

        tvReadingDate.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        clearErrorListener(etNewReadoutDate, etMainReading, etReadingComment);
        // Runs after the views are bound because it changes the visibility of the upload button.
        setElementsVisibleByConfig();

        return view;
    }

    private void setElementsVisibleByConfig() {
        // When the preference key is missing, the photo button stays visible.
        boolean isAttachPhoto = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getBoolean(requireContext().getString(R.string.is_attach_readout_photo), true);
        btnUploadImage.setVisibility(isAttachPhoto ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is sent before the listeners are attached; its answer arrives later in
        // onLastReadoutDto, which also stops these animations and hides the progress bar.
        getReadoutData();
        tvReadingValue.setAnimation(getAnimationUtil().animationFadeInAndOut());
        tvReadingDate.setAnimation(getAnimationUtil().animationFadeInAndOut());
        progressBar.setVisibility(View.VISIBLE);
        spinnerCounter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds counter numbers, so the selected text is matched back to its
                // model by counter number; if two models share a number, each is applied in turn
                // and the last one wins.
                String selectedCounterNo = String.valueOf(parent.getAdapter().getItem(position));
                for (LastReadoutDetailModel model : listLastReadout) {
                    if (model.getCounterno().equals(selectedCounterNo)) {
                        setLastDataReading(model);
                        // The digit limits change with each meter, so the text watcher and
                        // validation always use the format of the current selection.
                        setCounterDigitsFormatNumber(model.getRangemax(), model.getRangemin());
                    }
                }
                spinnerCounter.setContentDescription(getString(R.string.alt_counter_number) + selectedCounterNo);

                // Runs on every selection, so a meter flagged as turned shows its notice each time
                // it is picked.
                checkCounterTurned();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ivReadoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon opens the meter drop-down.
                spinnerCounter.performClick();
            }
        });
        btnProvideReadout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInputs returns true only when every check passes; the inputs are then
                // disabled until a response re-enables them.
                if (validateInputs()) {
                    progressBar.setVisibility(View.VISIBLE);
                    setEditableForComponent(false, false);
                    prepareReadoutForSend();
                }
            }
        });
        btnEntryAndChangeDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == btnEntryAndChangeDate) {
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);

                    if (getActivity() == null) return;
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    if (etNewReadoutDate.getError() != null) {
                                        etNewReadoutDate.setError(null);
                                    }
                                    // A picked date is written to the field only if it is later
                                    // than the last readout date.
                                    validateAndSetDate(year, monthOfYear, dayOfMonth);
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });
        btnUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is offered only inside ContentActivity; any other host gets a warning
                // snackbar.
                if (getActivity() != null && getActivity() instanceof ContentActivity) {
                    if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        initTakePhoto();
                    } else {
                        // Without the permission, this click only requests it and does not start
                        // the camera.
                        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_IMAGE_CAPTURE);
                    }
                } else {
                    AppHelper.showMessageInSnackbar(getView(), "Aparat jest w tej chwili niedostępny", EnumSnackbarColour.Warn);
                }
            }
        });
        etReadingComment.setFilters(new InputFilter[]{emoFilter});
        // The reading field gets a DecimalPrecisionInputFilter built with 5 and 3.
        etMainReading.setFilters(new InputFilter[]{new DecimalPrecisionInputFilter(5, 3)});
        etMainReading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The watcher is detached before setText so that rewriting the text does not
                    // call afterTextChanged again.
                    etMainReading.removeTextChangedListener(this);
                    if (!etMainReading.getText().toString().equals("")) {
                        // Commas are removed before the value is reformatted with the selected
                        // meter's countNumberBefore and '.' as the separator.
                        String mainValue = etMainReading.getText().toString().replaceAll(",", "");
                        etMainReading.setText(AppHelper.getNumberPrecisionFormatted(mainValue, countNumberBefore, '.'));
                        // setText puts the cursor at the start, so it is moved back to the end to
                        // keep typing natural.
                        etMainReading.setSelection(etMainReading.getText().toString().length());
                    }
                    etMainReading.addTextChangedListener(this);
                } catch (Exception ex) {
                    // Any failure during formatting, for example before a meter sets
                    // countNumberBefore, is logged and the watcher is attached again, so the field
                    // is never left without it.
                    ex.printStackTrace();
                    etMainReading.addTextChangedListener(this);
                }

            }
        });
        ibRemovePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageView != null) {
                    // Clearing the drawable matters because prepareReadoutForSend picks the photo
                    // request only when the preview still holds a drawable.
                    imageView.setImageDrawable(null);
                    showMessageInSnackbar(getView(), "Usunięto zdjęcie", 2000, EnumSnackbarColour.Info);
                }
                groupPhoto.setVisibility(View.GONE);
            }
        });
        prepareThemeAndComponent();
    }

    /**
     * @param max liczba z rangeMax z odpowiedniego licznika
     * @param min liczba z rangeMin z odpowiedniego licznika
     *            <p>
     *            Funkcja ustalająca format wpisywanej wartości w polu tekstowym.
     *            Rangemax: odpowiada za ilość cyfr przed kropką
     *            Rangemin: odpowiada za ilość cyfr po kropce
     */
    private void setCounterDigitsFormatNumber(String max, String min) {
        // The digit count before the dot is the length of rangemax, less one when it starts with
        // "1": "99999" gives 5, and "100000" also gives 5.
        if (max != null && !max.isEmpty()) {
            boolean isFirstNumberOne = max.startsWith("1");
            int lengthMax = max.length();
            countNumberBefore = isFirstNumberOne ? lengthMax - 1 : lengthMax;
        } else {
            // With no rangemax the limit falls back to 5 digits.
            countNumberBefore = 5;
        }
        if (min != null && min.contains(".")) {
            // The digit count after the dot is taken from rangemin's fractional part: "0.001"
            // gives 3; a rangemin without a dot gives 1.
            countNumberAfter = min.split("[.]")[1].length();
        } else {
            countNumberAfter = 1;
        }
    }

    private void getReadoutData() {
        // The session id is read from the session preferences on each call; the answer is
        // delivered to onLastReadoutDto.
        connector.getMethod().readoutByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
    }

    private void prepareThemeAndComponent() {
        // Server colours are applied only when a server theme is set; otherwise the layout's own
        // styling stays.
        if (Theme.isServerThemeSet()) {
            middle_section_group.setBackground(Theme.setGradientDrawable(new GradientDrawable(),
                    new float[]{16f, 16f, 16f, 16f, 16f, 16f, 16f, 16f},
                    Theme.getThemeMainColor(EnumThemeSet.Server.getKey())));
            Theme.setThemeForComponents(EnumThemeSet.Server.getKey(),
                    true, false, false, tvLastReading);
            Theme.setColorForWhiteBackground(EnumThemeSet.Server.getKey(),
                    vSeparator1, vSeparator2, tvNoCounter, tvLocalization, ivReadoutIcon);
            Theme.setTextTitleColor(EnumThemeSet.Server.getKey(), tvEntryNewReadout,
                    tvTextDate, tvReadout, tvComment, tvPhotoText);
            Theme.setThemeForComponents(EnumThemeSet.Server.getKey(),
                    false, true, false, vSeparatorl2, btnProvideReadout, ivLastReadoutIcon);
        }
    }

    /**
     * Funkcja ta wstępnie przetwarza format daty i sprawdza czy aktualnie wpisywana data
     * jest późniejsza niż data ostatniego odczytu.
     * Wykorzystywana przy wyborze daty z okna wyboru daty, a wynik przypisywany jest do
     * pola z datą.
     */
    private void validateAndSetDate(int year, int month, int day) {
        String formatDate = AppHelper.getConvertedDate(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // A null date becomes "", which parse rejects with an exception, so the catch block shows
        // the warning snackbar.
        if (formatDate == null) formatDate = "";
        Date lastReadoutDate, newDate;
        try {
            // The last readout date is parsed from the label that setLastDataReading fills; if the
            // label does not parse, the catch block handles it the same way.
            lastReadoutDate = sdf.parse(tvReadingDate.getText().toString());
            newDate = sdf.parse(formatDate);
            if (newDate == null) {
                etNewReadoutDate.setError("");
            } else {
                // The comparison is strict, so choosing the same day as the last readout is
                // rejected and the field is cleared.
                if (newDate.after(lastReadoutDate)) {
                    etNewReadoutDate.setText(formatDate);
                    etNewReadoutDate.setContentDescription(tvEntryNewReadout.getText().toString());
                } else {
                    AppHelper.showMessageInSnackbar(getView(), "Wprowadzona data nie może być wcześniejsza od daty ostatniego odczytu", EnumSnackbarColour.Err);
                    etNewReadoutDate.setText("");
                }
            }
        } catch (Exception ex) {
            AppHelper.showMessageInSnackbar(getView(), "Brak możliwości wprowadzenia daty w tej chwili", EnumSnackbarColour.Warn);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only while resumed; results that arrive after onPause do not reach
        // this fragment.
        DataProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DataProvider.getInstance().unregister(this);
    }

    private void checkCounterTurned() {
        int posItem = spinnerCounter.getSelectedItemPosition();
        // The spinner position indexes listLastReadout directly because both lists are built in
        // the same order.
        LastReadoutDetailModel selectedItem = listLastReadout.get(posItem);
        int isTurned = selectedItem.getTurned();
        // Only the value 1 triggers the notice, and setCancelable(false) means the user must press
        // OK to close it.
        if (isTurned == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogShape);
            builder.setMessage("Wodomierz został przekręcony. Dodatkowe opcje są dostępne w Twoim portalu internetowym iBOK.")
                    .setCancelable(false)
                    .setTitle("Uwaga do odczytu oczekującego").
                    setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            // The window background is made transparent so only the content drawn by the
            // AlertDialogShape style is visible.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onLastReadoutDto(NotifyReadoutDto lastDataReadout) {
        tvReadingValue.clearAnimation();
        tvReadingDate.clearAnimation();
        progressBar.setVisibility(View.INVISIBLE);
        // The received list is copied, and the spinner is rebuilt from the copy; the selection
        // listener then fills in the details of the selected meter.
        listLastReadout = new ArrayList<>(lastDataReadout.getLastReadoutModel().getListLastReadout());
        setSpinner(listLastReadout);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDataEvent(ReadoutDataDto dataEvent) {
        // Responses without a data map are ignored, which leaves the progress bar visible and the
        // inputs disabled.
        if (dataEvent.getData() != null) handleSendResponse(dataEvent);
    }

    private void handleSendResponse(ReadoutDataDto dataEvent) {
        // The result is handled on the main looper because every branch of serviceSendReadout
        // either touches views or starts a request from the UI side.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dataEvent.getData().containsKey("dataCode")) {
                    Integer code = (Integer) dataEvent.getData().get("dataCode");
                    // Only a dataCode equal to App.CODE_OK goes on to fetch the server result; a
                    // missing, null or other code goes to the error branch.
                    if (code != null && code == App.CODE_OK) {
                        serviceSendReadout(GET_RESULT_OR_ERROR);
                    } else {
                        serviceSendReadout(SHOW_ERROR);
                    }
                } else {
                    serviceSendReadout(SHOW_ERROR);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onResultServerEvent(ServerErrorsDto error) {
        progressBar.setVisibility(View.INVISIBLE);
        String code;
        if (error.getErrorsFromServerModel() != null) {
            // The error type is Base64-decoded only for this check; a value containing "SCC" shows
            // the success message, and anything else passes the still-encoded type and text to
            // AppHelper.
            code = AppHelper.decodeTextFromBase64(error.getErrorsFromServerModel().getErrorType());
            if (code.contains("SCC")) {
                showMessageInSnackbar(getView(), "Odczyt został pomyślnie przesłany i posiada status do zatwierdzenia", EnumSnackbarColour.Success);
            } else {
                AppHelper.showResultForSendByPost(getView(), error.getErrorsFromServerModel().getErrorType(), error.getErrorsFromServerModel().getErrorText());
            }
        }
        // Whatever the result, the inputs are re-enabled and cleared, and the list is reloaded so
        // the shown last readout reflects the server state.
        setEditableForComponent(true, true);
        getReadoutData();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorServerEvent(ErrorsDto errors) {
        progressBar.setVisibility(View.INVISIBLE);
        // Only the progress bar is hidden here; the inputs disabled by the send stay disabled.
        if (errors.getErrorMsg() != null) {
            AppHelper.showMessageInSnackbar(getView(), errors.getErrorMsg(), EnumSnackbarColour.Err);
        }
    }

    /**
     * An attached photo switches the send to the multipart request. If the photo cannot be
     * compressed under App.MAX_FILE_SIZE, nothing is sent and the inputs are enabled again.
     */
    private void prepareReadoutForSend() {
        if (imageView.getDrawable() != null) {
            // AppHelper returns null when the preview cannot be turned into bytes within
            // App.MAX_FILE_SIZE, and then nothing is sent.
            byte[] byteArray = AppHelper.getByteFromImageView(imageView, App.MAX_FILE_SIZE);
            if (byteArray != null) {
                body = RequestBody.create(MediaType.parse("image/*"), byteArray);
                serviceSendReadout(PHOTO_SEND);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                showMessageInSnackbar(getView(), "Zdjęcie nie może zostać przetworzone", EnumSnackbarColour.Warn);
                // The form is re-enabled without clearing it, so the user can remove the photo and
                // try again.
                setEditableForComponent(true, false);
            }
        } else {
            serviceSendReadout(DATA_SEND);
        }
    }

    private void serviceSendReadout(int state) {
        switch (state) {
            case PHOTO_SEND:
                // The multipart request carries the same six values as DATA_SEND, each wrapped as
                // a form part, plus the image body prepared earlier.
                RequestBody requestBodyId = RequestBody.create(MultipartBody.FORM, idCounter);
                // The value sent as the reading is the last readout shown in tvReadingValue, while
                // the entered value goes out split into readoutMainValue and readoutFracValue.
                RequestBody requestBodyReading = RequestBody.create(MultipartBody.FORM, tvReadingValue.getText().toString());
                RequestBody requestBodyDate = RequestBody.create(MultipartBody.FORM, etNewReadoutDate.getText().toString());
                RequestBody requestBodyScales = RequestBody.create(MultipartBody.FORM, readoutMainValue);
                RequestBody requestBodyRadix = RequestBody.create(MultipartBody.FORM, readoutFracValue);
                RequestBody requestBodyComment = RequestBody.create(MultipartBody.FORM, etReadingComment.getText().toString());
                connector.getMethod().readoutAttachmentByPost(App.getSid("pl.mimedex.ebokmobile.app.SESSION"),
                        requestBodyId,
                        requestBodyReading,
                        requestBodyDate,
                        requestBodyScales,
                        requestBodyRadix,
                        requestBodyComment,
                        body);
                break;
            case DATA_SEND:
                // The last argument joins the current Date's toString text and the session id with
                // "_".
                connector.getMethod().readoutByPost(App.getSid("pl.mimedex.ebokmobile.app.SESSION"),
                        idCounter,
                        tvReadingValue.getText().toString(),
                        etNewReadoutDate.getText().toString(),
                        readoutMainValue,
                        readoutFracValue,
                        etReadingComment.getText().toString(),
                        new java.util.Date() + "_" + App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
                break;
            case GET_RESULT_OR_ERROR:
                // Asks the server for the outcome, which arrives in onResultServerEvent.
                connector.getMethod().errorFromServerByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
                break;
            default:
                // Also reached for SHOW_ERROR: the progress bar is hidden and the inputs are
                // re-enabled without clearing what the user typed.
                progressBar.setVisibility(View.INVISIBLE);
                AppHelper.showMessageInSnackbar(getView(), ErrorsCode.ErrPostReadout.getName(), EnumSnackbarColour.Warn);
                setEditableForComponent(true, false);
                break;
        }
    }

    private boolean validateInputs() {
        // Despite its name, this flag is set when a required field fails, and the method returns
        // true only if it stays false.
        boolean validated = false;
        // Matches text that contains a letter or one of the listed symbols; used here to reject a
        // date field that holds them.
        Pattern p = Pattern.compile("(.*)[A-z]|[!@#$%^&*`(),?\"{}|<>](.*)");
        String dateValue = etNewReadoutDate.getText().toString();
        // Accepts four digits, a month from 01 to 12 and a day from 01 to 31, joined by dashes.
        Pattern pattern = Pattern.compile("(?:[0-9]{4}-(0[1-9]|1[0-2])-(0[1-9]|1[0-9]|2[0-9]|3[0-1]))");
        if (!dateValue.matches(pattern.pattern())) {
            etNewReadoutDate.setError("Prawidłowy format daty to RRRR-MM-DD");
            etNewReadoutDate.setContentDescription("data jest wymagana");
            validated = true;
        }
        // An empty date also fails the format check above, so both checks set an error on the
        // field, and this one's message is the one left showing.
        if ("".contentEquals(etNewReadoutDate.getText()) || String.valueOf(etNewReadoutDate.getText()).matches(p.pattern())) {
            etNewReadoutDate.setError("Data jest wymagana");
            etNewReadoutDate.setContentDescription("data jest wymagana");
            validated = true;
        }
        if ("".contentEquals(etMainReading.getText())) {
            etMainReading.setError("Wartość jest wymagana");
            etMainReading.setContentDescription("Wartość jest wymagana");
            validated = true;
        }
        // Format and last-value failures return at once, before the required-fields snackbar, so a
        // bad reading shows only its own error.
        if (!checkAndSetEntryReadoutValue()) {
            return false;
        }
        if (!checkReadoutWithLastOne()) {
            showMessageInSnackbar(getView(), "Podana wartość jest mniejsza od wartości ostatniego odczytu", EnumSnackbarColour.Info);
            return false;
        }
        if (validated) {
            showMessageInSnackbar(getView(), "Uzupełnij wymagane pola", EnumSnackbarColour.Err);
            return false;
        }
        return true;
    }

    private boolean checkAndSetEntryReadoutValue() {
        Pattern p = Pattern.compile("(.*)[A-z]|[!@#$%^&*`\\[\\](),?\"{}|<>](.*)");
        String entryReadoutValue = etMainReading.getText().toString();
        // Readings with letters or brackets, braces or the other listed symbols are rejected
        // before any split.
        if (entryReadoutValue.matches(p.pattern())) {
            etMainReading.setError("Pole zawiera niedozwolone znaki");
            return false;
        }
        if (entryReadoutValue.startsWith(".")) {
            etMainReading.setError("Wartość w polu nie może zaczynać się od kropki");
            return false;
        }
        // A plain integer may have at most countNumberBefore digits: with a limit of 5, "123456"
        // is rejected while "12345" passes.
        if (entryReadoutValue.matches("\\d+") && entryReadoutValue.length() > countNumberBefore && !entryReadoutValue.contains(".")) {
            etMainReading.setError("Dla wartości odczytu bez kropki, maksymalna ilość cyfr to " + countNumberBefore);
            return false;
        }
        // "12.3.4" splits into three parts and is rejected, and with countNumberAfter 3, "12.34"
        // fails the next check because it has 2 fractional digits.
        String[] parts = entryReadoutValue.split("[.]");
        if (parts.length > 2) {
            etMainReading.setError("Dozwolona jest tylko jedna wartość po kropce");
            return false;
        }
        if (parts.length == 2 && parts[1].length() != countNumberAfter) {
            etMainReading.setError("Dla wartości odczytu po kropce, wymagana ilość cyfr to " + countNumberAfter);
            return false;
        }
        if (parts.length == 2) {
            readoutMainValue = parts[0];
            readoutFracValue = parts[1];
        } else if (parts.length == 1) {
            readoutMainValue = parts[0];
            // A reading without a dot is sent with "000" as its fractional part, whatever
            // countNumberAfter is.
            readoutFracValue = "000";
        } else {
            showMessageInSnackbar(getView(), "Wprowadzono nieprawidłową wartość odczytu", EnumSnackbarColour.Info);
            return false;
        }
        return true;
    }

    private boolean checkReadoutWithLastOne() {
        String readoutReadingValue = tvReadingValue.getText().toString();
        String actualReadingValue = etMainReading.getText().toString();
        // An empty reading passes here, and validateInputs reports it through its required-field
        // check.
        if (actualReadingValue.isEmpty()) {
            return true;
        }
        Float lastReadoutValue = Float.valueOf(readoutReadingValue);
        Float currentReadingValue = Float.valueOf(actualReadingValue);
        // The new reading must be strictly greater than the last one: "120.5" after "120.5" fails,
        // and "120.6" passes.
        return lastReadoutValue < currentReadingValue;
    }

    private void setEditableForComponent(boolean value, boolean isSuccess) {
        // The date text field itself is not disabled; only the picker button, the send button and
        // the two input fields are.
        btnEntryAndChangeDate.setEnabled(value);
        btnProvideReadout.setEnabled(value);
        etMainReading.setEnabled(value);
        etReadingComment.setEnabled(value);
        // After a successful result, the date, reading, comment and photo preview are cleared so
        // the next readout starts empty.
        if (isSuccess) {
            etNewReadoutDate.setText(null);
            etMainReading.setText(null);
            etReadingComment.setText(null);
            imageView.setImageDrawable(null);
            if (groupPhoto.getVisibility() == View.VISIBLE) groupPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Tworzy plik tymczasowy na zdjęcie w katalogu zdjęć aplikacji
     *
     * @return obraz w postaci pliku
     */
    private File createImageFile() throws IOException {
        // The timestamp gives a readable prefix, and createTempFile adds its own unique suffix to
        // the name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Photos go to the app's own external pictures directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,
                ".jpeg",
                storageDir
        );
        // The path is stored because the camera writes to this file and onActivityResult reads it
        // back from this field.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Uruchomienie aparatu
     */
    private void initTakePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle the capture intent, the click does nothing.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                showMessageInSnackbar(getView(), "Błąd przetwarzania zdjęcia", EnumSnackbarColour.Err);
            }
            if (photoFile != null) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        "pl.mimedex.ibokmobile.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera writes the full image to the given URI, so the result intent carries
                // no image data.
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Funkcja, która przetwarza zdjęcie z aparatu
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // The first decode reads only the image size, and the second decodes pixels scaled
            // down towards about 300 pixels on the shorter side.
            if (groupPhoto.getVisibility() == RelativeLayout.GONE) groupPhoto.setVisibility(RelativeLayout.VISIBLE);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(currentPhotoPath, bitmapOptions);
            int imageWidth = bitmapOptions.outWidth;
            int imageHeight = bitmapOptions.outHeight;
            // A 4000x3000 photo gives min(13, 10) = 10; smaller photos give 0 or 1, which the
            // decoder treats as no scaling.
            int scaleFactor = Math.min(imageWidth / 300, imageHeight / 300);
            bitmapOptions.inJustDecodeBounds = false;
            bitmapOptions.inSampleSize = scaleFactor;
            Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, bitmapOptions);
            // The rotation comes from the file's EXIF data, so the preview shows the photo
            // upright.
            imageView.setRotation(AppHelper.getImageRotationAngleWithExifInterface(currentPhotoPath));
            imageView.setImageBitmap(bitmap);
            showMessageInSnackbar(getView(), "Zdjęcie zostało załączone", 2000, EnumSnackbarColour.Success);
        }
        // The preview holds the photo now, so its temporary file is not kept.
        if (requestCode == REQUEST_IMAGE_CAPTURE && currentPhotoPath != null) new File(currentPhotoPath).delete();
    }

    private void setSpinner(ArrayList<LastReadoutModel.LastReadoutDetailModel> listLastReadout) {
        // Counter numbers are added in list order, so spinner positions line up with
        // listLastReadout.
        ArrayList<String> listCounterNo = new ArrayList<>();
        for (LastReadoutModel.LastReadoutDetailModel lastReadout : listLastReadout) {
            listCounterNo.add(lastReadout.getCounterno());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(requireContext(), R.layout.last_readout_spinner, listCounterNo);
        dataAdapter.setDropDownViewResource(R.layout.last_readout_spinner);
        spinnerCounter.setAdapter(dataAdapter);
    }

    /**
     * @param lastDataModel Funkcja przypisująca model, który reprezentuje ostatni odczyt wybranego licznika
     */
    private void setLastDataReading(LastReadoutDetailModel lastDataModel) {
        tvLocalizationValue.setText(lastDataModel.getLocation());
        tvLocalizationValue.setContentDescription(lastDataModel.getLocation());
        // idCounter, the reading value and the date shown here are read back later: the value by
        // checkReadoutWithLastOne and the sends, and the date by validateAndSetDate.
        idCounter = String.valueOf(lastDataModel.getCounterid());
        tvReadingValue.setContentDescription(lastDataModel.getValue());
        tvReadingValue.setText(lastDataModel.getValue());
        tvReadingDate.setText(lastDataModel.getDate());
        tvReadingDate.setContentDescription(lastDataModel.getDate());
        tvReadoutDescriptionValue.setText(lastDataModel.getReadoutdescadmin());
        tvReadoutDescriptionValue.setContentDescription(lastDataModel.getReadoutdescadmin());
        ReadoutStatusEnum readoutStatusEnum = lastDataModel.getReadoutStatusEnum();
        tvLastReadoutStatus.setText(readoutStatusEnum.getName());
        tvLastReadoutStatus.setContentDescription(readoutStatusEnum.getName());
        // The status enum supplies both the label and a colour resource id, which is resolved here
        // to a colour.
        tvLastReadoutStatus.setTextColor(getResources().getColor(readoutStatusEnum.getTextColor()));
    }
}
