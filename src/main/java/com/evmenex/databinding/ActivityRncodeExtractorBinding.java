/*
 * Typed view binding for the activity_rncode_extractor layout. inflate builds the view tree, and
 * bind looks up the dismiss button, the controls bar and the camera preview by ID and holds them
 * in final fields. bind throws a NullPointerException naming the first required view it cannot
 * find, so a built binding always has all three.
 */
package com.evmenex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmenex.R;

/**
 * The body of the scanner screen
 */
public final class ActivityRncodeExtractorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final LinearLayout fullscreenContentControls;

  @NonNull
  public final PreviewView previewView;

  private ActivityRncodeExtractorBinding(@NonNull FrameLayout rootView,
      @NonNull Button dismissButton, @NonNull LinearLayout fullscreenContentControls,
      @NonNull PreviewView previewView) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.fullscreenContentControls = fullscreenContentControls;
    this.previewView = previewView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRncodeExtractorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the view unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRncodeExtractorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false and added by hand afterwards, so a parent is required
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_rncode_extractor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRncodeExtractorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id before searching, so a break leaves id holding the view that was
    // missing.
    missingId: {
      id = R.id.dismiss_button;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.fullscreen_content_controls;
      LinearLayout fullscreenContentControls = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContentControls == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      // The root view must be the layout's FrameLayout, or this cast fails.
      return new ActivityRncodeExtractorBinding((FrameLayout) rootView, dismissButton,
          fullscreenContentControls, previewView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the full resource, such as "com.evmenex:id/dismiss_button".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
