package dev.vesta.lifesteal.fabric.client;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/** The host for client tests: the client entrypoint from fabric.mod.json, once per JVM. */
final class ClientHost {
  static final class_310 MC = class_310.method_1551();
  static Path config;

  /**
   * Starts the client with a temporary config dir holding {@code properties} (none when null),
   * a player in a world, and the other mods given (e.g. "appleskin").
   */
  static void start(String properties, String... mods) throws IOException {
    config = Files.createTempDirectory("vesta-client");
    FabricLoader.getInstance().setConfigDir(config);
    if (properties != null) Files.writeString(config.resolve("vesta-client.properties"), properties);
    for (String m : mods) FabricLoader.getInstance().addMod(m, "1.0");
    MC.field_1724 = new class_746(UUID.randomUUID(), "Me");
    MC.field_1687 = new class_638();
    for (ClientModInitializer m : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
      m.onInitializeClient();
    }
  }

  static void join() {
    ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), null, MC);
  }

  static void leave() {
    ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), MC);
  }

  static void tick() {
    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(MC);
  }

  static void lifesteal(byte[] data) {
    ClientPlayNetworking.receive(class_2960.method_60655("vesta", "lifesteal"), data);
  }

  static void core(byte[] data) {
    ClientPlayNetworking.receive(class_2960.method_60655("vesta", "client"), data);
  }

  /** One HUD frame on a 320 x 240 screen. */
  static List<class_332.Draw> frame() {
    class_332 g = new class_332(320, 240);
    HudElementRegistry.render(g, new class_9779());
    return g.calls;
  }

  /** The frame's draw calls of one kind whose text or id contains {@code what}. */
  static List<class_332.Draw> find(List<class_332.Draw> frame, String kind, String what) {
    return frame.stream().filter(d -> d.kind().equals(kind) && d.what().contains(what)).collect(Collectors.toList());
  }

  static String settingsFile() throws IOException {
    return Files.readString(config.resolve("vesta-client.properties"));
  }

  static Properties settings() throws IOException {
    Properties p = new Properties();
    p.load(new StringReader(settingsFile()));
    return p;
  }

  /** The frame's draw calls of one kind whose text or id is exactly {@code what}. */
  static List<class_332.Draw> is(List<class_332.Draw> frame, String kind, String what) {
    return frame.stream().filter(d -> d.kind().equals(kind) && d.what().equals(what)).collect(Collectors.toList());
  }

  /** The single draw call of one kind that is exactly {@code what}. */
  static class_332.Draw one(List<class_332.Draw> frame, String kind, String what) {
    List<class_332.Draw> l = is(frame, kind, what);
    if (l.size() != 1) throw new AssertionError(kind + " \"" + what + "\" drawn " + l.size() + " times in " + frame);
    return l.get(0);
  }

  interface Body {
    void write(DataOutputStream o) throws IOException;
  }

  /** Raw payload bytes, for packets the protocol builders would not produce. */
  static byte[] bytes(Body body) {
    try {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      body.write(new DataOutputStream(b));
      return b.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Types /vmod and runs a client tick: the settings screen that opens. */
  static class_437 openSettings() {
    if (ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage("vmod")) throw new AssertionError("/vmod was sent on");
    tick();
    return MC.field_1755;
  }

  /** The screen's button whose label starts with {@code prefix}. */
  static class_4185 button(class_437 screen, String prefix) {
    return screen.buttons.stream().filter(b -> b.method_25369().getString().startsWith(prefix)).findFirst()
        .orElseThrow(() -> new AssertionError("no button " + prefix));
  }
}
