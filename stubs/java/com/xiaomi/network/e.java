// Stand-in for part of the Xiaomi push SDK's host-management library (com.xiaomi.network, inside the MiPush
// jar, not on Maven Central): the classes the first commit's com.xiaomi.network files (i, k, l, m, n, o) call,
// written from those calls. Host statistics stay on the device; nothing is uploaded.
package com.xiaomi.network;

/**
 * A filter over the host manager's hosts.
 */
interface e {
}
