/*
 * Starts a camera scanning activity from React Native and returns its result through a promise.
 * scanForCode checks each caller-supplied text format by compiling it as a regex and adds the
 * built-in VIN pattern when asked. It then puts the code format and pattern list on the Intent as
 * extras, stores the promise and starts the activity for a result. onActivityResult later settles
 * that stored promise with the ".code" extra, or with null, and only one promise is held at a
 * time.
 */
package com.evmenex.code_extractor;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RNCodeExtractorModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Promise of the scan now running, or null when none awaits a result; it is set only after
     * every format passes and is cleared once settled.
     */
    private Promise _mLastScanPromise;
    private static final int CODE_SCAN_REQUEST = 100;

    /**
     * Seventeen to twenty upper-case letters or digits; being public and not final, it is compiled
     * again on each VIN request before use.
     */
    public static String VIN_FORMAT = "[A-Z0-9]{17,20}";

    public RNCodeExtractorModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void scanForCode(String format, ReadableArray textFormats, Promise promise) {
        // Rejects any earlier pending promise first, so a result that arrives while this request is
        // being checked resolves nothing.
        if (_mLastScanPromise != null) {
            _mLastScanPromise.reject("Fail", "Scan cancelled");
        }
        _mLastScanPromise = null;
        Intent scanIntent = new Intent(getCurrentActivity(), RNCodeExtractorActivity.class);

        ArrayList<String> textFormatsRegex = new ArrayList<>();
        if (textFormats != null && textFormats.size() > 0) {
            String curTextFormat;
            for (int i = 0; i < textFormats.size(); i++) {
                // Any non-string entry rejects the whole request, and nothing is started.
                if (textFormats.getType(i) != ReadableType.String) {
                    promise.reject("Fail", "Text formats must only be string regex patterns");
                    return;
                }
                curTextFormat = textFormats.getString(i);
                if (curTextFormat == null) {
                    promise.reject("Fail", "Text formats cannot be null");
                    return;
                }
                try {
                    // Compiled only as a check; the list carries the pattern strings, not Pattern
                    // objects.
                    Pattern.compile(curTextFormat);
                    textFormatsRegex.add(curTextFormat);
                } catch (PatternSyntaxException e) {
                    promise.reject(e);
                    return;
                }
            }
        }
        if (format != null) {
            // Matched case-insensitively, so "vin" works too; the VIN pattern goes after the
            // caller's own, so ["ABC\\d+"] with "VIN" yields ["ABC\\d+", "[A-Z0-9]{17,20}"].
            if (format.equalsIgnoreCase("VIN")) {
                try {
                    Pattern.compile(RNCodeExtractorModule.VIN_FORMAT);
                    textFormatsRegex.add(RNCodeExtractorModule.VIN_FORMAT);
                } catch (PatternSyntaxException e) {
                    promise.reject(e);
                    return;
                }
                scanIntent.putExtra(".code_format", RNCodeExtractorActivity.CODE_VIN_FORMAT);
            } else if (format.equalsIgnoreCase("ALL")) {
                scanIntent.putExtra(".code_format", RNCodeExtractorActivity.CODE_ANY_FORMAT);
            }
        } else {
            // default to <ANY>
            scanIntent.putExtra(".code_format", RNCodeExtractorActivity.CODE_ANY_FORMAT);
        }
        // The list is sent even when empty; a non-null format other than VIN or ALL leaves
        // .code_format unset.
        scanIntent.putExtra(".text_formats", textFormatsRegex);
        _mLastScanPromise = promise;
        getCurrentActivity().startActivityForResult(scanIntent, CODE_SCAN_REQUEST);
    }
    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // This listener sees every activity result in the app, so only the scanner's request code
        // is handled.
        if (requestCode != CODE_SCAN_REQUEST) {
            return;
        }
        if(_mLastScanPromise != null){
            if (resultCode == Activity.RESULT_OK) {
                String code = data.getStringExtra(".code");
                if (code != null) {
                    _mLastScanPromise.resolve(code);
                    _mLastScanPromise = null;
                    return;
                }
            }
        }else{
            return;
        }
        // A cancelled scan, a non-OK result or a missing ".code" extra all resolve with null
        // rather than rejecting.
        _mLastScanPromise.resolve(null);
        _mLastScanPromise = null;
    }

    @Override
    public String getName() {
        return "RNCodeExtractor";
    }
}
