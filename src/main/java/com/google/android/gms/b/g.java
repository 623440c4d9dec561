/*
 * Defines protobuf nano message classes that each parse themselves from a
 * CodedInputByteBufferNano, write themselves to a CodedOutputByteBufferNano and compute their
 * encoded size. In every class, mergeFrom hands off to a tag-dispatch loop in a(input). writeTo
 * and computeSerializedSize walk the same fields in ascending field-number order and must stay in
 * step, because a nested message is written behind a length prefix taken from its computed size.
 * a_2 is the largest message and nests instances of g.b_2, a_2.b_2, a_3 and e. Tags a class does
 * not list are kept by ExtendableMessageNano as unknown fields and are written back after the
 * known fields.
 */
package com.google.android.gms.b;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Interface members are implicitly public and static, so each message class here is used from
 * outside as g.d, g.a_2, g.e, g.b_2, g.f or g.c, with no enclosing instance.
 */
public interface g {

  /**
   * Message with four optional byte-array fields, numbered 1 to 4. A null field is omitted when
   * writing, while a zero-length array is still written as a present, empty field.
   */
  final class d extends ExtendableMessageNano<d> {
    /** 1 */
    public byte[] a = null;
    /** 2 */
    public byte[] b = null;
    /** 3 */
    public byte[] c = null;
    /** 4 */
    public byte[] d = null;

    public d() {
      // A cachedSize of -1 marks the encoded size as not yet computed, so the library calls
      // computeSerializedSize the first time a size is needed.
      cachedSize = -1;
    }

    /**
     * Parses a complete encoded message into a new instance through mergeFrom, which lands in
     * a(input). Fields absent from the data stay null, and malformed data throws
     * InvalidProtocolBufferNanoException.
     */
    public static d a(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new d(), data);
    }

    /**
     * Reads tags until the input ends. A tag packs the field number and wire type as field << 3 |
     * type, so 10 is field 1 with type 2 (length-delimited) and 34 is field 4. When a field
     * repeats in the input, the later value replaces the earlier one.
     */
    public d a(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 once the input or the current length limit is exhausted, which ends
          // the parse normally.
          case 0:
            return this;
          case 10:
            a = input.readBytes();
            continue;
          case 18:
            b = input.readBytes();
            continue;
          case 26:
            c = input.readBytes();
            continue;

          case 34:
            d = input.readBytes();
            continue;
          default:
            break;
        }
        // Unlisted tags are stored as unknown fields and reading goes on. storeUnknownField
        // returns false for an end-group tag, and the method then returns without consuming more
        // input.
        if (super.storeUnknownField(input, tag)) {
          continue;
        }

        return this;
      }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Fields go out in ascending number order, each only when non-null. The unknown fields
      // follow through super.writeTo.
      if (a != null)
        output.writeBytes(1, a);
      if (b != null)
        output.writeBytes(2, b);
      if (c != null)
        output.writeBytes(3, c);
      if (d != null)
        output.writeBytes(4, d);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Starts from the unknown-field size counted by the superclass and adds tag, length prefix
      // and payload for each non-null field, mirroring writeTo exactly.
      int size = super.computeSerializedSize();
      if (a != null)
        size += CodedOutputByteBufferNano.computeBytesSize(1, a);
      if (b != null)
        size += CodedOutputByteBufferNano.computeBytesSize(2, b);
      if (c != null)
        size += CodedOutputByteBufferNano.computeBytesSize(3, c);
      if (d != null)
        size += CodedOutputByteBufferNano.computeBytesSize(4, d);
      return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      // MessageNano routes parsing through mergeFrom, so the static parser and readMessage on an
      // enclosing message both arrive at the tag loop in a(input).
      return a(input);
    }
  }

  /**
   * Large message with fields numbered 1 through 57 plus field 201: strings, 64-bit integers,
   * filtered small integers, a boolean, nested messages and the repeated message field X. Every
   * scalar is boxed so that null can mean "not present", and null fields are skipped both when
   * writing and when sizing.
   */
  final class a_2 extends ExtendableMessageNano<a_2> {
    /** 1 */
    public String a = null;
    /** 2 */
    public String b = null;
    /** 3 */
    public Long c = null;
    /** 4 */
    public Long d = null;
    /** 5 */
    public Long e = null;
    /** 6 */
    public Long f = null;
    /** 7 */
    public Long g_3 = null;
    /** 8 */
    public Long h = null;
    /** 9 */
    public Long i = null;
    /** 10 */
    public Long j = null;
    /** 11 */
    public Long k = null;
    /** 12 */
    public Long l = null;
    /** 13 */
    public String m = null;
    /** 14 */
    public Long n = null;
    /** 15 */
    public Long o = null;
    /** 16 */
    public Long p = null;
    /** 17 */
    public Long q = null;
    /** 18 */
    public Long r = null;
    /** 19 */
    public Long s = null;
    /** 20 */
    public Long t = null;
    /** 21 */
    public Long Z = null;
    /** 22 */
    public Long u = null;
    /** 23 */
    public Long v = null;
    /** 24 */
    public String aa = null;
    /** 25 */
    public Long ae = null;
    /** 26 */
    public Integer ab = null;
    /** 27 */
    public String w = null;
    /** 28 */
    public Boolean ac_2 = null;
    /** 29 */
    public String x = null;
    /** 30 */
    public String ad = null;
    /** 31 */
    public Long y = null;
    /** 32 */
    public Long z = null;
    /** 33 */
    public Long A = null;
    /** 34 */
    public String B = null;
    /** 35 */
    public Long C = null;
    /** 36 */
    public Long D = null;
    /** 37 */
    public Long E = null;
    /** 38 */
    public g.b_2 F;
    /** 39 */
    public Long G = null;
    /** 40 */
    public Long H = null;
    /** 41 */
    public Long I = null;
    /** 42 */
    public Long J = null;
    /** 43 */
    public a_3[] X = a_3.a();
    /** 44 */
    public Long K = null;
    /** 45 */
    public Long L = null;
    /** 46 */
    public String M = null;
    /** 47 */
    public String N = null;
    /** 48 */
    public Integer O = null;
    /** 49 */
    public Integer P = null;
    /** 50 */
    public a_3 W;
    /** 51 */
    public Long Q = null;
    /** 52 */
    public Long R = null;
    /** 53 */
    public Long S = null;
    /** 54 */
    public Long T = null;
    /** 55 */
    public Long U = null;
    /** 56 */
    public Integer V = null;
    /** 57 */
    public b_2 Y;


    /** 201 */
    public e af;

    public a_2() {
      // Marks the size as not yet computed, so the first getSerializedSize or length-prefixed
      // write computes it.
      cachedSize = -1;
    }

    public static a_2 a(byte[] data) throws InvalidProtocolBufferNanoException {
      // Builds a new a_2 and parses all of data into it. Nested messages are created only when
      // their tags appear, so F, W, Y and af stay null otherwise.
      return MessageNano.mergeFrom(new a_2(), data);
    }

    /**
     * Same tag loop as in d, extended to two-byte tags. Fields 16 and above encode to tags of 128
     * or more, for example 16 << 3 | 0 = 128 for p, and all of them are still matched as one int
     * value.
     */
    public a_2 a(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10:
            a = input.readString();
            continue;
          case 18:
            b = input.readString();
            continue;
          case 24:
            c = input.readInt64();
            continue;
          case 32:
            d = input.readInt64();
            continue;

          case 40:
            e = input.readInt64();
            continue;
          case 48:
            f = input.readInt64();
            continue;
          case 56:
            g_3 = input.readInt64();
            continue;
          case 64:
            h = input.readInt64();
            continue;

          case 72:
            // Written as this.i because a local variable named i is declared in the block for tag
            // 346 further down the same switch.
            this.i = input.readInt64();
            continue;
          case 80:
            j = input.readInt64();
            continue;
          case 88:
            k = input.readInt64();
            continue;
          case 96:
            l = input.readInt64();
            continue;
          case 106:
            m = input.readString();
            continue;
          case 112:
            n = input.readInt64();
            continue;
          case 120:
            o = input.readInt64();
            continue;
          case 128:
            p = input.readInt64();
            continue;
          case 136:
            q = input.readInt64();
            continue;
          case 144:
            r = input.readInt64();
            continue;
          case 152:
            s = input.readInt64();
            continue;
          case 160:
            t = input.readInt64();
            continue;
          case 168:
            Z = input.readInt64();
            continue;
          case 176:
            u = input.readInt64();
            continue;
          case 184:
            v = input.readInt64();
            continue;
          case 194:
            aa = input.readString();
            continue;
          case 200:
            ae = input.readInt64();
            continue;

          case 208:
            // Field 26 (208 = 26 << 3 | 0) keeps only the values 0 through 6. Any other value is
            // read and dropped: it is not stored as an unknown field, and ab keeps its previous
            // value. Locals declared in cases without braces share the switch scope, which is why
            // the later filtered cases use different names.
            int value = input.readInt32();
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
                ab = value;
                break;
              default: // unknown values are ignored
            }
            continue;
          case 218:
            w = input.readString();
            continue;
          case 224:
            // readBool maps any non-zero varint to true.
            ac_2 = input.readBool();
            continue;

          case 234:
            x = input.readString();
            continue;
          case 242:
            ad = input.readString();
            continue;
          case 248:
            y = input.readInt64();
            continue;
          case 256:
            z = input.readInt64();
            continue;
          case 264:
            A = input.readInt64();
            continue;
          case 274:
            B = input.readString();
            continue;
          case 280:
            C = input.readInt64();
            continue;
          case 288:
            D = input.readInt64();
            continue;
          case 296:
            E = input.readInt64();
            continue;
          case 306:
            // The nested message is created only on the first occurrence. Later occurrences of tag
            // 306 (38 << 3 | 2) merge into the same instance instead of replacing it. F has the
            // interface-level type g.b_2, not a_2's nested b_2.
            if (F == null)
              F = new g.b_2();
            input.readMessage(F);
            continue;
          case 312:
            G = input.readInt64();
            continue;
          case 320:
            H = input.readInt64();
            continue;
          case 328:
            I = input.readInt64();
            continue;
          case 336:
            J = input.readInt64();
            continue;
          case 346: {
            // getRepeatedFieldArrayLength counts how many consecutive fields carry tag 346,
            // starting at the current one. The new array is that count plus the existing length,
            // and old entries are copied in front so repeated runs append. For example, two
            // existing entries followed by three consecutive tags give a length of 5 and fill
            // indices 2, 3 and 4.
            final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 346);
            int i = this.X == null ? 0 : this.X.length;
            final a_3[] newArray = new a_3[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.X, 0, newArray, 0, i);
            }
            // Each element except the last is followed by readTag, which consumes the tag of the
            // next element in the run. The last element is read without it, so the outer loop's
            // readTag sees the tag after the run.
            for (int last = newArray.length - 1; i < last; i++) {
              newArray[i] = new a_3();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            newArray[i] = new a_3();
            input.readMessage(newArray[i]);
            this.X = newArray;
            continue;
          }
          case 352:
            K = input.readInt64();
            continue;
          case 360:
            L = input.readInt64();
            continue;
          case 370:
            M = input.readString();
            continue;
          case 378:
            N = input.readString();
            continue;

          case 384:
            // Field 48 accepts only 0, 1, 2 and 1000. Any other value is discarded without being
            // stored as an unknown field, leaving O unchanged.
            int statusValue = input.readInt32();
            switch (statusValue) {
              case 0:
              case 1:
              case 2:
              case 1000:
                O = statusValue;
                break;
              default: // unknown values are ignored
            }
            continue;
          case 392:
            // Same filter as field 48: only 0, 1, 2 and 1000 are kept, and anything else leaves P
            // as it was.
            int codeValue = input.readInt32();
            switch (codeValue) {
              case 0:
              case 1:
              case 2:
              case 1000:
                P = codeValue;
                break;
              default: // unknown values are ignored
            }
            continue;
          case 402:
            // W holds a single a_3 and merges repeated occurrences into one instance. X (field 43)
            // instead holds many a_3 entries, one per occurrence.
            if (W == null)
              W = new a_3();
            input.readMessage(W);
            continue;

          case 408:
            Q = input.readInt64();
            continue;
          case 416:
            R = input.readInt64();
            continue;
          case 424:
            S = input.readInt64();
            continue;
          case 432:
            T = input.readInt64();
            continue;
          case 440:
            U = input.readInt64();
            continue;
          case 448:
            // Field 56 uses the same four accepted values as fields 48 and 49.
            int outcomeValue = input.readInt32();
            switch (outcomeValue) {
              case 0:
              case 1:
              case 2:
              case 1000:
                V = outcomeValue;
                break;
              default: // unknown values are ignored
            }
            continue;
          case 458:
            // Inside a_2 the simple name b_2 resolves to the nested class a_2.b_2, which shadows
            // g.b_2. So Y is a three-field message, while F (field 38) uses the interface-level
            // g.b_2.
            if (Y == null)
              Y = new b_2();
            input.readMessage(Y);
            continue;

          case 1610:
            // Tag 1610 is 201 << 3 | 2, the length-delimited field 201. Like the other nested
            // fields, it merges into an existing e rather than replacing it.
            if (af == null)
              af = new e();
            input.readMessage(af);
            continue;
          default:
            break;
        }
        if (super.storeUnknownField(input, tag)) {
          continue;
        }

        return this;
      }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Writes fields 1 through 57 and then 201 in ascending order, each only when non-null. Boxed
      // values are unboxed only after their null check.
      if (a != null)
        output.writeString(1, a);
      if (b != null)
        output.writeString(2, b);
      if (c != null)
        output.writeInt64(3, c.longValue());
      if (d != null)
        output.writeInt64(4, d.longValue());

      if (e != null)
        output.writeInt64(5, e.longValue());
      if (f != null)
        output.writeInt64(6, f.longValue());
      if (g_3 != null)
        output.writeInt64(7, g_3.longValue());
      if (h != null)
        output.writeInt64(8, h.longValue());

      if (this.i != null)
        output.writeInt64(9, this.i.longValue());
      if (j != null)
        output.writeInt64(10, j.longValue());
      if (k != null)
        output.writeInt64(11, k.longValue());
      if (l != null)
        output.writeInt64(12, l.longValue());
      if (m != null)
        output.writeString(13, m);
      if (n != null)
        output.writeInt64(14, n.longValue());
      if (o != null)
        output.writeInt64(15, o.longValue());
      if (p != null)
        output.writeInt64(16, p.longValue());
      if (q != null)
        output.writeInt64(17, q.longValue());
      if (r != null)
        output.writeInt64(18, r.longValue());
      if (s != null)
        output.writeInt64(19, s.longValue());
      if (t != null)
        output.writeInt64(20, t.longValue());
      if (Z != null)
        output.writeInt64(21, Z.longValue());
      if (u != null)
        output.writeInt64(22, u.longValue());
      if (v != null)
        output.writeInt64(23, v.longValue());
      if (aa != null)
        output.writeString(24, aa);
      if (ae != null)
        output.writeInt64(25, ae.longValue());

      // Writes whatever ab holds. The 0 to 6 filter applies only while parsing, so a value set
      // directly is encoded as-is.
      if (ab != null)
        output.writeInt32(26, ab.intValue());
      if (w != null)
        output.writeString(27, w);
      if (ac_2 != null)
        output.writeBool(28, ac_2.booleanValue());

      if (x != null)
        output.writeString(29, x);
      if (ad != null)
        output.writeString(30, ad);
      if (y != null)
        output.writeInt64(31, y.longValue());
      if (z != null)
        output.writeInt64(32, z.longValue());
      if (A != null)
        output.writeInt64(33, A.longValue());
      if (B != null)
        output.writeString(34, B);
      if (C != null)
        output.writeInt64(35, C.longValue());
      if (D != null)
        output.writeInt64(36, D.longValue());
      if (E != null)
        output.writeInt64(37, E.longValue());
      // writeMessage writes the tag, then the nested message's size as a length prefix, then its
      // fields, so the nested computeSerializedSize must agree with its writeTo.
      if (F != null)
        output.writeMessage(38, F);
      if (G != null)
        output.writeInt64(39, G.longValue());
      if (H != null)
        output.writeInt64(40, H.longValue());
      if (I != null)
        output.writeInt64(41, I.longValue());
      if (J != null)
        output.writeInt64(42, J.longValue());
      // Null slots in X are skipped, and computeSerializedSize() skips the same slots so the computed size matches
      // what is written.
      if (X != null && X.length > 0) {
        for (int i = 0; i < X.length; i++) {
          if (X[i] != null)
            output.writeMessage(43, X[i]);
        }
      }
      if (K != null)
        output.writeInt64(44, K.longValue());
      if (L != null)
        output.writeInt64(45, L.longValue());
      if (M != null)
        output.writeString(46, M);
      if (N != null)
        output.writeString(47, N);
      if (O != null)
        output.writeInt32(48, O.intValue());
      if (P != null)
        output.writeInt32(49, P.intValue());
      if (W != null)
        output.writeMessage(50, W);
      if (Q != null)
        output.writeInt64(51, Q.longValue());
      if (R != null)
        output.writeInt64(52, R.longValue());
      if (S != null)
        output.writeInt64(53, S.longValue());
      if (T != null)
        output.writeInt64(54, T.longValue());
      if (U != null)
        output.writeInt64(55, U.longValue());
      if (V != null)
        output.writeInt32(56, V.intValue());
      if (Y != null)
        output.writeMessage(57, Y);

      // Field 201 is written after field 57, keeping ascending field order. super.writeTo writes last,
      // after every known field.
      if (af != null)
        output.writeMessage(201, af);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Adds the encoded size of each non-null field to the unknown-field size from the
      // superclass. Each term pairs with the writeTo call for the same field number and must use
      // the same encoding, such as Int64 or String.
      int size = super.computeSerializedSize();
      if (a != null)
        size += CodedOutputByteBufferNano.computeStringSize(1, a);
      if (b != null)
        size += CodedOutputByteBufferNano.computeStringSize(2, b);
      if (c != null)
        size += CodedOutputByteBufferNano.computeInt64Size(3, c.longValue());
      if (d != null)
        size += CodedOutputByteBufferNano.computeInt64Size(4, d.longValue());

      if (e != null)
        size += CodedOutputByteBufferNano.computeInt64Size(5, e.longValue());
      if (f != null)
        size += CodedOutputByteBufferNano.computeInt64Size(6, f.longValue());
      if (g_3 != null)
        size += CodedOutputByteBufferNano.computeInt64Size(7, g_3.longValue());
      if (h != null)
        size += CodedOutputByteBufferNano.computeInt64Size(8, h.longValue());

      if (this.i != null)
        size += CodedOutputByteBufferNano.computeInt64Size(9, this.i.longValue());
      if (j != null)
        size += CodedOutputByteBufferNano.computeInt64Size(10, j.longValue());
      if (k != null)
        size += CodedOutputByteBufferNano.computeInt64Size(11, k.longValue());
      if (l != null)
        size += CodedOutputByteBufferNano.computeInt64Size(12, l.longValue());
      if (m != null)
        size += CodedOutputByteBufferNano.computeStringSize(13, m);
      if (n != null)
        size += CodedOutputByteBufferNano.computeInt64Size(14, n.longValue());
      if (o != null)
        size += CodedOutputByteBufferNano.computeInt64Size(15, o.longValue());
      if (p != null)
        size += CodedOutputByteBufferNano.computeInt64Size(16, p.longValue());
      if (q != null)
        size += CodedOutputByteBufferNano.computeInt64Size(17, q.longValue());
      if (r != null)
        size += CodedOutputByteBufferNano.computeInt64Size(18, r.longValue());
      if (s != null)
        size += CodedOutputByteBufferNano.computeInt64Size(19, s.longValue());
      if (t != null)
        size += CodedOutputByteBufferNano.computeInt64Size(20, t.longValue());
      if (Z != null)
        size += CodedOutputByteBufferNano.computeInt64Size(21, Z.longValue());
      if (u != null)
        size += CodedOutputByteBufferNano.computeInt64Size(22, u.longValue());
      if (v != null)
        size += CodedOutputByteBufferNano.computeInt64Size(23, v.longValue());
      if (aa != null)
        size += CodedOutputByteBufferNano.computeStringSize(24, aa);
      if (ae != null)
        size += CodedOutputByteBufferNano.computeInt64Size(25, ae.longValue());

      if (ab != null)
        size += CodedOutputByteBufferNano.computeInt32Size(26, ab.intValue());
      if (w != null)
        size += CodedOutputByteBufferNano.computeStringSize(27, w);
      if (ac_2 != null)
        size += CodedOutputByteBufferNano.computeBoolSize(28, ac_2.booleanValue());

      if (x != null)
        size += CodedOutputByteBufferNano.computeStringSize(29, x);
      if (ad != null)
        size += CodedOutputByteBufferNano.computeStringSize(30, ad);
      if (y != null)
        size += CodedOutputByteBufferNano.computeInt64Size(31, y.longValue());
      if (z != null)
        size += CodedOutputByteBufferNano.computeInt64Size(32, z.longValue());
      if (A != null)
        size += CodedOutputByteBufferNano.computeInt64Size(33, A.longValue());
      if (B != null)
        size += CodedOutputByteBufferNano.computeStringSize(34, B);
      if (C != null)
        size += CodedOutputByteBufferNano.computeInt64Size(35, C.longValue());
      if (D != null)
        size += CodedOutputByteBufferNano.computeInt64Size(36, D.longValue());
      if (E != null)
        size += CodedOutputByteBufferNano.computeInt64Size(37, E.longValue());
      if (F != null)
        size += CodedOutputByteBufferNano.computeMessageSize(38, F);
      if (G != null)
        size += CodedOutputByteBufferNano.computeInt64Size(39, G.longValue());
      if (H != null)
        size += CodedOutputByteBufferNano.computeInt64Size(40, H.longValue());
      if (I != null)
        size += CodedOutputByteBufferNano.computeInt64Size(41, I.longValue());
      if (J != null)
        size += CodedOutputByteBufferNano.computeInt64Size(42, J.longValue());
      // Counts each non-null entry of X as a full field with its own tag, matching the loop in
      // writeTo.
      if (X != null && X.length > 0) {
        for (int i = 0; i < X.length; i++) {
          if (X[i] != null)
            size += CodedOutputByteBufferNano.computeMessageSize(43, X[i]);
        }
      }
      if (K != null)
        size += CodedOutputByteBufferNano.computeInt64Size(44, K.longValue());
      if (L != null)
        size += CodedOutputByteBufferNano.computeInt64Size(45, L.longValue());
      if (M != null)
        size += CodedOutputByteBufferNano.computeStringSize(46, M);
      if (N != null)
        size += CodedOutputByteBufferNano.computeStringSize(47, N);
      if (O != null)
        size += CodedOutputByteBufferNano.computeInt32Size(48, O.intValue());
      if (P != null)
        size += CodedOutputByteBufferNano.computeInt32Size(49, P.intValue());
      if (W != null)
        size += CodedOutputByteBufferNano.computeMessageSize(50, W);
      if (Q != null)
        size += CodedOutputByteBufferNano.computeInt64Size(51, Q.longValue());
      if (R != null)
        size += CodedOutputByteBufferNano.computeInt64Size(52, R.longValue());
      if (S != null)
        size += CodedOutputByteBufferNano.computeInt64Size(53, S.longValue());
      if (T != null)
        size += CodedOutputByteBufferNano.computeInt64Size(54, T.longValue());
      if (U != null)
        size += CodedOutputByteBufferNano.computeInt64Size(55, U.longValue());
      if (V != null)
        size += CodedOutputByteBufferNano.computeInt32Size(56, V.intValue());
      if (Y != null)
        size += CodedOutputByteBufferNano.computeMessageSize(57, Y);

      // Tag 1610 needs two varint bytes, and computeMessageSize counts those together with the
      // length prefix and the contents of af.
      if (af != null)
        size += CodedOutputByteBufferNano.computeMessageSize(201, af);

      return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      return a(input);
    }

    /**
     * Nested message of three optional 64-bit integers, numbered 1 to 3, used for field 57 of a_2.
     */
    public static final class b_2 extends ExtendableMessageNano<b_2> {
      /** 1 */
      public Long a = null;
      /** 2 */
      public Long b = null;
      /** 3 */
      public Long c = null;

      public b_2() {
        // Marks the size as not yet computed.
        cachedSize = -1;
      }

      /**
       * Tags 8, 16 and 24 are fields 1, 2 and 3 with varint wire type. Any other tag becomes an
       * unknown field.
       */
      public b_2 a(CodedInputByteBufferNano input) throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 8:
              a = input.readInt64();
              continue;
            case 16:
              b = input.readInt64();
              continue;
            case 24:
              c = input.readInt64();
              continue;
            default:
              break;
          }
          if (super.storeUnknownField(input, tag)) {
            continue;
          }

          return this;
        }
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Writes the three integers in field order, each only when non-null, then any unknown
        // fields.
        if (a != null)
          output.writeInt64(1, a.longValue());
        if (b != null)
          output.writeInt64(2, b.longValue());
        if (c != null)
          output.writeInt64(3, c.longValue());
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        // Sizes the same three fields with computeInt64Size, matching writeInt64 in writeTo.
        int size = super.computeSerializedSize();
        if (a != null)
          size += CodedOutputByteBufferNano.computeInt64Size(1, a.longValue());
        if (b != null)
          size += CodedOutputByteBufferNano.computeInt64Size(2, b.longValue());
        if (c != null)
          size += CodedOutputByteBufferNano.computeInt64Size(3, c.longValue());
        return size;
      }

      @Override
      public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Lets readMessage on a_2 parse field 57 into this class.
        return a(input);
      }
    }

    /**
     * Nested message with ten optional 64-bit integers and two filtered integers (fields 7 and
     * 11). It is used both for the single field 50 and for the repeated field 43 of a_2.
     */
    public static final class a_3 extends ExtendableMessageNano<a_3> {
      /** 1 */
      public Long a = null;
      /** 2 */
      public Long b = null;
      /** 3 */
      public Long c = null;
      /** 4 */
      public Long d = null;
      /** 5 */
      public Long e = null;
      /** 6 */
      public Long f = null;
      /** 7 */
      public Integer g = null;

      /** 8 */
      public Long h = null;
      /** 9 */
      public Long i = null;
      /** 10 */
      public Long j = null;
      /** 11 */
      public Integer k = null;
      /** 12 */
      public Long l = null;

      public a_3() {
        // Marks the size as not yet computed.
        cachedSize = -1;
      }

      /**
       * Returns a shared zero-length array, used as the initial value of a_2.X. Double-checked
       * locking on the library's lazy-init lock creates it once, and the volatile field m lets
       * other threads see the published array. Because the array is empty, sharing it never
       * exposes elements between messages.
       */
      public static a_3[] a() {
        if (m == null) {
          synchronized (InternalNano.LAZY_INIT_LOCK) {
            if (m == null) {
              m = new a_3[0];
            }
          }
        }
        return m;
      }

      /**
       * Holds the lazily created empty array returned by a(). It stays null until the first call.
       */
      private static volatile a_3[] m;

      /**
       * Tags 8 through 96 in steps of 8 are fields 1 to 12, all with varint wire type.
       */
      public a_3 a(CodedInputByteBufferNano input) throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 8:
              a = input.readInt64();
              continue;
            case 16:
              b = input.readInt64();
              continue;
            case 24:
              c = input.readInt64();
              continue;
            case 32:
              d = input.readInt64();
              continue;
            case 40:
              e = input.readInt64();
              continue;
            case 48:
              f = input.readInt64();
              continue;

            case 56:
              // Field 7 keeps only 0, 1, 2 and 1000. Other values are dropped without an
              // unknown-field entry, and g is left unchanged.
              int value = input.readInt32();
              switch (value) {
                case 0:
                case 1:
                case 2:
                case 1000:
                  g = value;
                  break;
                default: // unknown values are ignored
              }
              continue;
            case 64:
              h = input.readInt64();
              continue;
            case 72:
              i = input.readInt64();
              continue;

            case 80:
              j = input.readInt64();
              continue;

            case 88:
              // Field 11 follows the same accepted set as field 7: 0, 1, 2 and 1000.
              int scale = input.readInt32();
              switch (scale) {
                case 0:
                case 1:
                case 2:
                case 1000:
                  k = scale;
                  break;
                default: // unknown values are ignored
              }
              continue;
            case 96:
              l = input.readInt64();
              continue;
            default:
              break;
          }
          if (super.storeUnknownField(input, tag)) {
            continue;
          }

          return this;
        }
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Writes fields 1 to 12 in order. The filtered integers g and k use writeInt32, and all
        // other fields use writeInt64.
        if (a != null)
          output.writeInt64(1, a.longValue());
        if (b != null)
          output.writeInt64(2, b.longValue());

        if (c != null)
          output.writeInt64(3, c.longValue());
        if (d != null)
          output.writeInt64(4, d.longValue());
        if (e != null)
          output.writeInt64(5, e.longValue());
        if (f != null)
          output.writeInt64(6, f.longValue());
        if (g != null)
          output.writeInt32(7, g.intValue());

        if (h != null)
          output.writeInt64(8, h.longValue());
        if (i != null)
          output.writeInt64(9, i.longValue());

        if (j != null)
          output.writeInt64(10, j.longValue());
        if (k != null)
          output.writeInt32(11, k.intValue());
        if (l != null)
          output.writeInt64(12, l.longValue());

        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        // Mirrors writeTo field by field, using computeInt32Size for g and k and computeInt64Size
        // for the rest.
        int size = super.computeSerializedSize();
        if (a != null)
          size += CodedOutputByteBufferNano.computeInt64Size(1, a.longValue());
        if (b != null)
          size += CodedOutputByteBufferNano.computeInt64Size(2, b.longValue());

        if (c != null)
          size += CodedOutputByteBufferNano.computeInt64Size(3, c.longValue());
        if (d != null)
          size += CodedOutputByteBufferNano.computeInt64Size(4, d.longValue());
        if (e != null)
          size += CodedOutputByteBufferNano.computeInt64Size(5, e.longValue());
        if (f != null)
          size += CodedOutputByteBufferNano.computeInt64Size(6, f.longValue());
        if (g != null)
          size += CodedOutputByteBufferNano.computeInt32Size(7, g.intValue());

        if (h != null)
          size += CodedOutputByteBufferNano.computeInt64Size(8, h.longValue());
        if (i != null)
          size += CodedOutputByteBufferNano.computeInt64Size(9, i.longValue());

        if (j != null)
          size += CodedOutputByteBufferNano.computeInt64Size(10, j.longValue());
        if (k != null)
          size += CodedOutputByteBufferNano.computeInt32Size(11, k.intValue());
        if (l != null)
          size += CodedOutputByteBufferNano.computeInt64Size(12, l.longValue());

        return size;
      }

      @Override
      public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Gives readMessage in a_2's tag loop a way to fill each a_3 it creates.
        return a(input);
      }
    }
  }

  /**
   * Message with fields 1, 3 and 4 only: a 64-bit integer, a string and bytes. No field 2 is
   * declared, so tag 18 is kept as an unknown field and written back after field 4. a_2 uses it
   * for field 201.
   */
  final class e extends ExtendableMessageNano<e> {
    /** 1 */
    public Long a = null;
    /** 3 */
    public String b = null;
    /** 4 */
    public byte[] c = null;

    public e() {
      // Marks the size as not yet computed.
      cachedSize = -1;
    }

    /**
     * Tag 8 is field 1 as a varint, and tags 26 and 34 are the length-delimited fields 3 and 4.
     */
    public e a(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8:
            a = input.readInt64();
            continue;
          case 26:
            b = input.readString();
            continue;
          case 34:
            c = input.readBytes();
            continue;
          default:
            break;
        }
        if (super.storeUnknownField(input, tag)) {
          continue;
        }

        return this;
      }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Writes the present fields in order 1, 3, 4, followed by unknown fields, so an unknown
      // field 2 ends up after field 4.
      if (a != null)
        output.writeInt64(1, a.longValue());
      if (b != null)
        output.writeString(3, b);
      if (c != null)
        output.writeBytes(4, c);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Sizes the same three fields as writeTo, plus the unknown fields counted by the superclass.
      int size = super.computeSerializedSize();
      if (a != null)
        size += CodedOutputByteBufferNano.computeInt64Size(1, a.longValue());
      if (b != null)
        size += CodedOutputByteBufferNano.computeStringSize(3, b);
      if (c != null)
        size += CodedOutputByteBufferNano.computeBytesSize(4, c);
      return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      return a(input);
    }
  }

  /**
   * Interface-level message used for a_2 field 38. It holds a 64-bit integer, a plain int32
   * without a value filter, a boolean, a repeated int32 list and an unsigned 64-bit integer. The
   * list starts as the library's shared empty int array.
   */
  final class b_2 extends ExtendableMessageNano<b_2> {
    /** 1 */
    public Long a = null;
    /** 2 */
    public Integer b = null;
    /** 3 */
    public Boolean c = null;
    /** 4 */
    public int[] d = WireFormatNano.EMPTY_INT_ARRAY;
    /** 5 */
    public Long e = null;

    public b_2() {
      cachedSize = -1;
    }

    /**
     * Field 4 is accepted in two encodings: one tag-32 varint per element, or a single tag-34
     * length-delimited block of packed varints. Both append to d.
     */
    public b_2 a(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8:
            a = input.readInt64();
            continue;
          case 16:
            b = input.readInt32();
            continue;
          case 24:
            c = input.readBool();
            continue;
          // Reads a run of consecutive unpacked elements at once. With two existing values and a
          // run of three tag-32 fields, arrayLength is 3, the new array holds 5, and the three
          // values land at indices 2, 3 and 4. Between elements, readTag consumes the repeated
          // tag.
          case 32: {
            final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
            int i = this.d == null ? 0 : this.d.length;
            final int[] newArray = new int[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.d, 0, newArray, 0, i);
            }
            for (int l = newArray.length - 1; i < l; i++) {
              newArray[i] = input.readInt32();
              input.readTag();
            }
            newArray[i] = input.readInt32();
            this.d = newArray;
            continue;
          }
          case 34: {
            // packed encoding: count the values first, then rewind and read them
            final int limit = input.pushLimit(input.readRawVarint32());
            // Counting needs a first pass, because varints vary in length. For example, a 3-byte
            // block holding 1 (one byte) and 300 (two bytes) counts i = 2. The position is
            // recorded so the values can be read again into the sized array.
            final int startedAt = input.getPosition();
            int i = 0;
            while (input.getBytesUntilLimit() > 0) {
              input.readInt32();
              i++;
            }
            // Returns to the first packed value, so the second loop reads exactly the i values
            // just counted, after any existing entries.
            input.rewindToPosition(startedAt);
            int k = this.d == null ? 0 : this.d.length;
            final int[] newArray = new int[k + i];
            if (k != 0) {
              System.arraycopy(this.d, 0, newArray, 0, k);
            }
            while (k < newArray.length) {
              newArray[k] = input.readInt32();
              k++;
            }
            this.d = newArray;
            // Restores the limit that was in force before the packed block, so reading continues
            // over the rest of the enclosing message.
            input.popLimit(limit);
            continue;
          }
          case 40:
            e = input.readUInt64();
            continue;
          default:
            break;
        }
        if (super.storeUnknownField(input, tag)) {
          continue;
        }

        return this;
      }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Writes fields in ascending order. Unsigned field 5 uses writeUInt64, matching its read and
      // size calls.
      if (a != null)
        output.writeInt64(1, a.longValue());
      if (b != null)
        output.writeInt32(2, b.intValue());
      if (c != null)
        output.writeBool(3, c.booleanValue());
      // Always writes d unpacked, one tag-32 field per element, even if it was read in packed
      // form. The values survive a round trip but the encoding may change.
      if (d != null && d.length > 0) {
        for (int i = 0; i < d.length; i++) {
          output.writeInt32(4, d[i]);
        }
      }
      if (e != null)
        output.writeUInt64(5, e.longValue());
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (a != null)
        size += CodedOutputByteBufferNano.computeInt64Size(1, a.longValue());
      if (b != null)
        size += CodedOutputByteBufferNano.computeInt32Size(2, b.intValue());
      if (c != null)
        size += CodedOutputByteBufferNano.computeBoolSize(3, c.booleanValue());
      if (d != null && d.length > 0) {
        // Sums the varint payload of each element and then adds one tag byte per element, since
        // tag 32 fits in a single byte. For d = {1, 300}, that is 1 + 2 payload bytes plus 2 tag
        // bytes, or 5.
        int dataSize = 0;
        for (int i = 0; i < d.length; i++) {
          dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(d[i]);
        }
        size += dataSize;
        size += 1 * d.length;
      }
      // Field 5 is read with input.readUInt64() and sized with computeUInt64Size, unlike the long
      // fields above that use computeInt64Size. The read, write and size calls must keep using the
      // same encoding pair.
      if (e != null)
        size += CodedOutputByteBufferNano.computeUInt64Size(5, e.longValue());
      return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      // Lets a_2 parse field 38 into this class through readMessage.
      return a(input);
    }
  }

  /**
   * Message holding a repeated bytes field, a single bytes field, and two integer fields that
   * accept only 0 or 1. The repeated field starts as the library's shared empty byte-array array.
   */
  final class f extends ExtendableMessageNano<f> {
    /** 1 */
    public byte[][] a = WireFormatNano.EMPTY_BYTES_ARRAY;
    /** 2 */
    public byte[] b = null;
    /** 3 */
    public Integer c = null;
    /** 4 */
    public Integer d = null;

    /**
     * Marks the size as not yet computed.
     */
    public f() {
      cachedSize = -1;
    }

    /**
     * Tag 10 is the repeated field 1 and tag 18 the single bytes field 2. Tags 24 and 32 are the
     * filtered varint fields 3 and 4.
     */
    public f a(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            // Appends a run of consecutive tag-10 entries to a. The array grows by the run length,
            // and every element but the last is followed by readTag, which consumes the next tag
            // of the run.
            final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
            int i = this.a == null ? 0 : this.a.length;
            final byte[][] newArray = new byte[i + arrayLength][];
            if (i != 0) {
              System.arraycopy(this.a, 0, newArray, 0, i);
            }
            for (int l = newArray.length - 1; i < l; i++) {
              newArray[i] = input.readBytes();
              input.readTag();
            }
            newArray[i] = input.readBytes();
            this.a = newArray;
            continue;
          }
          case 18:
            b = input.readBytes();
            continue;

          case 24:
            // Field 3 keeps only 0 or 1. Any other value is discarded without an unknown-field
            // entry, leaving c unchanged.
            int appValue = input.readInt32();
            switch (appValue) {
              case 0:
              case 1:
                c = appValue;
                break;
              default: // unknown values are ignored
            }
            continue;

          case 32:
            // Field 4 follows the same rule as field 3: only 0 or 1 is stored in d.
            int serverValue = input.readInt32();
            switch (serverValue) {
              case 0:
              case 1:
                d = serverValue;
                break;
              default: // unknown values are ignored
            }
            continue;
          default:
            break;
        }
        if (super.storeUnknownField(input, tag)) {
          continue;
        }

        return this;
      }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Null entries in a are skipped, so a null slot produces no field. The size computation
      // skips the same slots.
      if (a != null && a.length > 0) {
        for (int i = 0; i < a.length; i++) {
          if (a[i] != null)
            output.writeBytes(1, a[i]);
        }
      }
      if (b != null)
        output.writeBytes(2, b);
      if (c != null)
        output.writeInt32(3, c.intValue());
      if (d != null)
        output.writeInt32(4, d.intValue());
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Counts only non-null entries, adding one tag byte for each because tag 10 is a single
      // byte. For a = {a two-byte array, null}, dataSize is 1 length byte plus 2 data bytes, and
      // dataCount is 1, giving 4.
      if (a != null && a.length > 0) {
        int dataSize = 0;
        int dataCount = 0;
        for (int i = 0; i < a.length; i++) {
          if (a[i] != null) {
            dataCount++;
            dataSize += CodedOutputByteBufferNano.computeBytesSizeNoTag(a[i]);
          }
        }
        size += dataSize;
        size += 1 * dataCount;
      }
      // Fields 2 to 4 are sized with their tags included, matching the write calls for the same
      // numbers.
      if (b != null)
        size += CodedOutputByteBufferNano.computeBytesSize(2, b);
      if (c != null)
        size += CodedOutputByteBufferNano.computeInt32Size(3, c.intValue());
      if (d != null)
        size += CodedOutputByteBufferNano.computeInt32Size(4, d.intValue());
      return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      return a(input);
    }
  }

  /**
   * Message of two optional byte-array fields, numbered 1 and 2. Each is left null when absent.
   */
  final class c extends ExtendableMessageNano<c> {
    /** 1 */
    public byte[] a = null;
    /** 2 */
    public byte[] b = null;

    public c() {
      // Marks the size as not yet computed.
      cachedSize = -1;
    }

    /**
     * Tags 10 and 18 are the length-delimited fields 1 and 2. A repeated occurrence replaces the
     * earlier array.
     */
    public c a(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10:
            a = input.readBytes();
            continue;
          case 18:
            b = input.readBytes();
            continue;
          default:
            break;
        }
        if (super.storeUnknownField(input, tag)) {
          continue;
        }

        return this;
      }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Writes field 1, then field 2, then any unknown fields.
      if (a != null)
        output.writeBytes(1, a);
      if (b != null)
        output.writeBytes(2, b);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Adds tag, length prefix and payload for each non-null array to the unknown-field size.
      int size = super.computeSerializedSize();
      if (a != null)
        size += CodedOutputByteBufferNano.computeBytesSize(1, a);
      if (b != null)
        size += CodedOutputByteBufferNano.computeBytesSize(2, b);
      return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      return a(input);
    }
  }
}
