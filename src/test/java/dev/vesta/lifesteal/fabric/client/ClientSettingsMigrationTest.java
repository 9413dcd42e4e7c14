/*
 * Starts the client with an old settings file and checks a one-time migration. Old values are
 * rewritten and a dropped key is removed. An unknown key and the player's own values are kept. A
 * later load leaves the player's new choices alone.
 */
package dev.vesta.lifesteal.fabric.client;

import static dev.vesta.lifesteal.fabric.client.ClientHost.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.vesta.lifesteal.fabric.client.CoreConfig.Opt;

import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A settings file of an old version, with a key this version does not know. */
class ClientSettingsMigrationTest {
  @BeforeAll
  static void startWithOldFile() throws Exception {
    // Upper-case VOID for the heart style, no configver line, food.bars to be dropped and
    // future.option unknown to this version.
    start("heartstyle=VOID\nxpcolor=void\nfood.reverse=false\nteam=false\nfood.bars=true\nfuture.option=kept value\n");
  }

  static long configverLines() throws Exception {
    return settingsFile().lines().filter(l -> l.startsWith("configver=")).count();
  }

  @Test
  void oldFileIsMigratedOnceAndUnknownKeysKept() throws Exception {
    // Migration turns both VOID and void into "purple" and forces food.reverse on, but keeps team
    // as the player set it.
    assertEquals("purple", CoreConfig.heartStyle());
    assertEquals("purple", CoreConfig.xpColor());
    assertTrue(CoreConfig.get(Opt.FOOD_REVERSE));
    assertFalse(CoreConfig.get(Opt.TEAM), "the player's own value stays");
    Properties p = settings();
    for (Opt o : Opt.values()) assertNotNull(p.getProperty(o.key), o.key);
    assertEquals("purple", p.getProperty("heartstyle"));
    assertEquals("true", p.getProperty("food.reverse"));
    assertEquals("false", p.getProperty("team"));
    assertEquals("kept value", p.getProperty("future.option"));
    assertNull(p.getProperty("food.bars"), "the dropped setting goes");
    // Counting lines shows configver is written once and not appended again on each save.
    assertEquals(1, configverLines());
    assertEquals("2", p.getProperty("configver"));

    // Migrated once: the player's later choice survives the next start.
    CoreConfig.setHeartStyle("void");
    CoreConfig.set(Opt.FOOD_REVERSE, false);
    CoreConfig.load();
    assertEquals("void", CoreConfig.heartStyle());
    assertFalse(CoreConfig.get(Opt.FOOD_REVERSE));
    p = settings();
    assertEquals("void", p.getProperty("heartstyle"));
    assertEquals("kept value", p.getProperty("future.option"));
    assertEquals(1, configverLines());
  }
}
