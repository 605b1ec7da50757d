// Stand-in for part of the Xiaomi push SDK's host-management library (com.xiaomi.network, inside the MiPush
// jar, not on Maven Central): the classes the first commit's com.xiaomi.network files (i, k, l, m, n, o) call,
// written from those calls. Host statistics stay on the device; nothing is uploaded.
package com.xiaomi.network;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import unnamed.HostStatInfo;

/**
 * Keeps the fallback hosts of every host and the statistics of their accesses.
 */
final class f {
  /** Known alternative hosts per host (e.g. from a host list the server gave). */
  static final Map<String, ArrayList<String>> b = new HashMap<String, ArrayList<String>>();

  private static f c;

  private final Map<String, b> d = new HashMap<String, b>();
  final e e;

  private f() {
    this.e = new l(this);
    j.a().a(new k(this));
  }

  static synchronized f a() {
    if (c == null) {
      c = new f();
    }
    return c;
  }

  /**
   * The fallbacks for the url's host: the recorded hosts first, then the known ones, the host
   * itself last.
   */
  b a(String url) throws MalformedURLException {
    String host = new URL(url).getHost();
    b stat;
    synchronized (d) {
      stat = d.get(host);
      if (stat == null) {
        stat = new b(host);
        d.put(host, stat);
      }
    }
    return new m(this, host, stat);
  }

  /** The recorded fallbacks of a host, null when it has none. */
  b b(String host) {
    synchronized (d) {
      return d.get(host);
    }
  }

  /**
   * One entry per recorded host with the accesses since the last call; empty when nothing new.
   */
  List<HostStatInfo> j() throws JSONException {
    List<HostStatInfo> result = new ArrayList<HostStatInfo>();
    List<b> stats;
    synchronized (d) {
      stats = new ArrayList<b>(d.values());
    }
    for (b stat : stats) {
      if (!stat.a()) {
        continue;
      }
      for (o record : stat.c()) {
        ArrayList<a> samples = record.a();
        if (samples.isEmpty()) {
          continue;
        }
        HostStatInfo info = new HostStatInfo(stat.b, record.a, record.b);
        for (a sample : samples) {
          if (sample.a() > 0) {
            info.successCount++;
          } else {
            info.failureCount++;
          }
          info.totalCost += sample.b();
          info.totalSize += sample.d();
        }
        result.add(info);
      }
    }
    return result;
  }
}
