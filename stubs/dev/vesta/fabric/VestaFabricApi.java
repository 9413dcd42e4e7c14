// Stand-in for the Vesta Bridge mod (mod id "vesta"), which links the server to the proxy; written
// from its callers in this mod, not the bridge's code. A proxy message is a UTF subchannel name
// and its body; messages back to the proxy are kept per player for the host to read.
package dev.vesta.fabric;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class VestaFabricApi {
  private VestaFabricApi() {}

  @FunctionalInterface
  public interface ProxyHandler {
    void handle(MinecraftServer server, class_3222 player, String subchannel, DataInputStream body) throws IOException;
  }

  /** How far a signed timestamp may lie from now. */
  private static final long WINDOW_MS = 60_000;

  private static final Map<String, ProxyHandler> HANDLERS = new LinkedHashMap<>();
  private static final Map<String, Function<UUID, String>> PLACEHOLDERS = new LinkedHashMap<>();
  private static final Map<UUID, List<byte[]>> SENT = new LinkedHashMap<>();

  public static void onProxyMessage(String prefix, ProxyHandler handler) {
    HANDLERS.put(prefix, handler);
  }

  public static void placeholder(String name, Function<UUID, String> value) {
    PLACEHOLDERS.put(name, value);
  }

  public static void send(class_3222 player, byte[] data) {
    SENT.computeIfAbsent(player.method_5667(), k -> new ArrayList<>()).add(data.clone());
  }

  /** True only for the Base64 HMAC-SHA256 of data under the configured secret, within the window. */
  public static boolean verify(String data, String sig, long ts) {
    String secret = secret();
    if (secret.isEmpty() || sig == null || Math.abs(System.currentTimeMillis() - ts) > WINDOW_MS) return false;
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      byte[] want = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
      return MessageDigest.isEqual(want, Base64.getDecoder().decode(sig));
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      return false;
    }
  }

  /** The "secret:" line of config/vesta-fabric.yml, or "" when there is none. */
  private static String secret() {
    Path f = FabricLoader.getInstance().getConfigDir().resolve("vesta-fabric.yml");
    try {
      for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
        String t = line.trim();
        if (t.startsWith("secret:")) return t.substring(7).trim().replaceAll("^[\"']|[\"']$", "");
      }
    } catch (IOException e) {
      // no file: no secret
    }
    return "";
  }

  /** Host: the proxy sends a message for a player; it goes to the handler whose prefix fits. */
  public static void deliver(MinecraftServer server, class_3222 player, byte[] message) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
    String sub = in.readUTF();
    for (Map.Entry<String, ProxyHandler> e : HANDLERS.entrySet()) {
      if (sub.startsWith(e.getKey())) {
        e.getValue().handle(server, player, sub, in);
        return;
      }
    }
  }

  /** Host: what went back to the proxy through this player's connection. */
  public static List<byte[]> sent(class_3222 player) {
    return SENT.getOrDefault(player.method_5667(), List.of());
  }

  /** Host: the server asks a placeholder for a player; null when none is registered. */
  public static String resolve(String name, UUID player) {
    Function<UUID, String> f = PLACEHOLDERS.get(name);
    return f == null ? null : f.apply(player);
  }
}
