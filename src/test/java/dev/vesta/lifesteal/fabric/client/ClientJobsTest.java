/*
 * Runs each client job on one client started once with no settings file. Before every test only
 * the connection and the player are reset, so CoreConfig choices carry from test to test, and
 * several tests set options back at their end for later ones. Results are read from HUD frames of
 * draw calls, the packets sent, the settings file on disk and the open screen. The settings file
 * as first written is kept for the test of its defaults.
 */
package dev.vesta.lifesteal.fabric.client;

import static dev.vesta.lifesteal.fabric.client.ClientHost.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.vesta.client.common.CoreProtocol;
import dev.vesta.client.common.CoreProtocol.TeamMember;
import dev.vesta.lifesteal.common.ClientProtocol;
import dev.vesta.lifesteal.fabric.client.CoreConfig.Opt;
import dev.vesta.lifesteal.fabric.client.mixin.InGameOverlayRendererMixin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents.AllowCommand;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.*;
import net.minecraft.class_332.Draw;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** One test per client job, through the entrypoint the host starts from fabric.mod.json. */
class ClientJobsTest {
  /**
   * Read right after start, before any test changes a setting.
   */
  static Properties firstFile;

  @BeforeAll
  static void startClient() throws Exception {
    start(null);
    firstFile = settings();
  }

  @BeforeEach
  void freshPlayer() {
    // leave clears the lifesteal and core state, so each test begins disconnected, with a new
    // player that has no effects, armor or food changes.
    leave();
    MC.field_1724 = new class_746(UUID.randomUUID(), "Me");
  }

  static class_746 me() {
    return MC.field_1724;
  }

  /**
   * Sorted so the checks do not depend on the order of the draws.
   */
  static List<Integer> xs(List<Draw> draws) {
    return draws.stream().map(Draw::x).sorted().collect(Collectors.toList());
  }

  static void sync(String channel, float value) {
    // The float as four big-endian bytes, the ByteBuffer default, on the named appleskin channel.
    ClientPlayNetworking.receive(class_2960.method_60655("appleskin", channel), ByteBuffer.allocate(4).putFloat(value).array());
  }

  @Test
  void helloPacketsOnJoinAndLeaveClearsBothStates() throws Exception {
    // Cleared so the map holds only what join sends; toMap throws on a repeated key, so a channel
    // sent twice would fail here.
    ClientPlayNetworking.SENT.clear();
    join();
    Map<String, byte[]> sent = ClientPlayNetworking.SENT.stream()
        .collect(Collectors.toMap(s -> s.channel().toString(), ClientPlayNetworking.Sent::data));
    assertEquals(Set.of("vesta:lifesteal", "vesta:client"), sent.keySet());
    DataInputStream ls = new DataInputStream(new ByteArrayInputStream(sent.get("vesta:lifesteal")));
    // The fields are read in the order they were written: text, int, text.
    assertEquals("HELLO", ls.readUTF());
    assertEquals(1, ls.readInt());
    assertEquals("1.0.0", ls.readUTF());
    DataInputStream core = new DataInputStream(new ByteArrayInputStream(sent.get("vesta:client")));
    assertEquals("HELLO", core.readUTF());
    assertEquals(1, core.readInt());
    assertEquals("1.0.0", core.readUTF());
    // The core hello adds a count, 2, followed by that many names.
    assertEquals(2, core.readInt());
    assertEquals(List.of("core", "lifesteal"), List.of(core.readUTF(), core.readUTF()));

    // Fills every lifesteal and core state that leave must clear, and checks all of it is set
    // first.
    lifesteal(ClientProtocol.hud(true, 7, 1, 20, ""));
    lifesteal(ClientProtocol.overlay("gain"));
    core(CoreProtocol.widget("quest", 0, List.of("Quest"), 0xFFFFFF, -1f, 0));
    core(CoreProtocol.toast("Hi", "there", 0xFFFFFF, 5000));
    core(CoreProtocol.team("Reds", List.of(new TeamMember("Alex", true, "lobby", "", 0))));
    assertTrue(ClientState.enabled && !ClientState.overlay.isEmpty() && CoreState.widgets.size() == 1
        && CoreState.toasts.size() == 1 && CoreState.team.size() == 1);
    leave();
    assertFalse(ClientState.enabled);
    assertEquals(0, ClientState.hearts);
    assertEquals("", ClientState.overlay);
    assertTrue(CoreState.widgets.isEmpty() && CoreState.toasts.isEmpty() && CoreState.team.isEmpty());
    assertEquals("", CoreState.teamName);
    List<Draw> f = frame();
    // None of the earlier texts is drawn after leaving: the badge, the gain overlay, the widget
    // title or the team name.
    for (String t : List.of("7", "+1 \u2764", "Quest", "Reds")) assertTrue(is(f, "text", t).isEmpty(), t);
  }

  @Test
  void lifestealChannelDrivesBadgeOverlayAndStyle() throws Exception {
    // Style off, so the badge colour comes from the heart count alone.
    CoreConfig.setHeartStyle("off");
    lifesteal(ClientProtocol.hud(true, 7, 3, 20, ""));
    assertEquals(0L, ClientState.changedAt, "no pop on the packet that switches the HUD on");
    Draw badge = one(frame(), "text", "7");
    // A white badge at x 60, y 202 on the 320x240 frame.
    assertEquals(List.of(0xFFFFFFFF, 60, 202), List.of(badge.color(), badge.x(), badge.y()));
    lifesteal(ClientProtocol.hud(true, 3, 3, 20, ""));
    assertTrue(ClientState.changedAt > 0, "pop on a change");
    // Dropping to 3 hearts turns the badge 0xFFFF5555, where 7 drew white.
    assertEquals(0xFFFF5555, one(frame(), "text", "3").color());

    lifesteal(ClientProtocol.hud(true, 20, 3, 20, "ember"));
    List<Draw> f = frame();
    // green is bits 8 to 15 of the ARGB value: for 0xFFFF7F00 it is 0x7F, inside the 0x45 to 0xA5
    // range checked below.
    int c = one(f, "text", "20").color(), green = (c >> 8) & 0xFF;
    // between ember's two colours #ff4500 and #ffa500
    assertTrue((c & 0xFFFF00FF) == 0xFFFF0000 && green >= 0x45 && green <= 0xA5, Integer.toHexString(c));
    assertFalse(is(f, "text", "\u2726").isEmpty(), "sparkles at max");
    // At max with ember, the heart sprite is the ember one.
    assertEquals(1, is(f, "sprite", "vesta_lifesteal:hud/heart_ember").size());

    lifesteal(ClientProtocol.overlay("max"));
    f = frame();
    Draw big = one(f, "text", "MAX \u2764");
    // Left of the middle by more than 15 px and in the upper part, as wide centred text would be.
    assertTrue(big.x() < 160 - 15 && big.y() < 100, "big and centred: " + big);
    one(f, "text", "20 / 20 \u2764  \u00b7  the top!");

    // The name is trimmed and lower-cased before it is saved.
    lifesteal(ClientProtocol.style(" Frost "));
    assertEquals("frost", CoreConfig.heartStyle());
    assertEquals("frost", settings().getProperty("heartstyle"));
    lifesteal(ClientProtocol.style("none"));
    // none is stored as off.
    assertEquals("off", settings().getProperty("heartstyle"));
  }

  @Test
  void widgetsToastsTeamPanelAndMarkers() throws Exception {
    // A 0.5 fill shows as 10 full and 10 empty cells of the 20-cell bar.
    core(CoreProtocol.widget("bounty", 2, List.of("Bounty", "5 kills"), 0xFF0000, 0.5f, 0));
    core(CoreProtocol.toast("Hello", "World", 0x00FF00, 5000));
    core(CoreProtocol.team("Reds", List.of(new TeamMember("Alex", true, "lobby", "", 0x55FFFF),
        new TeamMember("Bob", false, "hub", "", 0))));
    // The world player is named alex in lower case yet gets the Alex marker, so names match
    // regardless of case.
    class_742 alex = new class_742(UUID.randomUUID(), "alex"), bob = new class_742(UUID.randomUUID(), "Bob");
    alex.pos = new class_243(0, 64, 10);
    bob.pos = new class_243(0, 64, 10);
    MC.field_1687.players.addAll(List.of(alex, bob));
    Thread.sleep(400); // the toast has slid in
    List<Draw> f = frame();
    // top right, below the one toast, right-aligned to the 20-cell bar
    Draw w = one(f, "text", "Bounty");
    // 0xFF0000 is drawn with full alpha added, as 0xFFFF0000.
    assertEquals(List.of(0xFFFF0000, 196, 30), List.of(w.color(), w.x(), w.y()));
    assertEquals(40, one(f, "text", "5 kills").y());
    assertEquals(50, one(f, "text", "\u2588".repeat(10)).y());
    one(f, "text", "\u2591".repeat(10));
    Draw toast = one(f, "text", "Hello");
    // The toast is at the top edge, far to the right.
    assertTrue(toast.y() == 4 && toast.x() > 250, toast.toString());
    assertEquals(List.of(4, 4), List.of(one(f, "text", "Reds").x(), one(f, "text", "Reds").y()));
    one(f, "text", "lobby");
    assertTrue(is(f, "text", "hub").isEmpty(), "server of an offline member");
    Draw marker = one(f, "text", "Alex  10m");
    // x plus 27 lands within 1 px of 160, the middle of the 320 px frame, so the label is centred
    // on Alex straight ahead.
    assertTrue(Math.abs(marker.x() + 27 - 160) <= 1 && marker.color() == 0xFF55FFFF, marker.toString());
    assertTrue(find(f, "text", "Bob ").isEmpty(), "no marker for an offline member");

    // Behind the camera, the label has a single space and an up arrow sits near the top edge.
    alex.pos = new class_243(0, 64, -10); // behind the camera
    f = frame();
    assertTrue(is(f, "text", "Alex  10m").isEmpty());
    one(f, "text", "Alex 10m");
    assertTrue(one(f, "text", "\u25B2").y() < 40, "arrow at the top edge");
    // In front but far to the side, the label leaves the screen and a right arrow sits at the
    // right edge.
    alex.pos = new class_243(-40, 64, 5); // in front, far off to the right
    f = frame();
    assertTrue(find(f, "text", "Alex  ").isEmpty());
    assertTrue(one(f, "text", "\u25B6").x() > 290, "arrow at the right edge");
    // Cleared so later frames draw no markers.
    MC.field_1687.players.clear();
  }

  @Test
  void vmodOpensTheSettingsScreenOnTheNextTick() throws Exception {
    class_437 parent = new class_437(class_2561.method_43470("Menu")) {};
    MC.method_1507(parent);
    CoreConfig.setXpColor("auto");
    CoreConfig.set(Opt.TEAM, true);
    AllowCommand allow = ClientSendMessageEvents.ALLOW_COMMAND.invoker();
    // Other commands, including ones that only start with vmod, pass through and open nothing.
    for (String c : List.of("vmodsmp", "vmod reload", "gamemode creative")) assertTrue(allow.allowSendCommandMessage(c), c);
    tick();
    assertSame(parent, MC.field_1755);
    // Padding and case are ignored, and the command is swallowed.
    assertFalse(allow.allowSendCommandMessage(" VMOD "));
    assertSame(parent, MC.field_1755, "not before the tick");
    tick();
    class_437 s = MC.field_1755;
    assertTrue(s instanceof SettingsScreen);

    class_4185 xp = button(s, "XP bar colour: ");
    assertEquals("XP bar colour: Auto (heart style)", xp.method_25369().getString());
    // Each press moves to the next colour and saves it: auto, then green, then ember.
    xp.method_25306();
    assertEquals("XP bar colour: Green", xp.method_25369().getString());
    assertEquals("green", settings().getProperty("xpcolor"));
    xp.method_25306();
    assertEquals("XP bar colour: Ember", xp.method_25369().getString());
    assertEquals("ember", settings().getProperty("xpcolor"));
    class_4185 team = button(s, "Team panel: ON");
    team.method_25306();
    assertEquals("Team panel: OFF", team.method_25369().getString());
    assertEquals("false", settings().getProperty("team"));
    // Pressed again so the team panel stays on for later tests.
    team.method_25306();

    class_4185 hearts = button(s, "Hearts: ");
    int y = hearts.method_46427();
    // One scroll step down moves the buttons 22 px, which puts Hearts out of view.
    assertTrue(s.method_25401(0, 0, 0, -1));
    assertEquals(y - 22, hearts.method_46427());
    assertFalse(hearts.field_22764, "scrolled out of view");
    // The down arrow then moves two more steps, 44 px, to y - 66; the up arrow moves back 44 and a
    // scroll up restores y.
    button(s, "\u25bc").method_25306();
    assertEquals(y - 66, hearts.method_46427());
    button(s, "\u25b2").method_25306();
    s.method_25401(0, 0, 0, 1);
    assertEquals(y, hearts.method_46427());
    assertTrue(hearts.field_22764);

    // Done returns to the screen that was open before.
    button(s, "Done").method_25306();
    assertSame(parent, MC.field_1755);
  }

  @Test
  void missingSettingsFileIsWrittenWithEverySetting() {
    // Every option is written with its default.
    for (Opt o : Opt.values()) assertEquals(String.valueOf(o.def), firstFile.getProperty(o.key), o.key);
    assertEquals(Map.of("configver", "2", "heartstyle", "off", "foodicon", "vanilla", "xpcolor", "auto", "armorpos", "left"),
        Map.of("configver", firstFile.getProperty("configver"), "heartstyle", firstFile.getProperty("heartstyle"),
            "foodicon", firstFile.getProperty("foodicon"), "xpcolor", firstFile.getProperty("xpcolor"),
            "armorpos", firstFile.getProperty("armorpos")));
    // The options plus the five named keys make up the whole file, with nothing else in it.
    assertEquals(Opt.values().length + 5, firstFile.size());
  }

  @Test
  void styledHealthBarWithAStyleVanillaWithout() {
    CoreConfig.setHeartStyle("ember");
    // 7 health is three full hearts and one half: full at 69, 77 and 85, 8 px apart, half at 93.
    me().method_6033(7);
    List<Draw> f = frame();
    assertEquals(10, is(f, "sprite", "vesta_lifesteal:hud/heart_ember_container").size());
    assertEquals(List.of(69, 77, 85), xs(is(f, "sprite", "vesta_lifesteal:hud/heart_ember")));
    assertEquals(List.of(93), xs(is(f, "sprite", "vesta_lifesteal:hud/heart_ember_half")));
    // The vanilla bar is still drawn, but moved to y 10000 or more so it shows nowhere.
    assertTrue(one(f, "sprite", "minecraft:health_bar").y() >= 10000, "vanilla runs off screen");
    me().addEffect(new class_1293(class_1294.field_5899, 200, 0));
    // Poison swaps the three full hearts for poison sprites.
    assertEquals(3, is(frame(), "sprite", "vesta_lifesteal:hud/heart_ember_poison").size());

    CoreConfig.setHeartStyle("off");
    f = frame();
    assertEquals(201, one(f, "sprite", "minecraft:health_bar").y());
    assertTrue(find(f, "sprite", "hud/heart_").isEmpty());
  }

  @Test
  void foodIconsDrainFromTheRightVanillaWhenNothingChosen() {
    CoreConfig.setFoodIcon("pizza");
    CoreConfig.set(Opt.FOOD_GLOW, true);
    CoreConfig.set(Opt.FOOD_REVERSE, true);
    // 7 food is three full icons and one half.
    me().method_7344().foodLevel = 7;
    List<Draw> f = frame();
    // Reversed, the full icons are at 170, 178 and 186 and the half at 194; unreversed they move
    // to 226, 234 and 242.
    assertEquals(List.of(170, 178, 186), xs(is(f, "sprite", "vesta_lifesteal:hud/food_pizza_full")));
    assertEquals(List.of(194), xs(is(f, "sprite", "vesta_lifesteal:hud/food_pizza_half")));
    assertEquals(10, is(f, "sprite", "vesta_lifesteal:hud/food_pizza_empty").size());
    // Glow sits 2 px left of each full icon.
    assertEquals(List.of(168, 176, 184), xs(is(f, "sprite", "vesta_lifesteal:hud/food_pizza_glow")));
    assertTrue(one(f, "sprite", "minecraft:food_bar").y() >= 10000, "vanilla runs off screen");
    CoreConfig.set(Opt.FOOD_REVERSE, false);
    assertEquals(List.of(226, 234, 242), xs(is(frame(), "sprite", "vesta_lifesteal:hud/food_pizza_full")));

    CoreConfig.setFoodIcon("vanilla");
    CoreConfig.set(Opt.FOOD_GLOW, false);
    f = frame();
    assertEquals(201, one(f, "sprite", "minecraft:food_bar").y());
    assertTrue(find(f, "sprite", "hud/food").isEmpty());
  }

  @Test
  void saturationSyncTooltipAndPreview() {
    // With no AppleSkin loaded, these packets set saturation and exhaustion directly.
    sync("saturation_sync", 3.5f);
    assertEquals(3.5f, me().method_7344().method_7589());
    sync("exhaustion_sync", 2.25f);
    assertEquals(2.25f, me().method_7344().exhaustion());

    class_1799 bread = new class_1799(new class_1792("minecraft", "bread"), 1)
        .with(class_9334.field_50075, new class_4174(5, 6.0f, false));
    List<class_2561> lines = new ArrayList<>();
    ItemTooltipCallback.EVENT.invoker().getTooltip(bread, null, null, lines);
    // Stone has no food component, so it adds no line and only the bread line remains.
    ItemTooltipCallback.EVENT.invoker().getTooltip(new class_1799(new class_1792("minecraft", "stone"), 1), null, null, lines);
    assertEquals(List.of("Hunger +5  Saturation +6.0"), lines.stream().map(class_2561::getString).collect(Collectors.toList()));

    CoreConfig.setFoodIcon("vanilla");
    CoreConfig.set(Opt.FOOD_GLOW, false);
    CoreConfig.set(Opt.FOOD_REVERSE, false);
    CoreConfig.set(Opt.FOOD_BARS, true);
    me().method_7344().foodLevel = 14;
    me().setStack(class_1268.field_5808, bread);
    List<Draw> f = frame();
    // 14 + 5 = 19: slots 7 and 8 fill, slot 9 half
    assertEquals(List.of(178, 186), xs(is(f, "sprite", "minecraft:hud/food_full")));
    assertEquals(List.of(170), xs(is(f, "sprite", "minecraft:hud/food_half")));
    assertEquals(2, find(f, "fill", "14x1").size(), "saturation bar (two 1 px rows) for 3.5 of 20");
    assertEquals(1, is(f, "fill", "46x1").size(), "exhaustion line for 2.25 of 4");
    CoreConfig.set(Opt.FOOD_BARS, false);
  }

  /**
   * A stack with set durability, so a damage of 100 out of 400 reads as 75%.
   */
  static class_1799 armor(String id, int maxDamage, int damage) {
    class_1799 s = new class_1799(new class_1792("minecraft", id), 1);
    s.maxDamage = maxDamage;
    s.damage = damage;
    return s;
  }

  @Test
  void armorHeaderDurabilityAndSide() {
    CoreConfig.set(Opt.ARMOR_HUD, true);
    CoreConfig.set(Opt.ARMOR_TEXT, true);
    CoreConfig.setArmorPos("left");
    String[] pieces = {"helmet", "chestplate", "leggings", "boots"};
    // Only the helmet is damaged, 100 of 400, and the rest are whole.
    for (int i = 0; i < 4; i++) me().armor.put(class_1304.values()[i], armor("diamond_" + pieces[i], 400, i == 0 ? 100 : 0));
    List<Draw> f = frame();
    Draw head = one(f, "text", "Diamond");
    // A full diamond set gets the header Diamond in 0xFF4AEDD9, at x 4 on the left.
    assertEquals(List.of(0xFF4AEDD9, 4), List.of(head.color(), head.x()));
    assertEquals(4, find(f, "item", "minecraft:diamond_").size());
    one(f, "text", "75%");
    assertEquals(3, is(f, "text", "100%").size());
    // 30 × 0.75 = 22.5, drawn as 23 px.
    assertEquals(1, find(f, "fill", "23x2").size(), "75% of the 30 px bar");

    // Iron boots break up the set, so the header reads Mixed in white, past the middle on the
    // right side.
    me().armor.put(class_1304.field_6166, armor("iron_boots", 200, 0));
    CoreConfig.setArmorPos("right");
    head = one(frame(), "text", "Mixed");
    assertTrue(head.color() == 0xFFFFFFFF && head.x() > 160, head.toString());
  }

  @Test
  void strengthTagAndOverAlert() {
    CoreConfig.set(Opt.STRENGTH_ALERT, true);
    // Amplifier 1 shows as II, and 1250 ticks at 20 a second is 62.5 s, shown as 1:02.
    me().addEffect(new class_1293(class_1294.field_5910, 1250, 1));
    List<Draw> tag = find(frame(), "text", "Strength II");
    assertEquals(1, tag.size());
    assertEquals("Strength II 1:02", tag.get(0).what().replaceAll("\\s+", " "));
    assertEquals(178, tag.get(0).y());
    me().effects.clear();
    List<Draw> f = frame();
    assertTrue(find(f, "text", "Strength II").isEmpty());
    // Once the effect is gone, the tag gives way to an over alert.
    one(f, "text", "STRENGTH II OVER");
  }

  @Test
  void modernXpBarVanillaOnAJumpingMountOrWhenOff() {
    CoreConfig.set(Opt.XP_BAR, true);
    CoreConfig.set(Opt.XP_TEXT, true);
    CoreConfig.setHeartStyle("ember");
    CoreConfig.setXpColor("frost");
    me().field_7520 = 5;
    me().field_7510 = 0.4f;
    List<Draw> f = frame();
    // frost colours both the level number and the bar fill 0xFF7FD7FF.
    assertEquals(0xFF7FD7FF, one(f, "text", "5").color());
    assertEquals(0xFF7FD7FF, one(f, "fill", "73x5").color());
    List<Draw> toGo = find(f, "text", "XP to go");
    assertTrue(toGo.size() == 1 && toGo.get(0).what().startsWith("10 XP") && toGo.get(0).what().endsWith("40%"), toGo.toString());
    assertTrue(one(f, "sprite", "minecraft:info_bar").y() >= 10000);
    assertTrue(one(f, "sprite", "minecraft:experience_level").y() >= 10000);
    CoreConfig.setXpColor("auto");
    // With auto, the colour follows ember, whose first colour is 0xFFFF4500.
    assertEquals(0xFFFF4500, one(frame(), "text", "5").color(), "auto follows the heart style");

    me().jumpingMount = new class_1316() {};
    // The first pass has a jumping mount and the second has the XP bar off; both leave the vanilla
    // sprites at 211 and 205 with no custom XP text.
    for (int pass = 0; pass < 2; pass++) {
      f = frame();
      assertEquals(211, one(f, "sprite", "minecraft:info_bar").y());
      assertEquals(205, one(f, "sprite", "minecraft:experience_level").y());
      assertTrue(find(f, "text", "XP to go").isEmpty() && is(f, "text", "5").isEmpty());
      me().jumpingMount = null;
      CoreConfig.set(Opt.XP_BAR, false);
    }
    // Restored for later tests.
    CoreConfig.set(Opt.XP_BAR, true);
    CoreConfig.setHeartStyle("off");
  }

  static boolean fireCancelled(Method hook) throws Exception {
    // A cancellable callback for the hook to cancel or leave alone.
    CallbackInfo ci = new CallbackInfo("method_23070", true);
    // The handler is static, so it is called with no instance.
    hook.invoke(null, ci);
    return ci.isCancelled();
  }

  @Test
  void fireOverlayCancelledWhileTheOptionIsOn() throws Exception {
    // A private mixin handler, so it is reached through reflection.
    Method hook = InGameOverlayRendererMixin.class.getDeclaredMethod("vesta$hideFire", CallbackInfo.class);
    hook.setAccessible(true);
    CoreConfig.set(Opt.HIDE_FIRE, true);
    // The settings button and the hook read the same option, so each press flips whether the fire
    // overlay is cancelled.
    class_4185 fire = button(openSettings(), "Hide fire overlay: ON");
    assertTrue(fireCancelled(hook));
    fire.method_25306();
    assertEquals("Hide fire overlay: OFF", fire.method_25369().getString());
    assertFalse(fireCancelled(hook));
    fire.method_25306();
    assertTrue(fireCancelled(hook));
  }
}
