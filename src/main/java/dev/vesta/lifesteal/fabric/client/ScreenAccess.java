/*
 * Gets the client's open screen and replaces it, where open reports success every time.
 */
package dev.vesta.lifesteal.fabric.client;

import net.minecraft.class_310;
import net.minecraft.class_437;

/** Reads and sets the client's open screen. */
final class ScreenAccess {
    private ScreenAccess() {}

    static class_437 current(class_310 mc) { return mc.field_1755; }

    static boolean open(class_310 mc, class_437 screen) {
        mc.method_1507(screen);
        return true;
    }
}
