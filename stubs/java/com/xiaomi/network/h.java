// Stand-in for part of the Xiaomi push SDK's host-management library (com.xiaomi.network, inside the MiPush
// jar, not on Maven Central): the classes the first commit's com.xiaomi.network files (i, k, l, m, n, o) call,
// written from those calls. Host statistics stay on the device; nothing is uploaded.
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
