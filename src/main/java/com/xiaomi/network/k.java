/*
 * Adapts manager f as a statistics source for the uploader, supplying f's host records and a ratio
 * read from one fixed host's stats, or 0.1 when that host has none.
 */
package com.xiaomi.network;

import java.util.List;

import org.json.JSONException;

import unnamed.HostStatInfo;

final class k implements j.a {

  final f a;

  k(f manager) {
    super();

    this.a = manager;
  }

  @Override
  public final List<HostStatInfo> a() {
    List<HostStatInfo> result = null;
    try {
      result = a.j();
    } catch (JSONException e) {
      // should not happen
    }
    return result;
  }

  @Override
  public final double b() {
    b hostStat = a.b("f3.mi-stat.gslb.mi-idc.com");
    double result = 0.1;
    if (hostStat != null) {
      result = hostStat.f();
    }
    return result;
  }
}
