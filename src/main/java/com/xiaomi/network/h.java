package com.xiaomi.network;

import android.content.Context;

import java.io.IOException;

/**
 * Fetches one candidate URL for {@link i#a(Context, String, h)}.
 */
public abstract class h {

  /** The response body; null or empty counts as a failure. */
  public abstract String a(Context context, String url) throws IOException;

  /** How the traffic is estimated: 1 = an HTTP body, 2 = a host lookup. */
  public int a() {
    return 1;
  }
}
