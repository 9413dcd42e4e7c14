package dev.vesta.lifesteal.fabric;

import dev.vesta.lifesteal.common.HeartStyle;

import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Heart-themed particles + sound + title + floating text for each event. Vanilla effects only. */
final class Fx {

    /** Floating-text transformations: TR0 is baked in at spawn, TR1 is the risen end state
     *  merged in one tick later with start_interpolation so the text eases upward. */
    private static final String TR0 = "transformation:{left_rotation:[0f,0f,0f,1f],"
        + "right_rotation:[0f,0f,0f,1f],scale:[1.7f,1.7f,1.7f],translation:[0f,0f,0f]}";
    private static final String TR1 = "transformation:{left_rotation:[0f,0f,0f,1f],"
        + "right_rotation:[0f,0f,0f,1f],scale:[1.7f,1.7f,1.7f],translation:[0f,1.4f,0f]}";

    private final VestaLifestealFabric mod;
    private int counter;

    Fx(VestaLifestealFabric mod) { this.mod = mod; }

    private static void run(MinecraftServer s, ServerPlayer p, String cmd) {
        s.getCommands().performPrefixedCommand(
            s.createCommandSourceStack().withSuppressedOutput(),
            "execute as " + p.getUUID() + " at @s run " + cmd);
    }

    private static void sound(MinecraftServer s, ServerPlayer p, String id, double vol, double pitch) {
        // Locale.ROOT keeps '.' as the decimal separator; a comma-decimal locale would print "1,0"
        // and the command would fail to parse.
        run(s, p, String.format(Locale.ROOT, "playsound minecraft:%s player @s ~ ~ ~ %.1f %.2f", id, vol, pitch));
    }

    private static void particle(MinecraftServer s, ServerPlayer p, String id, double y, double dx, double dy, double dz, double speed, int count) {
        // "force" mode sends the particles even to clients that would normally not show them;
        // particle0 uses "normal" instead.
        run(s, p, String.format(Locale.ROOT, "particle minecraft:%s ~ ~%.2f ~ %.2f %.2f %.2f %.2f %d force", id, y, dx, dy, dz, speed, count));
    }

    /**
     * Light ambient aura for the equipped aura style: the first particle on every pulse,
     * the second on every 2nd pulse and the third on every 4th pulse.
     */
    void aura(MinecraftServer s, ServerPlayer p, int n, String styleId) {
        HeartStyle hs = HeartStyle.auraOf(styleId);
        // Unknown or non-aura styles show nothing.
        if (hs == null) return;
        try {
            particle0(s, p, hs.p1(), 1.0, 0.45, 0.7, 0.45, 0.0, 2);
            // Every 2nd pulse adds the second particle; every 4th pulse adds the third as well.
            if (n % 2 == 0) particle0(s, p, hs.p2(), 1.3, 0.4, 0.6, 0.4, 0.01, 1);
            if (n % 4 == 0) particle0(s, p, hs.p3(), 2.3, 0.15, 0.05, 0.15, 0.0, 1);  // above the head
        } catch (RuntimeException e) { VestaLifestealFabric.LOG.debug("aura failed: {}", e.toString()); }
    }

    /** Normal-range variant of {@link #particle} for the ambient aura. */
    private static void particle0(MinecraftServer s, ServerPlayer p, String id, double y, double dx,
                                  double dy, double dz, double speed, int count) {
        run(s, p, String.format(Locale.ROOT, "particle minecraft:%s ~ ~%.2f ~ %.2f %.2f %.2f %.2f %d normal", id, y, dx, dy, dz, speed, count));
    }

    /**
     * Strips backslashes and double quotes so the text cannot end the JSON string early or escape
     * out of it.
     */
    private static String esc(String t) { return t.replace("\\", "").replace("\"", ""); }

    private void title(MinecraftServer s, ServerPlayer p, String big, String bigColor, String sub, String subColor) {
        if (mod.screenFxOff(p)) return;
        // Timings are in ticks. The subtitle is set before the title because the title command is
        // what shows both.
        run(s, p, "title @s times 3 24 9"); // fade in, stay, fade out
        run(s, p, "title @s subtitle {\"text\":\"" + esc(sub) + "\",\"color\":\"" + subColor + "\"}");
        run(s, p, "title @s title {\"text\":\"" + esc(big) + "\",\"color\":\"" + bigColor + "\",\"bold\":true}");
    }

    void play(MinecraftServer s, ServerPlayer p, String name, VestaLifestealFabric.State st) {
        if (name == null || name.isEmpty()) return;
        // With no state the hearts text is empty, so titles and the actionbar show a blank count.
        String hearts = st == null ? "" : st.hearts() + " / " + st.max() + " ❤";
        try {
            // One failing command throws out of the switch, so the remaining steps of that effect
            // are skipped and only a debug line is logged.
            switch (name) {
                case "gain" -> gain(s, p, "+1 ❤", "red", hearts, false);
                case "team" -> {
                    // daily team ask: golden chime + happy sparkle, distinct from the red gain
                    sound(s, p, "entity.experience_orb.pickup", 1.0, 0.8);
                    sound(s, p, "block.amethyst_block.chime", 1.0, 1.3);
                    particle(s, p, "happy_villager", 1.2, 0.5, 0.6, 0.5, 0.0, 20);
                    title(s, p, "+❤", "gold", "Daily team ask  ·  " + hearts, "yellow");
                    floatText(s, p, "+❤ team", "gold");
                    ring(s, p, "end_rod");
                }
                case "use" -> gain(s, p, "+1 ❤", "red", hearts, true);
                case "lose" -> {
                    sound(s, p, "block.glass.break", 1.0, 0.7);
                    particle(s, p, "damage_indicator", 1.4, 0.4, 0.4, 0.4, 0.0, 12);
                    title(s, p, "-1 ❤", "dark_red", hearts, "gray");
                    floatText(s, p, "-1 ❤", "dark_red");
                }
                case "revive" -> {
                    sound(s, p, "block.beacon.activate", 1.0, 1.0);
                    sound(s, p, "entity.player.levelup", 1.0, 0.7);
                    title(s, p, "REVIVED", "gold", "A flame is lit again", "yellow");
                    // rising column of light
                    for (int t = 0; t < 30; t += 2) {
                        final double y = t * 0.12;
                        // Skips players who left or were removed before the delayed layer runs.
                        mod.after(t + 1, () -> { if (!p.isRemoved()) {
                            particle(s, p, "end_rod", y, 0.15, 0.0, 0.15, 0.0, 3);
                            particle(s, p, "enchant", 1.0, 0.6, 0.8, 0.6, 0.6, 6);
                        }});
                    }
                }
                case "max" -> {
                    // max-out celebration: big burst + heart ring + firework
                    sound(s, p, "ui.toast.challenge_complete", 1.0, 1.0);
                    sound(s, p, "entity.player.levelup", 1.0, 1.9);
                    particle(s, p, "totem_of_undying", 1.0, 0.6, 0.8, 0.6, 0.4, 60);
                    title(s, p, "MAX ❤", "dark_red", hearts + "  ·  the top!", "red");
                    floatText(s, p, "MAX ❤", "dark_red");
                    ring(s, p, "heart");
                    // LifeTime:0 makes the rocket explode right away
                    run(s, p, "summon minecraft:firework_rocket ~ ~0.5 ~ {LifeTime:0,FireworksItem:{id:\"minecraft:firework_rocket\",count:1,components:{\"minecraft:fireworks\":{explosions:[{shape:\"large_ball\",colors:[I;16711680,16755200],fade_colors:[I;16776960],has_trail:1b}]}}}}");
                }
                default -> { /* unknown -> nothing */ }
            }
        } catch (RuntimeException e) {
            VestaLifestealFabric.LOG.debug("effect {} failed: {}", name, e.toString());
        }
    }

    private void gain(MinecraftServer s, ServerPlayer p, String big, String color, String hearts, boolean ring) {
        sound(s, p, "entity.player.levelup", 1.0, 1.6);
        sound(s, p, "entity.generic.eat", 0.6, 1.2);
        particle(s, p, "totem_of_undying", 1.0, 0.4, 0.6, 0.4, 0.3, 25);
        particle(s, p, "heart", 1.6, 0.5, 0.4, 0.5, 0.0, 8);
        title(s, p, big, color, hearts, "gray");
        // Also show the heart count on the actionbar, unless screen FX are off.
        if (!mod.screenFxOff(p))
            run(s, p, "title @s actionbar {\"text\":\"❤ " + esc(hearts) + "\",\"color\":\"red\"}");
        floatText(s, p, big, color);
        if (ring) ring(s, p, "heart");
    }

    private void ring(MinecraftServer s, ServerPlayer p, String particle) {
        // rising ring of particles around the player, one layer every 5 ticks
        for (int i = 0; i < 4; i++) {
            final double y = 0.2 + i * 0.45;
            mod.after(1 + i * 5, () -> { if (!p.isRemoved()) particle(s, p, particle, y, 0.8, 0.05, 0.8, 0.0, 6); });
        }
    }

    private void floatText(MinecraftServer s, ServerPlayer p, String text, String color) {
        // A per-call tag lets the selector find this exact display; tags repeat only after 100000
        // calls.
        String tag = "vesta_fx_" + (counter++ % 100000);
        String sel = "@e[type=minecraft:text_display,tag=" + tag + ",limit=1,sort=nearest]";
        // spawn above the head with TR0 baked in
        run(s, p, "summon minecraft:text_display ~ ~2.1 ~ {Tags:[\"" + tag + "\"],billboard:\"center\","
            + "see_through:1b,shadow:1b,background:0,text:{\"text\":\"" + esc(text) + "\",\"color\":\"" + color + "\",\"bold\":true},"
            + TR0 + "}");
        // 1 tick later (entity exists) ease it up to TR1 over 30 ticks
        mod.after(1, () -> run(s, p, "data merge entity " + sel
            + " {start_interpolation:0,interpolation_duration:30," + TR1 + "}"));
        // cleanup after the rise finishes, in every level
        mod.after(36, () -> { for (ServerLevel l : s.getAllLevels())
            s.getCommands().performPrefixedCommand(s.createCommandSourceStack().withLevel(l).withSuppressedOutput(),
                "kill @e[type=minecraft:text_display,tag=" + tag + "]"); });
    }
}
