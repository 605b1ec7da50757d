/*
 * Timer task that copies the uploader's sources, uploads each non-empty batch of host records with
 * that source's ratio, logs Thrift failures, and finally calls the uploader's c().
 */
package com.xiaomi.network;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.apache.thrift.TException;

import unnamed.HostStatInfo;
import unnamed.LogUtil;

final class n extends TimerTask {
  final j a;

  n(j uploader) {
    super();

    this.a = uploader;
  }

  @Override
  public final void run() {
    List<j.a> sources = new ArrayList<j.a>();
    // Copying under the lock keeps the source list stable while the uploads run outside it.
    synchronized (this.a) {
      sources.addAll(this.a.a);
    }
    for (j.a source : sources) {
      List<HostStatInfo> stats = source.a();
      double ratio = source.b();
      try {
        if (stats != null && stats.size() > 0) {
          this.a.a(stats, ratio);
        }
      } catch (TException e) {
        LogUtil.log("uploadHostStat exception" + e.toString());
      }
    }
    this.a.c();
  }
}
