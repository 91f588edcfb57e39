// Stand-in for CameraX's ProcessCameraProvider (a device; CameraX is served only as AARs): its
// camera sees the image file that the system property camera.image names.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public final class ProcessCameraProvider {
  public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
    // Completes at once here; CameraX's future may complete later.
    return Futures.immediateFuture(new ProcessCameraProvider());
  }

  /**
   * This stub ignores cameraSelector and streams the same still image; CameraX opens the chosen
   * camera.
   */
  public void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
    BufferedImage image;
    try {
      image = ImageIO.read(new File(System.getProperty("camera.image", "")));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    BufferedImage gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
    gray.getGraphics().drawImage(image, 0, 0, null);
    byte[] luminance = ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();
    lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
      for (UseCase useCase : useCases) {
        if (event == Lifecycle.Event.ON_START && useCase instanceof ImageAnalysis) {
          ((ImageAnalysis) useCase).stream(source.getLifecycle(), luminance, gray.getWidth(), gray.getHeight());
        }
      }
    });
  }
}
