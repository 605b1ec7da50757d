// Stand-in for part of the Xiaomi push SDK's host-management library (com.xiaomi.network, inside the MiPush
// jar, not on Maven Central): the classes the first commit's com.xiaomi.network files (i, k, l, m, n, o) call,
// written from those calls. Host statistics stay on the device; nothing is uploaded.
package com.xiaomi.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.apache.thrift.TException;

import unnamed.HostStatInfo;
import unnamed.LogUtil;

/**
 * Collects host statistics a while after new accesses were recorded. The reports are kept on
 * the device (no statistics server is contacted).
 */
final class j {
  /** A source of statistics and the share of them that is reported. */
  interface a {
    List<HostStatInfo> a();

    double b();
  }

  private static final long DELAY = 60 * 1000L;
  private static final int MAX_REPORTS = 200;

  private static j c;

  final List<j.a> a = new ArrayList<j.a>();
  private final List<HostStatInfo> d = new ArrayList<HostStatInfo>();
  private final Random random = new Random();
  private Timer e;
  private boolean f;

  static synchronized j a() {
    if (c == null) {
      c = new j();
    }
    return c;
  }

  synchronized void a(j.a source) {
    a.add(source);
  }

  /** Schedules one collection run, unless one is pending. */
  synchronized void b() {
    if (f) {
      return;
    }
    f = true;
    if (e == null) {
      e = new Timer("host-stat", true);
    }
    e.schedule(new n(this), DELAY);
  }

  /** Keeps the stats with the probability ratio. */
  void a(List<HostStatInfo> stats, double ratio) throws TException {
    if (random.nextDouble() >= ratio) {
      return;
    }
    synchronized (d) {
      d.addAll(stats);
      while (d.size() > MAX_REPORTS) {
        d.remove(0);
      }
    }
    LogUtil.log("host stats: " + stats.size() + " entries kept");
  }

  /** The collection run has ended. */
  synchronized void c() {
    f = false;
  }
}
