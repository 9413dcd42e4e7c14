/*
 * Wires the client mod into Fabric at startup. It registers two payload channels and routes
 * received data to ClientState and CoreState, loads the settings and food data, intercepts a chat
 * command, and replaces or adds HUD renderers. Connection events drive the handshake: joining
 * sends a hello on each channel, and disconnecting resets both state holders. The settings screen
 * opens in two steps: the command handler only requests it, and the end-of-tick callback opens it.
 */
package dev.vesta.lifesteal.fabric.client;

import dev.vesta.client.common.CoreProtocol;
import dev.vesta.lifesteal.common.ClientProtocol;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric client entrypoint: handshake (Vesta core + Lifesteal), the HUD element replacements,
 * and {@code /vmod} which opens the mod's settings in-game.
 */
public final class VestaLifestealClient implements ClientModInitializer {
    /**
     * Shared logger; other classes in this package log through it.
     */
    static final Logger LOG = LoggerFactory.getLogger("Vesta-Lifesteal");
    /**
     * Module names announced in the core hello.
     */
    static final List<String> MODULES = List.of("core", "lifesteal");

    @Override
    public void onInitializeClient() {
        // Lifesteal channel
        PayloadTypeRegistry.playC2S().register(ClientPayload.TYPE, ClientPayload.CODEC);
        // Registering the type in both directions lets the same payload be sent to and received
        // from the server.
        PayloadTypeRegistry.playS2C().register(ClientPayload.TYPE, ClientPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(ClientPayload.TYPE,
                (payload, context) -> ClientState.handle(payload.data()));

        // Load the settings.
        CoreConfig.load();
        FoodInfo.init();
        // Core channel
        PayloadTypeRegistry.playC2S().register(CorePayload.TYPE, CorePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CorePayload.TYPE, CorePayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(CorePayload.TYPE,
                (payload, context) -> CoreState.handle(payload.data()));

        HudElementRegistry.attachElementAfter(VanillaHudElements.TITLE_AND_SUBTITLE,
                class_2960.method_60655("vesta_lifesteal", "core_hud"), CoreHud::render);

        // Intercept the exact command "/vmod" (not /vmodsmp, /vmod2) and open the settings screen.
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            // The command text arrives without its slash. Trimming and a case-insensitive match
            // accept " VMOD " but not "vmod x", and returning true lets every other command go
            // through.
            if (!command.trim().equalsIgnoreCase("vmod")) {
                return true;
            }
            SettingsScreen.requestOpen();
            // Returning false keeps the command from being sent to the server.
            return false;
        });
        // A requested settings screen is opened from the client tick.
        ClientTickEvents.END_CLIENT_TICK.register(SettingsScreen::tick);

        ClientPlayConnectionEvents.JOIN.register((listener, sender, client) -> hello());
        // Resets per-connection state so values from one server do not carry over to the next.
        ClientPlayConnectionEvents.DISCONNECT.register((listener, client) -> {
            ClientState.reset();
            CoreState.reset();
        });

        // Health, food, armor and strength HUD.
        HudElementRegistry.replaceElement(VanillaHudElements.HEALTH_BAR, vanilla -> (graphics, delta) -> HeartBar.render(graphics, delta, vanilla));
        HudElementRegistry.replaceElement(VanillaHudElements.FOOD_BAR, vanilla -> (graphics, delta) -> FoodBar.render(graphics, delta, vanilla));
        HudElementRegistry.attachElementAfter(VanillaHudElements.FOOD_BAR,
                class_2960.method_60655("vesta_lifesteal", "armor_hud"), ArmorHud::render);
        HudElementRegistry.attachElementAfter(VanillaHudElements.FOOD_BAR,
                class_2960.method_60655("vesta_lifesteal", "strength_alert"), StrengthHud::render);
        // XP bar: the info-bar row itself and the level number.
        HudElementRegistry.replaceElement(VanillaHudElements.INFO_BAR, vanilla -> (graphics, delta) -> XpBar.render(graphics, delta, vanilla));
        HudElementRegistry.replaceElement(VanillaHudElements.EXPERIENCE_LEVEL, vanilla -> (graphics, delta) -> XpBar.renderLevel(graphics, delta, vanilla));
        HudElementRegistry.attachElementAfter(VanillaHudElements.HEALTH_BAR,
                class_2960.method_60655("vesta_lifesteal", "heart_badge"), ClientHud::badge);
        HudElementRegistry.attachElementAfter(VanillaHudElements.TITLE_AND_SUBTITLE,
                class_2960.method_60655("vesta_lifesteal", "overlay"), ClientHud::overlay);

        LOG.info("Vesta Lifesteal client mod ready.");
    }

    /** Sends the Lifesteal and core hello packets carrying this mod's version. */
    private static void hello() {
        // Each hello has its own try, so a failure on one channel still lets the other be sent. If
        // the mod container is not found, the version is sent as an empty string.
        try {
            String v = FabricLoader.getInstance().getModContainer("vesta-lifesteal")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("");
            ClientPlayNetworking.send(new ClientPayload(ClientProtocol.hello(v)));
        } catch (RuntimeException e) {
            LOG.debug("hello failed: {}", e.toString());
        }
        try {
            String v = FabricLoader.getInstance().getModContainer("vesta-lifesteal")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("");
            ClientPlayNetworking.send(new CorePayload(CoreProtocol.hello(v, MODULES)));
        } catch (RuntimeException e) {
            LOG.debug("core hello failed: {}", e.toString());
        }
    }
}
