// Stand-in for Minecraft's FormattedCharSequence: one piece of laid-out text; the Font that lays text out (CLIENT) supplies the implementations.
package net.minecraft.util;

public interface FormattedCharSequence {
}
