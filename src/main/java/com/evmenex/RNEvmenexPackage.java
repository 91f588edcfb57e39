/*
 * Gives React Native this library's two native modules, geocoder first and code extractor second,
 * both built on the same application context, and no native views.
 */
package com.evmenex;

import com.evmenex.code_extractor.RNCodeExtractorModule;
import com.evmenex.geocoder.RNGeocoderModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The start: a React Native app's host calls it to create both native modules. */
public class RNEvmenexPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // ExampleHost relies on this order: it casts element 0 to the geocoder and element 1 to the
    // code extractor.
    return Arrays.asList(new RNGeocoderModule(reactContext), new RNCodeExtractorModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
