/*
 * Keeps one host's score together with a bounded history of samples. It converts both to and from
 * JSON and orders hosts by score.
 */
package com.xiaomi.network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Score and samples of one host.
 * 
 */
final class o implements Comparable {

  // time the recent samples were last taken
  private long                      d = 0;
  /**
   * Oldest first, and the add method caps it at 30 entries.
   */
  private final LinkedList<a> c  = new LinkedList<a>();
  protected int                        b;
  String                            a;

  public o() {
    this(null, 0);
  }

  public o(String host, int sc) {
    this.a = host;
    this.b = sc;
  }

  /**
   * Samples from the JSON are appended to any already held, not swapped in for them.
   */
  public final synchronized o a(JSONObject record) throws JSONException {
    d = record.getLong("tt");
    b = record.getInt("wt");
    this.a = record.getString("host");
    JSONArray array = record.getJSONArray("ah");
    for (int j = 0; j < array.length(); ++j) {
      JSONObject item = array.getJSONObject(j);
      a sample = new a().a(item);
      c.add(sample);
    }
    return this;
  }

  /**
   * Returns only samples whose c() is past the last-taken time, then moves that time to now, so a
   * later call skips samples whose c() is not past the new time.
   */
  public final synchronized ArrayList<a> a() {
    ArrayList<a> result = new ArrayList<a>();
    Iterator<a> it = this.c.iterator();
    while (it.hasNext()) {
      a sample = it.next();
      if (sample.c() > d) {
        result.add(sample);
      }
    }
    this.d = System.currentTimeMillis();

    return result;
  }

  protected final synchronized void a(a sample) {
    if (sample != null) {
      j.a().b();
      this.c.add(sample);
      int hits = sample.a();
      if (hits > 0) {
        b += sample.a();
      } else {
        // minus hits, weighted by the number of trailing negative samples
        int count = 0;
        int index = c.size() - 1;
        // The new sample is already appended, so it is counted. Example: history ending +3, -1, -1
        // plus a new -2 counts 3 trailing negatives and lowers the score by 6.
        while (index >= 0 && c.get(index).a() < 0) {
          ++count;
          --index;
        }

        b += hits * count;
      }

      // The evicted sample's raw hit count is taken back off the score.
      if (c.size() > 30) {
        a cut = c.remove();
        b -= cut.a();
      }
    }
  }

  public final synchronized JSONObject b() throws JSONException {
    JSONObject result = new JSONObject();
    result.put("tt", d);
    result.put("wt", b);
    result.put("host", this.a);
    JSONArray sampleObjs = new JSONArray();
    Iterator<a> it = this.c.iterator();
    while (it.hasNext()) {
      a sample = it.next();
      sampleObjs.put(sample.f());
    }
    result.put("ah", sampleObjs);
    return result;
  }

  @Override
  public final int compareTo(Object another) {
    o self = this;
    o other = (o) another;
    // Higher scores sort first: with scores 5 and 9 the 5-host gets 9-5 = 4 and goes after the
    // other; a null argument yields 1.
    return other == null ? 1 : other.b - self.b;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(this.a).append(':').append(b);
    return sb.toString();
  }
}
