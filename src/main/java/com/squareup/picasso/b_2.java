package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

class b_2 extends v_2 {
  // Length of the "file:///android_asset/" prefix.
  private static final int d;
  private AssetManager c;
  private final Object b = new Object();
  private final Context a;

  static {
    d = 22;
  }

  b_2(Context context) {
    this.a = context;
  }

  static String j(t_2 request) {
    return request.d.toString().substring(d);
  }

  @Override public boolean c(t_2 request) {
    final Uri uri = request.d;
    // The emptiness check guards get(0) on a URI with no path.
    return ("file".equals(uri.getScheme())
            && !uri.getPathSegments().isEmpty()
            && "android_asset".equals(uri.getPathSegments().get(0)));
  }

  @Override public v_2.a_2 f(t_2 request, int i) {
    try {
      // AssetManager is fetched once, under lock b, on the first load.
      if (c == null) {
        synchronized (b) {
          if (c == null) {
            c = a.getAssets();
          }
        }
      }

      z4.s_2 source = z4.l_2.k(c.open(j(request)));
      return new v_2.a_2(source, q_2.e_2.DISK);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
