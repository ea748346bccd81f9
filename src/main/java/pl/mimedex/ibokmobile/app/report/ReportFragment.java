/*
 * Builds a problem-report form that loads report types into a spinner, takes a topic, a
 * description and an optional camera photo, and sends them to the server through the connector's
 * methods. Sending is a chain driven by EventBus events: a photo is uploaded first, a
 * ReportingDataDto with an OK pictureCode then triggers the form post, and an OK dataCode then
 * triggers a request for the server's result. Server or API error events end the chain.
 * serviceSendReport issues each send step. setEditableForComponent locks the form while a send
 * runs and unlocks it, optionally clearing it, when the chain stops.
 */
package pl.mimedex.ibokmobile.app.report;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.ServerErrorsDto;
import pl.mimedex.ibokmobile.api.dto.reporting_dto.ReportingDataDto;
import pl.mimedex.ibokmobile.api.dto.reporting_dto.ReportingTypeDto;
import pl.mimedex.ibokmobile.app.BaseFragment;
import pl.mimedex.ibokmobile.app.ContentActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.reporting.ReportingTypeModel;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

public class ReportFragment extends BaseFragment {

    /**
     * Step codes for serviceSendReport's switch; the numbers only need to differ from each other.
     */
    private static final int DATA_SEND = 2;
    private static final int PHOTO_SEND = 1;
    private static final int GET_RESULT_OR_ERROR = 3;
    private static final int SHOW_ERROR = 4;
    /**
     * Serves both as the camera permission request code and as the camera activity request code
     * that onActivityResult checks.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 123;

    private ReportViewModel reportViewModel;
    private EditText etReportTopic, etReportDescription;
    private Spinner spReport;
    private ProgressBar progressBar;
    private Button btnSendReport, btnUploadImage;
    /**
     * Type id and email come from the selected spinner item and stay null until a selection
     * callback runs; currentPhotoPath is set by createImageFile and read back in onActivityResult.
     */
    private String currentEmail, currentTypeId, currentPhotoPath;
    /**
     * Stays null until a ReportingTypeDto event arrives; spinner positions index into it because
     * the adapter is built from it in the same order.
     */
    private ArrayList<ReportingTypeModel.Type> reportingTypeList = null;
    private TextView tvTypeReport, tvTitleReport, tvDescriptionReport, tvTextPreview;
    private ImageView imageView;
    private RelativeLayout groupPhoto;
    private ImageButton ibRemovePhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        reportViewModel = ViewModelProviders.of(this).get(ReportViewModel.class);

        View view = inflater.inflate(R.layout.fragment_report, container, false);

        // The request is sent before any view is looked up; onTypeReporting fills the spinner when
        // a ReportingTypeDto event is received.
        getDataForTypeReport();

        spReport= view.findViewById(R.id.spReportingType);

        etReportTopic = view.findViewById(R.id.etReportTopic);
        etReportDescription = view.findViewById(R.id.etReportDescription);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        // Runs before btnSendReport is looked up, which is why setEditableForComponent null-checks
        // the button; the spinner and both text fields must already be found by this point.
        setEditableForComponent(true, false);

        imageView = view.findViewById(R.id.ivPhotoReportPreview);

        tvTypeReport = view.findViewById(R.id.tvTypeReport);
        tvTitleReport = view.findViewById(R.id.tvTitleReport);
        tvDescriptionReport = view.findViewById(R.id.tvDescriptionReport);
        tvTextPreview = view.findViewById(R.id.tvTextPreview);
        btnSendReport = view.findViewById(R.id.btnSendReport);
        btnUploadImage = view.findViewById(R.id.btnUploadImage);
        groupPhoto = view.findViewById(R.id.groupPhoto);
        ibRemovePhoto = view.findViewById(R.id.ibRemovePhoto);

        // setFilters replaces any existing filters, so emoFilter becomes the only input filter on
        // both fields.
        etReportTopic.setFilters(new InputFilter[]{emoFilter});
        etReportDescription.setFilters(new InputFilter[]{emoFilter});

        prepareThemeAndComponent();
        setComponentAction();

        clearErrorListener(etReportTopic, etReportDescription);
        return view;
    }

    private void setComponentAction() {
        btnUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera is offered only when the host is a ContentActivity; any other host
                // gets a warning snackbar.
                if (getActivity() != null && getActivity() instanceof ContentActivity) {
                    if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        initTakePhoto();
                    } else {
                        // Without the permission this click only asks for it and takes no photo.
                        ActivityCompat.requestPermissions(requireActivity(), new String[]{android.Manifest.permission.CAMERA}, REQUEST_IMAGE_CAPTURE);
                    }
                } else {
                    AppHelper.showMessageInSnackbar(getView(), "Aparat jest w tej chwili niedostępny", EnumSnackbarColour.Warn);
                }
            }
        });

        btnSendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs before locking, so an invalid form stays editable and no request
                // is made.
                if (validateInputs()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The form is locked without being cleared; a later result or error handler
                    // unlocks it.
                    setEditableForComponent(false, false);
                    prepareReportForSend();
                }
            }
        });

        spReport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight into reportingTypeList because setReportingTypeSpinner
                // adds names in list order; these two values are what the DATA_SEND step posts.
                currentTypeId = String.valueOf(reportingTypeList.get(i).getId());
                currentEmail = reportingTypeList.get(i).getEmail();
                spReport.setContentDescription(getString(R.string.alt_choose_type_report) + reportingTypeList.get(i).getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                spReport.setContentDescription(getString(R.string.alt_choose_type_report));
            }
        });

        ibRemovePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageView != null) {
                    // Clearing the drawable is what makes prepareReportForSend skip the photo
                    // upload, and it makes DATA_SEND send a null file name.
                    imageView.setImageDrawable(null);
                    showMessageInSnackbar(getView(), "Usunięto zdjęcie", 2000, EnumSnackbarColour.Info);
                }
                groupPhoto.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The @Subscribe handlers below are registered only between onResume and onPause.
        DataProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DataProvider.getInstance().unregister(this);

    }

    /**
     * POSTING mode runs the handler on whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onTypeReporting(ReportingTypeDto reportingTypeDto) {
        // A null type list is ignored and the spinner keeps its earlier contents; the list is
        // copied into a new ArrayList before the adapter is built.
        if (reportingTypeDto.getReportingTypeModel().getType() != null) {
            reportingTypeList = new ArrayList<>(reportingTypeDto.getReportingTypeModel().getType());
            setReportingTypeSpinner();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDataEvent(ReportingDataDto dataDto) {
        // An event without a data map is ignored, and nothing here unlocks the form in that case.
        if(dataDto.getData() != null) {
            handleSendResponse(dataDto);
        }
    }

    private void handleSendResponse(ReportingDataDto dataEvent) {
        // POSTING delivery may come from a background thread, so the view work and the next send
        // step are moved to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                // pictureCode is checked first, so a map with both keys is treated as the
                // photo-upload reply. For example, {pictureCode: CODE_OK} leads to DATA_SEND and
                // {dataCode: CODE_OK} leads to GET_RESULT_OR_ERROR; any other code, or a map with
                // neither key, leads to SHOW_ERROR.
                if (dataEvent.getData().containsKey("pictureCode")) {
                    Integer code = (Integer) dataEvent.getData().get("pictureCode");
                    if (code != null && code == App.CODE_OK) {
                        serviceSendReport(DATA_SEND);
                    } else {
                        serviceSendReport(SHOW_ERROR);
                    }
                } else if (dataEvent.getData().containsKey("dataCode")) {
                    Integer code = (Integer) dataEvent.getData().get("dataCode");
                    if (code != null && code == App.CODE_OK) {
                        serviceSendReport(GET_RESULT_OR_ERROR);
                    } else {
                        serviceSendReport(SHOW_ERROR);
                    }
                } else {
                    serviceSendReport(SHOW_ERROR);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorServerEvent(ServerErrorsDto errorsFromServerDto) {
        // The progress bar is hidden for every server result, success included.
        progressBar.setVisibility(View.INVISIBLE);

        // No message is shown when the errors model is null.
        if (errorsFromServerDto.getErrorsFromServerModel() != null) {
            AppHelper.showResultForSendByPost(getView(),
                    errorsFromServerDto.getErrorsFromServerModel().getErrorType(),
                    errorsFromServerDto.getErrorsFromServerModel().getErrorText());
        }

        // The error type is Base64 encoded. "SCC" unlocks the form and clears it as sent; any
        // other code, or no errors model, unlocks it and keeps the entered text.
        String code = errorsFromServerDto.getErrorsFromServerModel() != null ? AppHelper.decodeTextFromBase64(errorsFromServerDto.getErrorsFromServerModel().getErrorType()) : "";
        if (code.equals("SCC")) {
            setEditableForComponent(true, true);
        } else {
            setEditableForComponent(true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorApiEvent(ErrorsDto errorsDto) {
        progressBar.setVisibility(View.INVISIBLE);

        // API error codes arrive as the enum's own (negative) code.
        if (errorsDto.getErrorCode() == ErrorsCode.ErrServerSendReporting.getCode()) {
            // Only this one code shows a message; any other API error unlocks the form silently.
            showMessageInSnackbar(getView(), ErrorsCode.ErrServerSendReporting.getName(), EnumSnackbarColour.Err);
        }

        setEditableForComponent(true, false);
    }

    private void prepareThemeAndComponent() {
        // Colours change only when a server theme is set; otherwise the layout defaults stay.
        if (Theme.isServerThemeSet()) {
            Theme.setTextTitleColor(EnumThemeSet.Server.getKey(), tvTypeReport, tvTitleReport, tvDescriptionReport, tvTextPreview);
            Theme.setThemeForComponents(EnumThemeSet.Server.getKey(), false, true, false, btnSendReport);
        }
    }

    private void getDataForTypeReport() {
        connector.getMethod().typeReportByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
    }

    private void prepareReportForSend() {
        if (imageView.getDrawable() != null) {
            serviceSendReport(PHOTO_SEND);
        } else {
            serviceSendReport(DATA_SEND);
        }
    }

    private boolean validateInputs() {
        boolean errorOccurred = false;

        // contentEquals against an empty string rejects only zero-length text, so input made of a
        // single space passes. Both fields are checked before returning, so both errors can show
        // at once.
        if ("".contentEquals(etReportTopic.getText())) {
            errorOccurred = true;
            etReportTopic.setError("Tytuł zgłoszenia jest wymagany");
        }

        if ("".contentEquals(etReportDescription.getText())) {
            errorOccurred = true;
            etReportDescription.setError("Opis zgłoszenia jest wymagany");
        }

        if (errorOccurred) {
            showMessageInSnackbar(getView(), "Uzupełnij wymagane pola", EnumSnackbarColour.Err);
            return false;
        } else
            return true;
    }

    /**
     * isEnabled toggles the button, the spinner and both fields. isSent also clears the text and
     * the preview and hides the photo group; only onErrorServerEvent's success branch passes true
     * for it.
     */
    private void setEditableForComponent(boolean isEnabled, boolean isSent) {
        // The button is null on the first call from onCreateView, which runs before the button is
        // found.
        if (btnSendReport != null) {
            btnSendReport.setEnabled(isEnabled);
        }
        spReport.setEnabled(isEnabled);
        etReportTopic.setEnabled(isEnabled);
        etReportDescription.setEnabled(isEnabled);

        if (isSent) {
            etReportTopic.setText(null);
            etReportDescription.setText(null);
            imageView.setImageDrawable(null);
            if (groupPhoto.getVisibility() == View.VISIBLE) {
                groupPhoto.setVisibility(View.GONE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile inserts a unique part between the prefix and the suffix, so two photos
        // taken in the same second get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpeg", storageDir);

        // The path is kept for onActivityResult, which decodes the file and then deletes it.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void initTakePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If no app handles the capture intent, the click does nothing.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;

            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                showMessageInSnackbar(getView(), "Błąd przetwarzania zdjęcia", EnumSnackbarColour.Err);
            }

            if (photoFile != null) {
                // The authority must match a declared FileProvider authority, or getUriForFile
                // throws.
                Uri photoURI = FileProvider.getUriForFile(getActivity(), "pl.mimedex.ibokmobile.provider", photoFile);
                // With EXTRA_OUTPUT the camera writes the full photo into this file, so
                // onActivityResult reads it from currentPhotoPath and not from the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a cancelled capture the preview is left as it was.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            if (groupPhoto.getVisibility() == View.GONE) {
                groupPhoto.setVisibility(View.VISIBLE);
            }

            // Read the photo dimensions first to pick a downsampling factor for the preview
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(currentPhotoPath, bitmapOptions);
            int photoW = bitmapOptions.outWidth;
            int photoH = bitmapOptions.outHeight;

            // For example, a 4000x3000 photo gives min(20, 10) = 10, and the decoder rounds
            // inSampleSize down to a power of two, so it decodes at 1/8 (500x375). A photo under
            // 200 wide or 300 high gives 0, which the decoder treats as 1.
            int scaleFactor = Math.min(photoW / 200, photoH / 300);
            bitmapOptions.inJustDecodeBounds = false;
            bitmapOptions.inSampleSize = scaleFactor;

            Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, bitmapOptions);

            // The angle is read from the file before the deletion below and is applied to the
            // view, so the bitmap itself stays unrotated.
            imageView.setRotation(AppHelper.getImageRotationAngleWithExifInterface(currentPhotoPath));
            imageView.setImageBitmap(bitmap);
            showMessageInSnackbar(getView(), "Zdjęcie zostało załączone", EnumSnackbarColour.Success);
        }
        // The preview holds the photo now, so its temporary file is not kept.
        if (requestCode == REQUEST_IMAGE_CAPTURE && currentPhotoPath != null) new File(currentPhotoPath).delete();
    }

    private void setReportingTypeSpinner() {
        List<String> reportingType = new ArrayList<>();
        // Names are added in list order so that spinner positions match reportingTypeList indices.
        Iterator<ReportingTypeModel.Type> iterator = reportingTypeList.iterator();
        while (iterator.hasNext()) {
            reportingType.add(iterator.next().getName());
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(requireContext(), R.layout.light_type_spinner, reportingType);
        adapter.setDropDownViewResource(R.layout.light_type_spinner);
        spReport.setAdapter(adapter);
    }

    private void serviceSendReport(int status) {
        switch (status) {
            case PHOTO_SEND:
                // The bytes come from the preview image, not from the deleted photo file; a null
                // result unlocks the form with a warning and uploads nothing.
                byte[] byteImage = AppHelper.getByteFromImageView(imageView, App.MAX_FILE_SIZE);

                if (byteImage != null) {
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), byteImage);
                    // handleSendResponse moves on to DATA_SEND when a reply carries an OK
                    // pictureCode.
                    connector.getMethod().reportAttachmentByPost(App.getSid("pl.mimedex.ebokmobile.app.SESSION"), requestFile);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    showMessageInSnackbar(getView(), "Zdjęcie nie może zostać przetworzone", EnumSnackbarColour.Warn);
                    setEditableForComponent(true, false);
                }
                break;
            case DATA_SEND:
                String filename = null;

                // The file name is the current date and time in the default locale's format plus
                // ".jpg", and it stays null when no photo is attached.
                DateFormat sdf = DateFormat.getDateTimeInstance();

                if (imageView.getDrawable() != null) {
                    filename = sdf.format(new Date()) + ".jpg";
                }

                connector.getMethod().sendReportByPost(
                        App.getSid("pl.mimedex.ebokmobile.app.SESSION"),
                        currentTypeId,
                        currentEmail,
                        etReportTopic.getText().toString(),
                        etReportDescription.getText().toString(),
                        filename
                );
                break;
            case GET_RESULT_OR_ERROR:
                // onErrorServerEvent hides the progress bar, shows the server's message when
                // present, and unlocks the form when a ServerErrorsDto event is received.
                connector.getMethod().errorFromServerByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
                break;
            // Every failure path in the chain ends here: the progress bar is hidden and the form
            // is unlocked with its text kept.
            case SHOW_ERROR:
            default:
                progressBar.setVisibility(View.INVISIBLE);
                AppHelper.showMessageInSnackbar(getView(), ErrorsCode.ErrPostReadout.getName(), EnumSnackbarColour.Warn);
                setEditableForComponent(true, false);
                break;
        }
    }
}
