/*
 * Round-trips messages through MessageNano bytes. The first test sets fields of several kinds on a
 * g.a_2, parses the bytes back, compares each field, and compares the re-encoded bytes. The second
 * writes a g.d, reads the bytes into a g.c, and checks the shared field and that writing g.c
 * reproduces the same bytes.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

public class GMessagesTest {

  @Test
  public void messageSurvivesWriteAndParse() throws Exception {
    g.a_2 msg = new g.a_2();
    msg.a = "route";
    msg.c = -5L;
    msg.ab = 3;
    msg.ac_2 = true;
    msg.F = new g.b_2();
    // The values mix one under 128, one above it and a negative one.
    msg.F.d = new int[] {1, 300, -2};
    // 1L << 40 does not fit in an int, so this checks that the long keeps its upper bits after the
    // round trip.
    msg.F.e = 1L << 40;
    g.a_2.a_3 first = new g.a_2.a_3();
    first.a = 7L;
    g.a_2.a_3 second = new g.a_2.a_3();
    second.g = 1000;
    msg.X = new g.a_2.a_3[] {first, second};
    msg.af = new g.e();
    msg.af.c = new byte[] {9, 8};

    byte[] bytes = MessageNano.toByteArray(msg);
    g.a_2 back = g.a_2.a(bytes);

    assertEquals("route", back.a);
    assertEquals(Long.valueOf(-5L), back.c);
    assertEquals(Integer.valueOf(3), back.ab);
    assertEquals(Boolean.TRUE, back.ac_2);
    assertArrayEquals(new int[] {1, 300, -2}, back.F.d);
    assertEquals(Long.valueOf(1L << 40), back.F.e);
    assertEquals(2, back.X.length);
    assertEquals(Long.valueOf(7L), back.X[0].a);
    assertEquals(Integer.valueOf(1000), back.X[1].g);
    assertArrayEquals(new byte[] {9, 8}, back.af.c);
    // Re-encoding the parsed message must give identical bytes, so nothing set was dropped or
    // changed on the way.
    assertArrayEquals(bytes, MessageNano.toByteArray(back));
  }

  @Test
  public void unknownFieldsAreKeptAndWrittenBack() throws Exception {
    g.d msg = new g.d();
    msg.a = new byte[] {1};
    msg.d = new byte[] {4, 4};
    byte[] bytes = MessageNano.toByteArray(msg);

    // This reads bytes written from a g.d into a g.c. The comparison below passes only if writing
    // g.c reproduces every byte, including those from d.
    g.c asOther = MessageNano.mergeFrom(new g.c(), bytes);

    assertArrayEquals(new byte[] {1}, asOther.a);
    assertArrayEquals(bytes, MessageNano.toByteArray(asOther));
  }
}
