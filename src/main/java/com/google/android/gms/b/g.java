package com.google.android.gms.b;

public interface g {

  final class d extends ad<d> {
    /** 1 */
    public byte[] a = null;
    /** 2 */
    public byte[] b = null;
    /** 3 */
    public byte[] c = null;
    /** 4 */
    public byte[] d = null;

    public d() {
      ah_2 = -1;
    }

    public static d a(byte[] data) {
      return ak.a(new d(), data);
    }

    /**
     * Tags here follow protobuf's (field << 3) | wiretype rule. For example, 10 is field 1 and 34
     * is field 4, each with wire type 2. A later value for the same tag overwrites the earlier
     * one.
     */
    public d a(ab input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          // Tag 0 marks the end of the input.
          case 0:
            return this;
          case 10:
            a = input.k();
            continue;
          case 18:
            b = input.k();
            continue;
          case 26:
            c = input.k();
            continue;

          case 34:
            d = input.k();
            continue;
          default:
            break;
        }
        if (super.a(input, tag)) {
          continue;
        }

        return this;
      }
    }

    @Override
    public void a(ac output) throws ac.a_2 {
      if (a != null)
        output.a(1, a);
      if (b != null)
        output.a(2, b);
      if (c != null)
        output.a(3, c);
      if (d != null)
        output.a(4, d);
      super.a(output);
    }

    @Override
    protected int b() {
      int size = super.b();
      if (a != null)
        size += ac.b(1, a);
      if (b != null)
        size += ac.b(2, b);
      if (c != null)
        size += ac.b(3, c);
      if (d != null)
        size += ac.b(4, d);
      return size;
    }

    @Override
    public ak b(ab input) {
      return a(input);
    }
  }

  final class a_2 extends ad<a_2> {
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
      ah_2 = -1;
    }

    public static a_2 a(byte[] data) {
      return ak.a(new a_2(), data);
    }

    public a_2 a(ab input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          case 10:
            a = input.j();
            continue;
          case 18:
            b = input.j();
            continue;
          case 24:
            c = input.f();
            continue;
          case 32:
            d = input.f();
            continue;

          case 40:
            e = input.f();
            continue;
          case 48:
            f = input.f();
            continue;
          case 56:
            g_3 = input.f();
            continue;
          case 64:
            h = input.f();
            continue;

          case 72:
            this.i = input.f();
            continue;
          case 80:
            j = input.f();
            continue;
          case 88:
            k = input.f();
            continue;
          case 96:
            l = input.f();
            continue;
          case 106:
            m = input.j();
            continue;
          case 112:
            n = input.f();
            continue;
          case 120:
            o = input.f();
            continue;
          case 128:
            p = input.f();
            continue;
          case 136:
            q = input.f();
            continue;
          case 144:
            r = input.f();
            continue;
          case 152:
            s = input.f();
            continue;
          case 160:
            t = input.f();
            continue;
          case 168:
            Z = input.f();
            continue;
          case 176:
            u = input.f();
            continue;
          case 184:
            v = input.f();
            continue;
          case 194:
            aa = input.j();
            continue;
          case 200:
            ae = input.f();
            continue;

          // Field 26 accepts only 0 to 6. Any other number is dropped, and ab keeps whatever value
          // it had before.
          case 208:
            int value = input.g();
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
            w = input.j();
            continue;
          case 224:
            ac_2 = input.i();
            continue;

          case 234:
            x = input.j();
            continue;
          case 242:
            ad = input.j();
            continue;
          case 248:
            y = input.f();
            continue;
          case 256:
            z = input.f();
            continue;
          case 264:
            A = input.f();
            continue;
          case 274:
            B = input.j();
            continue;
          case 280:
            C = input.f();
            continue;
          case 288:
            D = input.f();
            continue;
          case 296:
            E = input.f();
            continue;
          // A message already present is merged into, not replaced. A second field 38 in the
          // stream therefore combines with the first.
          case 306:
            if (F == null)
              F = new g.b_2();
            input.a(F);
            continue;
          case 312:
            G = input.f();
            continue;
          case 320:
            H = input.f();
            continue;
          case 328:
            I = input.f();
            continue;
          case 336:
            J = input.f();
            continue;
          // 346 = (43 << 3) | 2, the length-delimited form of field 43. Repeated entries are
          // appended to X, never replacing it.
          case 346: {
            final int arrayLength = an.b(input, 346);
            int i = this.X == null ? 0 : this.X.length;
            final a_3[] newArray = new a_3[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.X, 0, newArray, 0, i);
            }
            // The final element is read outside the loop without consuming a tag. The while loop's
            // next tag read then sees the tag that follows the run.
            for (int last = newArray.length - 1; i < last; i++) {
              newArray[i] = new a_3();
              input.a(newArray[i]);
              input.a();
            }
            newArray[i] = new a_3();
            input.a(newArray[i]);
            this.X = newArray;
            continue;
          }
          case 352:
            K = input.f();
            continue;
          case 360:
            L = input.f();
            continue;
          case 370:
            M = input.j();
            continue;
          case 378:
            N = input.j();
            continue;

          // Only 0, 1, 2 and 1000 are stored. An unlisted value leaves O unchanged instead of
          // failing the parse.
          case 384:
            int statusValue = input.g();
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
            int codeValue = input.g();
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
            if (W == null)
              W = new a_3();
            input.a(W);
            continue;

          case 408:
            Q = input.f();
            continue;
          case 416:
            R = input.f();
            continue;
          case 424:
            S = input.f();
            continue;
          case 432:
            T = input.f();
            continue;
          case 440:
            U = input.f();
            continue;
          case 448:
            int outcomeValue = input.g();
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
            if (Y == null)
              Y = new b_2();
            input.a(Y);
            continue;

          // 1610 = (201 << 3) | 2, so field 201 is a length-delimited message, merged into af if
          // one already exists.
          case 1610:
            if (af == null)
              af = new e();
            input.a(af);
            continue;
          default:
            break;
        }
        // Tags with no matching case are passed to the superclass. The loop continues if it
        // accepts the tag and otherwise ends the parse, returning the fields read so far.
        if (super.a(input, tag)) {
          continue;
        }

        return this;
      }
    }

    @Override
    public void a(ac output) throws ac.a_2 {
      if (a != null)
        output.a(1, a);
      if (b != null)
        output.a(2, b);
      if (c != null)
        output.b(3, c.longValue());
      if (d != null)
        output.b(4, d.longValue());

      if (e != null)
        output.b(5, e.longValue());
      if (f != null)
        output.b(6, f.longValue());
      if (g_3 != null)
        output.b(7, g_3.longValue());
      if (h != null)
        output.b(8, h.longValue());

      if (this.i != null)
        output.b(9, this.i.longValue());
      if (j != null)
        output.b(10, j.longValue());
      if (k != null)
        output.b(11, k.longValue());
      if (l != null)
        output.b(12, l.longValue());
      if (m != null)
        output.a(13, m);
      if (n != null)
        output.b(14, n.longValue());
      if (o != null)
        output.b(15, o.longValue());
      if (p != null)
        output.b(16, p.longValue());
      if (q != null)
        output.b(17, q.longValue());
      if (r != null)
        output.b(18, r.longValue());
      if (s != null)
        output.b(19, s.longValue());
      if (t != null)
        output.b(20, t.longValue());
      if (Z != null)
        output.b(21, Z.longValue());
      if (u != null)
        output.b(22, u.longValue());
      if (v != null)
        output.b(23, v.longValue());
      if (aa != null)
        output.a(24, aa);
      if (ae != null)
        output.b(25, ae.longValue());

      if (ab != null)
        output.a(26, ab.intValue());
      if (w != null)
        output.a(27, w);
      if (ac_2 != null)
        output.a(28, ac_2.booleanValue());

      if (x != null)
        output.a(29, x);
      if (ad != null)
        output.a(30, ad);
      if (y != null)
        output.b(31, y.longValue());
      if (z != null)
        output.b(32, z.longValue());
      if (A != null)
        output.b(33, A.longValue());
      if (B != null)
        output.a(34, B);
      if (C != null)
        output.b(35, C.longValue());
      if (D != null)
        output.b(36, D.longValue());
      if (E != null)
        output.b(37, E.longValue());
      if (F != null)
        output.a(38, F);
      if (G != null)
        output.b(39, G.longValue());
      if (H != null)
        output.b(40, H.longValue());
      if (I != null)
        output.b(41, I.longValue());
      if (J != null)
        output.b(42, J.longValue());
      // Null slots in X are skipped, and b() skips the same slots so the computed size matches
      // what is written.
      if (X != null && X.length > 0) {
        for (int i = 0; i < X.length; i++) {
          if (X[i] != null)
            output.a(43, X[i]);
        }
      }
      if (K != null)
        output.b(44, K.longValue());
      if (L != null)
        output.b(45, L.longValue());
      if (M != null)
        output.a(46, M);
      if (N != null)
        output.a(47, N);
      if (O != null)
        output.a(48, O.intValue());
      if (P != null)
        output.a(49, P.intValue());
      if (W != null)
        output.a(50, W);
      if (Q != null)
        output.b(51, Q.longValue());
      if (R != null)
        output.b(52, R.longValue());
      if (S != null)
        output.b(53, S.longValue());
      if (T != null)
        output.b(54, T.longValue());
      if (U != null)
        output.b(55, U.longValue());
      if (V != null)
        output.a(56, V.intValue());
      if (Y != null)
        output.a(57, Y);

      // Field 201 is written after field 57, keeping ascending field order. super.a writes last,
      // after every known field.
      if (af != null)
        output.a(201, af);
      super.a(output);
    }

    @Override
    protected int b() {
      // Each branch mirrors a write in a(ac). A field added to one method must be added to the
      // other, or the size will disagree with the bytes written.
      int size = super.b();
      if (a != null)
        size += ac.b(1, a);
      if (b != null)
        size += ac.b(2, b);
      if (c != null)
        size += ac.f(3, c.longValue());
      if (d != null)
        size += ac.f(4, d.longValue());

      if (e != null)
        size += ac.f(5, e.longValue());
      if (f != null)
        size += ac.f(6, f.longValue());
      if (g_3 != null)
        size += ac.f(7, g_3.longValue());
      if (h != null)
        size += ac.f(8, h.longValue());

      if (this.i != null)
        size += ac.f(9, this.i.longValue());
      if (j != null)
        size += ac.f(10, j.longValue());
      if (k != null)
        size += ac.f(11, k.longValue());
      if (l != null)
        size += ac.f(12, l.longValue());
      if (m != null)
        size += ac.b(13, m);
      if (n != null)
        size += ac.f(14, n.longValue());
      if (o != null)
        size += ac.f(15, o.longValue());
      if (p != null)
        size += ac.f(16, p.longValue());
      if (q != null)
        size += ac.f(17, q.longValue());
      if (r != null)
        size += ac.f(18, r.longValue());
      if (s != null)
        size += ac.f(19, s.longValue());
      if (t != null)
        size += ac.f(20, t.longValue());
      if (Z != null)
        size += ac.f(21, Z.longValue());
      if (u != null)
        size += ac.f(22, u.longValue());
      if (v != null)
        size += ac.f(23, v.longValue());
      if (aa != null)
        size += ac.b(24, aa);
      if (ae != null)
        size += ac.f(25, ae.longValue());

      if (ab != null)
        size += ac.b(26, ab.intValue());
      if (w != null)
        size += ac.b(27, w);
      if (ac_2 != null)
        size += ac.b(28, ac_2.booleanValue());

      if (x != null)
        size += ac.b(29, x);
      if (ad != null)
        size += ac.b(30, ad);
      if (y != null)
        size += ac.f(31, y.longValue());
      if (z != null)
        size += ac.f(32, z.longValue());
      if (A != null)
        size += ac.f(33, A.longValue());
      if (B != null)
        size += ac.b(34, B);
      if (C != null)
        size += ac.f(35, C.longValue());
      if (D != null)
        size += ac.f(36, D.longValue());
      if (E != null)
        size += ac.f(37, E.longValue());
      if (F != null)
        size += ac.c(38, F);
      if (G != null)
        size += ac.f(39, G.longValue());
      if (H != null)
        size += ac.f(40, H.longValue());
      if (I != null)
        size += ac.f(41, I.longValue());
      if (J != null)
        size += ac.f(42, J.longValue());
      if (X != null && X.length > 0) {
        for (int i = 0; i < X.length; i++) {
          if (X[i] != null)
            size += ac.c(43, X[i]);
        }
      }
      if (K != null)
        size += ac.f(44, K.longValue());
      if (L != null)
        size += ac.f(45, L.longValue());
      if (M != null)
        size += ac.b(46, M);
      if (N != null)
        size += ac.b(47, N);
      if (O != null)
        size += ac.b(48, O.intValue());
      if (P != null)
        size += ac.b(49, P.intValue());
      if (W != null)
        size += ac.c(50, W);
      if (Q != null)
        size += ac.f(51, Q.longValue());
      if (R != null)
        size += ac.f(52, R.longValue());
      if (S != null)
        size += ac.f(53, S.longValue());
      if (T != null)
        size += ac.f(54, T.longValue());
      if (U != null)
        size += ac.f(55, U.longValue());
      if (V != null)
        size += ac.b(56, V.intValue());
      if (Y != null)
        size += ac.c(57, Y);

      if (af != null)
        size += ac.c(201, af);

      return size;
    }

    @Override
    public ak b(ab input) {
      return a(input);
    }

    public static final class b_2 extends ad<b_2> {
      /** 1 */
      public Long a = null;
      /** 2 */
      public Long b = null;
      /** 3 */
      public Long c = null;

      public b_2() {
        ah_2 = -1;
      }

      public b_2 a(ab input) {
        while (true) {
          int tag = input.a();
          switch (tag) {
            case 0:
              return this;
            case 8:
              a = input.f();
              continue;
            case 16:
              b = input.f();
              continue;
            case 24:
              c = input.f();
              continue;
            default:
              break;
          }
          if (super.a(input, tag)) {
            continue;
          }

          return this;
        }
      }

      @Override
      public void a(ac output) throws ac.a_2 {
        if (a != null)
          output.b(1, a.longValue());
        if (b != null)
          output.b(2, b.longValue());
        if (c != null)
          output.b(3, c.longValue());
        super.a(output);
      }

      @Override
      protected int b() {
        int size = super.b();
        if (a != null)
          size += ac.f(1, a.longValue());
        if (b != null)
          size += ac.f(2, b.longValue());
        if (c != null)
          size += ac.f(3, c.longValue());
        return size;
      }

      @Override
      public ak b(ab input) {
        return a(input);
      }
    }

    public static final class a_3 extends ad<a_3> {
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
        ah_2 = -1;
      }

      /**
       * The shared empty array is created lazily under a lock with a second null check. The
       * volatile field lets other threads see it once it is set.
       */
      public static a_3[] a() {
        if (m == null) {
          synchronized (ah.c) {
            if (m == null) {
              m = new a_3[0];
            }
          }
        }
        return m;
      }

      private static volatile a_3[] m;

      public a_3 a(ab input) {
        while (true) {
          int tag = input.a();
          switch (tag) {
            case 0:
              return this;
            case 8:
              a = input.f();
              continue;
            case 16:
              b = input.f();
              continue;
            case 24:
              c = input.f();
              continue;
            case 32:
              d = input.f();
              continue;
            case 40:
              e = input.f();
              continue;
            case 48:
              f = input.f();
              continue;

            // Only 0, 1, 2 and 1000 are kept for field 7. Other numbers are ignored, and g keeps
            // its previous value.
            case 56:
              int value = input.g();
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
              h = input.f();
              continue;
            case 72:
              i = input.f();
              continue;

            case 80:
              j = input.f();
              continue;

            // Field 11 is filtered the same way as field 7. An unlisted number leaves k as it was.
            case 88:
              int scale = input.g();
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
              l = input.f();
              continue;
            default:
              break;
          }
          if (super.a(input, tag)) {
            continue;
          }

          return this;
        }
      }

      @Override
      public void a(ac output) throws ac.a_2 {
        if (a != null)
          output.b(1, a.longValue());
        if (b != null)
          output.b(2, b.longValue());

        if (c != null)
          output.b(3, c.longValue());
        if (d != null)
          output.b(4, d.longValue());
        if (e != null)
          output.b(5, e.longValue());
        if (f != null)
          output.b(6, f.longValue());
        if (g != null)
          output.a(7, g.intValue());

        if (h != null)
          output.b(8, h.longValue());
        if (i != null)
          output.b(9, i.longValue());

        if (j != null)
          output.b(10, j.longValue());
        if (k != null)
          output.a(11, k.intValue());
        if (l != null)
          output.b(12, l.longValue());

        super.a(output);
      }

      @Override
      protected int b() {
        int size = super.b();
        if (a != null)
          size += ac.f(1, a.longValue());
        if (b != null)
          size += ac.f(2, b.longValue());

        if (c != null)
          size += ac.f(3, c.longValue());
        if (d != null)
          size += ac.f(4, d.longValue());
        if (e != null)
          size += ac.f(5, e.longValue());
        if (f != null)
          size += ac.f(6, f.longValue());
        if (g != null)
          size += ac.b(7, g.intValue());

        if (h != null)
          size += ac.f(8, h.longValue());
        if (i != null)
          size += ac.f(9, i.longValue());

        if (j != null)
          size += ac.f(10, j.longValue());
        if (k != null)
          size += ac.b(11, k.intValue());
        if (l != null)
          size += ac.f(12, l.longValue());

        return size;
      }

      @Override
      public ak b(ab input) {
        return a(input);
      }
    }
  }

  final class e extends ad<e> {
    /** 1 */
    public Long a = null;
    /** 3 */
    public String b = null;
    /** 4 */
    public byte[] c = null;

    public e() {
      ah_2 = -1;
    }

    public e a(ab input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          case 8:
            a = input.f();
            continue;
          // Field 2 is absent from this class, so tags 26 and 34 correspond to fields 3 and 4. Any
          // data for field 2 falls through to the superclass.
          case 26:
            b = input.j();
            continue;
          case 34:
            c = input.k();
            continue;
          default:
            break;
        }
        if (super.a(input, tag)) {
          continue;
        }

        return this;
      }
    }

    @Override
    public void a(ac output) throws ac.a_2 {
      if (a != null)
        output.b(1, a.longValue());
      if (b != null)
        output.a(3, b);
      if (c != null)
        output.a(4, c);
      super.a(output);
    }

    @Override
    protected int b() {
      int size = super.b();
      if (a != null)
        size += ac.f(1, a.longValue());
      if (b != null)
        size += ac.b(3, b);
      if (c != null)
        size += ac.b(4, c);
      return size;
    }

    @Override
    public ak b(ab input) {
      return a(input);
    }
  }

  final class b_2 extends ad<b_2> {
    /** 1 */
    public Long a = null;
    /** 2 */
    public Integer b = null;
    /** 3 */
    public Boolean c = null;
    /** 4 */
    public int[] d = an.a;
    /** 5 */
    public Long e = null;

    public b_2() {
      ah_2 = -1;
    }

    public b_2 a(ab input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          case 8:
            a = input.f();
            continue;
          case 16:
            b = input.g();
            continue;
          case 24:
            c = input.i();
            continue;
          // Tag 32 is field 4 with wire type 0, a single unpacked value. All adjacent repeats of
          // the tag are read in one pass and appended after any values already in d.
          case 32: {
            final int arrayLength = an.b(input, 32);
            int i = this.d == null ? 0 : this.d.length;
            final int[] newArray = new int[i + arrayLength];
            // Tag 34 is field 4 with wire type 2, the packed form of the same list. Packed and
            // unpacked runs both append to the values already held, so a mixed stream is read in
            // order.
            if (i != 0) {
              System.arraycopy(this.d, 0, newArray, 0, i);
            }
            // Every element except the last reads the following tag so the next value can be
            // reached. The last element is left for the outer loop, whose next tag read picks up
            // whatever follows the run.
            for (int l = newArray.length - 1; i < l; i++) {
              newArray[i] = input.g();
              input.a();
            }
            newArray[i] = input.g();
            this.d = newArray;
            continue;
          }
          case 34: {
            // packed encoding: count the values first, then rewind and read them
            final int limit = input.c(input.m());
            final int startedAt = input.s();
            int i = 0;
            // This first pass only counts the values, so the array can be sized exactly once. The
            // read position is then rewound to startedAt and the same bytes are read a second
            // time.
            while (input.q() > 0) {
              input.g();
              i++;
            }
            input.e(startedAt);
            int k = this.d == null ? 0 : this.d.length;
            final int[] newArray = new int[k + i];
            if (k != 0) {
              System.arraycopy(this.d, 0, newArray, 0, k);
            }
            while (k < newArray.length) {
              newArray[k] = input.g();
              k++;
            }
            this.d = newArray;
            input.d(limit);
            continue;
          }
          case 40:
            e = input.e();
            continue;
          default:
            break;
        }
        if (super.a(input, tag)) {
          continue;
        }

        return this;
      }
    }

    @Override
    public void a(ac output) throws ac.a_2 {
      if (a != null)
        output.b(1, a.longValue());
      if (b != null)
        output.a(2, b.intValue());
      if (c != null)
        output.a(3, c.booleanValue());
      if (d != null && d.length > 0) {
        for (int i = 0; i < d.length; i++) {
          output.a(4, d[i]);
        }
      }
      if (e != null)
        output.a(5, e.longValue());
      super.a(output);
    }

    @Override
    protected int b() {
      int size = super.b();
      if (a != null)
        size += ac.f(1, a.longValue());
      if (b != null)
        size += ac.b(2, b.intValue());
      if (c != null)
        size += ac.b(3, c.booleanValue());
      if (d != null && d.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < d.length; i++) {
          dataSize += ac.b(d[i]);
        }
        size += dataSize;
        // Each value in d is written unpacked under tag 32, and that tag fits in one byte. The
        // total is therefore the value bytes plus one per element, e.g. three values of 1 byte
        // each give 3 + 3 = 6.
        size += 1 * d.length;
      }
      // Field 5 is read with input.e() and sized with ac.e, unlike the long fields above that use
      // f. The read, write and size calls must keep using the same encoding pair.
      if (e != null)
        size += ac.e(5, e.longValue());
      return size;
    }

    @Override
    public ak b(ab input) {
      return a(input);
    }
  }

  final class f extends ad<f> {
    /** 1 */
    public byte[][] a = an.g;
    /** 2 */
    public byte[] b = null;
    /** 3 */
    public Integer c = null;
    /** 4 */
    public Integer d = null;

    public f() {
      ah_2 = -1;
    }

    public f a(ab input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          // Tag 10 is field 1 with wire type 2. Adjacent repeats are appended to the existing
          // entries, so merging a second message adds entries rather than replacing them.
          case 10: {
            final int arrayLength = an.b(input, 10);
            int i = this.a == null ? 0 : this.a.length;
            final byte[][] newArray = new byte[i + arrayLength][];
            if (i != 0) {
              System.arraycopy(this.a, 0, newArray, 0, i);
            }
            // The tag is read after every element but the last. The outer loop's tag read handles
            // the one after the last element.
            for (int l = newArray.length - 1; i < l; i++) {
              newArray[i] = input.k();
              input.a();
            }
            newArray[i] = input.k();
            this.a = newArray;
            continue;
          }
          case 18:
            b = input.k();
            continue;

          // Fields 3 and 4 keep only 0 or 1. Any other value is silently dropped.
          case 24:
            int appValue = input.g();
            switch (appValue) {
              case 0:
              case 1:
                c = appValue;
                break;
              default: // unknown values are ignored
            }
            continue;

          case 32:
            int serverValue = input.g();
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
        if (super.a(input, tag)) {
          continue;
        }

        return this;
      }
    }

    @Override
    public void a(ac output) throws ac.a_2 {
      if (a != null && a.length > 0) {
        for (int i = 0; i < a.length; i++) {
          if (a[i] != null)
            output.a(1, a[i]);
        }
      }
      if (b != null)
        output.a(2, b);
      if (c != null)
        output.a(3, c.intValue());
      if (d != null)
        output.a(4, d.intValue());
      super.a(output);
    }

    @Override
    protected int b() {
      int size = super.b();
      if (a != null && a.length > 0) {
        int dataSize = 0;
        int dataCount = 0;
        for (int i = 0; i < a.length; i++) {
          if (a[i] != null) {
            dataCount++;
            dataSize += ac.c(a[i]);
          }
        }
        size += dataSize;
        // Each non-null entry is written under tag 10, a one-byte tag, so one byte is added per
        // written entry. Null entries are skipped here exactly as the writer skips them.
        size += 1 * dataCount;
      }
      if (b != null)
        size += ac.b(2, b);
      if (c != null)
        size += ac.b(3, c.intValue());
      if (d != null)
        size += ac.b(4, d.intValue());
      return size;
    }

    @Override
    public ak b(ab input) {
      return a(input);
    }
  }

  final class c extends ad<c> {
    /** 1 */
    public byte[] a = null;
    /** 2 */
    public byte[] b = null;

    public c() {
      ah_2 = -1;
    }

    public c a(ab input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          case 10:
            a = input.k();
            continue;
          case 18:
            b = input.k();
            continue;
          default:
            break;
        }
        if (super.a(input, tag)) {
          continue;
        }

        return this;
      }
    }

    @Override
    public void a(ac output) throws ac.a_2 {
      if (a != null)
        output.a(1, a);
      if (b != null)
        output.a(2, b);
      super.a(output);
    }

    @Override
    protected int b() {
      int size = super.b();
      if (a != null)
        size += ac.b(1, a);
      if (b != null)
        size += ac.b(2, b);
      return size;
    }

    @Override
    public ak b(ab input) {
      return a(input);
    }
  }
}
