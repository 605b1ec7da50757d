// Stand-in for part of the Xiaomi push SDK's host-management library (com.xiaomi.network, inside the MiPush
// jar, not on Maven Central): the classes the first commit's com.xiaomi.network files (i, k, l, m, n, o) call,
// written from those calls. Host statistics stay on the device; nothing is uploaded.
package com.xiaomi.network;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fallback hosts of one host, each with its score from recent accesses.
 */
class b {
  /** The host these fallbacks stand in for. */
  String b;
  /** Share of this host's stats that is reported (0..1). */
  double f_3 = 0.1;
  private final ArrayList<o> c = new ArrayList<o>();

  b(String host) {
    this.b = host;
  }

  /** True when accesses were recorded here. */
  boolean a() {
    synchronized (this) {
      return !c.isEmpty();
    }
  }

  synchronized void a(String ip, a sample) {
    o record = null;
    for (o item : c) {
      if (item.a.equals(ip)) {
        record = item;
        break;
      }
    }
    if (record == null) {
      record = new o(ip, 0);
      c.add(record);
    }
    record.a(sample);
  }

  /**
   * The known hosts, best score first; with disableCrossDomain only IP addresses and hosts of
   * this host's own domain.
   */
  synchronized ArrayList<String> a(boolean disableCrossDomain) {
    ArrayList<o> sorted = new ArrayList<o>(c);
    Collections.sort(sorted);
    ArrayList<String> result = new ArrayList<String>();
    for (o item : sorted) {
      if (!disableCrossDomain || sameDomain(item.a)) {
        result.add(item.a);
      }
    }
    return result;
  }

  /**
   * The url once for every host of a(true), with that host in place of the url's own.
   */
  ArrayList<String> a(String url) throws MalformedURLException {
    URL parsed = new URL(url);
    ArrayList<String> result = new ArrayList<String>();
    for (String host : a(true)) {
      String candidate = new URL(parsed.getProtocol(), host, parsed.getPort(), parsed.getFile())
          .toString();
      if (!result.contains(candidate)) {
        result.add(candidate);
      }
    }
    return result;
  }

  /** Records a successful access. */
  void a(String host, long cost, int size) {
    a(host, new a(1, cost, size, null));
  }

  /** Records a failed access. */
  void a(String host, long cost, int size, Exception e) {
    a(host, new a(-1, cost, size, e == null ? null : e.toString()));
  }

  double f() {
    return f_3 < 1.0E-5 ? 0.1 : f_3;
  }

  /** The hosts with their samples, as a copy. */
  synchronized List<o> c() {
    return new ArrayList<o>(c);
  }

  private boolean sameDomain(String host) {
    if (host == null || b == null) {
      return false;
    }
    if (host.matches("[0-9.]+") || host.indexOf(':') >= 0) {
      return true;
    }
    return domainOf(host).equals(domainOf(b));
  }

  private static String domainOf(String host) {
    int last = host.lastIndexOf('.');
    int prev = last <= 0 ? -1 : host.lastIndexOf('.', last - 1);
    return prev < 0 ? host : host.substring(prev + 1);
  }
}
