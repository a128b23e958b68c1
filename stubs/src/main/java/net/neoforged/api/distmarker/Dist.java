// Stand-in for NeoForge's Dist: the physical side a @Mod class is constructed on.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
