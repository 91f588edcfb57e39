// Stand-in for React Native's WritableMap (the host program).
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putDouble(String key, double value);

  void putString(String key, String value);

  void putMap(String key, ReadableMap value);
}
