// Stand-in for CameraX's Preview (a device; CameraX is served only as AARs): it shows nothing.
package androidx.camera.core;

public final class Preview extends UseCase {
  public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
  }

  public interface SurfaceProvider {
  }

  public static final class Builder {
    public Preview build() { return new Preview(); }
  }
}
