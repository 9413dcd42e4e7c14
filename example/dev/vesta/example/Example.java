/*
 * Runs the mod once from start to finish outside a game and prints what each side produced. It
 * registers the bridge mod, writes its shared secret into the config dir, and starts the server
 * entrypoints with one player. It then joins that player, ticks past the proxy query, and delivers
 * a signed LS_STATE as the proxy would. On the client side it decodes the packets the mod sent on
 * join, feeds it a HUD update and prints the recorded draw calls.
 */
package dev.vesta.example;

import dev.vesta.fabric.VestaFabricApi;
import dev.vesta.lifesteal.common.ClientProtocol;
import dev.vesta.lifesteal.common.LsProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_5134;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

/**
 * Plays the host, and the proxy at the other end of the bridge: loads the mod's entrypoints from
 * fabric.mod.json through the loader stand-in and drives one server and one client through them.
 */
public final class Example {
  private static final String SECRET = "example-secret";

  public static void main(String[] args) throws Exception {
    Path config = Path.of("target", "example", "config");
    FabricLoader loader = FabricLoader.getInstance();
    loader.setConfigDir(config);
    loader.addMod("vesta", "1.0.0");
    // This is written before any entrypoint starts, and sign below keys its HMAC with the same
    // constant.
    Files.writeString(loader.getConfigDir().resolve("vesta-fabric.yml"), "secret: " + SECRET + "\n");

    // -- the server --
    MinecraftServer server = new MinecraftServer();
    UUID id = UUID.fromString("2f9d5c52-6a1e-4d8b-9b3e-5a0c7e1d2b44");
    class_3222 player = new class_3222(id, "Steve");
    // The player is in the server's list before JOIN fires.
    server.method_3760().players.add(player);
    for (DedicatedServerModInitializer m : loader.getEntrypoints("server", DedicatedServerModInitializer.class)) {
      m.onInitializeServer();
    }
    ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, server);
    // The server tests show the LS_QUERY to the proxy going out on the 30th end tick after a join,
    // so 31 ticks make it appear in the output below.
    for (int i = 0; i < 31; i++) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);

    // The body fields follow the order of the signed data string: on, hearts 12, min 3, max 30,
    // bar 0, style, cue and timestamp. The signature over LsProtocol.stateData therefore covers
    // exactly the values the body carries.
    long ts = System.currentTimeMillis();
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(b);
    o.writeUTF(LsProtocol.STATE);
    o.writeBoolean(true);
    o.writeInt(12);
    o.writeInt(3);
    o.writeInt(30);
    o.writeInt(0);
    o.writeUTF("ember");
    o.writeUTF(LsProtocol.FX_GAIN);
    o.writeLong(ts);
    o.writeUTF(sign(LsProtocol.stateData(id, true, 12, 3, 30, 0, "ember", LsProtocol.FX_GAIN, ts)));
    // The message is handed to the server as if the proxy had sent it through this player's
    // connection.
    VestaFabricApi.deliver(server, player, b.toByteArray());

    for (byte[] m : VestaFabricApi.sent(player)) {
      // Only the first UTF of each message, its subchannel name, is printed.
      System.out.println("proxy received: " + new DataInputStream(new ByteArrayInputStream(m)).readUTF());
    }
    System.out.println("max health: " + player.method_5996(class_5134.field_23716).method_6201()
        + ", health: " + player.method_6032() + ", hearts placeholder: " + VestaFabricApi.resolve("hearts", id));
    // These are the commands the mod had the server run, for example the cue of the gain effect.
    server.method_3734().method_9235().ran.forEach(r -> System.out.println("server ran: " + r.command()));

    // -- the client --
    class_310 mc = class_310.method_1551();
    // Player and world are set before the client entrypoints and the client JOIN run.
    mc.field_1724 = new class_746(id, "Steve");
    mc.field_1687 = new class_638();
    for (ClientModInitializer m : loader.getEntrypoints("client", ClientModInitializer.class)) {
      m.onInitializeClient();
    }
    ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), null, mc);
    for (ClientPlayNetworking.Sent s : ClientPlayNetworking.SENT) {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(s.data()));
      // Each packet is read as a name, a version int and one string, then an optional count of
      // further strings. The available() check lets a packet end after the first string, which
      // then prints no list.
      StringBuilder line = new StringBuilder(in.readUTF()).append(" v").append(in.readInt()).append(' ').append(in.readUTF());
      for (int n = in.available() > 0 ? in.readInt() : 0; n > 0; n--) line.append(' ').append(in.readUTF());
      System.out.println("client sent on " + s.channel() + ": " + line);
    }
    // The HUD payload carries the same on, 12, 3, 30 and ember values as the server state above.
    // The HUD is then drawn into a recording context sized like the window, and its calls are
    // printed.
    ClientPlayNetworking.receive(class_2960.method_60655("vesta", "lifesteal"), ClientProtocol.hud(true, 12, 3, 30, "ember"));
    class_332 g = new class_332(mc.width, mc.height);
    HudElementRegistry.render(g, new class_9779());
    g.calls.forEach(c -> System.out.println("hud: " + c));
  }

  /** The proxy's signature: Base64 HMAC-SHA256 of the data under the shared secret. */
  private static String sign(String data) throws Exception {
    // The result is the Base64 text of the 32-byte HMAC-SHA256 digest.
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
  }
}
