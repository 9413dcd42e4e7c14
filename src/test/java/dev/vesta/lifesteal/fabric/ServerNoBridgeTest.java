/*
 * Starts the server host without the bridge and checks that the mod does nothing. The log carries
 * the bridge error and never says ready, and a joined player has no hearts value. Using a
 * vesta_revive item returns class_1269.field_5811, and 40 ticks later the proxy has got nothing
 * and no command has run.
 */
package dev.vesta.lifesteal.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** The server start without the bridge: its own JVM, since the mod must start without `vesta`. */
class ServerNoBridgeTest {
  @Test
  void withoutBridgeLogsErrorAndRegistersNothing() throws IOException {
    ServerHost host = ServerHost.start(false);
    assertTrue(ServerHost.log().contains("needs the Vesta Bridge mod"));
    assertFalse(ServerHost.log().contains("ready"));
    class_3222 p = host.join();
    // Null here, where the bridged tests read an empty string for a player with no accepted state.
    assertNull(ServerHost.hearts(p));
    p.setStack(class_1268.field_5808, ServerHost.item("vesta_revive", "", 1));
    assertEquals(class_1269.field_5811, ServerHost.use(p, class_1268.field_5808));
    host.tick(40);
    assertEquals(List.of(), ServerHost.proxyGot(p));
    assertEquals(List.of(), host.commands());
  }
}
