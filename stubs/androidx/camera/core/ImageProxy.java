// Stand-in for CameraX's ImageProxy (a device; CameraX is served only as AARs): a frame's
// luminance plane; closing it asks for the next frame.
package androidx.camera.core;

import java.nio.ByteBuffer;

public final class ImageProxy implements AutoCloseable {
  private final byte[] luminance;
  private final int width;
  private final int height;
  private final Runnable onClose;

  ImageProxy(byte[] luminance, int width, int height, Runnable onClose) {
    this.luminance = luminance;
    this.width = width;
    this.height = height;
    this.onClose = onClose;
  }

  /**
   * Only one plane here, the luminance; CameraX gives three planes for YUV frames.
   */
  public PlaneProxy[] getPlanes() { return new PlaneProxy[] {new PlaneProxy()}; }

  public int getWidth() { return width; }

  public int getHeight() { return height; }

  @Override public void close() { onClose.run(); }

  public final class PlaneProxy {
    private final ByteBuffer buffer = ByteBuffer.wrap(luminance);

    public ByteBuffer getBuffer() { return buffer; }

    public int getRowStride() { return width; }
  }
}
