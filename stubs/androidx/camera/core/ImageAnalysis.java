// Stand-in for CameraX's ImageAnalysis (a device; CameraX is served only as AARs): while the
// lifecycle is started, the analyzer gets a frame 33 ms after the last one closes.
package androidx.camera.core;

import androidx.lifecycle.Lifecycle;

import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;

public final class ImageAnalysis extends UseCase {
  private Executor executor;
  private Analyzer analyzer;

  public void setAnalyzer(Executor executor, Analyzer analyzer) {
    this.executor = executor;
    this.analyzer = analyzer;
  }

  public void stream(Lifecycle lifecycle, byte[] luminance, int width, int height) {
    if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
      executor.execute(() -> analyzer.analyze(new ImageProxy(luminance, width, height, () -> {
        // In this stub close blocks the analysis thread for 33 ms; CameraX's close returns at
        // once.
        LockSupport.parkNanos(33_000_000);
        stream(lifecycle, luminance, width, height);
      })));
    }
  }

  public interface Analyzer {
    void analyze(ImageProxy image);
  }

  public static final class Builder {
    public ImageAnalysis build() { return new ImageAnalysis(); }
  }
}
