// Stand-in for the message base class (MessageNano) of the protobuf-nano runtime that Play services
// bundles under obfuscated names; every message in g.java derives from it. The coded-stream work
// is handed on to protobuf-javanano 3.1.0 through ab and ac.
package com.google.android.gms.b;

public abstract class ak {
  /** cachedSize: the size last computed by b(), or -1 before any. */
  protected volatile int ah_2 = -1;

  /** mergeFrom: reads fields from input into this message until tag 0 or an end-group tag. */
  public abstract ak b(ab input);

  /** writeTo: writes this message's fields, without tag or length. */
  public void a(ac output) throws ac.a_2 {
  }

  /** computeSerializedSize */
  protected int b() {
    return 0;
  }

  /** mergeFrom(msg, data): merges the serialized message data into msg, which it returns. */
  public static <T extends ak> T a(T msg, byte[] data) {
    ab input = new ab(data);
    msg.b(input);
    input.checkLastTagWas(0);
    return msg;
  }
}
