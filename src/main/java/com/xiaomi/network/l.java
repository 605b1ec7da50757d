/*
 * Implements e by holding a reference to manager f.
 */
package com.xiaomi.network;

final class l implements e {

  final f a;

  l(f manager) {
    super();
    this.a = manager;
  }
}
