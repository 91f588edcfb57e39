/*
 * Exercises both modules through ExampleHost against the CSV-backed geocoder and the file-fed
 * camera. It covers reverse ordering and limits, forward search with and without a search box,
 * cancellation of a queued geocode, and scans that match, are ignored, are dismissed or are
 * rejected for bad patterns. Each scan writes a barcode image to a temp file and points
 * camera.image at it before the scanner starts, because the camera reads that file when the
 * scanner binds it.
 */
package com.evmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evmenex.ExampleHost.Settled;
import com.evmenex.code_extractor.RNCodeExtractorActivity;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.PatternSyntaxException;

@RunWith(RobolectricTestRunner.class)
public class RNEvmenexPackageTest {
  private final ExampleHost host = new ExampleHost();
  /**
   * The centre point used both for reverse lookups and as the search location of forward lookups.
   */
  private final JavaOnlyMap harbour = JavaOnlyMap.of("latitude", 51.5, "longitude", -0.12);

  private Settled reverse(JavaOnlyMap location, int maxResults) {
    Settled promise = new Settled();
    host.geocoder.reverseGeocodeLocation(location, maxResults, promise);
    return promise;
  }

  private Settled forward(String address, JavaOnlyMap searchLocation, double searchRadius) {
    Settled promise = new Settled();
    host.geocoder.geocodeLocation(address, searchLocation, searchRadius, -1, promise);
    return promise;
  }

  private static ReadableArray results(Settled promise) throws InterruptedException {
    // Casts the resolved value after waiting; a rejected promise gives null here.
    return (ReadableArray) promise.await().value;
  }

  private static String address(ReadableArray results, int index) {
    // Reads the address line that the module stores under address.address.
    return results.getMap(index).getMap("address").getString("address");
  }

  /** Shows the code to the camera (Code 39 for VIN, else QR) and asks the module to scan. */
  private Settled scan(String text, String codeFormat, JavaOnlyArray textFormats) throws Exception {
    // VIN in any letter case selects Code 39; every other format is drawn as QR.
    BarcodeFormat format = codeFormat.equalsIgnoreCase("VIN") ? BarcodeFormat.CODE_39 : BarcodeFormat.QR_CODE;
    Path image = Files.createTempFile("code", ".png");
    MatrixToImageWriter.writeToPath(new MultiFormatWriter().encode(text, format, 400, 200), "png", image);
    // The property is global, so whichever scan ran last before startScanner decides the image the
    // camera sees.
    System.setProperty("camera.image", image.toString());
    Settled promise = new Settled();
    host.codeExtractor.scanForCode(codeFormat, textFormats, promise);
    return promise;
  }

  @Test
  public void reverseGivesNearestFirstUpToMaxResultsAndRejectsNoLatitude() throws Exception {
    // The query point sits a few metres from the first expected address, so with a limit of 2 the
    // nearest address comes first and the next nearest second.
    ReadableArray results = results(reverse(JavaOnlyMap.of("latitude", 51.5021, "longitude", -0.1211), 2));
    assertEquals(2, results.size());
    // Pairs of key and expected value, checked against the first result's address map.
    String[] fields = {"address", "22 Harbour Road", "city", "Portwell", "state", "North Region",
        "postalCode", "PW1 2AC", "countryCode", "GB", "country", "United Kingdom", "subAdministrativeArea",
        "Portwell County", "subLocality", "Old Town", "subThoroughfare", "22", "street", "Harbour Road"};
    for (int i = 0; i < fields.length; i += 2) {
      assertEquals(fields[i + 1], results.getMap(0).getMap("address").getString(fields[i]));
    }
    // The location map holds the matched address's own coordinates, not the query's.
    assertEquals(51.502, results.getMap(0).getMap("location").getDouble("latitude"), 1e-9);
    assertEquals("10 Harbour Road", address(results, 1));
    // A maxResults of -1 is accepted rather than rejected, and four addresses come back for this
    // point.
    assertEquals(4, results(reverse(harbour, -1)).size());
    // A map with only a longitude rejects with this message instead of resolving.
    assertEquals("The map does not contain a latitude and longitude key",
        reverse(JavaOnlyMap.of("longitude", -0.12), 1).await().error.getMessage());
  }

  @Test
  public void forwardFindsNameAndFallsBackToStreetOrFeature() throws Exception {
    // Matching ignores case, so EASTBY finds both entries; per the assertions, the first entry's
    // address reads as its street and the second as its feature name.
    ReadableArray results = results(forward("EASTBY", null, -1));
    assertEquals(2, results.size());
    assertEquals("Mill Lane", address(results, 0));
    assertEquals("Eastby Station", address(results, 1));
  }

  @Test
  public void searchLocationKeepsOnlyMatchesInsideTheBox() throws Exception {
    // A 100 m radius around harbour keeps only the one nearby match, while a radius of -1 applies
    // no box and both matches come back.
    ReadableArray near = results(forward("harbour", harbour, 100));
    assertEquals(1, near.size());
    assertEquals("10 Harbour Road", address(near, 0));
    assertEquals(2, results(forward("harbour", harbour, -1)).size());
  }

  @Test
  public void newerRequestCancelsTheQueuedOne() throws Exception {
    // The service reads a pipe, so the first request holds the runner until the test writes.
    Path pipe = Files.createTempDirectory("geocoder").resolve("addresses.csv");
    // mkfifo makes a named pipe, so the service's readAllLines blocks until the test writes and
    // closes it; this needs a system that has mkfifo.
    assertEquals(0, new ProcessBuilder("mkfifo", pipe.toString()).start().waitFor());
    System.setProperty("geocoder.addresses", pipe.toString());
    try {
      Settled running = forward("Eastby", null, -1);
      // Opening the write end blocks until the running request has opened the pipe for reading, so
      // that request is surely running before the next one is made.
      OutputStream out = Files.newOutputStream(pipe);
      Settled queued = forward("Mill", null, -1);
      // Even a request whose search location is rejected cancels the queued one.
      forward("Mill", JavaOnlyMap.of("longitude", -0.12), 100);
      // The cancellation happened within the third call, so the error is read without waiting.
      assertEquals("Geocode cancelled", queued.error.getMessage());
      // Writing the default CSV through the pipe and closing it lets the running request finish
      // with its two results.
      out.write(Files.readAllBytes(Path.of("stubs/geocodingservice/addresses.csv")));
      out.close();
      assertEquals(2, results(running).size());
    } finally {
      // Cleared so that later tests read the default CSV again.
      System.clearProperty("geocoder.addresses");
    }
  }

  @Test
  public void scanAllReturnsTheCodeMatchingTheTextFormats() throws Exception {
    // The second scan, made before any scanner starts, rejects this first one with Scan cancelled.
    Settled replaced = scan("ITEM-42", "ALL", null);
    Settled promise = scan("ITEM-42", "ALL", JavaOnlyArray.of("ITEM-\\d+"));
    assertEquals("Scan cancelled", replaced.error.getMessage());
    RNCodeExtractorActivity scanner = host.startScanner();
    // A result carrying another request code is ignored, so the pending promise stays open.
    host.context.onActivityResult(host.activity, 7, Activity.RESULT_OK, new Intent().putExtra(".code", "other"));
    assertFalse(promise.settled);
    host.returnResult(scanner);
    assertEquals("ITEM-42", promise.await().value);
  }

  @Test
  public void vinScanReturnsCode39Vin() throws Exception {
    // Lower-case vin still selects Code 39.
    Settled promise = scan("1HGCM82633A004352", "vin", null);
    host.returnResult(host.startScanner());
    assertEquals("1HGCM82633A004352", promise.await().value);
  }

  @Test
  public void codeNotMatchingIsIgnoredUntilDismissed() throws Exception {
    // With VIN, the Code 39 label SHORT1 is decoded but never accepted, so the scanner is still
    // open after half a second of frames.
    Settled promise = scan("SHORT1", "VIN", null);
    RNCodeExtractorActivity scanner = host.startScanner();
    Thread.sleep(500);
    // Idling runs any finish that the analysis thread may have posted, so isFinishing would reveal
    // a wrongly accepted code.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(scanner.isFinishing());
    // Dismissing finishes with RESULT_CANCELED and no intent, and the promise then resolves to
    // null.
    scanner.findViewById(R.id.dismiss_button).performClick();
    host.returnResult(scanner);
    assertNull(promise.await().value);
  }

  @Test
  public void badTextFormatsRejectWithoutScanning() throws Exception {
    // A number among the patterns rejects the call before any scanner starts.
    Settled notString = scan("ITEM-1", "ALL", JavaOnlyArray.of(17.0));
    assertEquals("Text formats must only be string regex patterns", notString.await().error.getMessage());
    Settled invalid = scan("ITEM-1", "ALL", JavaOnlyArray.of("[A-Z"));
    // An unclosed bracket fails to compile as a regex, and the PatternSyntaxException itself is
    // the rejection.
    assertTrue(invalid.await().error instanceof PatternSyntaxException);
    // Neither bad call started the scanner activity.
    assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
  }
}
