/*
 * Checks the limits the client's packet handlers enforce and the fallbacks of its small helpers,
 * through the static state of ClientState and CoreState. Packets go in as raw bytes through the
 * ClientHost helpers. Some come from the ClientProtocol and CoreProtocol builders; others are
 * written field by field to carry values a builder would not produce. Most checks compare the
 * state before and after a packet, so a rejected packet must leave every field as it was.
 */
package dev.vesta.lifesteal.fabric.client;

import static dev.vesta.lifesteal.fabric.client.ClientHost.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.vesta.client.common.CoreProtocol;
import dev.vesta.client.common.CoreProtocol.TeamMember;
import dev.vesta.lifesteal.common.ClientProtocol;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The limits and fallbacks the client jobs rest on. */
class ClientRulesTest {
  @BeforeAll
  static void startClient() throws Exception {
    // Runs once for the class, so all tests share the same static HUD, widget and team state.
    start(null);
  }

  /**
   * One string of all six HUD fields lets a single assertEquals compare the whole state; an empty
   * style shows as two spaces side by side, as in "true 0 5 5  gain".
   */
  static String hud() {
    return ClientState.enabled + " " + ClientState.hearts + " " + ClientState.min + " " + ClientState.max + " "
        + ClientState.style + " " + ClientState.overlay;
  }

  /**
   * Written by hand so the id, the line count and the line length can go past what
   * CoreProtocol.widget would clip; the order is id, a zero byte, the count, the lines, the
   * colour, a float of -1 and the ttl.
   */
  static byte[] widget(String id, int lines, String line, int rgb, int ttl) {
    return bytes(o -> {
      o.writeUTF("WIDGET");
      o.writeUTF(id);
      o.writeByte(0);
      o.writeByte(lines);
      // Only the first line gets the given text, so a single bad line can be tested while the
      // others ("ok") survive.
      for (int i = 0; i < lines; i++) o.writeUTF(i == 0 ? line : "ok");
      o.writeInt(rgb);
      o.writeFloat(-1f);
      o.writeInt(ttl);
    });
  }

  /**
   * A TEAM packet named "Blues" with n members M0, M1 and so on, each carrying the given info, so
   * the member count and info length reach the handler unclipped.
   */
  static byte[] team(int n, String info) {
    return bytes(o -> {
      o.writeUTF("TEAM");
      o.writeUTF("Blues");
      o.writeByte(n);
      for (int i = 0; i < n; i++) {
        o.writeUTF("M" + i);
        o.writeBoolean(true);
        o.writeUTF("lobby");
        o.writeUTF(info);
        o.writeInt(0);
      }
    });
  }

  @Test
  void hudPacketsOutOfRangeOrBrokenChangeNothing() {
    lifesteal(ClientProtocol.hud(true, 10, 2, 30, "gold"));
    lifesteal(ClientProtocol.overlay("gain"));
    String before = hud();
    byte[] ok = ClientProtocol.hud(true, 12, 2, 30, "gold");
    // Each packet breaks one rule: min 0 with max 0, max 1001, min -1 or 31, hearts -1 or 1001, a
    // cut after 12 bytes, the last two bytes of the style "gold" gone, no bytes at all, an unknown
    // overlay or an unknown type name.
    List<byte[]> bad = List.of(ClientProtocol.hud(true, 5, 0, 0, ""), ClientProtocol.hud(true, 5, 2, 1001, ""),
        ClientProtocol.hud(true, 5, -1, 30, ""), ClientProtocol.hud(true, 5, 31, 30, ""),
        ClientProtocol.hud(true, -1, 2, 30, ""), ClientProtocol.hud(true, 1001, 2, 30, ""),
        Arrays.copyOf(ok, 12), Arrays.copyOf(ok, ok.length - 2), new byte[0], ClientProtocol.overlay("bogus"), bytes(o -> o.writeUTF("NOPE")));
    for (byte[] b : bad) {
      lifesteal(b);
      assertEquals(before, hud(), Arrays.toString(b));
    }
    // the widest accepted packet; the style field is optional
    lifesteal(ClientProtocol.hud(true, 1000, 0, 1000, "gold"));
    // Bounds are inclusive: hearts 1000, min 0 and max 1000 pass, and the earlier overlay "gain"
    // outlives a new HUD packet.
    assertEquals("true 1000 0 1000 gold gain", hud());
    // Ends after max with no style string at all, which reads as an empty style, while a style cut
    // short in the list above is refused.
    lifesteal(bytes(o -> {
      o.writeUTF("HUD");
      o.writeBoolean(true);
      o.writeInt(0);
      o.writeInt(5);
      o.writeInt(5);
    }));
    assertEquals("true 0 5 5  gain", hud());
    lifesteal(ClientProtocol.hud(false, 0, 5, 5, ""));
    assertEquals("false 0 5 5  ", hud(), "switching the HUD off drops the overlay");
  }

  @Test
  void corePacketsOverTheLimitsAreDropped() throws Exception {
    // 97 characters is one past the 96 allowed, so the line is dropped rather than clipped, while
    // the widget, its "ok" line and its colour are kept.
    core(widget("long", 2, "x".repeat(97), 0x123456, 0));
    assertEquals(List.of("ok"), CoreState.widgets.get("long").lines(), "an over-long line is skipped");
    assertEquals(0x123456, CoreState.widgets.get("long").rgb());
    byte[] ok = widget("w", 1, "a", 0, 0);
    // Refused whole: a 33-character id, an empty id, seven lines and an empty packet, so only
    // "long" stays.
    for (byte[] b : List.of(widget("x".repeat(33), 1, "a", 0, 0), widget("", 1, "a", 0, 0), widget("seven", 7, "a", 0, 0),
        new byte[0])) {
      core(b);
      assertEquals(List.of("long"), List.copyOf(CoreState.widgets.keySet()));
    }
    // the payload codec already cuts at 2048 bytes, so the state's own cap is met directly
    CoreState.handle(Arrays.copyOf(ok, 2049));
    assertEquals(List.of("long"), List.copyOf(CoreState.widgets.keySet()));
    // Arrays.copyOf pads with zeros, so a full widget plus trailing zeros is still taken at
    // exactly 2048 bytes.
    core(Arrays.copyOf(ok, 2048));
    assertTrue(CoreState.widgets.containsKey("w"), "2048 bytes are still taken");
    // With "long" and "w" present, n0 to n13 reach the cap of 16, and n14 to n19 are ignored
    // instead of pushing older widgets out.
    for (int i = 0; i < 20; i++) core(widget("n" + i, 1, "a", 0, 0));
    assertEquals(16, CoreState.widgets.size());
    assertFalse(CoreState.widgets.containsKey("n14"));
    core(widget("n0", 1, "updated", 0, 0));
    assertEquals(List.of("updated"), CoreState.widgets.get("n0").lines());
    // Clearing n0 leaves 15 and "brief" makes 16; clearing n1 frees the slot that lets "kept" in.
    core(CoreProtocol.clear("n0"));
    frame(); // loads the HUD classes before the timed part
    core(widget("brief", 1, "a", 0, 500));
    core(CoreProtocol.clear("n1"));
    core(widget("kept", 1, "a", 0, 0));
    frame();
    assertTrue(CoreState.widgets.containsKey("brief"));
    // 550 ms is past the 500 ms ttl, so the next frame finds "brief" gone.
    Thread.sleep(550);
    frame();
    assertFalse(CoreState.widgets.containsKey("brief"), "expired");
    assertTrue(CoreState.widgets.containsKey("kept"), "no ttl never expires");

    core(CoreProtocol.team("Reds", List.of(new TeamMember("Alex", true, "lobby", "", 0))));
    // Info of 25 characters and 13 members are each refused whole; twelve members is the most
    // accepted.
    for (byte[] b : List.of(team(1, "x".repeat(25)), team(13, ""))) {
      core(b);
      assertEquals("Reds", CoreState.teamName);
      assertEquals("Alex", CoreState.team.get(0).name());
    }
    core(team(12, "info"));
    assertEquals(12, CoreState.team.size());
  }

  @Test
  void foodEstimate() {
    // food 20, no saturation: three 1 HP heals until the food drops below 18
    assertEquals(3f, FoodInfo.estimate(20, 0, 0), 1e-4);
    // full food, saturation 6: 1 + 5/6 + 4/6 + 3/6 + 2*2/6 + 3*1/6, then 2 HP from the food
    assertEquals(37 / 6f, FoodInfo.estimate(20, 6, 0), 1e-3);
    // Food 17 is already below 18, so no heal is counted even with saturation 5.
    assertEquals(0f, FoodInfo.estimate(17, 5, 0));
    // The preemptive timeout turns a call that never returns on NaN or infinity into a failure
    // after two seconds.
    assertTimeoutPreemptively(Duration.ofSeconds(2), () -> {
      assertEquals(0f, FoodInfo.estimate(20, Float.NaN, 0));
      assertEquals(0f, FoodInfo.estimate(20, 5, Float.POSITIVE_INFINITY));
    });
  }

  @Test
  void pickersNormalizeAndCycleWithFallbacks() {
    // normalize trims and lowercases; an unknown value or null gives the picker's default: "off",
    // "vanilla" or "auto".
    assertEquals(List.of("frost", "off", "off"), List.of(HeartBar.normalize(" Frost "), HeartBar.normalize("rainbow"), HeartBar.normalize(null)));
    // next moves one choice on; "starorb", "lollipop" and "rainbow" lead to the default, as does
    // any unknown value.
    assertEquals(List.of("ember", "off", "off"), List.of(HeartBar.next("off"), HeartBar.next("starorb"), HeartBar.next("bogus")));
    assertEquals(List.of("pizza", "vanilla", "vanilla"), List.of(FoodBar.normalize("PIZZA "), FoodBar.normalize("steak"), FoodBar.normalize(null)));
    assertEquals(List.of("pizza", "vanilla", "vanilla"), List.of(FoodBar.next("vanilla"), FoodBar.next("lollipop"), FoodBar.next("steak")));
    assertEquals(List.of("rainbow", "auto", "auto"), List.of(XpBar.normalize("Rainbow"), XpBar.normalize("pink"), XpBar.normalize(null)));
    assertEquals(List.of("green", "auto", "auto"), List.of(XpBar.next("auto"), XpBar.next("rainbow"), XpBar.next("pink")));
  }
}
