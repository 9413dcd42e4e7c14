package dev.vesta.lifesteal.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The signed data strings, item specs and heart styles. */
class CommonTest {
  private static final UUID U = UUID.fromString("00000000-0000-0000-0000-00000000000a");

  @Test
  void signedDataStrings() {
    String u = U.toString();
    assertEquals("LS_STATE|" + u + "|true|12|3|30|0|ember|gain|5", LsProtocol.stateData(U, true, 12, 3, 30, 0, "ember", "gain", 5));
    assertEquals("LS_FX|" + u + "|max|5", LsProtocol.fxData(U, "max", 5));
    assertEquals("LS_CLIENT|" + u + "|true|false|5", LsProtocol.clientData(U, true, false, 5));
    assertEquals("LS_REVIVE_TRY|" + u + "|Alex|5", LsProtocol.reviveTryData(U, "Alex", 5));
    ItemSpec s = new ItemSpec("a", "b", "c", "d", "e", List.of("l1", "l2"), 1.5);
    assertEquals("LS_GIVE|" + u + "|heart|2|" + s.sig() + "|" + s.sig() + "|x,y|5",
        LsProtocol.giveData(U, "heart", 2, s, s, List.of("x", "y"), 5));
    assertTrue(LsProtocol.validHeartId(u));
    assertFalse(LsProtocol.validHeartId(u.toUpperCase()));
    assertFalse(LsProtocol.validHeartId(u.replace("-", "")));
  }

  @Test
  void itemSpecRoundTrip() throws IOException {
    ItemSpec s = new ItemSpec("minecraft:paper", "m", "", "Heart", "red", List.of("a", "b"), 1.6);
    assertEquals("minecraft:paper~m~~Heart~red~a\u0001b~1.6", s.sig());
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    s.write(new DataOutputStream(b));
    assertEquals(s, ItemSpec.read(new DataInputStream(new ByteArrayInputStream(b.toByteArray()))));
    // more than 8 lore lines: 8 are kept and the rest of the stream stays aligned
    b.reset();
    DataOutputStream o = new DataOutputStream(b);
    new ItemSpec("a", "b", "c", "d", "e", List.of("1", "2", "3", "4", "5", "6", "7", "8", "9"), 2.5).write(o);
    o.writeInt(42);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    ItemSpec r = ItemSpec.read(in);
    assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8"), r.lore());
    assertEquals(2.5, r.eatSeconds());
    assertEquals(42, in.readInt());
  }

  @Test
  void heartStyleLookupsAndColours() {
    assertEquals("frost", HeartStyle.of(" FROST ").id());
    assertNull(HeartStyle.of("rainbow"));
    assertNull(HeartStyle.auraOf(" None "));
    assertSame(HeartStyle.GOLD, HeartStyle.auraOf("rainbow"));
    assertSame(HeartStyle.GOLD, HeartStyle.auraOf(null));
    assertEquals(0xFF4500, HeartStyle.rgb(HeartStyle.of("ember").primary()));
    assertEquals(0xFFFFFF, HeartStyle.rgb("#zz"));
    assertEquals(0xFFFFFF, HeartStyle.rgb(null));
  }
}
