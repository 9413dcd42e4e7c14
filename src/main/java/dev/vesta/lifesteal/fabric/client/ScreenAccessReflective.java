/*
 * Finds the current class_437 on a class_310 and opens a new one through reflection instead of
 * direct member access. holders collects candidate objects: the class_310 itself, then
 * net.minecraft objects reachable through its instance fields up to two levels deep. current and
 * open both scan those candidates in that order. current reads a field or a zero-argument getter,
 * and open calls a one-argument setScreen. Both move on to the next candidate when one throws.
 */
package dev.vesta.lifesteal.fabric.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_437;

final class ScreenAccessReflective {
    /**
     * Set on the first failed open, so the method listing is logged once per run rather than on
     * every attempt.
     */
    private static boolean logged;

    private ScreenAccessReflective() {
    }

    /**
     * Returns the first match. Within one candidate, an instance field named screen wins over a
     * getter. A matching field that holds null ends the search with null, and null is also
     * returned when no candidate matches.
     */
    static class_437 current(class_310 mc) {
        for (Object holder : holders(mc)) {
            try {
                // getDeclaredFields covers one class only, so the loop climbs the superclasses to
                // reach inherited private fields.
                for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (Modifier.isStatic(f.getModifiers()) || !class_437.class.isAssignableFrom(f.getType())) {
                            continue;
                        }
                        if (f.getName().equals("screen")) {
                            f.setAccessible(true);
                            return (class_437) f.get(holder);
                        }
                    }
                }
                // getMethods already includes inherited public methods, so no superclass walk is
                // needed here.
                for (Method m : holder.getClass().getMethods()) {
                    String n = m.getName();
                    if (m.getParameterCount() == 0
                            && class_437.class.isAssignableFrom(m.getReturnType())
                            && (n.equals("screen") || n.equals("getScreen") || n.equals("currentScreen"))) {
                        return (class_437) m.invoke(holder);
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return null;
    }

    static boolean open(class_310 mc, class_437 screen) {
        List<Object> holders = holders(mc);
        for (Object holder : holders) {
            for (Method m : holder.getClass().getMethods()) {
                if (m.getName().equals("setScreen") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isAssignableFrom(class_437.class)) {
                    try {
                        // A failed invoke is logged at debug level, and the search continues with
                        // later methods and candidates.
                        m.invoke(holder, screen);
                        return true;
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        VestaLifestealClient.LOG.debug("setScreen: {}", e.toString());
                    }
                }
            }
        }
        // Lists every public method, across all candidates, whose name contains screen, to help
        // locate the setter.
        if (!logged) {
            logged = true;
            StringBuilder sb = new StringBuilder();
            for (Object holder : holders) {
                for (Method m : holder.getClass().getMethods()) {
                    if (m.getName().toLowerCase().contains("screen")) {
                        sb.append("\n  ").append(holder.getClass().getName()).append('#').append(m);
                    }
                }
            }
            VestaLifestealClient.LOG.warn("Settings screen: no setScreen(Screen) found. Methods with 'screen' in the name:{}", sb);
        }
        return false;
    }

    /**
     * Breadth-first over instance fields. Level 0 is mc, and each of the two passes adds the field
     * values of the previous level.
     */
    private static List<Object> holders(class_310 mc) {
        Map<Object, Boolean> seen = new IdentityHashMap<>();
        List<Object> out = new ArrayList<>();
        out.add(mc);
        seen.put(mc, true);
        List<Object> level = List.of(mc);
        for (int depth = 0; depth < 2; depth++) {
            List<Object> next = new ArrayList<>();
            for (Object owner : level) {
                for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
                            continue;
                        }
                        try {
                            f.setAccessible(true);
                            Object v = f.get(owner);
                            // IdentityHashMap compares by reference, so cycles are not revisited
                            // and objects with a custom equals are never merged.
                            if (v != null && !seen.containsKey(v)
                                    && v.getClass().getName().startsWith("net.minecraft")) {
                                seen.put(v, true);
                                out.add(v);
                                next.add(v);
                                // Returns as soon as the list passes 300 entries, that is at 301
                                // objects, which bounds the scan.
                                if (out.size() > 300) {
                                    return out;
                                }
                            }
                        } catch (ReflectiveOperationException | RuntimeException ignored) {
                        }
                    }
                }
            }
            level = next;
        }
        return out;
    }
}
