/*
 * Drives one server host, started once with the bridge, through the guards on its jobs: signature
 * and age checks on incoming messages, all-or-nothing GIVE batches, throttled deny and revive-list
 * notices, kills and eats that must send nothing, heart capping and the aura rule. Each test joins
 * its own players, so the tests share the host but no player state. Results are read from the host
 * log, the messages the proxy got for a player and the commands run for a player. Log counts grow
 * across tests, so checks compare against a count taken earlier rather than a fixed number.
 */
package dev.vesta.lifesteal.fabric;

import static dev.vesta.lifesteal.fabric.ServerHost.has;
import static dev.vesta.lifesteal.fabric.ServerHost.max;
import static dev.vesta.lifesteal.fabric.ServerHost.proxyGot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vesta.lifesteal.common.ItemSpec;
import dev.vesta.lifesteal.common.LsProtocol;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules and refusals the server jobs rest on. */
class ServerRulesTest {
  static final class_1268 MAIN = class_1268.field_5808;
  static ServerHost host;

  @BeforeAll
  static void start() throws IOException {
    host = ServerHost.start(true);
  }

  /**
   * With limit -1 a match at the very end still leaves an empty trailing piece, so pieces minus
   * one is the match count: two matches give three pieces and 2.
   */
  static int rejected() {
    return ServerHost.log().split("Rejected an unsigned or expired LS_STATE", -1).length - 1;
  }

  /**
   * Fixes the middle values at 1 and 20, style gold and overlay gain, the same values the
   * LsProtocol.stateData calls below sign, so a signature built there matches this message.
   */
  static void state(class_3222 p, boolean on, int hearts, int bar, long ts, String sig) throws IOException {
    host.state(p, on, hearts, 1, 20, bar, "gold", "gain", ts, sig);
  }

  static class_1799 heart() {
    // A fresh random UUID for every heart, so no two test hearts share that value.
    return ServerHost.item("vesta_heart", UUID.randomUUID().toString(), 1);
  }

  @Test
  void wronglySignedUnsignedAndExpiredStateIsRejectedAndChangesNothing() throws IOException {
    class_3222 p = host.join();
    long now = System.currentTimeMillis();
    // 61 seconds before now, old enough for the host to count the message as expired.
    long old = now - 61_000;
    int before = rejected();
    // Three refusals in turn: a proper signature but for a random UUID instead of the player's, an
    // empty signature, and the player's own data signed correctly but 61 s old.
    state(p, true, 5, 0, now, ServerHost.sign(LsProtocol.stateData(UUID.randomUUID(), true, 5, 1, 20, 0, "gold", "gain", now)));
    state(p, true, 5, 0, now, "");
    state(p, true, 5, 0, old, ServerHost.sign(LsProtocol.stateData(p.method_5667(), true, 5, 1, 20, 0, "gold", "gain", old)));
    assertEquals(before + 3, rejected());
    // None of the three changed max health, the hearts value or the player's commands.
    assertEquals(20.0, max(p));
    assertEquals("", ServerHost.hearts(p));
    assertEquals(List.of(), host.commands(p));
    state(p, true, 5, 0, now, null); // the same message, signed now, is taken
    // 5 hearts give 10.0 max health, two points per heart.
    assertEquals(10.0, max(p));
    // every other signed message is refused the same way, and does nothing
    int all = ServerHost.log().split("Rejected an unsigned or expired LS_", -1).length;
    int ran = host.commands().size();
    ItemSpec ok = spec("minecraft:paper", "", "", "red");
    // Each of the four carries a current timestamp and an empty signature, so only the missing
    // signature can cause the refusal.
    host.deliver(p, LsProtocol.FX, o -> { o.writeUTF("max"); o.writeLong(now); o.writeUTF(""); });
    host.deliver(p, LsProtocol.CLIENT, o -> { o.writeBoolean(true); o.writeBoolean(true); o.writeLong(now); o.writeUTF(""); });
    host.deliver(p, LsProtocol.REVIVE_TRY, o -> { o.writeUTF("Alex"); o.writeLong(now); o.writeUTF(""); });
    // The GIVE body uses the valid spec twice, so its only fault is the empty signature.
    host.deliver(p, LsProtocol.GIVE, o -> {
      o.writeUTF("beacon");
      o.writeInt(1);
      ok.write(o);
      ok.write(o);
      o.writeInt(0);
      o.writeLong(now);
      o.writeUTF("");
    });
    assertEquals(all + 4, ServerHost.log().split("Rejected an unsigned or expired LS_", -1).length);
    assertEquals(List.of(), proxyGot(p));
    assertEquals(ran, host.commands().size());
    // The title commands still run on this fx, so the refused LS_CLIENT left the client settings
    // as they were.
    host.fx(p, "lose");
    assertTrue(has(host.commands(p), "title @s title"), "the unsigned LS_CLIENT left the titles on");
  }

  /**
   * Only item, model, texture and colour vary; the other arguments stay fixed, so one bad field at
   * a time decides each case.
   */
  static ItemSpec spec(String item, String model, String texture, String color) {
    return new ItemSpec(item, model, texture, "Heart", color, List.of(), 1.6);
  }

  @Test
  void giveRefusesTheWholeBatchOnAnyFault() throws IOException {
    class_3222 p = host.join();
    ItemSpec ok = spec("minecraft:paper", "", "", "red");
    String id = UUID.randomUUID().toString();
    // Refused: a count of 2 comes with only one id.
    host.give(p, "heart", 2, ok, List.of(id));
    // Refused: the second id differs only in case, so the ids count as the same.
    host.give(p, "heart", 2, ok, List.of(id, id.toUpperCase()));
    for (ItemSpec bad : List.of(spec("paper", "", "", "red"), spec("minecraft:paper", "Bad Model", "", "red"),
        spec("minecraft:paper", "", "not base64!", "red"), spec("minecraft:paper", "", "", "Red!"))) {
      host.give(p, "beacon", 1, bad, List.of());
    }
    // Counts 0 and 65 are refused while 1 and 64 pass below, so the accepted count runs from 1 to
    // 64.
    host.give(p, "beacon", 0, ok, List.of());
    host.give(p, "beacon", 65, ok, List.of());
    assertEquals(List.of(), host.commands(p));
    // The same id as the refused batches is accepted now, so a refused batch did not use it up.
    host.give(p, "heart", 1, ok, List.of(id));
    host.give(p, "beacon", 64, ok, List.of());
    // The two accepted gives leave two commands in all.
    assertEquals(2, host.commands(p).size());
  }

  @Test
  void denyAndReviveListNoticesAreThrottledAndOffHandNeverNotifies() throws IOException {
    class_3222 p = host.join();
    // 10 hearts with a bar of 10, so the player is at the cap and a heart is denied.
    host.state(p, true, 10, 10, "gold", "");
    p.setStack(MAIN, heart());
    p.setStack(class_1268.field_5810, heart());
    // The first denied use sends one LS_CONSUME.
    ServerHost.use(p, MAIN);
    // 29 ticks is still within the notice window.
    host.tick(29);
    assertEquals(class_1269.field_5814, ServerHost.use(p, MAIN)); // fails, but silently
    assertEquals(List.of("LS_CONSUME"), proxyGot(p));
    host.tick(30); // LS_QUERY arrives on the way
    // The hand field_5810 fails without any new message, even once the window has passed.
    assertEquals(class_1269.field_5814, ServerHost.use(p, class_1268.field_5810));
    assertEquals(List.of("LS_CONSUME", "LS_QUERY"), proxyGot(p));
    // 59 ticks after the first notice, the hand MAIN notifies again.
    ServerHost.use(p, MAIN);
    assertEquals(List.of("LS_CONSUME", "LS_QUERY", "LS_CONSUME"), proxyGot(p));

    class_3222 q = host.join();
    q.setStack(MAIN, ServerHost.item("vesta_revive", "", 1));
    ServerHost.use(q, MAIN);
    // Two uses in a row send a single LS_REVIVE_LIST.
    ServerHost.use(q, MAIN);
    host.tick(11);
    // Still throttled 11 ticks later.
    ServerHost.use(q, MAIN);
    assertEquals(List.of("LS_REVIVE_LIST"), proxyGot(q));
    host.tick(12);
    // After 23 ticks in all, a second list goes out, so the window ends somewhere between 11 and
    // 23 ticks.
    ServerHost.use(q, MAIN);
    assertEquals(List.of("LS_REVIVE_LIST", "LS_REVIVE_LIST"), proxyGot(q));
  }

  @Test
  void interruptedEatSendsNothing() throws IOException {
    class_3222 p = host.join();
    host.state(p, true, 5, 10, "gold", "");
    p.setStack(MAIN, heart());
    ServerHost.use(p, MAIN);
    // The item is in use for 3 ticks and then stops with the heart still in the hand, so the eat
    // never completes.
    p.usingItem = true;
    host.tick(3);
    p.usingItem = false;
    host.tick(1); // the use ended with the heart still in the hand
    // Emptying the hand after the use ended must not count as eating the heart.
    p.setStack(MAIN, class_1799.field_8037);
    host.tick(5);
    assertEquals(List.of(), proxyGot(p));
    assertEquals("5", ServerHost.hearts(p));
  }

  @Test
  void barCapsHeartsGainHealsOnlyTheGainAndDisabledIsVanilla() throws IOException {
    class_3222 p = host.join();
    long now = System.currentTimeMillis();
    // A bar of 10 caps 12 hearts at 10, which gives 20.0.
    state(p, true, 12, 10, now, null);
    assertEquals(20.0, max(p));
    // Health is lowered first so the heal can be measured.
    p.method_6033(10f);
    state(p, true, 12, 11, now, null);
    assertEquals(22.0, max(p));
    // A bar of 11 adds one heart, 2 points, and health goes from 10 to 12: only the gained points
    // heal, not a refill to 22.
    assertEquals(12f, p.method_6032());
    // Disabled state restores vanilla 20.0 and clears the hearts value, but keeps the 12 health.
    state(p, false, 12, 11, now, null);
    assertEquals(20.0, max(p));
    assertEquals("", ServerHost.hearts(p));
    assertEquals(12f, p.method_6032());
  }

  @Test
  void killBySelfOrNonPlayerSendsNothing() throws IOException {
    class_3222 p = host.join();
    host.state(p, true, 10, 20, "gold", "");
    // Covers a source that is the player itself, a non-player entity and no entity at all; none of
    // them sends a kill.
    for (class_1297 by : new class_1297[] {p, new class_1297(UUID.randomUUID(), "zombie"), null}) {
      ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(p, new class_1282(by));
    }
    assertEquals(List.of(), proxyGot(p));
  }

  @Test
  void auraOnlyForVisibleLivingNonSpectatorsAtMaxWithAStyle() throws IOException {
    class_3222 shown = host.join();
    class_3222 invisible = host.join();
    class_3222 spectator = host.join();
    class_3222 dead = host.join();
    class_3222 below = host.join();
    class_3222 none = host.join();
    // Four players at max with gold, one a heart below max, and one at max with style none.
    for (class_3222 p : List.of(shown, invisible, spectator, dead)) host.state(p, true, 10, 10, "gold", "");
    host.state(below, true, 9, 10, "gold", "");
    host.state(none, true, 10, 10, "none", "");
    invisible.invisible = true;
    spectator.spectator = true;
    dead.method_6033(0f);
    host.tick(10);
    // Only the visible, living, non-spectator player at max with a style gets the wax_on particle.
    assertTrue(has(host.commands(shown), "particle minecraft:wax_on"));
    for (class_3222 p : List.of(invisible, spectator, dead, below, none)) assertEquals(List.of(), host.commands(p));
  }
}
