package com.xiaomi.network;

/**
 * A filter over the host manager's hosts.
 */
interface e {
}
