/*
 * Fetches text for a host by trying candidate addresses in order until one returns non-empty text.
 * Each attempt's elapsed time and an estimated traffic size are reported to the host's statistics
 * object from f, when there is one. The nested fetcher downloads a URL's body as text through
 * NetworkUtil.
 */
package com.xiaomi.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.HostEntry;
import unnamed.NetworkUtil;

public abstract class i {

  /**
   * Fetcher that returns the body of the given URL as text; the URL constructor throws
   * MalformedURLException, an IOException, on a bad address.
   */
  public static final class a extends h {

    @Override
    public final String a(Context context, String url)
        throws IOException {
      return NetworkUtil.fetchText(context, new URL(url));
    }
  }

  /**
   * Estimates the bytes one attempt exchanged, from the fetcher's type code; returns -1 when that
   * code is neither 1 nor 2.
   */
  private static int a(h fetcher, String host,
      String responseBody) {
    int totalSize = -1;
    if (fetcher.a() == 1) {
      int requestBodySize = host.length();
      requestBodySize += (243 + a(responseBody)) / 1448 * 132 + 1080;

      int responseBodySize = a(responseBody);
      totalSize = requestBodySize + responseBodySize;
    } else if (fetcher.a() == 2) {
      int ipLengthSum = 0;
      List<HostEntry> results = new ArrayList<HostEntry>();

      for (HostEntry entry : results) {
        if (!TextUtils.isEmpty(entry.getName())) {
          ipLengthSum += entry.getName().length();
        }
        if (!TextUtils.isEmpty(entry.getAddress())) {
          ipLengthSum += entry.getAddress().length();
        }
      }

      int responseHeaderSize = ipLengthSum * 2;
      int requestBodySize = host.length();
      requestBodySize += (200 + responseHeaderSize) / 1448 * 132 + 500 + 511;

      int responseBodySize = a(responseBody);
      int responseSize = responseHeaderSize + responseBodySize;

      totalSize = requestBodySize + responseSize;
    }

    return totalSize;
  }

  /**
   * Counts UTF-8 bytes rather than chars, so multi-byte text weighs more; null or empty text gives
   * 0.
   */
  private static int a(String str) {
    int result = 0;
    if (!TextUtils.isEmpty(str)) {
      try {
        result = str.getBytes("UTF-8").length;
      } catch (UnsupportedEncodingException e) {
        // will not happen
      }
    }
    return result;
  }

  /**
   * Returns the first non-empty text, or null when offline or when every candidate fails or
   * returns empty text.
   */
  public static String a(Context context, String host, h fetcher) {
    String result = null;
    if (NetworkUtil.isConnected(context)) {
      try {
        ArrayList<String> hosts = new ArrayList<String>();
        b hostStat = f.a().a(host);
        if (hostStat != null) {
          hosts = hostStat.a(host);
        }
        // Guarantees the given host is tried even when no stats object exists, in which case it is
        // the only candidate.
        if (!hosts.contains(host)) {
          // add an extra host to the end
          hosts.add(host);
        }
        for (String iplist : hosts) {

          long t = System.currentTimeMillis();
          try {
            result = fetcher.a(context, iplist);
            if (!TextUtils.isEmpty(result)) {
              // 跟踪请求的接口连接监控
              if (hostStat != null) {
                t = System.currentTimeMillis() - t;
                int size = a(fetcher, iplist, result);
                try {
                  URL url = new URL(iplist);
                  // Success is recorded under the URL's host name, while empty results and
                  // failures are recorded under the full candidate string.
                  hostStat.a(url.getHost(), t, size);
                } catch (MalformedURLException e) {
                  // should not happen
                }
              }
              // Stops at the first success, so later candidates are neither fetched nor recorded.
              break;
            } else {
              if (hostStat != null) {
                t = System.currentTimeMillis() - t;
                int size = a(fetcher, iplist, result);
                hostStat.a(iplist, t, size, null);
              }
            }
          } catch (IOException e) {
            t = System.currentTimeMillis() - t;
            if (hostStat != null) {
              int size = a(fetcher, iplist, result);

              hostStat.a(iplist, t, size, e);
            }
            e.printStackTrace();
          }
        }
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

}
