// Stand-in for React Native's ViewManager (the host program).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
