package com.brarora.core.client.config;

import com.brarora.core.GenesisCore;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.resource.ResourcePackLoader;

import org.jspecify.annotations.Nullable;

/**
 * The square badges shown next to a mod's name in the settings hub.
 *
 * <p>The mod's manifest names a logo, the mod's resource pack holds it, and it is decoded into a
 * texture once and cached. Where a mod ships no logo, or the logo cannot be read, the badge falls
 * back to a square in the mod's accent colour with the first letter of its name.
 */
final class GenesisModLogos {

    /**
     * Keyed by mod id. An empty Optional is cached for mods with no readable logo, so a failed
     * load is not retried on every draw.
     */
    private static final Map<String, Optional<DynamicTexture>> LOADED = new HashMap<>();

    private GenesisModLogos() {}

    /**
     * Draw the badge for {@code modId} in a {@code size}-pixel square at ({@code x}, {@code y}).
     */
    static void draw(GuiGraphicsExtractor graphics,
                     String modId,
                     Component displayName,
                     int accent,
                     int x,
                     int y,
                     int size) {
        DynamicTexture logo = get(modId);
        if (logo != null) {
            // Full 0–1 UVs stretch the whole image over the square, whatever its pixel size.
            graphics.blit(logo.getTextureView(), logo.getSampler(), x, y, x + size, y + size, 0f, 1f, 0f, 1f);
            return;
        }
        // Placeholder: the mod's colour washed into a square of the badge's own look.
        HubTheme.rounded(graphics, x, y, size, size, HubTheme.wash(accent, 0x50));
        HubTheme.frame(graphics, x, y, size, size, HubTheme.wash(accent, 0x90));
        Font font = Minecraft.getInstance().font;
        // The letter is centred on an 8-pixel glyph height, so for size 16 the text starts at y +
        // 5.
        graphics.centeredText(font, initial(displayName), x + size / 2, y + (size - 8) / 2 + 1, accent);
    }

    /**
     * The initial is taken from the text after the first colon, if there is one, so a prefix
     * such as {@code Config:} is skipped.
     */
    private static String initial(Component displayName) {
        String full = displayName.getString();
        int colon = full.indexOf(':');
        // "Config: Genesis" gives "G". Text that is empty after the colon shows "?".
        String subject = (colon >= 0 ? full.substring(colon + 1) : full).trim();
        return subject.isEmpty() ? "?" : subject.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    private static @Nullable DynamicTexture get(String modId) {
        // load runs at most once per mod id, whether it succeeds or fails.
        return LOADED.computeIfAbsent(modId, GenesisModLogos::load).orElse(null);
    }

    private static Optional<DynamicTexture> load(String modId) {
        // No logo without both a declared logo file and a resource pack to read it from.
        Optional<String> logoFile = ModList.get().getModContainerById(modId).flatMap(container -> container.getModInfo().getLogoFile());
        Optional<Pack.ResourcesSupplier> pack = ResourcePackLoader.getPackFor(modId);
        if (logoFile.isEmpty() || pack.isEmpty()) {
            return Optional.empty();
        }
        // This location only serves to open the pack. Its id is "mod/" plus the mod id.
        PackLocationInfo location = new PackLocationInfo("mod/" + modId, Component.empty(), PackSource.BUILT_IN, Optional.empty());
        try (PackResources resources = pack.get().openPrimary(location)) {
            // The manifest path is split on both slash kinds into root segments, so
            // "assets/logo.png" becomes ["assets", "logo.png"].
            IoSupplier<InputStream> resource = resources.getRootResource(logoFile.get().split("[/\\\\]"));
            if (resource == null) {
                return Optional.empty();
            }
            try (InputStream stream = resource.get()) {
                NativeImage source = NativeImage.read(stream);
                // Linear filtering keeps a scaled logo smooth.
                return Optional.of(new DynamicTexture(() -> "genesis config logo " + modId, source) {
                    @Override
                    public void upload() {
                        // The sampler is set before super.upload() so the upload uses it.
                        // Clamp-to-edge keeps edge pixels from wrapping round when the logo is
                        // scaled.
                        sampler = RenderSystem.getSamplerCache()
                                .getSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, FilterMode.LINEAR, FilterMode.LINEAR, false);
                        super.upload();
                    }
                });
            }
        } catch (Exception e) {
            // Any read or decode failure is logged and cached as empty, and the badge then draws
            // the letter placeholder.
            GenesisCore.LOGGER.warn("Could not read the logo of {}: {}", modId, e.toString());
            return Optional.empty();
        }
    }
}
