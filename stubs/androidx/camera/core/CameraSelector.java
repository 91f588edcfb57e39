// Stand-in for CameraX's CameraSelector (a device; CameraX is served only as AARs).
package androidx.camera.core;

public final class CameraSelector {
  public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();
}
