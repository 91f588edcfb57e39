// Stand-in for CameraX's UseCase (a device; CameraX is served only as AARs).
package androidx.camera.core;

public abstract class UseCase {
}
