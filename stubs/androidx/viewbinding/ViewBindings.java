// Stand-in for androidx.viewbinding's ViewBindings (not served).
package androidx.viewbinding;

import android.view.View;

public class ViewBindings {
  public static <T extends View> T findChildViewById(View rootView, int id) {
    // Also matches the root itself, unlike the library, which searches only its children.
    return rootView.findViewById(id);
  }
}
