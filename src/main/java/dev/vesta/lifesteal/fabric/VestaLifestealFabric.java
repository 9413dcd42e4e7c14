package dev.vesta.lifesteal.fabric;

import dev.vesta.fabric.VestaFabricApi;
import dev.vesta.lifesteal.common.ItemSpec;
import dev.vesta.lifesteal.common.LsProtocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vesta Lifesteal's Fabric side. Every decision stays on the proxy
 * (lifesteal.yml); this mod only performs signed instructions and reports
 * world events back.
 */
public final class VestaLifestealFabric implements DedicatedServerModInitializer {
    static final Logger LOG = LoggerFactory.getLogger("Vesta-Lifesteal");

    /** The player's state from the proxy. usable = the hearts capped by the bar (if any). */
    record State(boolean enabled, int hearts, int min, int max, int bar, String style) {
        /**
         * With bar above zero the hearts are capped by it, so hearts 12 with bar 10 gives 10
         * usable. A bar of zero or less means no cap, so hearts 12 gives 12.
         */
        int usable() { return bar > 0 ? Math.min(hearts, bar) : hearts; }
    }

    private record Eat(int start, class_1268 hand, String id) {}

    /** Deferred work on the tick axis -- counted in ticks, never in wall clock. */
    private record Later(int at, Runnable r) {}

    private static final Pattern ITEM =
            Pattern.compile("[a-z0-9_.\\-]+:[a-z0-9_./\\-]+");
    /** An item model id ("namespace:path") or a plain custom_model_data string. */
    private static final Pattern MODEL =
            Pattern.compile("[a-z0-9_.\\-]+(:[a-z0-9_./\\-]+)?");
    /** Base64 texture value of the profile (up to 4096 characters). */
    private static final Pattern TEXTURE =
            Pattern.compile("[A-Za-z0-9+/=]{0,4096}");
    private static final Pattern COLOR =
            Pattern.compile("[a-z_]{3,24}|#[0-9a-fA-F]{6}");

    private static final String HEART = "vesta_heart";
    private static final String BEACON = "vesta_revive";
    private static final String HEART_ID = "vesta_hid";

    private final Map<UUID, State> states = new ConcurrentHashMap<>();
    private final Map<UUID, Eat> eating = new ConcurrentHashMap<>();
    /** Last tick a notice of a given kind went to this player (spam guard at the source). */
    private final Map<String, Integer> throttle = new ConcurrentHashMap<>();
    /** Players whose signed client report asks to skip screen FX. */
    private final Set<UUID> screenFxOff = ConcurrentHashMap.newKeySet();
    private final List<Later> later = new ArrayList<>();
    private int tick;
    private Fx fx;

    @Override
    public void onInitializeServer() {
        // Without the bridge mod nothing is registered: no messages, placeholder or events.
        if (!FabricLoader.getInstance().isModLoaded("vesta")) {
            LOG.error("Vesta Lifesteal needs the Vesta Bridge mod (vesta-fabric-mc<version>.jar) in the mods "
                    + "folder of this server - hearts are NOT active.");
            return;
        }
        this.fx = new Fx(this);

        // Only subchannels starting with LS_ arrive here; unknown ones fall to the empty default.
        VestaFabricApi.onProxyMessage(LsProtocol.PREFIX, this::fromProxy);

        VestaFabricApi.placeholder("hearts", u -> {
            State s = states.get(u);
            return (s != null && s.enabled()) ? String.valueOf(s.hearts()) : "";
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 p = handler.method_32311();
            // 30 ticks is 1.5 s after the join.
            after(30, () -> send(p, LsProtocol.QUERY, null)); // ask the proxy for the state shortly after joining
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID u = handler.method_32311().method_5667();
            states.remove(u);
            eating.remove(u);
            screenFxOff.remove(u);
        });
        ServerLivingEntityEvents.AFTER_DEATH.register(this::onDeath);
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) ->
                onRespawn(newPlayer, alive));

        UseItemCallback.EVENT.register((player, level, hand) ->
                player instanceof class_3222 sp ? use(sp, hand, false) : class_1269.field_5811);
        UseBlockCallback.EVENT.register((player, level, hand, hit) ->
                player instanceof class_3222 sp ? use(sp, hand, true) : class_1269.field_5811);
        ServerTickEvents.END_SERVER_TICK.register(this::onTick);

        LOG.info("Vesta Lifesteal (Fabric) ready - everything is configured in lifesteal.yml on the proxy.");
    }

    /** Runs a task the given number of ticks from now (at least one), on the server tick. */
    void after(int ticks, Runnable r) {
        // The list is a plain ArrayList, so every access to it goes through this lock.
        synchronized (later) {
            // Scheduling is always at least one tick ahead: after(30) at tick 100 lands at 130,
            // and after(0) at tick 100 lands at 101.
            later.add(new Later(tick + Math.max(1, ticks), r));
        }
    }

    /** One server tick (20 Hz): fire due tasks, track eats, refresh the aura. */
    private void onTick(MinecraftServer server) {
        tick++;
        List<Runnable> due = new ArrayList<>();
        synchronized (later) {
            // Due tasks are collected under the lock and run after it is released. A task that
            // calls after() then adds to the list outside this removeIf instead of during it.
            later.removeIf(l -> {
                if (l.at() <= tick) {
                    due.add(l.r());
                    return true;
                }
                return false;
            });
        }
        for (Runnable r : due) {
            // A failing task is logged and skipped; the remaining due tasks still run.
            try {
                r.run();
            } catch (RuntimeException e) {
                LOG.debug("task failed: {}", e.toString());
            }
        }
        trackEating(server);
        // aura refresh twice a second
        if (tick % 10 == 0) {
            auraTick(server);
        }
    }

    /** Aura around visible, living players at their maximum hearts, in their style. */
    private void auraTick(MinecraftServer server) {
        int n = tick / 10;
        for (class_3222 p : server.method_3760().method_14571()) {
            State s = states.get(p.method_5667());
            // The aura compares raw hearts with max, not the bar-capped value.
            if (s != null && s.enabled() && s.hearts() > 0 && s.hearts() >= s.max()
                    && p.method_5805() && !p.method_7325() && !p.method_5767()) {
                fx.aura(server, p, n, s.style());
            }
        }
    }

    /** The current tick count. */
    int now() {
        return tick;
    }

    /** True if this player's signed client report asks for no screen FX. */
    boolean screenFxOff(class_3222 p) {
        return screenFxOff.contains(p.method_5667());
    }

    // -- sending back --------------------------------------------------------

    private static void send(class_3222 p, String sub, WriteBody body) {
        try (ByteArrayOutputStream b = new ByteArrayOutputStream();
             DataOutputStream o = new DataOutputStream(b)) {
            // Every message starts with its subchannel name, followed by the optional body.
            o.writeUTF(sub);
            if (body != null) body.write(o);
            VestaFabricApi.send(p, b.toByteArray());
        } catch (IOException | RuntimeException e) {
            LOG.debug("send failed: {}", e.toString());
        }
    }

    /** True if the same notice went to this player less than ticks ago; records the attempt either way. */
    private boolean limited(class_3222 p, String key, int ticks) {
        // The key is the UUID text joined with the notice kind. Every attempt overwrites the
        // stamp, so steady spam stays silent. With a 30-tick window, tries at ticks 0, 20 and 40
        // notify only at 0.
        Integer last = throttle.put(p.method_5667() + key, tick);
        return last != null && tick - last < ticks;
    }

    @FunctionalInterface
    private interface WriteBody {
        void write(DataOutputStream out) throws IOException;
    }

    // -- from the proxy: only signed instructions, we perform, we do not decide --

    private void fromProxy(MinecraftServer server, class_3222 p, String sub, DataInputStream in) throws IOException {
        switch (sub) {
            case LsProtocol.STATE -> state(server, p, in);
            case LsProtocol.GIVE -> give(server, p, in);
            case LsProtocol.REVIVE_TRY -> reviveTry(server, p, in);
            case LsProtocol.FX -> {
                String f = in.readUTF();
                long ts = in.readLong();
                String sig = in.readUTF();
                // The signed data includes this player's UUID, so an instruction signed for one
                // player does not verify for another.
                if (!VestaFabricApi.verify(LsProtocol.fxData(p.method_5667(), f, ts), sig, ts)) {
                    reject(sub);
                    return;
                }
                // World work goes to server.execute because the proxy handler may run off the
                // server thread. The maps this handler touches directly are concurrent ones.
                server.execute(() -> fx.play(server, p, f, states.get(p.method_5667())));
            }
            case LsProtocol.CLIENT -> {
                boolean mod = in.readBoolean();
                boolean skip = in.readBoolean();
                long ts = in.readLong();
                String sig = in.readUTF();
                if (!VestaFabricApi.verify(LsProtocol.clientData(p.method_5667(), mod, skip, ts), sig, ts)) {
                    reject(sub);
                    return;
                }
                // Screen FX are off only when both flags are true; any other signed report turns
                // them back on.
                if (mod && skip) {
                    screenFxOff.add(p.method_5667());
                } else {
                    screenFxOff.remove(p.method_5667());
                }
            }
            default -> {
            }
        }
    }

    private void reject(String what) {
        LOG.warn("Rejected an unsigned or expired {} (is the secret in config/vesta-fabric.yml filled in? run /pharos inject on the proxy).", what);
    }

    private void state(MinecraftServer server, class_3222 p, DataInputStream in) throws IOException {
        boolean enabled = in.readBoolean();
        int hearts = in.readInt();
        int min = in.readInt();
        int max = in.readInt();
        int bar = in.readInt();
        String style = in.readUTF();
        String f = in.readUTF();
        long ts = in.readLong();
        String sig = in.readUTF();
        if (!VestaFabricApi.verify(LsProtocol.stateData(p.method_5667(), enabled, hearts, min, max, bar, style, f, ts), sig, ts)) {
            reject(LsProtocol.STATE);
            return;
        }
        // put returns the previous state. That lets the heal below compare old against new. The
        // first state after a join has old == null and never heals.
        State old = states.put(p.method_5667(), new State(enabled, hearts, min, max, bar, style));
        State neu = states.get(p.method_5667());
        server.execute(() -> {
            apply(p, enabled, neu.usable());
            // heal the newly gained hearts
            if (enabled && old != null && old.enabled()
                    && neu.usable() > old.usable() && neu.usable() > 0) {
                // Heals only the gain at 2 hp per heart: usable 8 to 10 heals 4.0 hp.
                p.method_6025(2.0f * (neu.usable() - old.usable()));
            }
            if (!f.isEmpty()) {
                fx.play(server, p, f, states.get(p.method_5667()));
            }
        });
    }

    /** Usable hearts as attribute health (1 heart = 2.0 hp). Vanilla again while disabled. */
    private static void apply(class_3222 p, boolean enabled, int hearts) {
        // While enabled with no usable hearts, the attribute and health are left untouched. While
        // disabled, max goes back to 20.0.
        if (enabled && hearts <= 0) {
            return; // nothing to apply without hearts
        }
        class_1324 attr = p.method_5996(class_5134.field_23716);
        if (attr == null) return;
        // 7 usable hearts give 14.0 max health.
        double max = enabled ? hearts * 2.0 : 20.0;
        if (attr.method_6201() != max) {
            attr.method_6192(max);
        }
        // Lowering the maximum does not lower current health by itself, so it is clamped here.
        if (p.method_6032() > max) {
            p.method_6033((float) max);
        }
    }

    // -- world events, told to the proxy --

    private void onRespawn(class_3222 neu, boolean alive) {
        State st = states.get(neu.method_5667());
        if (st == null) {
            return;
        }
        apply(neu, st.enabled(), st.usable());
        // Full health only on a respawn with alive false, and only while enabled with hearts.
        if (!alive && st.enabled() && st.hearts() > 0) {
            neu.method_6033(neu.method_6063()); // respawn at full health
        }
    }

    private void onDeath(class_1309 entity, class_1282 source) {
        if (!(entity instanceof class_3222 victim)) return;
        State st = states.get(victim.method_5667());
        if (st == null || !st.enabled()) return;
        // Only kills by a different player are reported. The message goes through the victim's
        // connection and carries the killer's UUID.
        if (!(source.method_5529() instanceof class_3222 killer) || killer == victim) return;
        String id = killer.method_5667().toString();
        send(victim, LsProtocol.KILL, o -> o.writeUTF(id));
    }

    // -- the hearts and the beacon in the hand --

    private static boolean marked(class_1799 s, String key) {
        if (s == null || s.method_7960()) return false;
        class_9279 cd = s.method_58694(class_9334.field_49628);
        return cd != null && cd.method_57461().method_10545(key);
    }

    private static String heartId(class_1799 s) {
        if (s == null || s.method_7960()) return "";
        class_9279 cd = s.method_58694(class_9334.field_49628);
        return cd == null ? "" : cd.method_57461().method_68564(HEART_ID, "");
    }

    private boolean canEat(class_3222 p) {
        State s = states.get(p.method_5667());
        // Eating uses raw hearts: with max 20, hearts 19 may eat and hearts 20 may not.
        return s != null && s.enabled() && s.hearts() > 0 && s.hearts() < s.max();
    }

    /**
     * Right-click with a heart or revive item. A heart may only be eaten while
     * the proxy's state allows another heart; otherwise the use fails and the
     * client is told (LS_CONSUME false). The revive item asks the proxy for its list.
     */
    private class_1269 use(class_3222 p, class_1268 hand, boolean block) {
        class_1799 s = p.method_5998(hand);
        if (s.method_7960()) return class_1269.field_5811;

        if (marked(s, HEART)) {
            if (!canEat(p)) {
                // The denial notice goes out only for hand field_5808, at most once per 30 ticks
                // (1.5 s). The use still fails on every attempt.
                if (hand == class_1268.field_5808 && !limited(p, "deny", 30)) {
                    send(p, LsProtocol.CONSUME, o -> { o.writeBoolean(false); o.writeUTF(""); });
                }
                return class_1269.field_5814;
            }
            // Using the heart on a block is not tracked as an eat.
            if (!block) {
                // There is one entry per player; a new eat replaces an unsettled one.
                eating.put(p.method_5667(), new Eat(tick, hand, heartId(s)));
            }
            return class_1269.field_5811;
        }

        if (marked(s, BEACON)) {
            // The list request is throttled to one per 12 ticks.
            if (!limited(p, "list", 12)) {
                send(p, LsProtocol.REVIVE_LIST, null);
            }
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /**
     * Settles an eat once the item use has ended (at least 3 ticks in): the
     * heart gone from the hand means it was eaten, still in the hand means the
     * eat was interrupted. Entries expire after 200 ticks or when the player leaves.
     */
    private void trackEating(MinecraftServer server) {
        for (Map.Entry<UUID, Eat> e : eating.entrySet()) {
            class_3222 p = server.method_3760().method_14602(e.getKey());
            Eat eat = e.getValue();
            // An entry older than 200 ticks (10 s) is dropped without any report to the proxy.
            if (p == null || tick - eat.start() > 200) {
                eating.remove(e.getKey()); // gone, or the entry expired
                continue;
            }
            // An eat settles no sooner than 3 ticks after it started, and only once method_6115()
            // is false.
            if (tick - eat.start() < 3 || p.method_6115()) {
                continue; // still eating
            }
            eating.remove(e.getKey());
            // The check is only for some heart marker in the recorded hand, not for the same id.
            // Another heart held there also counts as an interrupted eat.
            if (marked(p.method_5998(eat.hand()), HEART)) {
                continue; // still in the hand: the eat was interrupted
            }
            String hid = eat.id();
            State s = states.get(p.method_5667());
            if (s != null) {
                // count the heart locally at once; the proxy sends the authoritative state
                states.put(p.method_5667(), new State(true, s.hearts() + 1, s.min(), s.max(), s.bar(), s.style()));
            }
            send(p, LsProtocol.CONSUME, o -> { o.writeBoolean(true); o.writeUTF(hid); });
        }
    }

    /** Quoted string for /give components. */
    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            // Control characters are dropped; backslash and quote are escaped. For example, a"b
            // becomes "a\"b".
            if (c < 0x20) continue; // never write control characters into a line
            if (c == '\\' || c == '"') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }

    /**
     * Gives heart or revive items with a /give run through the server's own
     * command dispatcher on the server thread; one command per heart id.
     */
    private void give(MinecraftServer server, class_3222 p, DataInputStream in) throws IOException {
        String kind = in.readUTF();
        int count = in.readInt();
        ItemSpec paper = ItemSpec.read(in);
        ItemSpec fabric = ItemSpec.read(in);
        // The id count is clamped to 0..64 before any reads, so a negative or huge count cannot
        // drive the loop. A negative count reads no ids.
        int idCount = Math.min(64, Math.max(0, in.readInt()));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < idCount; i++) {
            ids.add(in.readUTF());
        }
        long ts = in.readLong();
        String sig = in.readUTF();
        if (!VestaFabricApi.verify(LsProtocol.giveData(p.method_5667(), kind, count, paper, fabric, ids, ts), sig, ts)) {
            reject(LsProtocol.GIVE);
            return;
        }

        boolean heart = kind.equals("heart");
        if (!heart && !kind.equals("beacon")) return;
        // Each heart needs its own id. A count that differs from the id list, or any invalid id,
        // refuses the whole batch.
        if (heart && ids.size() != count) {
            LOG.warn("LS_GIVE refused: {} hearts but {} ids (is the proxy plugin the same version?)", count, ids.size());
            return;
        }
        if (heart) {
            for (String id : ids) {
                if (!LsProtocol.validHeartId(id)) return;
            }
        }

        // a texture means a player head; heads exist only for hearts
        String item = (!fabric.texture().isEmpty() && heart) ? "minecraft:player_head" : fabric.item();
        String color = fabric.color();
        String model = fabric.model();
        String texture = fabric.texture();
        // count must be 1..64 for both kinds. A colour is a lowercase name of 3 to 24 letters or
        // underscores, or #rrggbb. An empty texture passes; an empty model skips the model check.
        if (!ITEM.matcher(item).matches() || !TEXTURE.matcher(texture).matches()
                || !COLOR.matcher(color).matches()
                || (!model.isEmpty() && !MODEL.matcher(model).matches())
                || count < 1 || count > 64) {
            LOG.warn("LS_GIVE refused: unusable item / model / texture / colour in lifesteal.yml.");
            return;
        }

        LOG.info("LS_GIVE received: {} x{} for {}", kind, count, p.method_5667());

        StringBuilder c = new StringBuilder("execute as ").append(p.method_5667()).append(" run give @s ").append(item).append('[');
        c.append("custom_name={text:").append(quote(fabric.name())).append(",color:").append(quote(color))
         .append(",italic:false}");
        if (!fabric.lore().isEmpty()) {
            c.append(",lore=[");
            for (int i = 0; i < fabric.lore().size(); i++) {
                c.append(i > 0 ? "," : "").append("{text:").append(quote(fabric.lore().get(i)))
                        .append(",color:\"gray\",italic:false}");
            }
            c.append(']');
        }
        c.append(",custom_data={").append(heart ? HEART : BEACON).append(":1b")
                .append(heart ? ",vesta_hid:\"@@ID@@\"" : "").append("},enchantment_glint_override=true");
        if (!model.isEmpty()) {
            // namespaced id = item_model component, otherwise a custom_model_data string
            if (model.contains(":")) {
                c.append(",item_model=").append(quote(model));
            } else {
                c.append(",custom_model_data={strings:[").append(quote(model)).append("]}");
            }
        }
        if (heart) {
            // one unstackable item per id, eaten like food
            c.append(",max_stack_size=1,food={nutrition:0,saturation:0.0f,can_always_eat:true}");
            // Locale.ROOT keeps the decimal point a dot. eatSeconds is clamped to 0.5..5.0, so 1.6
            // writes 1.60f and 10 writes 5.00f.
            c.append(String.format(Locale.ROOT,
                    ",consumable={consume_seconds:%.2ff,animation:\"eat\",sound:\"minecraft:entity.generic.eat\",has_consume_particles:true}",
                    Math.max(0.5, Math.min(5.0, fabric.eatSeconds()))));
            if (!texture.isEmpty()) {
                // player head with the configured texture
                c.append(",profile={id:[I;1447121480,-1209387,-2057113,903124],")
                        .append("name:\"vesta_heart\",properties:[{name:\"textures\",value:")
                        .append(quote(texture)).append("}]}");
            }
        }
        // Hearts get one command per id, each giving 1; three hearts run three commands. A beacon
        // runs a single command that gives count items.
        c.append("] ").append(heart ? 1 : count);
        String template = c.toString();
        int times = heart ? count : 1;

        server.execute(() -> {
            for (int i = 0; i < times; i++) {
                // ids.get(i) stays in range because times equals count, which equals ids.size()
                // for hearts.
                String cmd = heart ? template.replace("@@ID@@", ids.get(i)) : template;
                try {
                    // Runs with the server's own command source. A failing command is logged and
                    // the remaining ids are still given.
                    server.method_3734().method_9235().execute(cmd, server.method_3739().method_9217());
                } catch (Exception ex) {
                    LOG.warn("LS_GIVE: the give command FAILED: {} | command: {}", ex.getMessage(), cmd);
                }
            }
        });
    }

    /**
     * Consumes one revive item from either hand and tells the proxy to revive
     * the named player; denies if no revive item is held.
     */
    private void reviveTry(MinecraftServer server, class_3222 p, DataInputStream in) throws IOException {
        String name = in.readUTF();
        long ts = in.readLong();
        String sig = in.readUTF();
        if (!VestaFabricApi.verify(LsProtocol.reviveTryData(p.method_5667(), name, ts), sig, ts)) {
            reject(LsProtocol.REVIVE_TRY);
            return;
        }
        server.execute(() -> {
            // The stack from method_6047 is checked before the one from method_6079. Only one item
            // is taken even if both hold a revive item.
            class_1799 s = marked(p.method_6047(), BEACON) ? p.method_6047()
                    : (marked(p.method_6079(), BEACON) ? p.method_6079() : null);
            if (s == null) {
                send(p, LsProtocol.REVIVE_DENY, null);
                return;
            }
            // The item is taken before the proxy is told to revive.
            s.method_7934(1);
            send(p, LsProtocol.REVIVE, o -> o.writeUTF(name));
        });
    }

}
