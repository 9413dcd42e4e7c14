package dev.vesta.lifesteal.fabric.client;

import java.lang.reflect.Field;
import java.util.Locale;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10799;
import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1702;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4174;
import net.minecraft.class_9334;
import net.minecraft.class_9779;

/**
 * Food preview: the cells and saturation the held food would add, a saturation bar and an
 * exhaustion line over the food bar, and the food values on item tooltips.
 *
 * Saturation and exhaustion arrive from the server on their own payloads and are written into
 * the client's food data.
 *
 * Yields to AppleSkin: when it is installed nothing here is registered.
 */
final class FoodInfo {
    /** Whether AppleSkin is installed; it then keeps its own preview and this one stays off. */
    static final boolean APPLESKIN = FabricLoader.getInstance().isModLoaded("appleskin");

    /**
     * Whether the server has sent an exhaustion value since joining. The exhaustion line is
     * gated on it so a server that never sends one leaves the line off.
     */
    private static volatile boolean gotExhaustion;
    /** FoodData's exhaustion field, found once by reflection: a float named field_7752 (the game's
     * intermediary name) or whose name contains "exhaustion". */
    private static Field exhaustionField;
    /**
     * Set before searching, so a failed lookup is not repeated on every frame.
     */
    private static boolean searched;

    private FoodInfo() {}

    /** Exhaustion a full-food heal adds, and the exhaustion that drains one saturation or food point. */
    private static final float REGEN_EXHAUSTION = 6.0f;
    private static final float MAX_EXHAUSTION = 4.0f;

    static void init() {
        if (APPLESKIN) {
            VestaLifestealClient.LOG.info("AppleSkin is installed: it keeps the food / saturation / health preview, this mod leaves them to it.");
            return;
        }
        // Registered only without AppleSkin, so the payload types are never claimed twice.
        PayloadTypeRegistry.playS2C().register(SyncPayload.SATURATION, SyncPayload.SATURATION_CODEC);
        PayloadTypeRegistry.playS2C().register(SyncPayload.EXHAUSTION, SyncPayload.EXHAUSTION_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(SyncPayload.SATURATION, (payload, ctx) -> {
            // A non-finite value becomes 0 rather than a bound.
            float v = clamp(payload.value(), 0f, 20f);
            class_310 mc = class_310.method_1551();
            // Written on the client thread, where the player may already be gone.
            mc.execute(() -> { if (mc.field_1724 != null) mc.field_1724.method_7344().method_7581(v); });
        });
        // Exhaustion: once one is written, the exhaustion line is drawn.
        ClientPlayNetworking.registerGlobalReceiver(SyncPayload.EXHAUSTION, (payload, ctx) -> {
            // Accepted up to 40, although the line only draws 0..4.
            float v = clamp(payload.value(), 0f, 40f);
            class_310 mc = class_310.method_1551();
            mc.execute(() -> {
                // The flag flips only when the write succeeded, so with no field found the line
                // stays off.
                if (mc.field_1724 != null && setExhaustion(mc.field_1724.method_7344(), v))
                    gotExhaustion = true;
            });
        });
        // A server on the next join that sends nothing leaves the line off again.
        ClientPlayConnectionEvents.DISCONNECT.register((listener, client) -> gotExhaustion = false);
        // Attached after the food bar so the preview cells draw over its icons.
        HudElementRegistry.attachElementAfter(
                VanillaHudElements.FOOD_BAR,
                class_2960.method_60655("vesta_lifesteal", "food_info"), FoodInfo::render);
        ItemTooltipCallback.EVENT.register((stack, ctx, flags, lines) -> {
            if (!CoreConfig.get(CoreConfig.Opt.FOOD_TOOLTIP)) return;
            Values v = of(stack);
            if (v == null) return;
            // Locale.ROOT keeps the decimal point a dot in every language.
            lines.add(class_2561.method_43470(String.format(Locale.ROOT,
                    "Hunger +%d  Saturation +%.1f", v.hunger(), v.saturation()))
                    .method_27692(class_124.field_1065));
        });
    }

    private static float clamp(float v, float lo, float hi) {
        return Float.isFinite(v) ? Math.max(lo, Math.min(hi, v)) : 0f;
    }

    /** FoodData's float field named field_7752 or like exhaustion, looked up once. */
    private static Field exhaustion() {
        if (!searched) {
            searched = true;
            // The first matching field wins. If none matches, the null result is kept and never
            // retried.
            for (Field f : class_1702.class.getDeclaredFields()) {
                if (f.getType() == float.class
                        && (f.getName().equals("field_7752")
                        || f.getName().toLowerCase(Locale.ROOT).contains("exhaustion"))) {
                    // Lets getFloat/setFloat work on a non-public field.
                    f.setAccessible(true);
                    exhaustionField = f;
                    break;
                }
            }
            if (exhaustionField == null)
                VestaLifestealClient.LOG.warn("Food info: the exhaustion of FoodData could not be found, the exhaustion line stays off");
        }
        return exhaustionField;
    }

    static float exhaustionOf(class_1702 fd) {
        try {
            Field f = exhaustion();
            // A failed read gives 0 rather than throwing into rendering.
            return f == null ? 0f : f.getFloat(fd);
        } catch (ReflectiveOperationException | RuntimeException e) { return 0f; }
    }

    private static boolean setExhaustion(class_1702 fd, float v) {
        try {
            Field f = exhaustion();
            if (f == null) return false;
            f.setFloat(fd, v);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) { return false; }
    }

    /** Hunger and saturation a stack would give, or null for anything that is not food. */
    static Values of(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        class_4174 fp = stack.method_58694(class_9334.field_50075);
        // Record order: hunger, saturation, can-always-eat.
        return fp == null ? null : new Values(fp.comp_2491(), fp.comp_2492(), fp.comp_2493());
    }

    /** The food the player could eat right now: mainhand first, as vanilla eats. */
    static Values held(class_310 mc) {
        class_1702 fd = mc.field_1724.method_7344();
        for (class_1799 s : new class_1799[] { mc.field_1724.method_6047(), mc.field_1724.method_6079() }) {
            Values v = of(s);
            // A food counts only if it can be eaten now: either it is always edible, or the food
            // data's check allows it.
            if (v != null && (v.alwaysEat() || fd.method_7587())) return v;
        }
        return null;
    }

    /**
     * Health natural regeneration would give after eating the held food; 0 when the player is
     * dead or at full health, or the food level after eating stays below 18.
     */
    static float healthIncrement(class_310 mc, Values v) {
        float health = mc.field_1724.method_6032();
        float max = mc.field_1724.method_6063();
        if (health <= 0 || health >= max) return 0f;
        class_1702 fd = mc.field_1724.method_7344();
        int foodLevel = Math.min(fd.method_7586() + v.hunger(), 20);
        if (foodLevel < 18) return 0f;
        // E.g. food 16 + 4 = 20 and saturation 2 + 9.6 = 11.6, which stays under the food cap of
        // 20.
        float sat = Math.min(fd.method_7589() + v.saturation(), foodLevel);
        return estimate(foodLevel, sat, exhaustionOf(fd));
    }

    /**
     * Simulates natural regeneration: at full food, saturation heals {@code min(sat, 6) / 6} HP
     * for that much exhaustion; otherwise, while the food level is 18 or more, 1 HP for 6
     * exhaustion. Every 4 exhaustion drains a saturation point, or a food point once saturation
     * is gone.
     */
    static float estimate(int foodLevel, float saturation, float exhaustion) {
        float healed = 0;
        // A NaN or infinite value could keep the loop below from ending.
        if (!Float.isFinite(exhaustion) || !Float.isFinite(saturation)) return 0;
        while (true) {
            // Every full 4 exhaustion drains one saturation point, or one food point once
            // saturation is gone.
            while (exhaustion > MAX_EXHAUSTION) {
                exhaustion -= MAX_EXHAUSTION;
                if (saturation > 0) saturation = Math.max(saturation - 1, 0);
                else foodLevel--;
            }
            // Near-zero saturation counts as none, which keeps the divisor below away from zero.
            if (foodLevel >= 20 && Float.compare(saturation, Float.MIN_NORMAL) > 0) {
                float limited = Math.min(saturation, REGEN_EXHAUSTION);
                // nextUp makes the total pass 4 strictly, so the drain loop fires after these n
                // heals. E.g. exhaustion 0 and saturation 6 give n 1, +1 HP and exhaustion 6,
                // which drains to 2 with saturation 5.
                float until = Math.nextUp(MAX_EXHAUSTION) - exhaustion;
                // At least one heal per pass, so exhaustion always grows and the loop ends.
                int n = Math.max(1, (int) Math.ceil(until / limited));
                healed += limited / REGEN_EXHAUSTION * n;
                exhaustion += limited * n;
            } else if (foodLevel >= 18) {
                // Each 1 HP adds 6 exhaustion and costs a point, so the food level falls below 18
                // and the loop returns.
                healed += 1;
                exhaustion += REGEN_EXHAUSTION;
            } else return healed;
        }
    }

    /** The preview's pulse, 0.2..0.7. */
    static float flash() {
        // 0.007 rad per ms gives a period of about 898 ms.
        return 0.2f + 0.5f * (0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() * 0.007));
    }

    static int white(float alpha) {
        return (Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f) << 24) | 0xFFFFFF;
    }

    static boolean previewOn() {
        return !APPLESKIN && CoreConfig.get(CoreConfig.Opt.FOOD_PREVIEW);
    }

    /** The pulsing preview cells over the food bar and the saturation bar above it. */
    static void render(class_332 g, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        // Same conditions as FoodBar.render, so the preview shows only where a food bar does.
        if (mc.field_1724 == null || mc.field_1724.method_68878() || mc.field_1724.method_7325()) return;
        if (mc.field_1724.method_5854() instanceof class_1309) return;
        boolean bars = CoreConfig.get(CoreConfig.Opt.FOOD_BARS);
        boolean preview = CoreConfig.get(CoreConfig.Opt.FOOD_PREVIEW);
        if (!bars && !preview) return;

        class_1702 fd = mc.field_1724.method_7344();
        int food = fd.method_7586();
        // Clamped to 20, not to the food level as in FoodBar.
        float sat = Math.max(0f, Math.min(20f, fd.method_7589()));
        int right = g.method_51421() / 2 + 91;
        int y = g.method_51443() - 39;
        // Ten slots 8 px apart with 9 px icons span 9 * 8 + 9 = 81 px; at width 320 that is
        // 170..251.
        int left = right - 81;
        boolean rev = FoodBar.reversed();

        // Cells that eating would ADD: one icon covers two hunger points, so every icon
        // between the current and the new level is one that would fill.
        Values held = preview ? held(mc) : null;
        float alpha = flash();
        if (held != null && held.hunger() > 0) {
            int newFood = Math.min(20, food + held.hunger());
            // Starts at the slot holding the current half or first empty icon. E.g. food 7 plus 4
            // gives 11: slots 3..5 are drawn, and slot 5 is half since 5 * 2 + 1 = 11.
            for (int i = food / 2; i < (int) Math.ceil(newFood / 2.0); i++) {
                int x = FoodBar.slotX(g, i);
                // A faded empty icon goes under each preview cell.
                g.method_52707(class_10799.field_56883, FoodBar.empty(mc), x, y, 9, 9, white(alpha * 0.35f));
                // The last added cell is a half icon when the new level is odd.
                class_2960 s = (i * 2 + 1 == newFood) ? FoodBar.half(mc) : FoodBar.full(mc);
                g.method_52707(class_10799.field_56883, s, x, y, 9, 9, white(alpha));
            }
        }

        // The saturation bar above the food, two pixels thick, growing from the bar's starting
        // side; the held food's saturation gain flashes after it.
        if (bars) {
            int fy = y - 4;
            // E.g. saturation 10 gives round(40.5) = 41 px.
            int fw = Math.round(81f * sat / 20f);
            // A dark 1 px frame around the 2 px bar.
            g.method_25294(left - 1, fy - 1, right + 1, fy + 3, 0x80000000);
            g.method_25294(left, fy, right, fy + 2, 0xB0202018);
            if (fw > 0) {
                // Fills from the same side the icons start filling.
                int sx0 = rev ? left : right - fw;
                int sx1 = rev ? left + fw : right;
                g.method_25294(sx0, fy, sx1, fy + 1, 0xFFFFE680);
                g.method_25294(sx0, fy + 1, sx1, fy + 2, 0xFFE8A800);
            }
            if (held != null && held.saturation() > 0f) {
                // Same caps as the glow preview: 20, food after eating, and saturation plus the
                // gain.
                float after = Math.min(20f, Math.min(food + held.hunger(), sat + held.saturation()));
                int gw = Math.round(81f * Math.max(0f, after - sat) / 20f);
                if (gw > 0) {
                    // The gain sits just past the live fill, kept inside the bar.
                    int gx0 = rev ? left + fw : Math.max(left, right - fw - gw);
                    int gx1 = rev ? Math.min(right, left + fw + gw) : right - fw;
                    g.method_25294(gx0, fy, gx1, fy + 2, (Math.round(alpha * 255f) << 24) | 0xFFD84A);
                }
            }
            // The exhaustion toward the next drain, as a line above the saturation bar; drawn
            // only once the server has sent a value.
            if (gotExhaustion) {
                float ex = Math.max(0f, Math.min(MAX_EXHAUSTION, exhaustionOf(fd)));
                int ew = Math.round(81f * ex / MAX_EXHAUSTION);
                // One pixel tall, just above the bar's frame.
                if (ew > 0) g.method_25294(rev ? left : right - ew, fy - 2, rev ? left + ew : right, fy - 1, 0xFFE0502C);
            }
        }
    }

    record Values(int hunger, float saturation, boolean alwaysEat) {}
}
