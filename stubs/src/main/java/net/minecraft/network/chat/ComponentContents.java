// Stand-in for Minecraft's ComponentContents: the own text of one component, without its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain English text of this part. */
    String text();
}
