/*
 * Exercises each server-side job of the mod through one ServerHost started once with the bridge.
 * Each test checks the messages the proxy gets, the commands the server runs and the health values
 * players end with. Every test joins its own fresh players, so the per-player command filter and
 * proxyGot keep results apart even though the host, its command log and its ticks are shared.
 * Timings are asserted in ticks, such as the query on the 30th tick after a join and the aura
 * every 10 ticks.
 */
package dev.vesta.lifesteal.fabric;

import static dev.vesta.lifesteal.fabric.ServerHost.has;
import static dev.vesta.lifesteal.fabric.ServerHost.max;
import static dev.vesta.lifesteal.fabric.ServerHost.proxyGot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vesta.lifesteal.common.ItemSpec;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One test per server job, through the mod as fabric.mod.json starts it with the bridge. */
class ServerJobsTest {
  static final class_1268 MAIN = class_1268.field_5808;
  static final class_1268 OFF = class_1268.field_5810;
  /**
   * The host is shared by all tests in the class, so assertions must rest on each test's own
   * players rather than on global counts.
   */
  static ServerHost host;

  @BeforeAll
  static void start() throws IOException {
    host = ServerHost.start(true);
  }

  static long count(List<String> commands, String part) {
    // Counts matching commands, where has only says whether one exists.
    return commands.stream().filter(c -> c.contains(part)).count();
  }

  @Test
  void withBridgeRegistersPlaceholderAndLogsReady() {
    // A player with no LS_STATE yet resolves the placeholder to an empty string.
    assertEquals("", ServerHost.hearts(host.join()));
    assertTrue(ServerHost.log().contains("Vesta Lifesteal (Fabric) ready"));
  }

  @Test
  void queryAfterJoinAndLeaveDropsStateEatAndScreenFlag() throws IOException {
    class_3222 p = host.join();
    // Nothing goes to the proxy for 29 ticks after a join; the query goes out on the 30th.
    host.tick(29);
    assertEquals(List.of(), proxyGot(p));
    host.tick(1);
    assertEquals(List.of("LS_QUERY"), proxyGot(p));
    host.state(p, true, 5, 10, "gold", "");
    // With modded and skip both true, titles are left out for this player, as the client-report
    // test shows.
    host.client(p, true, true);
    p.setStack(MAIN, ServerHost.item("vesta_heart", UUID.randomUUID().toString(), 1));
    ServerHost.use(p, MAIN); // an eat begins
    assertEquals("5", ServerHost.hearts(p));
    host.leave(p);
    // Leaving clears the placeholder.
    assertEquals("", ServerHost.hearts(p));
    host.join(p); // back before any tick could expire the eat
    p.setStack(MAIN, class_1799.field_8037); // a kept eat would now settle as eaten
    // Five ticks after rejoining there is no LS_CONSUME, so the eat begun before leaving was
    // dropped. There is no second query either, because 30 ticks have not yet passed since the
    // rejoin.
    host.tick(5);
    assertEquals(List.of("LS_QUERY"), proxyGot(p));
    host.fx(p, "gain");
    // The title shows again, so the client report was forgotten on leave.
    assertTrue(has(host.commands(p), "title @s title"));
  }

  @Test
  void stateSetsMaxHealthClampsPlaysCueAndAnswersPlaceholder() throws IOException {
    class_3222 p = host.join();
    host.state(p, true, 8, 20, "gold", "lose");
    // Eight hearts give a maximum of 16, and current health is lowered to match it.
    assertEquals(16.0, max(p));
    assertEquals(16f, p.method_6032());
    assertEquals("8", ServerHost.hearts(p));
    // The lose cue plays glass breaking at pitch 0.70, run as and at the player.
    assertTrue(host.commands(p).contains("execute as " + p.method_5667()
        + " at @s run playsound minecraft:block.glass.break player @s ~ ~ ~ 1.0 0.70"));
  }

  @Test
  void fxCuesRunAsCommandsOverTheFollowingTicks() throws IOException {
    class_3222 p = host.join();
    // An unknown cue runs no command.
    host.fx(p, "unknown");
    assertEquals(List.of(), host.commands(p));
    for (String cue : List.of("use", "gain", "team", "max", "lose", "revive")) {
      int before = host.commands(p).size();
      host.fx(p, cue);
      // This slice holds only the commands the cue added, taken with no tick in between, so each
      // cue's sound and title run within the fx call itself.
      List<String> c = host.commands(p).subList(before, host.commands(p).size());
      assertTrue(has(c, "playsound") && has(c, "title @s title"), cue);
      assertTrue(c.stream().allMatch(s -> s.startsWith("execute as " + p.method_5667() + " at @s run ")), cue);
    }

    class_3222 q = host.join();
    host.fx(q, "use");
    List<String> c = host.commands(q);
    for (String part : List.of("playsound minecraft:entity.player.levelup", "particle minecraft:totem_of_undying",
        "title @s subtitle", "title @s title", "title @s actionbar", "summon minecraft:text_display")) {
      assertTrue(has(c, part), part);
    }
    // The last command of the use cue carries a numbered vesta_fx_ tag, which later commands use
    // to address its text display.
    Matcher m = Pattern.compile("vesta_fx_\\d+").matcher(c.get(c.size() - 1));
    assertTrue(m.find());
    String kill = "kill @e[type=minecraft:text_display,tag=" + m.group() + "]";
    // After 35 ticks the display has been updated and five heart particle commands have run, but
    // the display is not killed yet.
    host.tick(35);
    c = host.commands(q);
    assertTrue(has(c, "data merge entity @e[type=minecraft:text_display,tag=" + m.group() + ","));
    assertEquals(5, count(c, "particle minecraft:heart")); // one burst and the four-step ring
    // The global list is searched because the kill names a tag, not the player's UUID.
    assertFalse(host.commands().contains(kill));
    host.tick(1);
    // One tick later the kill has run once in each of the server's worlds, in the server's world
    // order.
    List<Object> worlds = host.server.method_3734().method_9235().ran.stream()
        .filter(r -> r.command().equals(kill)).map(r -> (Object) r.source().world()).toList();
    assertEquals(host.server.worlds, worlds);

    class_3222 r = host.join();
    host.fx(r, "revive");
    // Twenty-nine ticks into the revive cue there are 15 end_rod commands, the highest at 3.36
    // blocks up.
    host.tick(29);
    assertEquals(15, count(host.commands(r), "particle minecraft:end_rod"));
    assertTrue(has(host.commands(r), "particle minecraft:end_rod ~ ~3.36 ~"));
  }

  @Test
  void clientReportLeavesTitlesOutUntilAnotherReport() throws IOException {
    // Titles stay out only while modded and skip are both true; either other report brings them
    // back. The sound plays in every case.
    for (boolean[] back : new boolean[][] {{false, true}, {true, false}}) {
      class_3222 p = host.join();
      host.client(p, true, true);
      host.fx(p, "gain");
      assertTrue(has(host.commands(p), "playsound"));
      assertFalse(has(host.commands(p), "title @s"));
      host.client(p, back[0], back[1]);
      host.fx(p, "gain");
      assertTrue(has(host.commands(p), "title @s title") && has(host.commands(p), "title @s actionbar"));
    }
  }

  @Test
  void giveRunsOneCommandPerHeartIdAndOneForRevives() throws IOException {
    class_3222 p = host.join();
    List<String> ids = List.of(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    host.give(p, "heart", 2, new ItemSpec("minecraft:paper", "vesta:heart", "dGV4dA==", "Heart", "red",
        List.of("Eat me"), 1.6), ids);
    List<String> c = host.commands(p);
    // The heart kind with two ids runs one give per id, each with count 1 and its own vesta_hid,
    // rather than a single give of 2.
    assertEquals(2, c.size());
    for (int i = 0; i < 2; i++) {
      String cmd = c.get(i);
      assertTrue(cmd.startsWith("execute as " + p.method_5667() + " run give @s minecraft:player_head["));
      assertTrue(cmd.endsWith("] 1"));
      for (String part : List.of("custom_data={vesta_heart:1b,vesta_hid:\"" + ids.get(i) + "\"}",
          "custom_name={text:\"Heart\",color:\"red\",italic:false}", "lore=[{text:\"Eat me\",color:\"gray\"",
          "item_model=\"vesta:heart\"", "food={nutrition:0", "consumable={consume_seconds:1.60f",
          "properties:[{name:\"textures\",value:\"dGV4dA==\"}]")) {
        assertTrue(cmd.contains(part), part);
      }
    }
    // A revive item with no ids runs one command with the requested count of 3, tagged
    // vesta_revive. The spec's second field becomes custom_model_data.
    host.give(p, "beacon", 3, new ItemSpec("minecraft:beacon", "7", "", "Revive", "#ffaa00", List.of(), 1), List.of());
    c = host.commands(p);
    assertEquals(3, c.size());
    String cmd = c.get(2);
    assertTrue(cmd.startsWith("execute as " + p.method_5667() + " run give @s minecraft:beacon["));
    assertTrue(cmd.contains("custom_data={vesta_revive:1b}") && cmd.contains("custom_model_data={strings:[\"7\"]}"));
    assertTrue(cmd.endsWith("] 3"));
  }

  @Test
  void reviveTryTakesOneItemMainHandFirstElseDenies() throws IOException {
    class_3222 p = host.join();
    class_1799 main = ServerHost.item("vesta_revive", "", 1);
    class_1799 off = ServerHost.item("vesta_revive", "", 1);
    p.setStack(MAIN, main);
    p.setStack(OFF, off);
    host.reviveTry(p, "Bob");
    // One item is taken from the main hand first; the off hand is used only once the main hand is
    // empty.
    assertEquals(0, main.count);
    assertEquals(1, off.count);
    assertEquals("Bob", ServerHost.lastBody(p).readUTF());
    host.reviveTry(p, "Ann");
    assertEquals(0, off.count);
    assertEquals("Ann", ServerHost.lastBody(p).readUTF());
    host.reviveTry(p, "Cy");
    // With both hands spent, the third try is denied.
    assertEquals(List.of("LS_REVIVE", "LS_REVIVE", "LS_REVIVE_DENY"), proxyGot(p));
  }

  @Test
  void killReportsKillerAndRespawnRestoresHeartsAtFullHealth() throws IOException {
    class_3222 victim = host.join();
    class_3222 killer = host.join();
    host.state(victim, true, 12, 20, "gold", "");
    // The kill goes out through the victim's connection, with the killer's UUID as its body;
    // nothing goes through the killer.
    ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(victim, new class_1282(killer));
    assertEquals(List.of("LS_KILL"), proxyGot(victim));
    assertEquals(killer.method_5667().toString(), ServerHost.lastBody(victim).readUTF());
    assertEquals(List.of(), proxyGot(killer));
    class_3222 reborn = new class_3222(victim.method_5667(), "p");
    reborn.method_6033(5f);
    // The respawned player object keeps the victim's UUID. Its stored 12 hearts give a maximum of
    // 24, and its health goes from 5 to full.
    ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(victim, reborn, false);
    assertEquals(24.0, max(reborn));
    assertEquals(24f, reborn.method_6032());
  }

  @Test
  void heartUseDeniedOrEatenAndReviveItemAsksForList() throws IOException {
    class_3222 p = host.join();
    String id = UUID.randomUUID().toString();
    host.state(p, true, 10, 10, "gold", "");
    p.setStack(MAIN, ServerHost.item("vesta_heart", id, 1));
    // At 10 hearts out of a maximum of 10, the use is refused and LS_CONSUME carries false.
    assertEquals(class_1269.field_5814, ServerHost.use(p, MAIN));
    assertEquals(List.of("LS_CONSUME"), proxyGot(p));
    assertFalse(ServerHost.lastBody(p).readBoolean());

    host.state(p, true, 5, 10, "gold", "");
    // At 5 hearts the use starts an eat, and nothing is sent while the item is still in use.
    assertEquals(class_1269.field_5811, ServerHost.use(p, MAIN));
    p.usingItem = true;
    host.tick(5);
    assertEquals(1, proxyGot(p).size());
    p.usingItem = false;
    p.setStack(MAIN, class_1799.field_8037);
    // Once use stops and the stack is gone, the next tick settles the eat. LS_CONSUME then carries
    // true and the heart id, and the placeholder goes from 5 to 6.
    host.tick(1);
    assertEquals(List.of("LS_CONSUME", "LS_CONSUME"), proxyGot(p));
    var body = ServerHost.lastBody(p);
    assertTrue(body.readBoolean());
    assertEquals(id, body.readUTF());
    assertEquals("6", ServerHost.hearts(p));

    p.setStack(MAIN, ServerHost.item("vesta_revive", "", 1));
    // A revive item asks the proxy for the list, so LS_REVIVE_LIST comes third after the two
    // LS_CONSUME messages.
    assertEquals(class_1269.field_5812, ServerHost.use(p, MAIN));
    assertEquals("LS_REVIVE_LIST", proxyGot(p).get(2));
  }

  @Test
  void auraEveryTenTicksInTheHeartStyle() throws IOException {
    class_3222 p = host.join();
    host.state(p, true, 10, 10, "frost", "");
    String p1 = "particle minecraft:snowflake ~ ~1.00 ~";
    // The aura's phase is not fixed for a new player, so ticks are stepped one at a time, up to
    // 10, until the first snowflake appears.
    for (int i = 0; i < 10 && count(host.commands(p), p1) == 0; i++) host.tick(1);
    assertEquals(1, count(host.commands(p), p1));
    // Nine more ticks bring no new snowflake; the tenth brings the second.
    host.tick(9);
    assertEquals(1, count(host.commands(p), p1));
    host.tick(1);
    assertEquals(2, count(host.commands(p), p1));
  }
}
