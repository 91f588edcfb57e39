// Stand-in for the maps library's LatLngBounds (served only as an AAR).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
  public final LatLng southwest;
  public final LatLng northeast;

  /**
   * No check here; the library rejects a southwest corner north of the northeast one.
   */
  public LatLngBounds(LatLng southwest, LatLng northeast) {
    this.southwest = southwest;
    this.northeast = northeast;
  }
}
