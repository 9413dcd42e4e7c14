/*
 * Lets the server tests drive the mod as a dedicated server would, while acting as the proxy on
 * the other end of the bridge. start runs the server entrypoints against a fresh temporary config
 * dir and tees stderr into a buffer for log(). The instance methods then join and remove players,
 * tick the server and read back the commands it ran. Proxy messages are framed as a UTF subchannel
 * name and a body whose fields and HMAC follow the order of the matching LsProtocol data string.
 * proxyGot and lastBody read back what the mod sent through a player.
 */
package dev.vesta.lifesteal.fabric;

import dev.vesta.fabric.VestaFabricApi;
import dev.vesta.lifesteal.common.ItemSpec;
import dev.vesta.lifesteal.common.LsProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5134;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/** The host and the proxy for server tests: the mod started from fabric.mod.json, once per JVM. */
final class ServerHost {
  /**
   * start writes this into vesta-fabric.yml and sign keys its HMAC with it, so both ends share one
   * secret.
   */
  static final String SECRET = "test-secret";
  final MinecraftServer server = new MinecraftServer();
  /**
   * This buffer is static, so it collects all stderr output in the JVM from the first start
   * onward.
   */
  private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

  /** Starts the server entrypoint with a temporary config dir, with or without the bridge mod. */
  static ServerHost start(boolean bridge) throws IOException {
    PrintStream err = System.err;
    // Each byte is copied into LOG and passed on to the earlier stderr, so output stays visible
    // while log() can still search it.
    System.setErr(new PrintStream(new OutputStream() { // the log goes on to stderr and is kept for log()
      @Override
      public void write(int b) {
        LOG.write(b);
        err.write(b);
      }
    }, true, StandardCharsets.UTF_8));
    Path dir = Files.createTempDirectory("vesta-server");
    FabricLoader.getInstance().setConfigDir(dir);
    // Without the bridge, no mod is registered and no secret file is written.
    if (bridge) {
      FabricLoader.getInstance().addMod("vesta", "1.0.0");
      Files.writeString(dir.resolve("vesta-fabric.yml"), "secret: " + SECRET + "\n");
    }
    for (DedicatedServerModInitializer m : FabricLoader.getInstance().getEntrypoints("server", DedicatedServerModInitializer.class)) {
      m.onInitializeServer();
    }
    // The returned host owns its own MinecraftServer, which the event calls below receive as an
    // argument.
    return new ServerHost();
  }

  class_3222 join() {
    // Each call uses a new random UUID, so the UUID filter in commands(p) and the per-player proxy
    // lists stay separate between tests.
    return join(new class_3222(UUID.randomUUID(), "p"));
  }

  /** Joins this player (again). */
  class_3222 join(class_3222 p) {
    // The player is added to the list before JOIN fires. Passing an existing player object rejoins
    // it under the same UUID.
    server.method_3760().players.add(p);
    ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(p), null, server);
    return p;
  }

  /** Everything logged (slf4j-simple writes to stderr) since start. */
  static String log() {
    return LOG.toString(StandardCharsets.UTF_8);
  }

  /** A stack marked with the custom data key (vesta_heart or vesta_revive) and a heart id. */
  static class_1799 item(String key, String hid, int n) {
    // Builds a paper stack of n items whose custom data holds key set to "1" plus vesta_hid.
    // Revive items pass an empty hid.
    return new class_1799(new class_1792("minecraft", "paper"), n)
        .with(class_9334.field_49628, new class_9279(new class_2487().putString(key, "1").putString("vesta_hid", hid)));
  }

  static class_1269 use(class_3222 p, class_1268 hand) {
    // Fires the use callback with a null world and returns whatever result the mod's handler gave.
    return UseItemCallback.EVENT.invoker().interact(p, null, hand);
  }

  void leave(class_3222 p) {
    // The player is removed from the list before DISCONNECT fires, the reverse order of join.
    server.method_3760().players.remove(p);
    ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(p), server);
  }

  void tick(int n) {
    for (int i = 0; i < n; i++) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
  }

  /** The commands the server ran so far. */
  List<String> commands() {
    List<String> out = new ArrayList<>();
    // Returns every command the dispatcher recorded, in order, across all players.
    server.method_3734().method_9235().ran.forEach(r -> out.add(r.command()));
    return out;
  }

  /** The commands the server ran that name this player. */
  List<String> commands(class_3222 p) {
    // Keeps only commands whose text contains the player's UUID. Commands that target an entity
    // tag instead, such as the kill of a text display, are left out.
    return commands().stream().filter(c -> c.contains(p.method_5667().toString())).toList();
  }

  static double max(class_3222 p) {
    return p.method_5996(class_5134.field_23716).method_6201();
  }

  static boolean has(List<String> commands, String part) {
    return commands.stream().anyMatch(c -> c.contains(part));
  }

  /** The subchannel names the proxy received through this player, in order. */
  static List<String> proxyGot(class_3222 p) throws IOException {
    List<String> out = new ArrayList<>();
    for (byte[] m : VestaFabricApi.sent(p)) out.add(new DataInputStream(new ByteArrayInputStream(m)).readUTF());
    return out;
  }

  /** The body of the last message the proxy received through this player, after its name. */
  static DataInputStream lastBody(class_3222 p) throws IOException {
    // Throws IndexOutOfBoundsException when nothing was sent, since get(-1) is called. The
    // returned stream is positioned at the first body field.
    List<byte[]> all = VestaFabricApi.sent(p);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(all.get(all.size() - 1)));
    in.readUTF();
    return in;
  }

  static String hearts(class_3222 p) {
    return VestaFabricApi.resolve("hearts", p.method_5667());
  }

  /**
   * Signs the way the proxy does. Checked exceptions become IllegalStateException, so the message
   * lambdas and their callers need not declare them.
   */
  static String sign(String data) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Lets the message lambdas write fields while throwing IOException.
   */
  interface Body {
    void write(DataOutputStream o) throws IOException;
  }

  void deliver(class_3222 p, String sub, Body body) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(b);
    // Every message opens with its subchannel name, the way proxyGot reads the mod's own messages.
    o.writeUTF(sub);
    body.write(o);
    VestaFabricApi.deliver(server, p, b.toByteArray());
  }

  /** LS_STATE signed as the proxy signs it; sig null means signed correctly. */
  void state(class_3222 p, boolean on, int hearts, int min, int max, int bar, String style, String fx, long ts, String sig)
      throws IOException {
    // A non-null sig is sent as given, so a wrong or stale signature can be delivered. Null signs
    // the same values in stateData's order.
    String s = sig != null ? sig : sign(LsProtocol.stateData(p.method_5667(), on, hearts, min, max, bar, style, fx, ts));
    deliver(p, LsProtocol.STATE, o -> {
      o.writeBoolean(on);
      o.writeInt(hearts);
      o.writeInt(min);
      o.writeInt(max);
      o.writeInt(bar);
      o.writeUTF(style);
      o.writeUTF(fx);
      o.writeLong(ts);
      o.writeUTF(s);
    });
  }

  void state(class_3222 p, boolean on, int hearts, int max, String style, String fx) throws IOException {
    // Uses min 1, bar 0 and the current time, with a correct signature.
    state(p, on, hearts, 1, max, 0, style, fx, System.currentTimeMillis(), null);
  }

  void fx(class_3222 p, String fx) throws IOException {
    long ts = System.currentTimeMillis();
    String sig = sign(LsProtocol.fxData(p.method_5667(), fx, ts));
    // The body fields are written in the same order as fxData: cue, timestamp, then signature.
    deliver(p, LsProtocol.FX, o -> { o.writeUTF(fx); o.writeLong(ts); o.writeUTF(sig); });
  }

  void client(class_3222 p, boolean modded, boolean skip) throws IOException {
    long ts = System.currentTimeMillis();
    String sig = sign(LsProtocol.clientData(p.method_5667(), modded, skip, ts));
    // The body fields are written in the same order as clientData: modded, skip, timestamp, then
    // signature.
    deliver(p, LsProtocol.CLIENT, o -> { o.writeBoolean(modded); o.writeBoolean(skip); o.writeLong(ts); o.writeUTF(sig); });
  }

  void give(class_3222 p, String kind, int count, ItemSpec spec, List<String> ids) throws IOException {
    long ts = System.currentTimeMillis();
    // giveData takes the spec twice to match the two spec.write calls below. Per the common test,
    // the string then reads kind|count|sig|sig|ids joined by commas|ts.
    String sig = sign(LsProtocol.giveData(p.method_5667(), kind, count, spec, spec, ids, ts));
    deliver(p, LsProtocol.GIVE, o -> {
      o.writeUTF(kind);
      o.writeInt(count);
      spec.write(o);
      spec.write(o);
      // The id count comes before the ids, so a reader knows how many UTF strings follow.
      o.writeInt(ids.size());
      for (String id : ids) o.writeUTF(id);
      o.writeLong(ts);
      o.writeUTF(sig);
    });
  }

  void reviveTry(class_3222 p, String name) throws IOException {
    long ts = System.currentTimeMillis();
    String sig = sign(LsProtocol.reviveTryData(p.method_5667(), name, ts));
    // The body fields follow reviveTryData's order: name, timestamp, then signature.
    deliver(p, LsProtocol.REVIVE_TRY, o -> { o.writeUTF(name); o.writeLong(ts); o.writeUTF(sig); });
  }
}
