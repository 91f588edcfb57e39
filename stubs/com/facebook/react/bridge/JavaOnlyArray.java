// Stand-in for React Native's JavaOnlyArray (the host program): an ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Unlike React Native's JavaOnlyArray, which wraps a private list, this stub is itself an
 * ArrayList.
 */
public class JavaOnlyArray extends ArrayList<Object> implements WritableArray {
  public static JavaOnlyArray of(Object... values) {
    JavaOnlyArray array = new JavaOnlyArray();
    array.addAll(Arrays.asList(values));
    return array;
  }

  @Override public ReadableType getType(int index) {
    Object value = get(index);
    return value == null ? ReadableType.Null : value instanceof Boolean ? ReadableType.Boolean
        : value instanceof Number ? ReadableType.Number : value instanceof String ? ReadableType.String
        : value instanceof ReadableMap ? ReadableType.Map : ReadableType.Array;
  }

  @Override public String getString(int index) { return (String) get(index); }

  @Override public ReadableMap getMap(int index) { return (ReadableMap) get(index); }

  @Override public void pushMap(ReadableMap map) { add(map); }
}
