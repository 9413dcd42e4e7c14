package dev.vesta.lifesteal.fabric.client;

import dev.vesta.lifesteal.common.HeartStyle;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.class_10799;
import net.minecraft.class_1294;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Draws the player's health as a grid of hearts, wrapping into rows of ten, styled by the
 * player's chosen heart style and, when enabled, animated: gained hearts pop in with a
 * burst, lost hearts shrink off as ghosts, low health beats, and each style adds its own
 * overlays and particles.
 */
final class HeartBar {
	private HeartBar() {}

	/** The styles you can cycle between, starting with "off" (vanilla). */
	static final List<String> STYLES = new ArrayList<>();

	static {
		STYLES.add("off");
		for (HeartStyle h : HeartStyle.ALL) {
			STYLES.add(h.id());
		}
	}

	static String next(String current) {
		// An unknown id gives indexOf -1, which maps to index 0, "off". The last style wraps back
		// to "off" too.
		return STYLES.get((STYLES.indexOf(current) + 1) % STYLES.size());
	}

	/** Whatever's in the config is normalized; anything odd falls back to vanilla. */
	static String normalize(String s) {
		if (s == null) {
			return "off";
		}
		String t = s.trim().toLowerCase(Locale.ROOT);
		return STYLES.contains(t) ? t : "off";
	}

	/** Human label for a style (the style's own label; vanilla is "Vanilla"). */
	static String label(String id) {
		HeartStyle h = HeartStyle.of(id);
		return h == null ? "Vanilla" : h.label();
	}

	/** Status effects we recolor hearts for. */
	private enum Effect {
		NONE("", "", 0),
		POISON("_poison", "poisoned_", 0x6BBF3A),
		WITHER("_wither", "withered_", 0x4A4A4A),
		FROZEN("_frozen", "frozen_", 0xBFEFFF);

		final String suffix;
		final String vanilla;
		final int rgb;

		Effect(String suffix, String vanilla, int rgb) {
			this.suffix = suffix;
			this.vanilla = vanilla;
			this.rgb = rgb;
		}
	}

	/** A resolved set of heart sprites for one style (and effect/absorbing override). */
	private record SpriteSet(class_2960 full, class_2960 half, class_2960 container) {}

	private static class_2960 mine(String path) {
		return class_2960.method_60655("vesta_lifesteal", path);
	}

	private static class_2960 vanillaSprite(String path) {
		return class_2960.method_60655("minecraft", "hud/heart/" + path);
	}

	private static final Map<String, SpriteSet> SETS = new HashMap<>();

	/** Frames in an ocean heart's looping water shimmer. */
	static final int OCEAN_FRAMES = 8;

	private static SpriteSet set(String id, Effect e, boolean hc, boolean absorb) {
		return set(id, e, hc, absorb, "");
	}

	/**
	 * @param tag a sprite tag from {@link #tagFor}, placed right after the style id
	 *     (the star-orb's variant or the ocean shimmer frame); empty for the plain sprite
	 */
	private static SpriteSet set(String id, Effect e, boolean hc, boolean absorb, String tag) {
		// One cached set per combination of style, effect, hardcore, absorbing and tag. The tags
		// are bounded (seven star-orb variants, OCEAN_FRAMES shimmer frames), so the cache stays
		// bounded too.
		String key = id + "|" + e + "|" + hc + "|" + absorb + "|" + tag;
		return SETS.computeIfAbsent(key, k -> {
			if (id.equals("classic")) {
				String pre = absorb ? "absorbing_" : e.vanilla;
				String hcp = hc ? "hardcore_" : "";
				// Absorbing overrides any effect prefix. With no prefix the plain names "full" and
				// "hardcore_full" are used; otherwise it is prefix, then "hardcore_", then "full",
				// e.g. "poisoned_hardcore_full".
				String full = pre.isEmpty() ? (hc ? "hardcore_full" : "full") : pre + hcp + "full";
				String half = pre.isEmpty() ? (hc ? "hardcore_half" : "half") : pre + hcp + "half";
				return new SpriteSet(vanillaSprite(full), vanillaSprite(half),
						vanillaSprite(hc ? "container_hardcore" : "container"));
			}
			// E.g. ember, poisoned, hardcore gives "hud/heart_ember_poison_hc", and the half
			// sprite adds "_half". The container ignores both the effect and the tag.
			String v = (absorb ? "_absorb" : e.suffix) + (hc ? "_hc" : "");
			return new SpriteSet(mine("hud/heart_" + id + tag + v), mine("hud/heart_" + id + tag + v + "_half"),
					mine("hud/heart_" + id + "_container" + (hc ? "_hc" : "")));
		});
	}

	/** The ocean heart's shimmer frame 0..OCEAN_FRAMES-1, phase-shifted per slot. */
	private static int oceanFrame(int s, long now) {
		// The phase is shifted 6.4 rad per column and 2.1 rad per row, so neighbouring hearts
		// shimmer out of step. One full cycle takes 2π/0.0021, about 3 s.
		double t = (now * 0.0021 - s % 10 * 6.4 - s / 10 * 2.1) / (Math.PI * 2);
		// Keeps the fractional cycle in [0,1), also for a negative t.
		t -= Math.floor(t);
		// Guards against a rounding result of exactly OCEAN_FRAMES.
		return Math.min(OCEAN_FRAMES - 1, (int) (t * OCEAN_FRAMES));
	}

	/**
	 * The sprite tag a slot should wear this frame: the star-orb's per-slot variant,
	 * or the ocean heart's current shimmer frame.
	 */
	private static String tagFor(String id, Effect e, boolean absorb, int slot, long now, boolean anim) {
		if (id.equals("starorb")) {
			// A fixed variant 1..7 per slot that repeats every seven slots, whether animation is
			// on or not.
			return "_" + (slot % 7 + 1);
		}
		// The ocean shimmer runs only when animated, with no effect and not absorbing; every other
		// case uses the plain sprite.
		if (id.equals("ocean") && anim && e == Effect.NONE && !absorb) {
			return "_f" + oceanFrame(slot, now);
		}
		return "";
	}

	private static Effect effectOf(class_310 mc) {
		// Poison takes precedence over wither, and wither over the frozen check.
		if (mc.field_1724.method_6059(class_1294.field_5899)) {
			return Effect.POISON;
		}
		if (mc.field_1724.method_6059(class_1294.field_5920)) {
			return Effect.WITHER;
		}
		if (mc.field_1724.method_32314()) {
			return Effect.FROZEN;
		}
		return Effect.NONE;
	}

	// --- environmental auras: what's happening to you, worn as a tint (+ idle wisps) ---

	private enum Aura {
		NONE,
		BURNING,
		FIRE_RESIST,
		COLD
	}

	private static Aura auraOf(class_310 mc) {
		// Fire resistance suppresses the burning aura and shows its own tint instead.
		if (mc.field_1724.method_5809() && !mc.field_1724.method_6059(class_1294.field_5918)) {
			return Aura.BURNING;
		}
		if (mc.field_1724.method_6059(class_1294.field_5918)) {
			return Aura.FIRE_RESIST;
		}
		// COLD requires the frozen check that effectOf maps to FROZEN to be false, so the cold
		// aura and the frozen effect never show together.
		if (mc.field_1724.method_32312() > 0 && !mc.field_1724.method_32314()) {
			return Aura.COLD;
		}
		return Aura.NONE;
	}

	/** The ARGB the aura glazes over the bar this instant (white = no tint). */
	private static int auraTint(Aura a, long now, boolean anim) {
		// f stays in [0,1], fixed at 0.5 when not animated. For BURNING, green runs 150..220 and
		// blue 90..130, so f = 0.5 gives 0xFFFFB96E.
		float f = anim ? 0.5f + 0.5f * (float) Math.sin(now * 0.02 + Math.sin(now * 0.013) * 2.0) : 0.5f;
		return switch (a) {
			case BURNING -> 0xFFFF0000 | (Math.round(150 + 70 * f) << 8) | Math.round(90 + 40 * f);
			case FIRE_RESIST -> 0xFFFFD890;
			case COLD -> 0xFFC8E8FF;
			default -> 0xFFFFFFFF;
		};
	}

	// --- particles: embers rising from a burning bar, specks falling from a cold one ---

	private static void auraIdle(Aura a, float cx, float cy, long now) {
		ThreadLocalRandom r = ThreadLocalRandom.current();
		float ox = (r.nextFloat() - 0.5f) * 6;
		switch (a) {
			case BURNING -> add(0, false, r.nextBoolean() ? 0xFF4A10 : 0xFFA020, cx + ox, cy + 1, (r.nextFloat() - 0.5f) * 5,
					-22 - r.nextFloat() * 10, 0, 0, 0, 420, now);
			case FIRE_RESIST -> add(2, true, 0xFFA030, cx + ox, cy + (r.nextFloat() - 0.5f) * 5, 0, 0, 0, 0, 0, 650, now);
			case COLD -> add(0, false, 0xBFEFFF, cx + ox, cy - 3, (r.nextFloat() - 0.5f) * 3, 6, 0, 0, 0, 800, now);
			default -> {}
		}
	}

	/** Whether the current world is hardcore (selects the hardcore heart sprites). */
	private static boolean hardcore(class_310 mc) {
		try {
			// No world, or any runtime failure while reading it, counts as not hardcore.
			return mc.field_1687 != null && mc.field_1687.method_28104().method_152();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * The HudElement's abstract render method, looked up once by reflection;
	 * {@code callBroken} stops any further attempts after a failure.
	 */
	private static Method call;
	private static boolean callBroken;

	/**
	 * Runs the vanilla health bar element reflectively.
	 *
	 * @param offScreen translate the bar far below the screen first, so it still runs
	 *     but none of its hearts are visible
	 * @return whether the vanilla bar ran
	 */
	static boolean runVanilla(HudElement vanilla, class_332 graphics, class_9779 delta, boolean offScreen) {
		// callBroken is static, so after one failure the reflective call is never attempted again.
		if (callBroken || vanilla == null) {
			return false;
		}
		try {
			if (call == null) {
			    // Takes the first abstract method that getMethods lists, which is only the render
			    // method while HudElement has exactly one abstract method. The arguments passed
			    // below must match its parameters, or invoke throws.
			    for (Method m : HudElement.class.getMethods()) {
			        if (Modifier.isAbstract(m.getModifiers())) {
			            call = m;
			            break;
			        }
			    }
				if (call == null) {
					callBroken = true;
					return false;
				}
			}
			if (offScreen) {
				graphics.method_51448().pushMatrix();
				// Pushing the bar 10000 px down keeps it running but puts every heart below any
				// screen. The pop sits in finally so the matrix stack stays balanced even when
				// invoke throws.
				graphics.method_51448().translate(0.0f, 10000.0f);
			}
			try {
				call.invoke(vanilla, graphics, delta);
			} finally {
				if (offScreen) {
					graphics.method_51448().popMatrix();
				}
			}
			return true;
		} catch (ReflectiveOperationException | RuntimeException e) {
			callBroken = true;
			VestaLifestealClient.LOG.warn(
					"Heart bar: the vanilla health bar could not be called, drawing the bar myself: {}", e.toString());
			return false;
		}
	}

	static void render(class_332 graphics, class_9779 delta, HudElement vanilla) {
		String id = CoreConfig.heartStyle();
		boolean styled = !"off".equals(id);
		// With a style chosen the vanilla bar still runs, just translated off-screen.
		if (!styled) {
			// With the style off and the vanilla bar drawn, only the food preview is added on top.
			// If vanilla could not run, the classic sprites are drawn by this class instead.
			if (runVanilla(vanilla, graphics, delta, false)) {
				previewVanilla(graphics);
				return;
			}
			id = "classic"; // fall back to drawing the classic bar ourselves
		} else {
			runVanilla(vanilla, graphics, delta, true);
		}
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null || mc.field_1724.method_68878() || mc.field_1724.method_7325()) {
			return;
		}
		draw(graphics, mc, id);
	}

	/** Back-overshoot ease: rises past 1, then settles at 1. */
	private static float easeOutBack(float t) {
		float c1 = 1.70158f;
		float c3 = c1 + 1;
		float u = t - 1;
		// 0 at t=0 and 1 at t=1, overshooting to about 1.1 near t=0.6. That overshoot is the pop.
		return 1 + c3 * u * u * u + c1 * u * u;
	}

	/** 2=full, 1=half, 0=none for health slot {@code slot} given {@code half} half-hearts. */
	private static int level(int half, int slot) {
		// E.g. 7 half-hearts: slot 3 gets 7-6 = 1 (a half heart), slot 4 gets 0.
		return Math.max(0, Math.min(2, half - 2 * slot));
	}

	/**
	 * Slot-indexed arrays are sized to the 100-slot cap that every slot count here is clamped to.
	 */
	private static final int MAXS = 100;
	/** Per-slot start times of the gain pop, for the fill and the container (0 = none). */
	private static final long[] popFill = new long[MAXS];
	private static final long[] popSlot = new long[MAXS];

	/** Slots that just lost health, shrinking off (at most GHOSTS at once). */
	private static final int GHOSTS = 12;
	private static final int[] ghostSlot = new int[GHOSTS];
	private static final long[] ghostAt = new long[GHOSTS];
	private static final boolean[] ghostFull = new boolean[GHOSTS];
	private static int ghostN;

	private static Object lastPlayer;
	private static int prevHalf = -1, prevSlots = -1;
	private static long lastIdle, lastAura, lastFx;

	private static final long POP_MS = 380;
	private static final long GHOST_MS = 450;

	private static void addGhost(int slot, boolean full, long now) {
		// Once GHOSTS ghosts are live, further losses get no ghost.
		if (ghostN >= GHOSTS) {
			return;
		}
		ghostSlot[ghostN] = slot;
		ghostAt[ghostN] = now;
		ghostFull[ghostN] = full;
		ghostN++;
	}

	// --- particles ---
	private static final String DOT = "\u2022";
	private static final String STAR = "\u2726";
	private static final int PCAP = 96;
	/** Particle motion: 0 ballistic, 1 converging, 2 fixed twinkle, 3 gentle float, 4 orbit, 5 petal, 6 rising mote. */
	private static final int[] pKind = new int[PCAP];
	private static final int[] pRgb = new int[PCAP];
	private static final int[] pLife = new int[PCAP];
	private static final boolean[] pStar = new boolean[PCAP];
	private static final float[] pX = new float[PCAP], pY = new float[PCAP];
	private static final float[] pVx = new float[PCAP], pVy = new float[PCAP], pG = new float[PCAP];
	private static final float[] pTx = new float[PCAP], pTy = new float[PCAP];
	private static final long[] pBorn = new long[PCAP];
	private static int pN;

	private static void add(int kind, boolean star, int rgb, float x, float y,
			float vx, float vy, float g, float tx, float ty, int life, long now) {
		// eco mode keeps only a few particles alive at once
		int cap = CoreConfig.get(CoreConfig.Opt.HEART_ECO) ? 14 : PCAP;
		// New particles are dropped, not swapped in, once the cap is reached. In eco mode the cap
		// is 14.
		if (pN >= cap) return;
		int i = pN++;
		pKind[i] = kind; pStar[i] = star; pRgb[i] = rgb;
		pX[i] = x; pY[i] = y; pVx[i] = vx; pVy[i] = vy; pG[i] = g; pTx[i] = tx; pTy[i] = ty;
		pLife[i] = life; pBorn[i] = now;
	}

	/** A style's two signature colors (red defaults for vanilla). */
	private static int c1(String id) { HeartStyle h = HeartStyle.of(id); return h == null ? 0xFF5555 : HeartStyle.rgb(h.primary()); }
	private static int c2(String id) { HeartStyle h = HeartStyle.of(id); return h == null ? 0xFFAAAA : HeartStyle.rgb(h.secondary()); }

	/** An event burst in the style's two colors: stars or dots, converging dots for purple/void gains. */
	private static void burst(String id, float cx, float cy, int n, boolean gain, long now) {
		if (HeartStyle.of(id) == null || id.equals("sculk")) return; // no burst for vanilla or sculk
		ThreadLocalRandom r = ThreadLocalRandom.current();
		boolean star = switch (id) { case "blood", "ember", "purple", "void", "sakura", "ocean", "sculk" -> false; default -> true; };
		for (int k = 0; k < n; k++) {
			double a = r.nextDouble() * Math.PI * 2;
			float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
			int rgb = (k % 2 == 0) ? c1(id) : c2(id);
			if (gain && (id.equals("purple") || id.equals("void"))) {
				// converging: dots travel from a ring INTO the heart
				add(1, false, rgb, cx + cos * 11, cy + sin * 11, 0, 0, 0, cx, cy, 520, now);
			} else {
				// pop out: a gain drifts up, a loss falls
				float sp = 14 + r.nextFloat() * 14;
				add(0, star, rgb, cx, cy, cos * sp, sin * sp - (gain ? 6 : 0), gain ? 0 : 70, 0, 0, 420 + r.nextInt(180), now);
			}
		}
	}

	/** One-shot sparkle on a random healthy heart, per style. */
	private static void idle(String id, float cx, float cy, long now) {
		ThreadLocalRandom r = ThreadLocalRandom.current();
		float ox = (r.nextFloat() - 0.5f) * 6, oy = (r.nextFloat() - 0.5f) * 5;
		switch (id) {
			case "amethyst" ->
					// a fixed twinkle in the accent color or white
					add(2, true, r.nextBoolean() ? c2(id) : 0xFFFFFF, cx + ox, cy + oy,
							0, 0, 0, 0, 0, 600, now);
			case "emerald" ->
					add(2, true, c2(id), cx + ox, cy + oy, 0, 0, 0, 0, 0, 600, now);
			case "gold" ->
					add(0, true, c2(id), cx + ox, cy + oy, 0, -9, 0, 0, 0, 800, now);
			case "blood" ->
					add(0, false, c2(id), cx + ox * 0.5f, cy + 2, 0, 4, 40, 0, 0, 750, now);
			case "ember" ->
					add(0, false, c2(id), cx + ox, cy + oy, (r.nextFloat() - 0.5f) * 6, -16, 0, 0, 0, 700, now);
			case "frost" ->
					add(0, true, c2(id), cx + ox, cy + oy, (r.nextFloat() - 0.5f) * 4, 7, 0, 0, 0, 900, now);
			case "purple" -> {
				double a = r.nextDouble() * Math.PI * 2;
				add(1, false, r.nextBoolean() ? c1(id) : c2(id), cx + (float) Math.cos(a) * 9,
						cy + (float) Math.sin(a) * 9, 0, 0, 0, cx, cy, 650, now);
			}
			default -> {} // void, sculk, sakura, ocean, starorb: no idle sparkle
		}
	}

	/** One-shot particle over a poisoned/withered/frozen heart. */
	private static void effectIdle(Effect e, float cx, float cy, long now) {
		ThreadLocalRandom r = ThreadLocalRandom.current();
		float ox = (r.nextFloat() - 0.5f) * 6, oy = (r.nextFloat() - 0.5f) * 5;
		switch (e) {
			case POISON -> add(0, false, e.rgb, cx + ox, cy + oy, (r.nextFloat() - 0.5f) * 4, -13, 0, 0, 0, 750, now);
			case WITHER -> add(0, false, e.rgb, cx + ox, cy + oy * 0.5f, 0, 6, 30, 0, 0, 800, now); // soot drifts down
			case FROZEN -> add(2, true, e.rgb, cx + ox, cy + oy, 0, 0, 0, 0, 0, 650, now); // rime glints (star arms, no drift)
			default -> {}
		}
	}

	/** A one-pixel particle, snapped to whole pixels; a star gets fainter arms. */
	private static void glyph(class_332 graphics, class_327 font, boolean star, float x, float y, float scale, int argb) {
		int ix = Math.round(x), iy = Math.round(y);
		graphics.method_25294(ix, iy, ix + 1, iy + 1, argb);
		if (star && scale >= 0.6f) {
			// half-alpha arms around the centre pixel
			int arm = (Math.round((argb >>> 24) * 0.5f) << 24) | (argb & 0xFFFFFF);
			graphics.method_25294(ix - 1, iy, ix, iy + 1, arm);
			graphics.method_25294(ix + 1, iy, ix + 2, iy + 1, arm);
			graphics.method_25294(ix, iy - 1, ix + 1, iy, arm);
			graphics.method_25294(ix, iy + 1, ix + 1, iy + 2, arm);
		}
	}

	private static void drawParticles(class_332 graphics, class_327 font, long now) {
		// Walks backwards so the swap-remove below is safe: the particle moved into slot i comes
		// from a higher index that was already drawn this frame, so nothing is skipped or drawn
		// twice.
		for (int i = pN - 1; i >= 0; i--) {
			float p = (float) (now - pBorn[i]) / pLife[i];
			if (p >= 1) { pN--; if (i != pN) { // unordered remove: move the last particle into the hole
				pKind[i] = pKind[pN]; pStar[i] = pStar[pN]; pRgb[i] = pRgb[pN];
				pX[i] = pX[pN]; pY[i] = pY[pN]; pVx[i] = pVx[pN]; pVy[i] = pVy[pN]; pG[i] = pG[pN];
				pTx[i] = pTx[pN]; pTy[i] = pTy[pN]; pLife[i] = pLife[pN]; pBorn[i] = pBorn[pN];
			} continue; }
			// Age in seconds, so velocities are px/s and g is px/s².
			float age = p * pLife[i] / 1000f;
			float x, y;
			if (pKind[i] == 1) { // converging: eases from the start point into the target
				float q = 1 - p;
				// Quadratic ease-in to the target: at p = 0.5 a quarter of the start offset
				// remains.
				x = pTx[i] + (pX[i] - pTx[i]) * q * q;
				y = pTy[i] + (pY[i] - pTy[i]) * q * q;
			} else if (pKind[i] == 0) { // ballistic + gravity
				x = pX[i] + pVx[i] * age;
				y = pY[i] + pVy[i] * age + 0.5f * pG[i] * age * age;
			} else if (pKind[i] == 4) { // orbit: radius decaying to 0 at life end, rotating
				// An orbit reuses the fields: vx is the start radius, vy the angular speed in
				// rad/s, tx the start angle.
				float rad = pVx[i] * (1 - p);
				float ang = pTx[i] + pVy[i] * age;
				x = pX[i] + (float) Math.cos(ang) * rad;
				y = pY[i] + (float) Math.sin(ang) * rad * 0.75f; // squashed = orbital plane
			} else if (pKind[i] == 3) { // gentle float-up with a slow sway
				x = pX[i] + (float) Math.sin(age * 2.2f + pTx[i]) * 2.5f;
				y = pY[i] - age * 3f + (float) Math.sin(age * 3.1f + pTx[i]) * 1.2f;
			} else if (pKind[i] == 5) { // petal: drifts and tumbles, drawn as two pixels
				x = pX[i] + pVx[i] * age + (float) Math.sin(age * 2.3f + pTx[i]) * 4.5f;
				y = pY[i] + pVy[i] * age + (float) Math.sin(age * 4.1f + pTx[i] * 1.3f) * 1.3f;
				// Fades in over the first sixth of the life and out over the last 40%, peaking at
				// alpha 190.
				int pa = Math.round(190 * Math.min(1f, Math.min(p * 6, (1 - p) * 2.5f)));
				if (pa < 8) continue;
				boolean flat = Math.sin(age * 5.2f + pTx[i]) > 0;
				int ix = Math.round(x), iy = Math.round(y);
				graphics.method_25294(ix, iy, ix + (flat ? 2 : 1), iy + (flat ? 1 : 2), (pa << 24) | pRgb[i]);
				graphics.method_25294(flat ? ix + 1 : ix, flat ? iy : iy + 1, flat ? ix + 2 : ix + 1, flat ? iy + 1 : iy + 2, ((pa * 3 / 4) << 24) | 0xFF6FA8);
				continue;
			} else if (pKind[i] == 6) { // mote: a wispy rise that twinkles to a 4-pointed sparkle in its last beat
				x = pX[i] + (float) Math.sin(age * 5f + pTx[i]) * 1.4f;
				y = pY[i] + pVy[i] * age;
				int ix = Math.round(x), iy = Math.round(y);
				// The body rises for the first 82% of the life; the last 18% is the flash, whose
				// arms spread from 1 to 3 px.
				if (p < 0.82f) { // rising body with a faint white top
					int ba = Math.round(215 * Math.min(1f, p * 6));
					if (ba < 8) continue;
					graphics.method_25294(ix, iy, ix + 1, iy + 1, (ba << 24) | pRgb[i]);
					if (p > 0.25f) graphics.method_25294(ix, iy - 1, ix + 1, iy, ((ba / 2) << 24) | 0xFFFFFF);
					continue;
				}
				// twinkle phase: expand from the center as it fades (a crisp 4-point flash)
				float q = (p - 0.82f) / 0.18f;
				int pa = Math.round(200 * (1 - q));
				int rr = 1 + Math.round(q * 2);
				if (pa >= 8) {
					int c = (pa << 24) | 0xE8FBFF;
					graphics.method_25294(ix + rr, iy, ix + rr + 1, iy + 1, c);
					graphics.method_25294(ix - rr, iy, ix - rr + 1, iy + 1, c);
					graphics.method_25294(ix, iy + rr, ix + 1, iy + rr + 1, c);
					graphics.method_25294(ix, iy - rr, ix + 1, iy - rr + 1, c);
				}
				continue;
			} else { x = pX[i]; y = pY[i]; }
			// Fades in and out symmetrically, peaking at alpha 235 at mid-life.
			int a = Math.round(235 * (float) Math.sin(Math.PI * p));
			if (a < 8) continue;
			// Scale only decides whether star arms are drawn (at 0.6 or more). Kinds 2 and 3
			// therefore show arms only around mid-life; the other kinds always do.
			float scale = (pKind[i] == 2 || pKind[i] == 3) ? 0.55f + 0.35f * (float) Math.sin(Math.PI * p) : 0.7f;
			glyph(graphics, font, pStar[i], x, y, scale, (a << 24) | pRgb[i]);
		}
	}

	private static void preview(class_332 graphics, String id, Effect effect, boolean hc,
			int baseX, int baseY, int rowH, int slots, float health, float maxHealth) {
		if (!FoodInfo.previewOn()) {
			return;
		}
		class_310 mc = class_310.method_1551();
		FoodInfo.Values v = FoodInfo.held(mc);
		if (v == null) {
			return;
		}
		float inc = FoodInfo.healthIncrement(mc, v);
		if (inc <= 0) {
			return;
		}
		// Both ends are rounded up to half-hearts. E.g. health 7 with +3 healing gives 7 to 10, so
		// slots 3 and 4 are drawn full over the bar.
		int from = (int) Math.ceil(health);
		int to = (int) Math.ceil(Math.min(health + inc, maxHealth));
		int color = FoodInfo.white(FoodInfo.flash());
		for (int s = from / 2; s * 2 < to && s < slots && s < MAXS; s++) {
			int lvl = level(to, s);
			if (lvl <= 0) {
				continue;
			}
			SpriteSet set = set(id, effect, hc, false,
					tagFor(id, effect, false, s, System.currentTimeMillis(), false));
			graphics.method_52707(class_10799.field_56883, lvl == 2 ? set.full() : set.half(),
					baseX + s % 10 * 8, baseY - s / 10 * rowH, 9, 9, color);
		}
	}

	private static void previewVanilla(class_332 graphics) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null || mc.field_1724.method_68878() || mc.field_1724.method_7325()
				|| !FoodInfo.previewOn()) {
			return;
		}
		float maxHealth = mc.field_1724.method_6063();
		// Repeats draw()'s slot and row math so the preview lines up with the vanilla bar's row
		// spacing.
		int slots = Math.max(0, Math.min(MAXS, (int) Math.ceil(maxHealth / 2)));
		int absSlots = Math.min(MAXS - slots, (int) Math.ceil(Math.max(0, (int) Math.ceil(mc.field_1724.method_6067())) / 2.0));
		int rows = (int) Math.ceil((slots + absSlots) / 10.0);
		// rowH is 10 for two rows, 9 for three, and never below 3. E.g. 40 max health with no
		// absorption is 20 slots, 2 rows, rowH 10.
		preview(graphics, "classic", Effect.NONE, false,
				graphics.method_51421() / 2 - 91, graphics.method_51443() - 39,
				Math.max(10 - (rows - 2), 3), slots, mc.field_1724.method_6032(), maxHealth);
	}

	/** Styles that get the sweeping shimmer band: every custom style except ember, blood, starorb and ocean. */
	private static boolean sweeps(String id) {
		return !id.equals("ember") && !id.equals("blood") && !id.equals("starorb") && !id.equals("ocean") && HeartStyle.of(id) != null;
	}

	/** Styles with an animated signature effect: the sweeping ones plus ember and starorb. */
	private static boolean signature(String id) {
		return sweeps(id) || id.equals("ember") || id.equals("starorb");
	}

	/**
	 * A slow shimmer band sweeping across the filled hearts: the style's absorbing
	 * sprite (the frozen sprite for frost) redrawn over them at a style-specific
	 * rhythm and spread, with a star glint near the band's peak.
	 */
	private static void shimmer(class_332 graphics, class_327 font, String id, boolean hc, int half, int slots,
			int baseX, int baseY, int rowH, long now) {
		boolean gold = id.equals("gold"), emerald = id.equals("emerald"), frost = id.equals("frost");
		boolean vd = id.equals("purple") || id.equals("void");
		SpriteSet over = frost ? set(id, Effect.FROZEN, hc, false) : set(id, Effect.NONE, hc, true);
		// gold sweeps most often, frost and the rest more slowly
		float period = gold ? 2800f : emerald ? 3000f : frost ? 3600f : 4200f;
		// ph is the fraction of the period. The band crosses from -14 to 98 px during the first
		// two thirds and then rests past the bar.
		float ph = (now % (long) period) / period; //   one sweep per period
		float pos = -14 + Math.min(1, ph * 1.5f) * 112f; // sweep the band, pause past the end
		float width = frost ? 14f : vd ? 13f : 11f;
		float strength = gold ? 0.95f : emerald ? 0.9f : frost ? 0.8f : 0.7f;
		// the glint color per style
		int starRgb = gold ? 0xFFF6C8 : emerald ? 0xC8FFE0 : frost ? 0xE8FAFF
				: vd ? 0xE0AAFF : c2(id);
		for (int s = 0; s < slots && s < MAXS; s++) {
			int lvl = level(half, s);
			if (lvl <= 0 || (frost && lvl < 2)) {
				continue; //   frost rolls over FULL hearts only
			}
			int col = s % 10, row = s / 10;
			// Adding 3 px per row lets the band reach higher rows later, so the sweep runs
			// diagonally.
			float cx = col * 8 + 4.5f + row * 3; //       row offset = the wrapped-bar ramp
			// A triangle falloff: 1 at the band centre, 0 at a distance of width. With width 11,
			// 5.5 px away gives 0.5.
			float band = Math.max(0, 1 - Math.abs(cx - pos) / width);
			float a = band * strength;
			if (frost) { //       plus a slow breath across the whole bar
				a += 0.22f * (0.5f + 0.5f * (float) Math.sin(now * 0.0021 - s * 0.7));
			}
			// 17 and 67 are coprime, so in each 160 ms window exactly one residue of s mod 67
			// matches; one or two slots flash.
			if (vd && (((now / 160) * 31 + s * 17) % 67) == 0) { //   occasional random flashes
				a = Math.max(a, 0.45f);
			}
			a = Math.min(1, a);
			if (a >= 0.04f) {
				graphics.method_52707(class_10799.field_56883, lvl == 2 ? over.full() : over.half(),
						baseX + col * 8, baseY - row * rowH - lift(id, s, now), 9, 9, (Math.round(a * 255) << 24) | 0xFFFFFF);
			}
			// glint at the band's peak on every other heart (not for void or sculk)
			if (band > 0.55f && ((s + (frost ? 1 : 0)) & 1) == 0
					&& !id.equals("void") && !id.equals("sculk")) {
				// Ramps the glint from 0 at band 0.55 to 255 at band 1.
				int sa = Math.round(255 * (band - 0.55f) / 0.45f);
				if (sa >= 8) {
					glyph(graphics, font, true, baseX + col * 8 + 2.5f,
							baseY - row * rowH + 2.5f - lift(id, s, now),
							(gold || emerald) ? 0.85f : 0.7f,
							(sa << 24) | starRgb);
				}
			}
		}
	}

	/** Deterministic 0..1 per (slot, salt), from an integer hash. */
	private static float rf(int s, int salt) {
		// The same slot and salt always give the same value, so per-heart rhythms stay stable
		// across frames.
		int h = (s + 1) * 0x9E3779B1 + salt * 0x85EBCA6B;
		h ^= h >>> 15;
		h *= 0x2C1B3C6D;
		h ^= h >>> 12;
		h *= 0x297A2D39;
		h ^= h >>> 15;
		// Masks off the sign bit so the result lies in [0,1].
		return (h & 0x7FFFFFFF) / (float) 0x7FFFFFFF;
	}

	/** The star-orb's idle vertical bob in px, from two per-slot sines; 0 for every other style. */
	private static int lift(String id, int s, long now) {
		if (!id.equals("starorb")) {
			return 0;
		}
		double f1 = 0.0012 + rf(s, 1) * 0.001;
		double f2 = f1 * 1.7 + rf(s, 4) * 0.0004;
		double v = Math.sin(now * f1 + rf(s, 2) * 6.2832)
				+ 0.4 * Math.sin(now * f2 + rf(s, 3) * 6.2832);
		// v lies within ±1.4, so the bob rounds to 0..2 px.
		return Math.round(1 + 0.75f * (float) v);
	}

	/**
	 * star-orb ambient: every filled heart gets its own slowly pulsing glow, and a
	 * brief star glint appears on each heart at its own random period.
	 */
	private static void orbFx(class_332 graphics, class_327 font, boolean hc, int half, int slots,
			int baseX, int baseY, int rowH, long now) {
		for (int s = 0; s < slots && s < MAXS; s++) {
			int lvl = level(half, s);
			if (lvl <= 0) {
				continue;
			}
			int col = s % 10, row = s / 10;
			int k = s % 7;
			int x = baseX + col * 8, y = baseY - row * rowH - lift("starorb", s, now);
			SpriteSet over = set("starorb", Effect.NONE, hc, true, "_" + (k + 1));
			// The glow alpha stays between 0.04 and 0.18, at a per-heart speed and phase.
			float a = 0.04f + 0.14f * (0.5f + 0.5f * (float) Math.sin(
					now * (0.0017 + rf(s, 5) * 0.0014) + rf(s, 6) * 6.2832));
			graphics.method_52707(class_10799.field_56883, lvl == 2 ? over.full() : over.half(),
					x, y, 9, 9, argbOf(a, 0xFFE070));
			// the glint: a per-heart period, so glints stay rare and land on different hearts
			long period = 4200 + (long) (rf(s, 7) * 4200f);
			long t = (now + (long) (rf(s, 8) * period)) % period;
			if (t < 420) {
				glyph(graphics, font, true, x + 2.5f, y + 2.5f, 0.8f,
						argbOf((float) Math.sin(Math.PI * t / 420.0), 0xFFFFFF));
			}
		}
	}

	/** Linear blend of two RGB colors by t in [0,1]. */
	private static int mixRgb(int a, int b, float t) {
		t = Math.max(0, Math.min(1, t));
		// E.g. blending 0x35F2D8 and 0xFF4FD8 at 0.5 gives 0x9AA1D8.
		int r = Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
		int g = Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
		int bl = Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
		return (r << 16) | (g << 8) | bl;
	}

	/** An ARGB with the given [0,1] alpha over a 0xRRGGBB rgb. */
	private static int argbOf(float alpha, int rgb) {
		return (Math.round(Math.max(0, Math.min(1, alpha)) * 255) << 24) | (rgb & 0xFFFFFF);
	}

	/**
	 * A periodic growing ring: once per {@code period} ms a glow front travels out at
	 * {@code speed} px/s from a pseudo-randomly chosen bottom-row slot, brightening the
	 * hearts within {@code width} of it by redrawing the absorbing sprite tinted
	 * {@code rgb} at up to {@code strength}.
	 */
	private static void ripple(class_332 graphics, class_327 font, String id, boolean hc,
			int half, int slots, int baseX, int baseY, int rowH, long now,
			long period, float speed, float width, int rgb, float strength) {
		SpriteSet over = set(id, Effect.NONE, hc, true);
		// The origin is picked only among bottom-row slots. The minimum of 1 keeps the modulo
		// below valid when there are no slots.
		int n = Math.max(1, Math.min(10, slots));
		long cycle = now / period;
		// The origin is fixed for a whole cycle. The unsigned shift keeps the value non-negative
		// before the modulo.
		int origin = (int) (((cycle * 0x9E3779B1L) >>> 8) % n);
		// The front restarts at 0 each cycle. E.g. at 70 px/s, 1800 ms in it is 126 px out.
		float radius = ((now % period) / 1000f) * speed;
		float ocx = origin * 8 + 4.5f;
		for (int s = 0; s < slots && s < MAXS; s++) {
			int lvl = level(half, s);
			if (lvl <= 0) {
				continue;
			}
			int col = s % 10, row = s / 10;
			// The distance is horizontal from the origin plus 3 px per row above it.
			float band = Math.max(0, 1 - Math.abs(Math.abs(col * 8 + 4.5f - ocx) + row * 3f - radius) / width);
			if (band < 0.04f) {
				continue;
			}
			int y = baseY - row * rowH - lift(id, s, now);
			graphics.method_52707(class_10799.field_56883, lvl == 2 ? over.full() : over.half(),
					baseX + col * 8, y, 9, 9, argbOf(band * strength, rgb));
			if (band > 0.7f && (s & 1) == 0 && !id.equals("void") && !id.equals("sculk")) {
				glyph(graphics, font, true, baseX + col * 8 + 2.5f, y + 2.5f, 0.8f,
						argbOf((band - 0.7f) / 0.3f, 0xFFFFFF));
			}
		}
	}

	/** void: each heart breathes between teal and pink in offset phase, plus two offset ripples. */
	private static void voidFx(class_332 graphics, class_327 font, boolean hc, int half, int slots,
			int baseX, int baseY, int rowH, long now) {
		SpriteSet over = set("void", Effect.NONE, hc, true);
		for (int s = 0; s < slots && s < MAXS; s++) {
			int lvl = level(half, s);
			if (lvl <= 0) {
				continue;
			}
			int x = baseX + s % 10 * 8, y = baseY - s / 10 * rowH;
			float hue = 0.5f + 0.5f * (float) Math.sin(now * 0.0016 + s * 0.9);
			float a = 0.10f + 0.24f * (0.5f + 0.5f * (float) Math.sin(now * 0.0033 + s * 2.3));
			graphics.method_52707(class_10799.field_56883, lvl == 2 ? over.full() : over.half(),
					x, y, 9, 9, argbOf(a, mixRgb(0x35F2D8, 0xFF4FD8, hue)));
		}
		ripple(graphics, font, "void", hc, half, slots, baseX, baseY, rowH, now, 3600, 70f, 11f, 0xCFC0FF, 0.85f);
		// Offset by half a period, so the second ripple falls in another cycle and usually starts
		// from a different origin.
		ripple(graphics, font, "void", hc, half, slots, baseX, baseY, rowH, now + 1800, 3600, 70f, 8f, 0x35F2D8, 0.55f);
	}

	/** sculk: a double heartbeat glow over all hearts, two randomly flaring hearts, and a ripple. */
	private static void sculkFx(class_332 graphics, class_327 font, boolean hc, int half, int slots,
			int baseX, int baseY, int rowH, long now) {
		SpriteSet over = set("sculk", Effect.NONE, hc, true);
		float p = (now % 1800) / 1000f;
		// Within each 1.8 s cycle this beats twice, at 0.12 s and 0.42 s, the second at 70%
		// strength.
		float beat = (float) (Math.exp(-Math.pow((p - 0.12) * 9, 2)) + 0.7 * Math.exp(-Math.pow((p - 0.42) * 9, 2)));
		int n = Math.max(1, slots);
		// The flaring slot changes every 260 ms. It can land on an empty slot, which the level
		// check then skips.
		int flare = (int) (((((now / 260) * 0x9E3779B1L) >>> 7)) % n);
		int flare2 = (int) (((((now / 410 + 5) * 0x9E3779B1L) >>> 9)) % n);
		for (int s = 0; s < slots && s < MAXS; s++) {
			int lvl = level(half, s);
			if (lvl <= 0) {
				continue;
			}
			int x = baseX + s % 10 * 8, y = baseY - s / 10 * rowH;
			float a = 0.42f * beat;
			if (s == flare) {
				a = Math.max(a, 0.75f * (1f - (now % 260) / 260f));
			}
			if (s == flare2) {
				a = Math.max(a, 0.55f * (1f - (now % 410) / 410f));
			}
			if (a >= 0.04f)
				graphics.method_52707(class_10799.field_56883, lvl == 2 ? over.full() : over.half(),
						x, y, 9, 9, argbOf(a, 0x9FFFFF));
		}
		ripple(graphics, font, "sculk", hc, half, slots, baseX, baseY, rowH, now, 2600, 55f, 10f, 0x7CF8FF, 0.9f);
	}

	/** sakura: a soft glow wave rolling across the hearts. */
	private static void sakuraFx(class_332 graphics, boolean hc, int half, int slots,
			int baseX, int baseY, int rowH, long now) {
		SpriteSet over = set("sakura", Effect.NONE, hc, true);
		for (int s = 0; s < slots && s < MAXS; s++) {
			int lvl = level(half, s);
			if (lvl <= 0) {
				continue;
			}
			float a = 0.06f + 0.16f * (0.5f + 0.5f * (float) Math.sin(now * 0.0022 - s * 0.55));
			graphics.method_52707(class_10799.field_56883, lvl == 2 ? over.full() : over.half(),
					baseX + s % 10 * 8, baseY - s / 10 * rowH, 9, 9, argbOf(a, 0xFFD6E8));
		}
	}

	/** frost: glimmering rime specks along the top of the bottom row's filled hearts. */
	private static void rime(class_332 graphics, int half, int slots, int baseX, int baseY, long now) {
		for (int s = 0; s < Math.min(10, slots); s++) {
			if (level(half, s) <= 0) {
				continue;
			}
			int x = baseX + s * 8;
			float glim = 0.5f + 0.5f * (float) Math.sin(now * 0.004 + s * 1.3);
			// Alpha runs 0.35..0.7, brightest where glim is lowest.
			int c = Math.round(255 * (0.35f + 0.35f * (1f - glim))) << 24 | 0xFFFFFF;
			graphics.method_25294(x + 1, baseY - 1, x + 3, baseY, c);
			graphics.method_25294(x + 6, baseY - 1, x + 8, baseY, c);
		}
	}

	/**
	 * ember: every filled heart flickers with a hot glow, and filled hearts among the
	 * last ten slots get two small flickering flame tongues on top.
	 */
	private static void flames(class_332 graphics, boolean hc, int half, int slots,
			int baseX, int baseY, int rowH, long now) {
		SpriteSet hot = set("ember", Effect.NONE, hc, true);
		for (int s = 0; s < slots && s < MAXS; s++) {
			int lvl = level(half, s);
			if (lvl <= 0) {
				continue;
			}
			int col = s % 10, row = s / 10;
			int x = baseX + col * 8;
			int y = baseY - row * rowH;
			// two oscillations multiplied, so each heart's flicker is its own
			float flick = (0.5f + 0.5f * (float) Math.sin(now * 0.0030 + s * 1.9))
					* (0.70f + 0.30f * (float) Math.sin(now * 0.0065 + s * 3.3));
			float a = 0.06f + 0.20f * flick;
			graphics.method_52707(class_10799.field_56883, lvl == 2 ? hot.full() : hot.half(),
					x, y, 9, 9, (Math.round(a * 255) << 24) | 0xFFFFFF);
			// Only the last ten slots of max health get flames. E.g. with 25 slots that is slots
			// 15..24.
			if (s + 10 >= slots) {
				for (int t = 0; t < 2; t++) {
					int tx = x + (t == 0 ? 2 : 6);
					float n = 0.5f + 0.5f * (float) Math.sin(now * 0.006 + s * 2.1 + t * 1.7)
							* (0.75f + 0.25f * (float) Math.sin(now * 0.011 + s * 5.0 + t));
					// n stays in [0,1], so h is 1..3 and never 4.
					int h = 1 + (int) (n * 2.99f); // 1..3
					graphics.method_25294(tx - 1, y - 1, tx + 2, y, 0x66FFC040);
					graphics.method_25294(tx, y - 1, tx + 1, y, 0xFFFFC040); //     opaque base stub
					if (h >= 2) graphics.method_25294(tx, y - 2, tx + 1, y - 1, 0xEEFF7A20);
					if (h >= 3) graphics.method_25294(tx, y - 3, tx + 1, y - 2, 0xAAFF3A10);
				}
			}
		}
	}

	private static void sprite(class_332 graphics, class_2960 id, int x, int y, float k) {
		sprite(graphics, id, x, y, k, -1);
	}

	private static void sprite(class_332 graphics, class_2960 id, int x, int y, float k, int color) {
		// At full scale the sprite is drawn with no matrix work; a color of -1 means the untinted
		// call.
		if (k == 1f) {
			if (color == -1) {
				graphics.method_52706(class_10799.field_56883, id, x, y, 9, 9);
			} else {
				graphics.method_52707(class_10799.field_56883, id, x, y, 9, 9, color);
			}
			return;
		}
		// Sprites scaled down to nearly nothing are skipped.
		if (k <= 0.02f) {
			return;
		}
		graphics.method_51448().pushMatrix();
		// Scales about the sprite's centre, so pops and ghosts grow and shrink in place.
		graphics.method_51448().translate(x + 4.5f, y + 4.5f);
		graphics.method_51448().scale(k, k);
		graphics.method_51448().translate(-4.5f, -4.5f);
		if (color == -1) {
			graphics.method_52706(class_10799.field_56883, id, 0, 0, 9, 9);
		} else {
			graphics.method_52707(class_10799.field_56883, id, 0, 0, 9, 9, color);
		}
		graphics.method_51448().popMatrix();
	}

	private static void draw(class_332 graphics, class_310 mc, String id) {
		float health = mc.field_1724.method_6032();
		float maxHealth = mc.field_1724.method_6063();
		float absorb = mc.field_1724.method_6067();
		// Rounds up, so 7.2 health counts as 8 half-hearts and any partial half still shows.
		int half = Math.max(0, (int) Math.ceil(health));
		int slots = Math.max(0, Math.min(MAXS, (int) Math.ceil(maxHealth / 2)));
		int absHalf = Math.max(0, (int) Math.ceil(absorb));
		// Absorption slots fill only up to the 100-slot cap. E.g. 5 absorption gives 3 slots.
		int absSlots = Math.min(MAXS - slots, (int) Math.ceil(absHalf / 2.0));
		int total = slots + absSlots;
		int rows = (int) Math.ceil(total / 10.0);
		int rowH = Math.max(10 - (rows - 2), 3);
		int baseX = graphics.method_51421() / 2 - 91;
		int baseY = graphics.method_51443() - 39;
		long now = System.currentTimeMillis();
		boolean anim = CoreConfig.get(CoreConfig.Opt.HEART_ANIM);
		boolean eco = CoreConfig.get(CoreConfig.Opt.HEART_ECO);
		boolean fx = CoreConfig.get(CoreConfig.Opt.HEART_EFFECTS);
		Effect effect = fx ? effectOf(mc) : Effect.NONE;
		Aura aura = fx ? auraOf(mc) : Aura.NONE;
		int tint = auraTint(aura, now, anim); // applied to the filled health hearts
		boolean hc = fx && hardcore(mc);
		boolean regen = fx && mc.field_1724.method_6059(class_1294.field_5924);
		// Steps one slot per tick through ceil(maxHealth + 5) positions. With 20 max health that
		// is 25 positions, so slots 0..9 each rise 2 px in turn and then no heart rises for 15
		// ticks. The index is compared against every slot, absorption slots included.
		int regenSlot = regen ? mc.field_1724.field_6012 % Math.max(1, (int) Math.ceil(maxHealth + 5)) : -1;
		class_327 font = mc.field_1772;

		// --- change detection (reset state the first time and for a new player object) ---
		if (lastPlayer != mc.field_1724 || prevHalf < 0) {
			lastPlayer = mc.field_1724;
			prevHalf = half;
			prevSlots = slots;
			ghostN = 0;
			pN = 0;
			Arrays.fill(popFill, 0L);
			Arrays.fill(popSlot, 0L);
		} else if (half != prevHalf || slots != prevSlots) {
			if (anim) {
				int shown = 0;
				// Gained containers pop in and burst. The shown counter caps all reactions to a
				// single change at GHOSTS, so a large jump animates only its first dozen slots.
				for (int s = prevSlots; s < slots && shown < GHOSTS; s++, shown++) { // gained a cell
					popSlot[s] = now;
					popFill[s] = now; // pop in and already full
					burst(id, baseX + s % 10 * 8 + 4.5f, baseY - s / 10 * rowH + 4.5f, 5, true, now);
				}
				for (int s = slots; s < prevSlots && shown < GHOSTS; s++, shown++) { // lost a cell: ghost what it held
					if (s < MAXS && level(prevHalf, s) > 0) addGhost(s, level(prevHalf, s) == 2, now);
				}
				int common = Math.min(slots, prevSlots);
				for (int s = 0; s < common && shown < GHOSTS; s++) {
					int a = level(prevHalf, s), b = level(half, s);
					float cx = baseX + s % 10 * 8 + 4.5f, cy = baseY - s / 10 * rowH + 4.5f;
					// A fill that rose pops in. A fill that fell leaves a ghost, drawn full only
					// when the slot dropped by two halves.
					if (b > a) {
						popFill[s] = now;
						burst(id, cx, cy, 4, true, now);
						shown++;
					} else if (b < a) {
						addGhost(s, (a - b) == 2, now);
						burst(id, cx, cy, 4, false, now);
						shown++;
					}
				}
			}
			// These are updated even with animation off, so turning it on later does not replay an
			// old change.
			prevHalf = half;
			prevSlots = slots;
		}

		// --- hearts (wrapped rows stack upward), with the low-health beat ---
		boolean low = health > 0 && health <= 6;
		float beat = 0;
		if (anim && low) {
			float p = (now % 900) / 1000f;
			// A double beat every 900 ms, peaking at 0.10 s and 0.32 s.
			beat = (float) (Math.exp(-Math.pow((p - 0.10) * 11, 2)) + 0.6 * Math.exp(-Math.pow((p - 0.32) * 11, 2)));
		}
		int filledSlots = 0;
		for (int s = 0; s < total; s++) {
			boolean isAbs = s >= slots;
			int lvl = isAbs ? Math.max(0, Math.min(2, absHalf - 2 * (s - slots))) : level(half, s);
			// One past the deepest filled health slot; all slots below it are filled.
			if (!isAbs && lvl > 0) filledSlots = s + 1; // deepest healthy slot (idle target pool)
			int x = baseX + (s % 10) * 8;
			// The star-orb bob is dropped while an effect is shown.
			int y = baseY - (s / 10) * rowH - (s == regenSlot ? 2 : 0) - (anim && effect == Effect.NONE ? lift(id, s, now) : 0);

			float kc = 1f, kf = 1f;
			if (anim && s < MAXS) {
				// gain pops scale in with an overshoot, clamped above 0
				if (popSlot[s] != 0L) { // gain: container pops with the fill
					float t = (now - popSlot[s]) / (float) POP_MS;
					// Clears the stamp once the pop ends. The inner max keeps a clock step
					// backwards from reading the curve before t = 0.
					if (t >= 1) popSlot[s] = 0; else kc = Math.max(0f, easeOutBack(Math.max(0f, t)));
				}
				if (popFill[s] != 0L) {
					float t = (now - popFill[s]) / (float) POP_MS;
					if (t >= 1) popFill[s] = 0; else kf = Math.max(0f, easeOutBack(Math.max(0f, t)));
				}
			}
			// Scales the fill up to about 18%.
			if (low && lvl > 0 && !isAbs) kf *= 1 + 0.18f * beat; // fill-only pulse; container stays still

			// Absorption hearts ignore the current effect and always use the absorbing sprite.
			SpriteSet cur = isAbs
					? set(id, Effect.NONE, hc, true, tagFor(id, Effect.NONE, true, s, now, anim))
					: set(id, effect, hc, false, tagFor(id, effect, false, s, now, anim));
			if (!isAbs) {
				sprite(graphics, cur.container(), x, y, kc);
			} // no empty-heart background on the absorption hearts
			if (lvl > 0) {
				// Only health hearts take the aura tint; absorption hearts stay untinted.
				sprite(graphics, lvl == 2 ? cur.full() : cur.half(), x, y, kf, isAbs ? -1 : tint);
			}
		}
		preview(graphics, id, effect, hc, baseX, baseY, rowH, slots, health, maxHealth);

		if (!anim) {
			return; // no animation: skip overlays, ghosts and particles
		}

		// --- style overlays, skipped while an effect or aura is active ---
		if (effect == Effect.NONE && aura == Aura.NONE && signature(id)) {
			if (sweeps(id)) {
				shimmer(graphics, font, id, hc, half, slots, baseX, baseY, rowH, now);
			}
			if (id.equals("frost")) {
				rime(graphics, half, slots, baseX, baseY, now);
			}
			if (id.equals("ember")) {
				flames(graphics, hc, half, slots, baseX, baseY, rowH, now);
			}
			if (id.equals("void")) {
				voidFx(graphics, font, hc, half, slots, baseX, baseY, rowH, now);
			}
			if (id.equals("sculk")) {
				sculkFx(graphics, font, hc, half, slots, baseX, baseY, rowH, now);
			}
			if (id.equals("sakura")) {
				sakuraFx(graphics, hc, half, slots, baseX, baseY, rowH, now);
			}
			if (id.equals("starorb")) {
				orbFx(graphics, font, hc, half, slots, baseX, baseY, rowH, now);
			}
		}

		// --- active ghosts: swell briefly, then shrink away ---
		for (int g = ghostN - 1; g >= 0; g--) {
			float t = (now - ghostAt[g]) / (float) GHOST_MS;
			if (t >= 1) {
				ghostN--;
				if (g != ghostN) {
					ghostSlot[g] = ghostSlot[ghostN];
					ghostAt[g] = ghostAt[ghostN];
					ghostFull[g] = ghostFull[ghostN];
				}
				continue;
			}
			// The ghost swells from 1 to 1.3 over the first 20% of its life, then shrinks linearly
			// to 0.
			float k = t < 0.2f ? 1 + t * 1.5f : 1.3f * (1 - (t - 0.2f) / 0.8f);
			int s = ghostSlot[g];
			SpriteSet gs = set(id, effect, hc, false, tagFor(id, effect, false, s, now, anim));
			sprite(graphics, ghostFull[g] ? gs.full() : gs.half(), baseX + (s % 10) * 8, baseY - (s / 10) * rowH, k);
		}

		// --- particles & idle ---
		if (!eco) {
			// one-off sparkle on a random filled heart
			if (filledSlots > 0 && now - lastIdle > 260) {
				lastIdle = now;
				int s = ThreadLocalRandom.current().nextInt(filledSlots);
				if (level(half, s) > 0) {
					float cx = baseX + s % 10 * 8 + 4.5f, cy = baseY - s / 10 * rowH + 4.5f;
					if (effect == Effect.NONE) idle(id, cx, cy, now); else effectIdle(effect, cx, cy, now);
				}
			}
			// per-style drifting particles, at a style-specific cadence
			if (effect == Effect.NONE && filledSlots > 0 && signature(id)) {
				long gap = switch (id) {
					case "gold" -> 150; case "emerald" -> 160; case "frost" -> 210; case "ember" -> 95; case "sakura" -> 500; default -> 120;
				};
				if (now - lastFx > gap) {
					lastFx = now;
					ThreadLocalRandom r = ThreadLocalRandom.current();
					float barW = Math.min(10, total) * 8f;
					// The top row, so drifting particles start above wrapped hearts.
					float topY = baseY - (rows - 1) * rowH;
					float px = baseX + 2 + r.nextFloat() * (barW - 4);
					switch (id) {
						case "gold" ->
								add(3, r.nextInt(3) > 0, r.nextBoolean() ? 0xFFE066 : 0xFFF6C8, px, topY - 1 - r.nextFloat() * 7, 0, 0, 0, r.nextFloat() * 6.28f, 0, 1100 + r.nextInt(500), now);
						case "emerald" ->
								add(3, r.nextInt(3) > 0, r.nextInt(6) == 0 ? 0xFFD700 : (r.nextBoolean() ? 0x62E896 : 0xC8FFE0),
										px, topY - 1 - r.nextFloat() * 7, 0, 0, 0, r.nextFloat() * 6.28f, 0, 1100 + r.nextInt(500), now);
						case "frost" -> {
							if (r.nextInt(3) > 0) {
								add(0, false, r.nextBoolean() ? 0x9FDDF5 : 0xCFF1FF, px, baseY + 8,
										(r.nextFloat() - 0.5f) * 5, 4 + r.nextFloat() * 4, 0, 0, 0, 1000 + r.nextInt(500), now);
							} else {
								add(2, true, 0xFFFFFF, px, topY - 1 - r.nextFloat() * 3, 0, 0, 0, 0, 0, 650, now);
							}
						}
						case "ember" -> {
							int rgb = switch (r.nextInt(3)) { case 0 -> 0xFF4A10; case 1 -> 0xFFA020; default -> 0xFFE060; };
							add(0, false, rgb, px, topY - 1, (r.nextFloat() - 0.5f) * 4,
									-(16 + r.nextFloat() * 14), 0, 0, 0, 450 + r.nextInt(250), now);
							if (r.nextInt(5) == 0) {
								add(0, true, 0xFFD060, px, topY - 2, (r.nextFloat() - 0.5f) * 14,
										-(26 + r.nextFloat() * 10), 22, 0, 0, 800 + r.nextInt(300), now);
							}
						}
						case "amethyst" ->
								add(3, r.nextInt(3) > 0, r.nextInt(5) == 0 ? 0xFFC8F0 : (r.nextBoolean() ? 0xCDAAF6 : 0xFFFFFF),
										px, topY - 1 - r.nextFloat() * 7, 0, 0, 0, r.nextFloat() * 6.28f, 0, 1100 + r.nextInt(500), now);
						case "sakura" ->
								// slow petals drifting across the whole bar width
								{ if (r.nextBoolean()) add(5, false, r.nextBoolean() ? 0xFFB7D5 : 0xFF9CC4,
										baseX - 6 + r.nextFloat() * (barW + 12), topY - 10 - r.nextFloat() * 6,
										2f + r.nextFloat() * 4, 5f + r.nextFloat() * 3, 0, r.nextFloat() * 6.28f, 0, 3400 + r.nextInt(1200), now); }
						case "starorb", "ocean", "sculk" -> {} // no drifting particles
						default -> {
							// void: now and then a streak of three particles flies across above the bar
							if (id.equals("void") && r.nextInt(6) == 0) {
								boolean ltr = r.nextBoolean();
								float sy = topY - 10 - r.nextFloat() * 10;
								for (int k = 0; k < 3; k++) {
									add(0, k == 0, k == 0 ? 0xFFFFFF : (k == 1 ? 0x35F2D8 : 0xFF4FD8),
											// streak starts outside the bar edges
											ltr ? baseX - 12 - k * 3 : baseX + barW + 12 + k * 3, sy - k,
											(ltr ? 1 : -1) * 95f, 26, 0, 0, 0, 700, now);
								}
							}
							// a particle orbiting a random filled heart (never for void)
							int s = id.equals("void") ? -1 : r.nextInt(filledSlots);
							if (s >= 0 && level(half, s) > 0) {
								int rgb = id.equals("void")
										? switch (r.nextInt(4)) { case 0 -> 0x35F2D8; case 1 -> 0x7B3FE4; case 2 -> 0xFF4FD8; default -> 0xEDE6FF; }
										: switch (r.nextInt(4)) {
											case 0 -> 0xC77DFF;
											case 1 -> 0x9D4EDD;
											case 2 -> 0xE0AAFF;
											default -> 0x7B2CBF;
										};
								float speed = (3f + r.nextFloat() * 3) * (r.nextBoolean() ? 1 : -1); // mixed directions/speeds
								add(4, false, rgb, baseX + s % 10 * 8 + 4.5f, baseY - s / 10 * rowH + 4.5f,
										10 + r.nextFloat() * 6, speed, 0, r.nextFloat() * 6.28f, 0, 700 + r.nextInt(400), now);
							}
						}
					}
				}
			}
			// aura wisps off a random filled heart
			if (aura != Aura.NONE && filledSlots > 0 && now - lastAura > (aura == Aura.BURNING ? 70 : 220)) {
				lastAura = now;
				int s = ThreadLocalRandom.current().nextInt(filledSlots);
				if (level(half, s) > 0) auraIdle(aura, baseX + s % 10 * 8 + 4.5f, baseY - s / 10 * rowH + 4.5f, now);
			}
			// at max hearts, a star glides along the bottom row
			if (slots > 0 && ClientState.enabled && ClientState.hearts >= ClientState.max) {
				float ph = (now % 2600) / 2600f;
				int w = Math.min(10, slots) * 8;
				int a = Math.round(230 * (float) Math.sin(Math.PI * ph));
				// The star travels from 6 px left of the bottom row to 6 px past its end every 2.6
				// s, fading in and out.
				if (a >= 8) glyph(graphics, font, true, baseX - 6 + ph * (w + 12), baseY + 4.5f, 0.9f, (a << 24) | c2(id));
			}
		}
		// Drawn last so particles sit on top. Particles from bursts still drawn in eco mode.
		drawParticles(graphics, font, now);
	}
}
