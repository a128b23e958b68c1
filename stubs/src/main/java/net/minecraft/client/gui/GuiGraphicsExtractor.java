// Stand-in for Minecraft's GuiGraphicsExtractor: the GUI draw sink of one frame. Nothing is
// rasterised; every fill, text, blit and tooltip is recorded (after the pose transform) so the
// frame can be read back, e.g. every text drawn with its position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    /** One recorded draw, in GUI pixels; {@code stratum} orders overlays drawn after nextStratum(). */
    public sealed interface Element permits Fill, Text, Blit, TooltipText {
    }

    public record Fill(int x0, int y0, int x1, int y1, int color, int stratum) implements Element {
    }

    public record Text(String text, int x, int y, int color, boolean shadow, float scale, int stratum) implements Element {
    }

    public record Blit(String texture, int x0, int y0, int x1, int y1, GpuSampler sampler, int stratum) implements Element {
    }

    public record TooltipText(String text, int x, int y, int stratum) implements Element {
    }

    private final int width;
    private final int height;
    private final List<Element> elements = new ArrayList<>();
    private final Pose pose = new Pose();
    private int stratum;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.width = guiWidth;
        this.height = guiHeight;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Pose pose() {
        return pose;
    }

    /** Everything drawn after this sits above everything drawn before. */
    public void nextStratum() {
        stratum++;
    }

    /** Fills the rectangle between the two corners with an ARGB colour; fully transparent fills draw nothing. */
    public void fill(int x0, int y0, int x1, int y1, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        int left = pose.x(Math.min(x0, x1));
        int right = pose.x(Math.max(x0, x1));
        int top = pose.y(Math.min(y0, y1));
        int bottom = pose.y(Math.max(y0, y1));
        if (right > left && bottom > top) {
            elements.add(new Fill(left, top, right, bottom, color, stratum));
        }
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // Fully transparent text is not drawn at all.
        if ((color >>> 24) == 0 || text.isEmpty()) {
            return;
        }
        elements.add(new Text(text, pose.x(x), pose.y(y), color, shadow, pose.scaleX, stratum));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, Font.Line.text(text), x, y, color, shadow);
    }

    /** Text centred on {@code x}, with a shadow. */
    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        centeredText(font, Font.Line.text(text), x, y, color);
    }

    /** Draws the texture stretched over the rectangle, with the given UV span. */
    public void blit(GpuTextureView texture, GpuSampler sampler, int x0, int y0, int x1, int y1,
                     float u0, float u1, float v0, float v1) {
        elements.add(new Blit(texture.label(), pose.x(x0), pose.y(y0), pose.x(x1), pose.y(y1), sampler, stratum));
    }

    /** A hover tooltip, drawn above the rest of the frame. */
    public void setTooltipForNextFrame(Font font, Component text, int mouseX, int mouseY) {
        elements.add(new TooltipText(text.getString(), mouseX + 12, mouseY - 12, Integer.MAX_VALUE));
    }

    /** Asks for a mouse cursor shape for this frame (there is no window to show it). */
    public void requestCursor(CursorType type) {
    }

    public List<Element> elements() {
        return List.copyOf(elements);
    }

    /** Every text drawn this frame (tooltips included), in draw order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Element element : elements) {
            if (element instanceof Text text) {
                out.add(text.text());
            } else if (element instanceof TooltipText tip) {
                out.add(tip.text());
            }
        }
        return out;
    }

    /** One line per text drawn: "[x,y] text", tooltips marked. */
    public String dump() {
        StringBuilder out = new StringBuilder();
        for (Element element : elements) {
            if (element instanceof Text text) {
                out.append('[').append(text.x()).append(',').append(text.y()).append("] ").append(text.text()).append('\n');
            } else if (element instanceof TooltipText tip) {
                out.append("[tooltip ").append(tip.x()).append(',').append(tip.y()).append("] ").append(tip.text()).append('\n');
            } else if (element instanceof Blit blit) {
                out.append('[').append(blit.x0()).append(',').append(blit.y0()).append("] <image ").append(blit.texture()).append(">\n");
            }
        }
        return out.toString();
    }

    /** The 2D transform stack (translate and scale) applied to everything drawn. */
    public static final class Pose {
        private final Deque<float[]> saved = new ArrayDeque<>();
        private float scaleX = 1F;
        private float scaleY = 1F;
        private float translateX;
        private float translateY;

        public Pose pushMatrix() {
            saved.push(new float[] {scaleX, scaleY, translateX, translateY});
            return this;
        }

        public Pose popMatrix() {
            float[] top = saved.pop();
            scaleX = top[0];
            scaleY = top[1];
            translateX = top[2];
            translateY = top[3];
            return this;
        }

        public Pose translate(float x, float y) {
            translateX += x * scaleX;
            translateY += y * scaleY;
            return this;
        }

        public Pose scale(float x, float y) {
            scaleX *= x;
            scaleY *= y;
            return this;
        }

        int x(float x) {
            return Math.round(translateX + x * scaleX);
        }

        int y(float y) {
            return Math.round(translateY + y * scaleY);
        }
    }
}
