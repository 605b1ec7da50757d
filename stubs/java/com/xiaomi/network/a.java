// Stand-in for part of the Xiaomi push SDK's host-management library (com.xiaomi.network, inside the MiPush
// jar, not on Maven Central): the classes the first commit's com.xiaomi.network files (i, k, l, m, n, o) call,
// written from those calls. Host statistics stay on the device; nothing is uploaded.
package com.xiaomi.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One access to a host: its weight (positive for a success, negative for a failure), when it
 * happened, how long it took, how many bytes it moved and why it failed.
 */
final class a {
  private int a;
  private long b;
  private long c;
  private long d;
  private String e;

  a() {
  }

  a(int weight, long cost, long size, String reason) {
    this.a = weight;
    this.b = cost;
    this.c = System.currentTimeMillis();
    this.d = size;
    this.e = reason;
  }

  /** Weight: +1 for a success, -1 for a failure. */
  final int a() {
    return a;
  }

  /** Duration in ms. */
  final long b() {
    return b;
  }

  /** Time of the access (ms since the epoch). */
  final long c() {
    return c;
  }

  /** Bytes moved. */
  final long d() {
    return d;
  }

  final a a(JSONObject record) throws JSONException {
    this.a = record.getInt("wt");
    this.b = record.getLong("cost");
    this.c = record.getLong("ts");
    this.d = record.getLong("size");
    this.e = record.optString("exp", null);
    return this;
  }

  final JSONObject f() throws JSONException {
    JSONObject result = new JSONObject();
    result.put("wt", a);
    result.put("cost", b);
    result.put("ts", c);
    result.put("size", d);
    if (e != null) {
      result.put("exp", e);
    }
    return result;
  }
}
