// Stand-in for Minecraft's PackLocationInfo: the id, title and origin of a resource pack.
package net.minecraft.server.packs;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackSource;

/** {@code knownPackId} names the pack when it is a known (built-in, versioned) one. */
public record PackLocationInfo(String id, Component title, PackSource source, Optional<String> knownPackId) {
}
