package com.brarora.core;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.client.settings.GenesisSettingsButtons;
import com.brarora.core.client.settings.GenesisSettingsScreen;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.time.DimensionTimes;
import com.brarora.core.weather.GenesisWeather;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Loaded only on the physical client, so client classes are never touched on a dedicated server.
 */
@Mod(value = GenesisCore.MOD_ID, dist = Dist.CLIENT)
public final class GenesisCoreClient {

    public GenesisCoreClient(IEventBus modEventBus, ModContainer modContainer) {
        GenesisSettingsButtons.register(NeoForge.EVENT_BUS);
        // Lets the mod list's config button open the settings screen.
        modContainer.registerExtensionPoint(IConfigScreenFactory.class, (IConfigScreenFactory) (minecraft, parent) -> new GenesisSettingsScreen(parent));
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> ClientGenesisTime.tick());
        // Client time, dimension times, climate and weather are cached per connection. Clearing
        // them here keeps the next world or server from showing the old values.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> {
            ClientGenesisTime.clear();
            DimensionTimes.invalidate();
            GenesisClimate.clearClient();
            GenesisWeather.clearClient();
        });
    }
}
