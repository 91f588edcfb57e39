/*
 * Gives React Native forward geocoding (text to places) and reverse geocoding (coordinates to
 * places) through the Android Geocoder. Each request rejects any command of its kind still waiting
 * in that kind's queue, adds its own command and submits a runner to that kind's single-thread
 * executor. The runner drains the queue, keeping the last command it polls, and runs the blocking
 * Geocoder query off the main thread. It then posts a PromiseFulfiller to the main looper to
 * settle the promise. Found addresses become an array of maps, each holding an "address" map of
 * place fields and a "location" map of latitude and longitude.
 */
package com.evmenex.geocoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RNGeocoderModule extends ReactContextBaseJavaModule implements ActivityEventListener {


  /**
   * Used when the caller passes a negative maxResults; zero is passed on unchanged.
   */
  private int geocodeDefaultSearchResultsReturned = 20;
  private int reverseGeocodeDefaultSearchResultsReturned = 20;
  private double geocodeDefaultSearchRadius = 8046.72; // 5 miles
  /**
   * One thread per kind, so commands of one kind run one at a time while forward and reverse
   * queries never wait on each other.
   */
  private Executor reverseExecutor = Executors.newSingleThreadExecutor();
  private Executor forwardExecutor = Executors.newSingleThreadExecutor();
  /**
   * Shared between the bridge thread that adds commands and the executor thread that polls them;
   * each add follows a clear, so it normally holds at most one command.
   */
  private ConcurrentLinkedQueue<ReverseCommand> reverseQueue = new ConcurrentLinkedQueue<>();
  private ConcurrentLinkedQueue<ForwardCommand> forwardQueue = new ConcurrentLinkedQueue<>();


  public RNGeocoderModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  public LatLng locationFromReadableMap(ReadableMap locationMap) throws Exception {
    // Both keys must exist; a missing one rejects the calling request through its catch.
    if (!locationMap.hasKey("latitude") || !locationMap.hasKey("longitude")) {
      throw new Exception("The map does not contain a latitude and longitude key");
    }
    double lat = locationMap.getDouble("latitude");
    double lon = locationMap.getDouble("longitude");
    return new LatLng(lat, lon);
  }


  @ReactMethod
  public void reverseGeocodeLocation(ReadableMap location, int maxResults, Promise promise) {
    maxResults = maxResults < 0 ? reverseGeocodeDefaultSearchResultsReturned : maxResults;
    try {
      LatLng searchLocation = locationFromReadableMap(location);
      // Snapshot then clear, so the superseded commands are rejected and no runner can pick them
      // up later; a command a runner has already polled is no longer queued and still completes.
      Object[] queueObj = reverseQueue.toArray();
      reverseQueue.clear();
      ReverseCommand[] cancels = Arrays.copyOf(queueObj, queueObj.length, ReverseCommand[].class);
      for (ReverseCommand cancelled : cancels) {
        cancelled.promise.reject(new Exception("Geocode cancelled"));
      }
      reverseQueue.add(new ReverseCommand(searchLocation, promise, maxResults));
      // One runner per request, but a runner may find the queue empty: if calls A and B come close
      // together, the runner for A can poll B, and B's runner then does nothing.
      reverseExecutor.execute(new ReverseRunner(reverseQueue, getReactApplicationContext()));
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  /**
   * Geocode an address
   * @param address The address as a string
   * @param searchLocation (OPTIONAL) A map containing the coordinates of a location to search around
   * @param searchRadius (OPTIONAL) A number of how many meters to search around
   * @param maxResults (OPTIONAL) An integer of how many results to return
   * @param promise Resolved with the found addresses or rejected on failure
   */
  @ReactMethod
  public void geocodeLocation(String address, ReadableMap searchLocation, double searchRadius, int maxResults, Promise promise) {


    maxResults = maxResults < 0 ? geocodeDefaultSearchResultsReturned : maxResults;
    searchRadius = searchRadius < 0 ? geocodeDefaultSearchRadius : searchRadius;
    try {
      // Here queued commands are cancelled before searchLocation is parsed, so a bad
      // searchLocation rejects this request after the earlier ones are already rejected.
      Object[] queueObj = forwardQueue.toArray();
      forwardQueue.clear();
      ForwardCommand[] cancels = Arrays.copyOf(queueObj, queueObj.length, ForwardCommand[].class);

      for (ForwardCommand cancelled : cancels) {
        cancelled.promise.reject(new Exception("Geocode cancelled"));
      }
      ForwardCommand thisCommand = null;
      // Without a search location the query is not bounded by area, and searchRadius goes unused.
      if (searchLocation != null) {
        LatLng _searchLocation = locationFromReadableMap(searchLocation);
        thisCommand = new ForwardCommand(address, _searchLocation, maxResults, searchRadius, promise);
      } else {
        thisCommand = new ForwardCommand(address, null, maxResults, searchRadius, promise);
      }
      forwardQueue.add(thisCommand);
      forwardExecutor.execute(new ForwardRunner(forwardQueue, getReactApplicationContext()));
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  /**
   * A forward command run on a single threaded executor
   */
  public class ForwardRunner implements Runnable {

    private ConcurrentLinkedQueue<ForwardCommand> queue;
    private Context context;

    public ForwardRunner(ConcurrentLinkedQueue<ForwardCommand> queue, Context context) {
      this.queue = queue;
      this.context = context;
    }

    @Override
    public void run() {
      ForwardCommand command = null;
      // Keeps the last command polled, which is the newest one queued.
      while (!queue.isEmpty()) {
        command = queue.poll();
      }
      if (command != null) {
        Geocoder geocoder = new Geocoder(context);
        try {
          List<Address> results;
          if (command.searchLocation != null) {
            // The search box is the square around the circle of searchRadius metres, passed corner
            // by corner as lower-left then upper-right latitude and longitude.
            LatLngBounds bounds = boundsFromCenterAndRadius(command.searchLocation, command.searchRadius);
            results = geocoder.getFromLocationName(command.address, command.maxResults, bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
          } else {
            results = geocoder.getFromLocationName(command.address, command.maxResults);
          }
          // Promises are settled on the main looper, not on the executor thread.
          new Handler(context.getMainLooper()).post(new PromiseFulfiller(command.promise, convertAddressesToReadableMaps(results), null));
        } catch (Exception e) {
          new Handler(context.getMainLooper()).post(new PromiseFulfiller(command.promise, null, e));
        }
      }

    }
  }

  /**
   * A reverse command run on a single threaded executor
   */
  public class ReverseRunner implements Runnable {


    private ConcurrentLinkedQueue<ReverseCommand> queue;
    private Context context;

    public ReverseRunner(ConcurrentLinkedQueue<ReverseCommand> queue, Context context) {
      this.queue = queue;
      this.context = context;
    }

    @Override
    public void run() {
      ReverseCommand command = null;
      while (!queue.isEmpty()) {
        command = queue.poll();
      }
      if (command != null) {
        Geocoder geocoder = new Geocoder(context);
        try {
          List<Address> values = geocoder.getFromLocation(command.location.latitude, command.location.longitude, command.maxResults);
          new Handler(context.getMainLooper()).post(new PromiseFulfiller(command.promise, convertAddressesToReadableMaps(values), null));
        } catch (Exception e) {
          new Handler(context.getMainLooper()).post(new PromiseFulfiller(command.promise, null, e));
        }

      }
    }
  }

  /**
   * A promise fulfillment to send back to the React Native side to resolve or reject a promise
   */
  public class PromiseFulfiller implements Runnable {
    private Promise promise;
    private Object result;
    private Throwable error;

    public PromiseFulfiller(Promise promise, Object result, Throwable error) {
      this.promise = promise;
      this.result = result;
      this.error = error;
    }

    @Override
    public void run() {
      // A null promise makes this do nothing; a set error wins over a result.
      if (promise != null) {
        if (error != null) {
          promise.reject(error);
        } else {
          promise.resolve(result);
        }
      }
    }
  }

  /**
   * Keeps the Geocoder's order; an empty list gives an empty array.
   */
  public static WritableArray convertAddressesToReadableMaps(List<Address> addresses) {
    WritableArray outArray = Arguments.createArray();
    for (Address address : addresses) {
      outArray.pushMap(convertAddressToReadableMap(address));
    }
    return outArray;
  }

  public static WritableMap convertAddressToReadableMap(Address address) {
    WritableMap outMap = Arguments.createMap();
    WritableMap locationMap = Arguments.createMap();
    WritableMap addressMap = Arguments.createMap();
    String addrString = null;
    // Picks the best street line: subThoroughfare "12" and thoroughfare "Main Street" give "12
    // Main Street"; with no thoroughfare it falls back to the feature name, then the locality,
    // else null.
    if (address.getSubThoroughfare() != null && address.getThoroughfare() != null) {
      addrString = String.format("%s %s", address.getSubThoroughfare(), address.getThoroughfare());
    } else if (address.getThoroughfare() != null) {
      addrString = address.getThoroughfare();
    } else if (address.getFeatureName() != null) {
      addrString = address.getFeatureName();
    } else if (address.getLocality() != null) {
      addrString = address.getLocality();
    }
    // Fields the Address lacks are stored as null values.
    addressMap.putString("address", addrString);
    addressMap.putString("city", address.getLocality());
    addressMap.putString("state", address.getAdminArea());
    addressMap.putString("postalCode", address.getPostalCode());
    addressMap.putString("countryCode", address.getCountryCode());
    addressMap.putString("country", address.getCountryName());
    addressMap.putString("subAdministrativeArea", address.getSubAdminArea());
    addressMap.putString("subLocality", address.getSubLocality());
    addressMap.putString("subThoroughfare", address.getSubThoroughfare());
    addressMap.putString("street", address.getThoroughfare());
    outMap.putMap("address", addressMap);
    locationMap.putDouble("latitude", address.getLatitude());
    locationMap.putDouble("longitude", address.getLongitude());
    outMap.putMap("location", locationMap);
    return outMap;
  }

  /**
   * One pending reverse request: where to look, how many results and which promise to settle.
   */
  public class ReverseCommand {

    public LatLng location;

    public Promise promise;

    public int maxResults;

    public ReverseCommand(LatLng location, Promise promise, int maxResults) {
      this.location = location;
      this.promise = promise;
      this.maxResults = maxResults;
    }


  }

  /**
   * One pending forward request; searchLocation is null when no area was given.
   */
  public class ForwardCommand {

    public String address;

    public LatLng searchLocation;

    public int maxResults;

    public double searchRadius;

    public Promise promise;

    public ForwardCommand(String address, LatLng searchLocation, int maxResults, double searchRadius, Promise promise) {
      this.address = address;
      this.searchLocation = searchLocation;
      this.maxResults = maxResults;
      this.searchRadius = searchRadius;
      this.promise = promise;
    }


  }

  /**
   * Offsetting by radius times the square root of two along the 45 and 225 degree diagonals gives
   * the corners of a square whose half-side is about radius. For a radius of 1000 m the corners
   * lie about 1414 m away, roughly 1000 m north and east, or south and west, of the centre.
   */
  public static LatLngBounds boundsFromCenterAndRadius(LatLng center, double radius) {
    double SQRT2 = Math.sqrt(2.0);
    LatLng southwest = SphericalUtil.computeOffset(center, radius * SQRT2, 225.0);
    LatLng northeast = SphericalUtil.computeOffset(center, radius * SQRT2, 45.0);
    return new LatLngBounds(southwest, northeast);
  }


  @Override
  public String getName() {
    return "RNGeocoder";
  }

  @Override
  public void onNewIntent(Intent intent) {

  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

  }
}
