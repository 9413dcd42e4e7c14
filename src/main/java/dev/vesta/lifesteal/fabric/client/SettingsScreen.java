/*
 * A scrollable settings screen whose buttons toggle or cycle CoreConfig values and relabel
 * themselves after each click. requestOpen only sets a flag. tick, run from the client tick,
 * clears that flag and opens this screen with the previously current screen as its parent, and
 * closing reopens that parent. method_25426 rebuilds every widget and records each content
 * button's unscrolled y. applyScroll then shifts those buttons by the offset and hides rows that
 * leave the viewport between viewTop and viewBottom.
 */
package dev.vesta.lifesteal.fabric.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;

final class SettingsScreen extends class_437 {
    /**
     * volatile, so a write by requestOpen is visible to tick whichever thread runs it.
     */
    private static volatile boolean openRequested;

    static void requestOpen() {
        openRequested = true;
    }

    /** Opens the settings screen on the client tick after it was requested. */
    static void tick(class_310 mc) {
        if (!openRequested) {
            return;
        }
        // Cleared before opening, so one request opens at most one screen.
        openRequested = false;
        ScreenAccess.open(mc, new SettingsScreen(ScreenAccess.current(mc)));
    }

    /**
     * The screen shown before this one, possibly null; method_25419 reopens it.
     */
    private final class_437 parent;

    SettingsScreen(class_437 parent) {
        super(class_2561.method_43470("Vesta client"));
        this.parent = parent;
    }

    private static class_2561 label(CoreConfig.Opt o) {
        return class_2561.method_43470(o.label + ": " + (CoreConfig.get(o) ? "ON" : "OFF"));
    }

    private static class_2561 styleLabel() {
        return class_2561.method_43470("Hearts: " + HeartBar.label(CoreConfig.heartStyle()));
    }

    private static class_2561 foodLabel() {
        return class_2561.method_43470("Food: " + FoodBar.label(CoreConfig.foodIcon()));
    }

    private static class_2561 xpLabel() {
        return class_2561.method_43470("XP bar colour: " + XpBar.label(CoreConfig.xpColor()));
    }

    private static class_2561 armorPosLabel() {
        return class_2561.method_43470("Armor side: "
                + ("right".equals(CoreConfig.armorPos()) ? "Right" : "Left"));
    }

    /** Scrollable-screen bookkeeping: content widgets track their base y; buttons outside the
     *  scrolling region (title, arrows, Done) are never moved. */
    private final List<class_4185> content = new ArrayList<>();
    /**
     * Parallel to content: baseY.get(k) is the unscrolled y of content.get(k).
     */
    private final List<Integer> baseY = new ArrayList<>();
    private class_4185 upBtn;
    private class_4185 downBtn;
    /**
     * Always kept within 0..maxScroll; maxScroll is 0 when everything fits.
     */
    private int scroll;
    private int maxScroll;
    private int viewTop;
    private int viewBottom;

    private void add(class_4185 b) {
        content.add(b);
        baseY.add(b.method_46427());
        method_37063(b);
    }

    private void scrollBy(int d) {
        // Clamps the offset. For example, scroll 10 with d 44 and maxScroll 30 gives 30.
        scroll = Math.max(0, Math.min(maxScroll, scroll + d));
        applyScroll();
    }

    /** Move content rows and hide any row outside the scroll viewport. */
    private void applyScroll() {
        for (int k = 0; k < content.size(); k++) {
            class_4185 b = content.get(k);
            b.method_46419(baseY.get(k) - scroll);
            // A row is shown only when its whole 20-pixel height lies inside the viewport; partly
            // clipped rows are hidden rather than cut.
            b.field_22764 = b.method_46427() >= viewTop && b.method_46427() + 20 <= viewBottom;
        }
        if (upBtn != null) {
            // The arrows appear only when the content overflows, and each is disabled at its own
            // end.
            upBtn.field_22764 = maxScroll > 0;
            upBtn.field_22763 = scroll > 0;
        }
        if (downBtn != null) {
            downBtn.field_22764 = maxScroll > 0;
            downBtn.field_22763 = scroll < maxScroll;
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // With nothing to scroll the event is left unhandled. Otherwise each wheel step moves one
        // 22-pixel row, upward when scrollY is positive.
        if (maxScroll <= 0) {
            return false;
        }
        scrollBy(scrollY > 0 ? -22 : 22);
        return true;
    }

    @Override
    protected void method_25426() {
        // Cleared because every re-init adds all widgets again. scroll is kept and clamped further
        // down.
        content.clear();
        baseY.clear();
        int bw = 150;
        int gap = 6;
        // Two 150-wide columns with a 6-pixel gap, centred. At width 400, xl = 200 - 150 - 3 = 47
        // and xr = 203.
        int xl = field_22789 / 2 - bw - gap / 2;
        int xr = field_22789 / 2 + gap / 2;
        // Fixed start on short windows, lower start on tall ones.
        int y0 = field_22790 < 300 ? 32 : Math.max(34, field_22790 / 8);
        int full = 2 * bw + gap;
        // Header: title + arrow scroll buttons.
        class_4185 title = class_4185.method_46430(class_2561.method_43470("Vesta client - settings"),
                        b -> {})
                .method_46434(xl, y0 - 26, full - 48, 20).method_46431();
        // A disabled button serves as the header label.
        title.field_22763 = false;
        method_37063(title);
        upBtn = class_4185.method_46430(class_2561.method_43470("\u25b2"), b -> scrollBy(-44))
                .method_46434(xl + full - 44, y0 - 26, 20, 20).method_46431();
        downBtn = class_4185.method_46430(class_2561.method_43470("\u25bc"), b -> scrollBy(44))
                .method_46434(xl + full - 20, y0 - 26, 20, 20).method_46431();
        method_37063(upBtn);
        method_37063(downBtn);
        // Scrollable content: pickers then the toggle grid.
        int cw = (full - 8) / 3;
        int cx2 = xl + cw + 4;
        int cx3 = xl + 2 * (cw + 4);
        add(class_4185.method_46430(styleLabel(), b -> {
            CoreConfig.setHeartStyle(HeartBar.next(CoreConfig.heartStyle()));
            b.method_25355(styleLabel());
        }).method_46434(xl, y0, cw, 20).method_46431());
        add(class_4185.method_46430(foodLabel(), b -> {
            CoreConfig.setFoodIcon(FoodBar.next(CoreConfig.foodIcon()));
            b.method_25355(foodLabel());
        }).method_46434(cx2, y0, cw, 20).method_46431());
        add(class_4185.method_46430(armorPosLabel(), b -> {
            CoreConfig.setArmorPos("right".equals(CoreConfig.armorPos()) ? "left" : "right");
            b.method_25355(armorPosLabel());
        }).method_46434(cx3, y0, cw, 20).method_46431());
        add(class_4185.method_46430(xpLabel(), b -> {
            CoreConfig.setXpColor(XpBar.next(CoreConfig.xpColor()));
            b.method_25355(xpLabel());
        }).method_46434(xl, y0 + 24, full, 20).method_46431());
        int i = 0;
        int optTop = y0 + 46;
        for (CoreConfig.Opt o : CoreConfig.Opt.values()) {
            int x = i % 2 == 0 ? xl : xr;
            int y = optTop + (i / 2) * 22;
            add(class_4185.method_46430(label(o), b -> {
                CoreConfig.set(o, !CoreConfig.get(o));
                b.method_25355(label(o));
            }).method_46434(x, y, bw, 20).method_46431());
            i++;
        }
        // Bottom of the last row. With 5 options there are (5 + 1) / 2 = 3 rows, so the bottom is
        // optTop + 64, the third row's y of optTop + 44 plus its 20-pixel height.
        int contentBottom = optTop + ((i + 1) / 2) * 22 - 2;
        // "Done" stays pinned; if there's room put it just below content, never off-screen.
        int doneY = Math.min(contentBottom + 8, field_22790 - 26);
        viewTop = y0 - 2;
        viewBottom = doneY - 4;
        maxScroll = Math.max(0, contentBottom - viewBottom);
        // Keeps the offset across a re-init such as a resize, clamped to the new range.
        scroll = Math.min(scroll, maxScroll);
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(xl, doneY, full, 20).method_46431());
        applyScroll();
    }

    @Override
    public void method_25419() {
        ScreenAccess.open(class_310.method_1551(), parent);
    }
}
