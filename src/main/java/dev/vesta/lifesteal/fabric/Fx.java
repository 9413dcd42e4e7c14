/*
 * Turns named heart-change cues into vanilla commands run on the server as the player and at the
 * player's position. play picks the cue by name and calls the sound, particle and title helpers
 * directly, while ring, floatText and the revive cue schedule further commands through mod.after
 * for later ticks. The counter field gives each floating text its own tag, so the later animation
 * and removal commands reach only that entity. Errors thrown while a cue is being issued are
 * logged at debug level, and the rest of that cue is skipped.
 */
package dev.vesta.lifesteal.fabric;

import dev.vesta.lifesteal.common.HeartStyle;

import java.util.Locale;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Cues played when a player's hearts change. Everything is a vanilla command run as the player:
 * sounds, particles, a title, and a rising floating-text billboard (text_display, animated).
 * Failures are caught and logged at debug level.
 */
final class Fx {
  private final VestaLifestealFabric mod;
  /**
   * Raised once per floatText call; tags repeat after 100000 texts because of the modulo in
   * floatText.
   */
  private int counter;

  Fx(VestaLifestealFabric mod) {
    this.mod = mod;
  }

  private static void run(MinecraftServer s, class_3222 p, String cmd) {
    // The "execute as <method_5667 of p> at @s" prefix makes @s and the ~ coordinates in every cue
    // command resolve to this player.
    s.method_3734().method_44252(
        s.method_3739().method_9217(),
        "execute as " + p.method_5667() + " at @s run " + cmd);
  }

  private static void sound(MinecraftServer s, class_3222 p, String id, double vol, double pitch) {
    // Locale.ROOT keeps a dot as the decimal separator, so vol 0.6 and pitch 1.2 become "0.6
    // 1.20".
    run(s, p, String.format(Locale.ROOT, "playsound minecraft:%s player @s ~ ~ ~ %.1f %.2f", id, vol, pitch));
  }

  private static void particle(MinecraftServer s, class_3222 p, String id, double y, double dx, double dy,
      double dz, double speed, int count) {
    // The "force" mode shows these particles regardless of viewer distance or particle settings,
    // unlike the "normal" mode in normalParticle.
    run(s, p, String.format(Locale.ROOT, "particle minecraft:%s ~ ~%.2f ~ %.2f %.2f %.2f %.2f %d force",
        id, y, dx, dy, dz, speed, count));
  }

  /** Ambient aura particles for a heart style; the upper layers only on every second / fourth call. */
  void aura(MinecraftServer s, class_3222 p, int n, String styleId) {
    HeartStyle hs = HeartStyle.auraOf(styleId);
    if (hs == null) return;
    try {
      // The call count n picks the layers: n=4 draws all three, n=2 draws two, and n=3 draws only
      // this one.
      normalParticle(s, p, hs.p1(), 1.0, 0.45, 0.7, 0.45, 0, 2);
      if (n % 2 == 0) normalParticle(s, p, hs.p2(), 1.3, 0.4, 0.6, 0.4, 0.01, 1);
      if (n % 4 == 0) normalParticle(s, p, hs.p3(), 2.3, 0.15, 0.05, 0.15, 0, 1);
    } catch (RuntimeException e) {
      VestaLifestealFabric.LOG.debug("aura failed: {}", e.toString());
    }
  }

  private static void normalParticle(MinecraftServer s, class_3222 p, String id, double y, double dx, double dy,
      double dz, double speed, int count) {
    run(s, p, String.format(Locale.ROOT, "particle minecraft:%s ~ ~%.2f ~ %.2f %.2f %.2f %.2f %d normal",
        id, y, dx, dy, dz, speed, count));
  }

  private static String dropQuotes(String t) {
    // Removes backslashes and double quotes so the text cannot end the JSON string it is placed
    // in; "a\"b" becomes "ab".
    return t.replace("\\", "").replace("\"", "");
  }

  private void title(MinecraftServer s, class_3222 p, String big, String bigColor, String sub, String subColor) {
    // Skip when the player has screen effects turned off.
    if (mod.screenFxOff(p)) return;
    // The subtitle is sent before the title because the title command is what puts the pair on
    // screen.
    run(s, p, "title @s times 3 24 9");
    run(s, p, "title @s subtitle {\"text\":\"" + dropQuotes(sub) + "\",\"color\":\"" + subColor + "\"}");
    run(s, p, "title @s title {\"text\":\"" + dropQuotes(big) + "\",\"color\":\"" + bigColor + "\",\"bold\":true}");
  }

  /** Plays the named cue. */
  void play(MinecraftServer s, class_3222 p, String name, VestaLifestealFabric.State st) {
    if (name == null || name.isEmpty()) return;
    // For example, 7 hearts of 20 gives "7 / 20 ❤"; a null state leaves the subtitle and action
    // bar text empty.
    String hearts = st == null ? "" : st.hearts() + " / " + st.max() + " ❤";
    try {
      switch (name) {
        // "use" and "gain" differ only in whether the heart ring follows.
        case "use" -> gain(s, p, "+1 ❤", "red", hearts, true);
        case "gain" -> gain(s, p, "+1 ❤", "red", hearts, false);
        case "team" -> {
          sound(s, p, "entity.experience_orb.pickup", 1, 0.8);
          sound(s, p, "block.amethyst_block.chime", 1, 1.3);
          particle(s, p, "happy_villager", 1.2, 0.5, 0.6, 0.5, 0, 20);
          title(s, p, "+❤", "gold", "Daily team ask  ·  " + hearts, "yellow");
          floatText(s, p, "+❤ team", "gold");
          ring(s, p, "end_rod");
        }
        case "max" -> {
          sound(s, p, "ui.toast.challenge_complete", 1, 1);
          sound(s, p, "entity.player.levelup", 1, 1.9);
          particle(s, p, "totem_of_undying", 1, 0.6, 0.8, 0.6, 0.4, 60);
          title(s, p, "MAX ❤", "dark_red", hearts + "  ·  the top!", "red");
          floatText(s, p, "MAX ❤", "dark_red");
          ring(s, p, "heart");
          // Celebratory firework rocket above the player.
          run(s, p, "summon minecraft:firework_rocket ~ ~0.5 ~ {LifeTime:0,FireworksItem:{id:\"minecraft:firework_rocket\",count:1,components:{\"minecraft:fireworks\":{explosions:[{shape:\"large_ball\",colors:[I;16711680,16755200],fade_colors:[I;16776960],has_trail:1b}]}}}}");
        }
        case "lose" -> {
          sound(s, p, "block.glass.break", 1, 0.7);
          particle(s, p, "damage_indicator", 1.4, 0.4, 0.4, 0.4, 0, 12);
          title(s, p, "-1 ❤", "dark_red", hearts, "gray");
          floatText(s, p, "-1 ❤", "dark_red");
        }
        case "revive" -> {
          sound(s, p, "block.beacon.activate", 1, 1);
          sound(s, p, "entity.player.levelup", 1, 0.7);
          title(s, p, "REVIVED", "gold", "A flame is lit again", "yellow");
          // Fifteen steps for t = 0, 2, …, 28, each run t+1 ticks later, so the end_rod layer
          // climbs from y 0 to 3.36 over about 1.5 seconds.
          for (int t = 0; t < 30; t += 2) {
            double y = 0.12 * t;
            mod.after(t + 1, () -> {
              // Delayed steps check method_31481 on the player first and draw nothing when it
              // returns true.
              if (p.method_31481()) return;
              particle(s, p, "end_rod", y, 0.15, 0, 0.15, 0, 3);
              particle(s, p, "enchant", 1.0, 0.6, 0.8, 0.6, 0.6, 6);
            });
          }
        }
        // Unknown names do nothing.
        default -> {
        }
      }
    } catch (RuntimeException e) {
      VestaLifestealFabric.LOG.debug("effect {} failed: {}", name, e.toString());
    }
  }

  private void gain(MinecraftServer s, class_3222 p, String big, String color, String hearts, boolean ring) {
    sound(s, p, "entity.player.levelup", 1, 1.6);
    sound(s, p, "entity.generic.eat", 0.6, 1.2);
    particle(s, p, "totem_of_undying", 1, 0.4, 0.6, 0.4, 0.3, 25);
    particle(s, p, "heart", 1.6, 0.5, 0.4, 0.5, 0, 8);
    title(s, p, big, color, hearts, "gray");
    // title already returns early for players with screen effects off, so the action bar needs its
    // own check.
    if (!mod.screenFxOff(p)) {
      run(s, p, "title @s actionbar {\"text\":\"❤ " + dropQuotes(hearts) + "\",\"color\":\"red\"}");
    }
    floatText(s, p, big, color);
    if (ring) ring(s, p, "heart");
  }

  /** A ring of particles rising around the player in four steps. */
  private void ring(MinecraftServer s, class_3222 p, String particle) {
    for (int i = 0; i < 4; i++) {
      // Steps sit at heights 0.2, 0.65, 1.1 and 1.55 and run at ticks 1, 6, 11 and 16.
      final double y = 0.2 + i * 0.45;
      mod.after(1 + i * 5, () -> {
        if (p.method_31481()) return;
        particle(s, p, particle, y, 0.8, 0.05, 0.8, 0, 6);
      });
    }
  }

  /** A text billboard above the player that rises (vanilla interpolation), then is removed. */
  private void floatText(MinecraftServer s, class_3222 p, String text, String color) {
    // For counter 5 the tag is "vesta_fx_5".
    String tag = "vesta_fx_" + (counter++ % 100_000);
    // limit=1 with sort=nearest, resolved at the player's position, picks the closest display
    // carrying this tag.
    String sel = "@e[type=minecraft:text_display,tag=" + tag + ",limit=1,sort=nearest]";
    run(s, p, "summon minecraft:text_display ~ ~2.1 ~ {Tags:[\"" + tag + "\"],billboard:\"center\","
        + "see_through:1b,shadow:1b,background:0,"
        + "text:{\"text\":\"" + dropQuotes(text) + "\",\"color\":\"" + color + "\",\"bold\":true},"
        + "transformation:{left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f],"
        + "scale:[1.7f,1.7f,1.7f],translation:[0f,0f,0f]}}");
    // Animate up over ~1.5s via data merge with interpolation.
    mod.after(1, () -> run(s, p, "data merge entity " + sel
        + " {start_interpolation:0,interpolation_duration:30,"
        + "transformation:{left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f],"
        + "scale:[1.7f,1.7f,1.7f],translation:[0f,1.4f,0f]}}"));
    // Removal comes at tick 36, after the 30-tick rise. It runs once for each element of
    // method_3738 with a source built from that element rather than through run, so it does not
    // depend on the player.
    mod.after(36, () -> {
      for (class_3218 l : s.method_3738()) {
        s.method_3734().method_44252(
            s.method_3739().method_9227(l).method_9217(),
            "kill @e[type=minecraft:text_display,tag=" + tag + "]");
      }
    });
  }
}
