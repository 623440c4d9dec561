// Stand-in for the coded input stream (CodedInputByteBufferNano) of the protobuf-nano runtime that
// Play services bundles under obfuscated names; g.java reads its messages through it. Every read
// is handed on to com.google.protobuf.nano.CodedInputByteBufferNano (protobuf-javanano 3.1.0).
// g.java's readers declare no checked exception, so a malformed or truncated input ends the parse
// with an IllegalArgumentException carrying the library's InvalidProtocolBufferNanoException.
package com.google.android.gms.b;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.IOException;

public final class ab {
  final CodedInputByteBufferNano in;
  /** Where the tag last read by a() starts, so an unknown field can be kept as read. */
  int tagStart;

  ab(byte[] data) {
    in = CodedInputByteBufferNano.newInstance(data);
  }

  static IllegalArgumentException invalid(IOException e) {
    return new IllegalArgumentException(e.getMessage(), e);
  }

  /** readTag: the next tag, or 0 at the end of the input or of the current limit. */
  public int a() {
    tagStart = in.getPosition();
    try {
      return in.readTag();
    } catch (IOException e) {
      throw invalid(e);
    }
  }

  /** readMessage: a length-delimited embedded message, merged into msg. */
  public void a(ak msg) {
    int oldLimit = c(m());
    msg.b(this);
    checkLastTagWas(0);
    d(oldLimit);
  }

  void checkLastTagWas(int tag) {
    try {
      in.checkLastTagWas(tag);
    } catch (IOException e) {
      throw invalid(e);
    }
  }

  /** pushLimit */
  public int c(int byteLimit) {
    try {
      return in.pushLimit(byteLimit);
    } catch (IOException e) {
      throw invalid(e);
    }
  }

  /** popLimit */
  public void d(int oldLimit) {
    in.popLimit(oldLimit);
  }

  /** readUInt64 */
  public long e() {
    try {
      return in.readUInt64();
    } catch (IOException e) {
      throw invalid(e);
    }
  }

  /** rewindToPosition */
  public void e(int position) {
    in.rewindToPosition(position);
  }

  /** readInt64 */
  public long f() {
    try {
      return in.readInt64();
    } catch (IOException e) {
      throw invalid(e);
    }
  }

  /** readInt32 */
  public int g() {
    try {
      return in.readInt32();
    } catch (IOException e) {
      throw invalid(e);
    }
  }

  /** readBool */
  public boolean i() {
    try {
      return in.readBool();
    } catch (IOException e) {
      throw invalid(e);
    }
  }

  /** readString */
  public String j() {
    try {
      return in.readString();
    } catch (IOException e) {
      throw invalid(e);
    }
  }

  /** readBytes */
  public byte[] k() {
    try {
      return in.readBytes();
    } catch (IOException e) {
      throw invalid(e);
    }
  }

  /** readRawVarint32 */
  public int m() {
    try {
      return in.readRawVarint32();
    } catch (IOException e) {
      throw invalid(e);
    }
  }

  /** getBytesUntilLimit */
  public int q() {
    return in.getBytesUntilLimit();
  }

  /** getPosition */
  public int s() {
    return in.getPosition();
  }
}
