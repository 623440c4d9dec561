// Stand-in for the coded output stream (CodedOutputByteBufferNano) of the protobuf-nano runtime that
// Play services bundles under obfuscated names; g.java writes and sizes its messages through it.
// Writes and size computations are handed on to com.google.protobuf.nano.CodedOutputByteBufferNano
// (protobuf-javanano 3.1.0); running out of room in the array surfaces as ac.a_2.
package com.google.android.gms.b;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public final class ac {
  /** OutOfSpaceException: the message did not fit the array being written. */
  public static class a_2 extends IOException {
    a_2(IOException cause) {
      super(cause.getMessage(), cause);
    }
  }

  final CodedOutputByteBufferNano out;

  ac(byte[] buffer) {
    out = CodedOutputByteBufferNano.newInstance(buffer);
  }

  /** writeString */
  public void a(int field, String value) throws a_2 {
    try {
      out.writeString(field, value);
    } catch (IOException e) {
      throw new a_2(e);
    }
  }

  /** writeBool */
  public void a(int field, boolean value) throws a_2 {
    try {
      out.writeBool(field, value);
    } catch (IOException e) {
      throw new a_2(e);
    }
  }

  /** writeInt32 */
  public void a(int field, int value) throws a_2 {
    try {
      out.writeInt32(field, value);
    } catch (IOException e) {
      throw new a_2(e);
    }
  }

  /** writeBytes */
  public void a(int field, byte[] value) throws a_2 {
    try {
      out.writeBytes(field, value);
    } catch (IOException e) {
      throw new a_2(e);
    }
  }

  /** writeUInt64 */
  public void a(int field, long value) throws a_2 {
    try {
      out.writeUInt64(field, value);
    } catch (IOException e) {
      throw new a_2(e);
    }
  }

  /** writeMessage: tag, the size cached by the last sizing (computed now if none), then the message. */
  public void a(int field, ak msg) throws a_2 {
    try {
      out.writeTag(field, 2);
      out.writeRawVarint32(msg.ah_2 < 0 ? size(msg) : msg.ah_2);
    } catch (IOException e) {
      throw new a_2(e);
    }
    msg.a(this);
  }

  /** writeInt64 */
  public void b(int field, long value) throws a_2 {
    try {
      out.writeInt64(field, value);
    } catch (IOException e) {
      throw new a_2(e);
    }
  }

  /** computeStringSize */
  public static int b(int field, String value) {
    return CodedOutputByteBufferNano.computeStringSize(field, value);
  }

  /** computeBoolSize */
  public static int b(int field, boolean value) {
    return CodedOutputByteBufferNano.computeBoolSize(field, value);
  }

  /** computeInt32Size */
  public static int b(int field, int value) {
    return CodedOutputByteBufferNano.computeInt32Size(field, value);
  }

  /** computeBytesSize */
  public static int b(int field, byte[] value) {
    return CodedOutputByteBufferNano.computeBytesSize(field, value);
  }

  /** computeInt32SizeNoTag */
  public static int b(int value) {
    return CodedOutputByteBufferNano.computeInt32SizeNoTag(value);
  }

  /** computeMessageSize: caches the message's own size in it for the write that follows. */
  public static int c(int field, ak msg) {
    int size = size(msg);
    return CodedOutputByteBufferNano.computeTagSize(field)
        + CodedOutputByteBufferNano.computeRawVarint32Size(size) + size;
  }

  /** computeBytesSizeNoTag */
  public static int c(byte[] value) {
    return CodedOutputByteBufferNano.computeBytesSizeNoTag(value);
  }

  /** computeUInt64Size */
  public static int e(int field, long value) {
    return CodedOutputByteBufferNano.computeUInt64Size(field, value);
  }

  /** computeInt64Size */
  public static int f(int field, long value) {
    return CodedOutputByteBufferNano.computeInt64Size(field, value);
  }

  private static int size(ak msg) {
    return msg.ah_2 = msg.b();
  }
}
