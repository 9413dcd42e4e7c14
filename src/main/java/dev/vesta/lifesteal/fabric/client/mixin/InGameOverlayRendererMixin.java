package dev.vesta.lifesteal.fabric.client.mixin;

import dev.vesta.lifesteal.fabric.client.ClientFlags;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips the in-game fire overlay while the "Hide fire overlay" option is on. */
@Mixin(targets = "net.minecraft.class_4603")
public abstract class InGameOverlayRendererMixin {
  @Inject(method = "method_23070", at = @At("HEAD"), cancellable = true)
  private static void vesta$hideFire(CallbackInfo ci) {
    if (ClientFlags.hideFire()) {
      ci.cancel();
    }
  }
}
