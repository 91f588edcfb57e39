/*
 * Builds a Robolectric host activity with camera permission granted, makes it the React context's
 * current activity and takes both modules from RNEvmenexPackage, so each test class instance gets
 * a fresh host. A scan is driven in two steps, as the React host would drive it: startScanner
 * launches the activity the module asked for, with that activity's intent, and returnResult waits
 * for it to finish and feeds its result back through the context's onActivityResult. Settled
 * records a promise's outcome so that tests can poll for it.
 */
package com.evmenex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.evmenex.code_extractor.RNCodeExtractorActivity;
import com.evmenex.code_extractor.RNCodeExtractorModule;
import com.evmenex.geocoder.RNGeocoderModule;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

/** A React Native app host's part, for the tests and the example. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
  final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  final ReactApplicationContext context = new ReactApplicationContext(activity);
  final RNGeocoderModule geocoder;
  final RNCodeExtractorModule codeExtractor;
  private ShadowActivity.IntentForResult scan;

  public ExampleHost() {
    // Granted before any scanner exists, so the scanner's onCreate starts the camera rather than
    // asking for permission.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // Until this call getCurrentActivity returns null, and the modules would have no activity to
    // start the scanner from.
    context.onHostResume(activity);
    List<?> modules = new RNEvmenexPackage().createNativeModules(context);
    geocoder = (RNGeocoderModule) modules.get(0);
    codeExtractor = (RNCodeExtractorModule) modules.get(1);
  }

  /** The README's example. */
  @Test
  public void example() throws Exception {
    Settled forward = new Settled();
    Settled reverse = new Settled();
    Settled scan = new Settled();
    // Inputs come from the address, latitude and longitude system properties; a missing latitude
    // or longitude makes Double.valueOf throw before anything is asked.
    geocoder.geocodeLocation(System.getProperty("address"), null, -1, -1, forward);
    geocoder.reverseGeocodeLocation(JavaOnlyMap.of("latitude", Double.valueOf(System.getProperty("latitude")),
        "longitude", Double.valueOf(System.getProperty("longitude"))), -1, reverse);
    codeExtractor.scanForCode("ALL", null, scan);
    // The scan promise settles only after the scanner finishes and its result is fed back to the
    // context.
    returnResult(startScanner());
    System.out.println("geocodeLocation " + forward.await() + "\nreverseGeocodeLocation " + reverse.await()
        + "\nscanForCode " + scan.await());
  }

  RNCodeExtractorActivity startScanner() {
    // Consumes the recorded start, so each call takes the next activity started for a result; the
    // intent and request code are kept for returnResult.
    scan = shadowOf(activity).getNextStartedActivityForResult();
    // setup drives create, start and resume, so the scanner's camera begins streaming here.
    return Robolectric.buildActivity(RNCodeExtractorActivity.class, scan.intent).setup().get();
  }

  void returnResult(RNCodeExtractorActivity scanner) throws InterruptedException {
    // The analysis thread posts finish to the main looper, so this waits while await idles that
    // looper.
    await(scanner::isFinishing);
    // The request code is taken from the recorded start so that the module can match the result to
    // its pending scan.
    context.onActivityResult(activity, scan.requestCode, shadowOf(scanner).getResultCode(),
        shadowOf(scanner).getResultIntent());
  }

  static void await(BooleanSupplier done) throws InterruptedException {
    // Polls every 10 ms for up to 20 s, idling the main looper on each turn so that posted work
    // such as finish runs; past the deadline the assertion fails.
    for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  static class Settled implements Promise {
    /**
     * volatile because promises are settled on other threads while await polls on the test thread;
     * value and error are written before this flag, so they are visible once it reads true.
     */
    volatile boolean settled;
    Object value;
    Throwable error;

    @Override public void resolve(Object value) {
      this.value = value;
      settled = true;
    }

    /**
     * The code is dropped; only the message survives, inside a plain Exception.
     */
    @Override public void reject(String code, String message) { reject(new Exception(message)); }

    @Override public void reject(Throwable throwable) {
      error = throwable;
      settled = true;
    }

    Settled await() throws InterruptedException {
      ExampleHost.await(() -> settled);
      return this;
    }

    @Override public String toString() { return error != null ? "rejected: " + error.getMessage() : "resolved: " + value; }
  }
}
