/*
 * Runs a full-screen camera scanner that binds a preview and a frame analyzer to its own
 * lifecycle, decodes each frame's luminance plane with ZXing on one background thread, and posts
 * the accepted code and its own finish back to the UI thread. onCreate reads the .code_format and
 * .text_formats extras before the camera can start, so analyze always sees them set. A refused
 * permission or the dismiss button ends the screen without a result. The activity is its own
 * LifecycleOwner, so every lifecycle callback must forward its event to the registry, or the
 * camera would never start or stop streaming.
 */
package com.evmenex.code_extractor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.evmenex.databinding.ActivityRncodeExtractorBinding;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Returns as .code the first barcode that wholly matches one of the .text_formats (any, when none). */
public class RNCodeExtractorActivity extends Activity implements LifecycleOwner {
    /**
     * Values of the .code_format extra; a missing extra counts as CODE_ANY_FORMAT.
     */
    public static final int CODE_ANY_FORMAT = 0;
    public static final int CODE_VIN_FORMAT = 1;
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    /**
     * CameraX follows this registry, not the activity itself, so the bound camera runs only while
     * the registry is at least started.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * One reader serves every frame; decodeWithState reuses the hints set in onCreate instead of
     * resetting them on each call.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * A single thread, so frames are decoded one at a time and the shared reader is never used by
     * two frames at once.
     */
    private final ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();
    private ActivityRncodeExtractorBinding binding;
    private List<String> textFormats;
    /**
     * Latches after the first accepted code; any frame after that is dropped without decoding.
     */
    private volatile boolean codeFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events must reach the registry in the activity's own order, starting with ON_CREATE
        // here.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        binding = ActivityRncodeExtractorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Finishing without a result reports RESULT_CANCELED.
        binding.dismissButton.setOnClickListener(v -> finish());

        // VIN labels carry Code 39; any other format reads every barcode ZXing knows.
        if (getIntent().getIntExtra(".code_format", CODE_ANY_FORMAT) == CODE_VIN_FORMAT) {
            reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
                    Collections.singletonList(BarcodeFormat.CODE_39)));
        }
        // Null when the extra is absent; analyze then accepts any decoded code.
        textFormats = getIntent().getStringArrayListExtra(".text_formats");

        // With permission already held the camera starts at once; otherwise it starts from
        // onRequestPermissionsResult, and a refusal finishes the screen.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera is the only permission this screen asks for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // An empty grantResults, as from an interrupted request, also lands here and finishes
            // with RESULT_CANCELED.
            finish();
        }
    }

    private void startCamera() {
        // The provider arrives asynchronously; runOnUiThread serves as the listener's executor
        // because CameraX requires bindToLifecycle to be called on the main thread.
        ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);
        providerFuture.addListener(() -> {
            // The listener runs only after the future completes, so this never blocks; a failed
            // future throws here instead.
            ProcessCameraProvider provider = Futures.getUnchecked(providerFuture);
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(binding.previewView.getSurfaceProvider());
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
            // Frames are handed to analyze on analysisExecutor, off the UI thread.
            imageAnalysis.setAnalyzer(analysisExecutor, this::analyze);
            provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis);
        }, this::runOnUiThread);
    }

    /**
     * Reads only plane 0, the Y (luminance) plane of a YUV frame, because ZXing needs brightness
     * and no colour.
     */
    private void analyze(ImageProxy image) {
        try {
            // Frames already queued after the match skip decoding but still reach finally, which
            // closes them.
            if (codeFound) {
                return;
            }
            ImageProxy.PlaneProxy plane = image.getPlanes()[0];
            // ZXing takes a byte array, so the plane's bytes are copied out of its ByteBuffer.
            byte[] luminance = new byte[plane.getBuffer().remaining()];
            plane.getBuffer().get(luminance);
            // The row stride is given as the data width and the frame width as the crop, so
            // padding at the end of each row is skipped. For example, a 640-wide frame with stride
            // 704 reads bytes 0 to 639 of each 704-byte row. A frame with no readable code throws
            // a ReaderException.
            String code = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    luminance, plane.getRowStride(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false))))
                    .getText();
            // matches() needs the whole text to fit one pattern: ITEM-42 passes ITEM-\d+ but
            // xITEM-42 does not. A null or empty list accepts any code.
            if (textFormats == null || textFormats.isEmpty() || textFormats.stream().anyMatch(code::matches)) {
                // Set on the analysis thread before posting, so the next frame, decoded on that
                // same thread, sees the flag and the result is posted only once.
                codeFound = true;
                runOnUiThread(() -> {
                    // The result intent is set just before finish, which hands it to whoever
                    // started this activity for a result.
                    setResult(RESULT_OK, new Intent().putExtra(".code", code));
                    finish();
                });
            }
        } catch (ReaderException e) {
            // No readable code in this frame: keep scanning.
        } finally {
            // Closing the frame lets CameraX deliver the next one, so it must run on every path: a
            // skipped frame, a failed decode or a match.
            image.close();
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        // Pause and stop reach the registry before super, so the camera stops before the activity
        // does.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // shutdown lets a running analysis finish and accepts no new frames, but it does not wait;
        // ON_DESTROY has already unbound the camera.
        analysisExecutor.shutdown();
        super.onDestroy();
    }
}
