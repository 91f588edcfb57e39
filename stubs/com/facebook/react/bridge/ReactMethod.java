// Stand-in for React Native's ReactMethod (the host program): it marks the methods JavaScript calls.
package com.facebook.react.bridge;

/**
 * No runtime retention here, unlike React Native's, which reflection reads.
 */
public @interface ReactMethod {
}
