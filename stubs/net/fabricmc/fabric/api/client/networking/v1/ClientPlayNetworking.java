// Stand-in for Fabric API's ClientPlayNetworking: a payload from the server arrives as bytes on a
// channel, is decoded with the codec the mod registered and handed to its receiver; what the mod
// sends is encoded with its codec and kept for the host to read.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
  private ClientPlayNetworking() {}

  public interface PlayPayloadHandler<T extends class_8710> {
    void receive(T payload, Context context);
  }

  public interface Context {}

  /** One payload the client sent. */
  public record Sent(class_2960 channel, byte[] data) {}

  public static final List<Sent> SENT = new ArrayList<>();
  private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

  public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
      PlayPayloadHandler<T> handler) {
    return RECEIVERS.putIfAbsent(type.id(), handler) == null;
  }

  public static void send(class_8710 payload) {
    class_2960 channel = payload.method_56479().id();
    class_9139<class_2540, class_8710> codec = PayloadTypeRegistry.playC2S().codec(channel);
    if (codec == null) throw new IllegalArgumentException("Payload " + channel + " is not registered to be sent");
    class_2540 buf = new class_2540();
    codec.encode(buf, payload);
    SENT.add(new Sent(channel, buf.written()));
  }

  /** Host: the server sends bytes on a channel; a channel nobody registered is dropped. */
  @SuppressWarnings("unchecked")
  public static void receive(class_2960 channel, byte[] data) {
    class_9139<class_2540, class_8710> codec = PayloadTypeRegistry.playS2C().codec(channel);
    PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(channel);
    if (codec == null || handler == null) return;
    handler.receive(codec.decode(new class_2540(data)), new Context() {});
  }
}
