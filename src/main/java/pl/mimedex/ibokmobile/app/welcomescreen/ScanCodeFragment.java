package pl.mimedex.ibokmobile.app.welcomescreen;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.app.BaseFragment;

/**
 * Shows a live camera preview, reads one QR code and hands its text back through the listener.
 */
public class ScanCodeFragment extends BaseFragment {

    // region Fields

    private View view;
    private TextView tvCodeValue, tvTextSuccess, tvTextShowCode;
    private SurfaceView surfaceView;
    private CameraSource cameraSource;
    private SurfaceHolder.Callback surfaceCallback;
    private Button btnReturn;
    /**
     * Starts empty so the listener never receives null, even if no code was read.
     */
    private String scannedCode = "";
    private SparseArray<Barcode> barcode = new SparseArray<>();
    private OnScanCodeFragmentListener onScanCodeFragmentListener;

    // endregion

    // region API

    /**
     * The system rebuilds this fragment (after rotation or process restore) through the no-argument
     * constructor; the configuration screen creates it with its listener.
     */
    public ScanCodeFragment() {
    }

    ScanCodeFragment(final OnScanCodeFragmentListener onScanCodeFragmentListener) {
        // Checking that a listener was provided
        if (onScanCodeFragmentListener == null) throw new RuntimeException("Must implement OnScanCodeFragmentListener");
        // Instances rebuilt by the system do not pass through this constructor, so they are left
        // without a listener.
        this.onScanCodeFragmentListener = onScanCodeFragmentListener;
    }

    // endregion

    // region Overridden from BaseFragment

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflating the layout for this fragment
        view = layoutInflater.inflate(R.layout.fragment_scan_code, viewGroup, false);
        // The views must be looked up before onResume wires the camera to surfaceView.
        init();
        return view;
    }

    // endregion

    // region Private Methods

    private void init() {
        tvCodeValue = view.findViewById(R.id.txtCodeValue);

        tvTextSuccess = view.findViewById(R.id.tvTextSuccess);
        // Both result texts stay hidden until a code has been read.
        tvTextSuccess.setVisibility(View.GONE);

        tvTextShowCode = view.findViewById(R.id.tvTextShowCode);
        tvTextShowCode.setVisibility(View.GONE);

        surfaceView = view.findViewById(R.id.surfaceView);

        btnReturn = view.findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
        /*passing the last value read by the barcode detector*/
                onScanCodeFragmentListener.onScanCodeDataPass(scannedCode);
            }
        });
    }

    /**
     * A new detector and camera source are built on every resume because onPause releases the
     * previous source.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onPause removes the callback added here, so the holder keeps one at a time.
        initialiseDetectorsAndSources();
    }

    /**
     * The camera is released here so another app can use it while this fragment is in the
     * background.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Releasing the camera source
        cameraSource.release();
        surfaceView.getHolder().removeCallback(surfaceCallback);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulifying the listener
        onScanCodeFragmentListener = null;
    }

    /**
     * Builds the QR detector and the camera source and ties the camera to the surface's lifecycle.
     */
    private void initialiseDetectorsAndSources() {

        // Creating the barcode detector with the supported formats
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getContext())
                .setBarcodeFormats(Barcode.QR_CODE) // Restricting the scan to QR Codes
                .build();

        // Creating an instance of the barcode scanner for real-time scanning
        cameraSource = new CameraSource.Builder(requireContext(), barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        // The camera source needs access to the camera, so it is started in surfaceCreated().
        // The surfaceView is registered to receive callbacks when the surface is created or destroyed.
        surfaceView.getHolder().addCallback(surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder surfaceHolder) {
                try {
                    // If permission is missing, the preview only starts when a later surface
                    // creation finds it granted. Request code 123 has to match whoever handles the
                    // result.
                    if (ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        cameraSource.start(surfaceView.getHolder());
                    else ActivityCompat.requestPermissions(requireActivity(), new String[]{android.Manifest.permission.CAMERA}, 123);
                } catch (IOException e) {
                    // A failure to start the camera is only logged, and the preview stays blank.
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
            }

            @Override
            public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
                // Stops the preview without releasing it; the release happens in onPause.
                cameraSource.stop();
            }
        });

        // Setting a processor for the detector that will receive the detection output and process it
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(final Detector.Detections<Barcode> detections) {
                // Runs on the detector's worker thread, not on the UI thread.
                serviceDetectionCode(detections);
            }
        });

    }

    /**
     * On the first non-empty detection, switches the screen to its success state and keeps the
     * first code's text.
     */
    private void serviceDetectionCode(final Detector.Detections<Barcode> detections) {
        // Getting the detected barcodes
        final SparseArray<Barcode> barcodes = detections.getDetectedItems();
        // Checking if any barcode was detected.
        if (barcodes.size() != 0) {
            // Updating the UI with the read code on the UI thread.
            tvCodeValue.post(new Runnable() {
                @Override
                public void run() {
                    // The return button becomes a yellow "entry" button that passes scannedCode
                    // back to the caller.
                    btnReturn.setContentDescription(getString(R.string.entry));
                    btnReturn.setText(getString(R.string.entry));
                    btnReturn.setBackground(getResources().getDrawable(R.drawable.btn_shape_yellow));
                    btnReturn.setTextColor(getResources().getColor(android.R.color.black));
                    // The camera is stopped here so later frames cannot overwrite the stored code.
                    cameraSource.stop();
                    surfaceView.setVisibility(View.INVISIBLE);
                    tvTextSuccess.setText(R.string.property_read_code_qr);
                    tvTextSuccess.setTextColor(getResources().getColor(R.color.green_check));
                    tvTextSuccess.setVisibility(View.VISIBLE);
                    // When several codes are in view, only the one at index 0 is kept.
                    scannedCode = barcodes.valueAt(0).displayValue;
                    tvTextShowCode.setVisibility(View.VISIBLE);
                    tvTextShowCode.setText(scannedCode);
                    tvCodeValue.setText("");
                    tvCodeValue.setContentDescription("");
                    barcode = barcodes;
                }
            });
        }
    }

    // endregion
}
