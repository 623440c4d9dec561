// Stand-in for the internal helpers (InternalNano) of the protobuf-nano runtime that Play services
// bundles under obfuscated names; g.java locks on its lazy-init lock. Handed on to
// com.google.protobuf.nano.InternalNano (protobuf-javanano 3.1.0).
package com.google.android.gms.b;

import com.google.protobuf.nano.InternalNano;

public final class ah {
  /** LAZY_INIT_LOCK */
  public static final Object c = InternalNano.LAZY_INIT_LOCK;

  private ah() {
  }
}
