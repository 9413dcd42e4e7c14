/*
 * Builds messages with the CoreProtocol and ClientProtocol builders and either reads the bytes
 * back field by field or passes them to CoreState.handle and ClientState.handle to see what is
 * stored. The checks pin each clip and clamp: string lengths, list sizes, numeric ranges and the
 * colour's alpha byte.
 */
package dev.vesta.lifesteal.fabric.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vesta.client.common.CoreProtocol;
import dev.vesta.lifesteal.common.ClientProtocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the proxy's builders write, the client reads back, clipped and clamped. */
class ProtocolTest {
  @BeforeAll
  static void config() throws IOException {
    // Points FabricLoader at a fresh temporary config directory before any handler touches
    // CoreConfig, so the heart style changes below are stored there.
    FabricLoader.getInstance().setConfigDir(Files.createTempDirectory("vesta-proto"));
  }

  private static DataInputStream in(byte[] b) {
    return new DataInputStream(new ByteArrayInputStream(b));
  }

  @Test
  void coreMessagesAreClippedAndClampedAndReadBack() throws IOException {
    DataInputStream hello = in(CoreProtocol.hello("v".repeat(40), Collections.nCopies(20, "m")));
    assertEquals("HELLO", hello.readUTF());
    assertEquals(1, hello.readInt());
    // The 40-character version is cut to 32, and 20 names become a count of 16.
    assertEquals(32, hello.readUTF().length());
    assertEquals(16, hello.readInt());

    List<String> lines = new ArrayList<>(Collections.nCopies(8, "line"));
    lines.set(0, "x".repeat(120));
    CoreState.handle(CoreProtocol.widget("w", 9, lines, 0xFF112233, 0.5f, -5));
    CoreState.Widget w = CoreState.widgets.get("w");
    // Anchor 9 is clamped to 6 and eight lines cut to six. The 120-character line is clipped to 96
    // rather than dropped. Alpha 0xFF is stripped to leave 0x112233, and ttl -5 means no expiry.
    assertEquals(6, w.anchor());
    assertEquals(6, w.lines().size());
    assertEquals(96, w.lines().get(0).length());
    assertEquals(0x112233, w.rgb());
    assertEquals(Long.MAX_VALUE, w.expires());
    // Anchor -1 clamps up to 0.
    CoreState.handle(CoreProtocol.widget("w", -1, List.of("a"), 0, -1f, 0));
    assertEquals(0, CoreState.widgets.get("w").anchor());
    CoreState.handle(CoreProtocol.clear("w"));
    assertTrue(CoreState.widgets.isEmpty());

    // Toast time is held to 1000 to 15000 ms, so 200 becomes 1000 and 60000 becomes 15000; null
    // text becomes "".
    CoreState.handle(CoreProtocol.toast("t", null, 0xFF00FF00, 200));
    CoreState.handle(CoreProtocol.toast("t", "x", 0, 60_000));
    assertEquals(1000, CoreState.toasts.peekFirst().ms());
    assertEquals("", CoreState.toasts.peekFirst().text());
    assertEquals(15_000, CoreState.toasts.peekLast().ms());

    List<CoreProtocol.TeamMember> team = new ArrayList<>();
    for (int i = 0; i < 14; i++) team.add(new CoreProtocol.TeamMember("n" + i, true, "s".repeat(40), "info", 0x123456));
    // Team name and server are cut from 40 to 32 characters, and 14 members to 12.
    CoreState.handle(CoreProtocol.team("T".repeat(40), team));
    assertEquals(32, CoreState.teamName.length());
    assertEquals(12, CoreState.team.size());
    assertEquals(32, CoreState.team.get(0).server().length());
  }

  @Test
  void lifestealMessagesAreReadBack() throws IOException {
    // A null argument is written as an empty string.
    DataInputStream hello = in(ClientProtocol.hello(null));
    assertEquals("HELLO", hello.readUTF());
    assertEquals(ClientProtocol.VERSION, hello.readInt());
    assertEquals("", hello.readUTF());

    ClientState.handle(ClientProtocol.hud(true, 7, 2, 20, null));
    assertTrue(ClientState.enabled);
    assertEquals(7, ClientState.hearts);
    assertEquals(2, ClientState.min);
    assertEquals(20, ClientState.max);
    assertEquals("", ClientState.style);
    ClientState.handle(ClientProtocol.overlay("max"));
    assertEquals("max", ClientState.overlay);
    // A style message sets CoreConfig's heart style, trimmed and lowercased; null gives "off".
    ClientState.handle(ClientProtocol.style(" Sakura "));
    assertEquals("sakura", CoreConfig.heartStyle());
    ClientState.handle(ClientProtocol.style(null));
    assertEquals("off", CoreConfig.heartStyle());
  }
}
