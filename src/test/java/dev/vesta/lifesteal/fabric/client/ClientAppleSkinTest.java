/*
 * Runs the client with appleskin listed as loaded and checks that the food features step aside. An
 * appleskin saturation_sync packet leaves saturation unchanged, and the bread tooltip gets no
 * line. With food bars switched on, the vanilla food bar still draws in place, with no custom food
 * sprites and no saturation fill.
 */
package dev.vesta.lifesteal.fabric.client;

import static dev.vesta.lifesteal.fabric.client.ClientHost.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.vesta.lifesteal.fabric.client.CoreConfig.Opt;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.*;
import net.minecraft.class_332.Draw;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The food preview with AppleSkin loaded: the food info, glow and mirrored bar all stay off. */
class ClientAppleSkinTest {
  @BeforeAll
  static void startWithAppleSkin() throws Exception {
    start(null, "appleskin");
  }

  @Test
  void foodInfoStaysOffBesideAppleSkin() {
    class_1702 food = MC.field_1724.method_7344();
    ClientPlayNetworking.receive(class_2960.method_60655("appleskin", "saturation_sync"),
        ByteBuffer.allocate(4).putFloat(1.5f).array());
    // Still 5.0 rather than the 1.5 sent, so the sync is ignored while AppleSkin is present.
    assertEquals(5.0f, food.method_7589());

    class_1799 bread = new class_1799(new class_1792("minecraft", "bread"), 1)
        .with(class_9334.field_50075, new class_4174(5, 6.0f, false));
    List<class_2561> lines = new ArrayList<>();
    ItemTooltipCallback.EVENT.invoker().getTooltip(bread, null, null, lines);
    assertTrue(lines.isEmpty());

    // glow and the reversed bar are on by default, and the saturation bar is switched on
    CoreConfig.set(Opt.FOOD_BARS, true);
    food.foodLevel = 14;
    MC.field_1724.setStack(class_1268.field_5808, bread);
    List<Draw> f = frame();
    // 201 is the vanilla bar's own row; when the client draws its own food icons it moves this
    // sprite to y 10000 or more.
    assertEquals(201, one(f, "sprite", "minecraft:food_bar").y());
    assertTrue(find(f, "sprite", "hud/food").isEmpty(), f.toString());
    // The saturation bar would be an 83x4 fill.
    assertTrue(is(f, "fill", "83x4").isEmpty(), "no saturation bar");
  }
}
