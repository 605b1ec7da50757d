package com.xiaomi.network;

import java.util.ArrayList;

/**
  * Lists the delegate's hosts first, then the known hosts of this host that
  * the delegate does not report, and this host itself last.
  */
final class m extends b {

  final f  k;
  final b     j;
  b i;

  m(f manager, String mainHost, b parent) {
    super(mainHost);

    this.i = parent;
    this.k = manager;
    this.j = parent;

    // Inherits the parent's f_3 so both start from the same value.
    if (parent != null) {
      this.f_3 = parent.f_3;
    }
  }


  @Override
  public final boolean a() {
    return false;
  }

  @Override
  public final synchronized void a(String ip, a sample) {
    if (this.i != null) {
      this.i.a(ip, sample);
    }
  }

  /**
   * The delegate's own list comes first. Known hosts follow, excluding any the delegate reports
   * with a(false). This host is always appended last, but only when known hosts exist.
   */
  @Override
  public synchronized final ArrayList<String> a(boolean disableCrossDomain) {
    ArrayList<String> result = new ArrayList<String>();

    if (this.i != null) {
      // put delegate's hosts first
      result.addAll(this.i.a(true));
    }

    synchronized (f.b) {
      ArrayList<String> iplist = f.b.get(this.b);
      if (iplist != null) {     
        // get parent's hosts, we'll add it to the end.
        ArrayList<String> parentList = result;
        if (this.i != null) {
          parentList = this.i.a(false);
        }
        for (String ip : iplist) {
          if (parentList.indexOf(ip) == -1) {   // only if parent not contains ip, add it.
            result.add(ip);
          }
        }

        // always put the host itself last.
        result.remove(this.b);
        result.add(this.b);
      }
    }
    return result;
  }
}
