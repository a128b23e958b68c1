/*
 * Wraps the Builder.build() call in EnvironmentAttributeSystem.createForLevel.
 * GenesisAttributeLayers.apply gets that builder and the level being set up, just before the
 * system is built.
 */
package com.brarora.core.mixin;

import com.brarora.core.environment.GenesisAttributeLayers;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Adds the layers registered through {@link GenesisAttributeLayers} when the game builds a level's
 * environment attribute system, after vanilla's own layers.
 */
@Mixin(EnvironmentAttributeSystem.class)
public abstract class EnvironmentAttributeLayersMixin {

    @WrapOperation(method = "createForLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/attribute/EnvironmentAttributeSystem$Builder;build()Lnet/minecraft/world/attribute/EnvironmentAttributeSystem;"))
    private static EnvironmentAttributeSystem genesis$addLayers(final EnvironmentAttributeSystem.Builder builder,
            final Operation<EnvironmentAttributeSystem> build, @Local(argsOnly = true) final Level level) {
        // This must run before build.call, because layers added after the build would never reach
        // the system.
        GenesisAttributeLayers.apply(builder, level);
        // Calling the wrapped operation keeps the original build step in place.
        return build.call(builder);
    }
}
