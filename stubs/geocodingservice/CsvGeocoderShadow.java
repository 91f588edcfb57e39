// Stand-in for Android's geocoding service (a server): a Robolectric shadow of Geocoder that
// answers from the CSV that the system property geocoder.addresses names, else addresses.csv
// beside this file, whose header names the Address setter of each column.
package geocodingservice;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class CsvGeocoderShadow {
  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws Exception {
    float[] meters = new float[1];
    return readAddresses().stream().sorted(Comparator.comparingDouble(address -> {
      Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), meters);
      return meters[0];
    })).limit(maxResults).toList();
  }

  @Implementation
  protected List<Address> getFromLocationName(String locationName, int maxResults) throws Exception {
    return getFromLocationName(locationName, maxResults, -90, -180, 90, 180);
  }

  @Implementation
  protected List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
      double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) throws Exception {
    String name = locationName.toLowerCase(Locale.ROOT);
    return readAddresses().stream().filter(address -> address.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name)
        && address.getLatitude() >= lowerLeftLatitude && address.getLatitude() <= upperRightLatitude
        && address.getLongitude() >= lowerLeftLongitude && address.getLongitude() <= upperRightLongitude)
        .limit(maxResults).toList();
  }

  private static List<Address> readAddresses() throws Exception {
    List<String> lines = Files.readAllLines(
        Paths.get(System.getProperty("geocoder.addresses", "stubs/geocodingservice/addresses.csv")));
    String[] columns = lines.get(0).split(",");
    List<Address> addresses = new ArrayList<>();
    for (String line : lines.subList(1, lines.size())) {
      String[] fields = line.split(",", -1);
      // Uses the default locale here, not the Geocoder's own locale, which Android's addresses
      // carry.
      Address address = new Address(Locale.getDefault());
      for (int i = 0; i < columns.length; i++) {
        boolean coordinate = columns[i].endsWith("itude");
        Address.class.getMethod("set" + columns[i], coordinate ? double.class : String.class).invoke(address,
            coordinate ? (Object) Double.parseDouble(fields[i]) : fields[i].isEmpty() ? null : fields[i]);
      }
      // Names are searched in every field but the coordinates.
      address.setAddressLine(0, String.join(" ", Arrays.copyOf(fields, fields.length - 2)));
      addresses.add(address);
    }
    return addresses;
  }
}
