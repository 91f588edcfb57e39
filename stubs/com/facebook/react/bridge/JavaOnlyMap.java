// Stand-in for React Native's JavaOnlyMap (the host program): a HashMap.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Unlike React Native's JavaOnlyMap, which wraps a private HashMap, this stub is itself a HashMap.
 */
public class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {
  public static JavaOnlyMap of(Object... keysAndValues) {
    JavaOnlyMap map = new JavaOnlyMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  @Override public boolean hasKey(String name) { return containsKey(name); }

  @Override public double getDouble(String name) { return ((Number) get(name)).doubleValue(); }

  @Override public String getString(String name) { return (String) get(name); }

  @Override public ReadableMap getMap(String name) { return (ReadableMap) get(name); }

  @Override public void putDouble(String key, double value) { put(key, value); }

  @Override public void putString(String key, String value) { put(key, value); }

  @Override public void putMap(String key, ReadableMap value) { put(key, value); }
}
