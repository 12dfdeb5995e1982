package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

class b_2 extends RequestHandler {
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

  static String j(Request request) {
    return request.uri.toString().substring(d);
  }

  @Override public boolean canHandleRequest(Request request) {
    final Uri uri = request.uri;
    return ("file".equals(uri.getScheme())
            && !uri.getPathSegments().isEmpty()
            && "android_asset".equals(uri.getPathSegments().get(0)));
  }

  @Override public RequestHandler.Result load(Request request, int i) {
    try {
      // The AssetManager is fetched once, on the first load, with a second check under lock b so
      // that concurrent first calls set it only once.
      if (c == null) {
        synchronized (b) {
          if (c == null) {
            c = a.getAssets();
          }
        }
      }

      okio.Source source = okio.Okio.source(c.open(j(request)));
      return new RequestHandler.Result(source, Picasso.LoadedFrom.DISK);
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
