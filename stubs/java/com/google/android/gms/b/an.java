// Stand-in for the wire-format helpers (WireFormatNano) of the protobuf-nano runtime that Play
// services bundles under obfuscated names; g.java reads its repeated fields with them. Handed on
// to com.google.protobuf.nano.WireFormatNano (protobuf-javanano 3.1.0).
package com.google.android.gms.b;

import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class an {
  /** EMPTY_INT_ARRAY */
  public static final int[] a = WireFormatNano.EMPTY_INT_ARRAY;
  /** EMPTY_BYTES_ARRAY */
  public static final byte[][] g = WireFormatNano.EMPTY_BYTES_ARRAY;

  private an() {
  }

  /** getRepeatedFieldArrayLength: how many fields with this tag follow in a row, the current one included. */
  public static int b(ab input, int tag) {
    try {
      return WireFormatNano.getRepeatedFieldArrayLength(input.in, tag);
    } catch (IOException e) {
      throw ab.invalid(e);
    }
  }
}
