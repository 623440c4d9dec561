// Stand-in for the extendable message base (ExtendableMessageNano) of the protobuf-nano runtime
// that Play services bundles under obfuscated names; g.java's messages derive from it and hand it
// the fields they don't know. It keeps them as read and writes them back after the known fields.
// Skipping a field is handed on to protobuf-javanano 3.1.0's CodedInputByteBufferNano.
package com.google.android.gms.b;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ad<M extends ad<M>> extends ak {
  /** unknownFieldData: each unknown field's tag and value, in the order read. */
  private List<byte[]> unknownFields;

  /** storeUnknownField: false for an end-group tag, which ends the message. */
  protected boolean a(ab input, int tag) {
    try {
      if (!input.in.skipField(tag))
        return false;
    } catch (IOException e) {
      throw ab.invalid(e);
    }
    if (unknownFields == null)
      unknownFields = new ArrayList<>();
    unknownFields.add(input.in.getData(input.tagStart, input.s() - input.tagStart));
    return true;
  }

  @Override
  public void a(ac output) throws ac.a_2 {
    if (unknownFields == null)
      return;
    for (byte[] field : unknownFields) {
      try {
        output.out.writeRawBytes(field);
      } catch (IOException e) {
        throw new ac.a_2(e);
      }
    }
  }

  @Override
  protected int b() {
    int size = 0;
    if (unknownFields != null) {
      for (byte[] field : unknownFields)
        size += field.length;
    }
    return size;
  }
}
