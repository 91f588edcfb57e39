// Stand-in for React Native's ReadableArray (the host program).
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  ReadableType getType(int index);

  String getString(int index);

  ReadableMap getMap(int index);
}
