/*
 * Draws one clickable header row for a group of settings. It paints a rounded, accent-tinted
 * background that brightens on hover, a left accent bar, an optional fold arrow and icon, a bold
 * title trimmed to fit, and a count pinned to the right edge. A click runs the supplied toggle
 * only when the header is foldable. The open state is final, so showing a change of state needs a
 * new widget.
 */
package com.brarora.core.client.config;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

final class ConfigSectionHeaderWidget extends AbstractWidget {

	private final String icon;
	private final Component count;
	private final int accent;
	private final boolean open;
	private final boolean foldable;
	private final boolean changed;
	private final Runnable toggle;
	/**
	 * Hover fade between 0 and 1, eased once per frame; it is lit only when the header is both
	 * hovered and foldable.
	 */
	private float glow;
	/**
	 * Previous frame's time, passed to HubTheme.ease so the fade step depends on elapsed time.
	 */
	private long lastMillis;

	ConfigSectionHeaderWidget(
			int x,
			int y,
			int width,
			int height,
			Component title,
			String icon,
			Component count,
			boolean changed,
			int accent,
			boolean open,
			boolean foldable,
			Runnable toggle) {
		super(x, y, width, height, title);
		this.icon = icon;
		this.count = count;
		this.changed = changed;
		this.accent = accent;
		this.open = open;
		this.foldable = foldable;
		this.toggle = toggle;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int x = getX();
		int y = getY();
		boolean lit = isHovered() && foldable;
		glow = HubTheme.ease(glow, lit ? 1.0F : 0.0F, lastMillis, 14.0F);
		// Recorded after easing, so the next frame measures its step from this one.
		lastMillis = Util.getMillis();

		HubTheme.rounded(graphics, x, y, width, height, HubTheme.mix(HubTheme.wash(accent, 22), HubTheme.wash(accent, 44), glow));
		graphics.fill(x, y + 3, x + 2, y + height - 3, accent);
		if (open) {
			// Thin accent underline, drawn only while the section is open.
			graphics.fill(x + 4, y + height - 1, x + width - 4, y + height, HubTheme.wash(accent, 80));
		}

		Font font = Minecraft.getInstance().font;
		int textY = HubWidgets.centre(y, height);
		int cursor = x + 7;
		if (foldable) {
			graphics.text(font, open ? "▾" : "▸", cursor, textY, HubTheme.mix(HubTheme.MUTED, accent, glow), false);
			cursor += 9;
		}
		if (!icon.isEmpty()) {
			graphics.text(font, icon, cursor, textY, accent, false);
			cursor += font.width(icon) + 5;
		}
		// The count claims the right edge first, so it can never be the thing that is cut off.
		int countW = font.width(count);
		// For example, x=0, width=200, foldable with no icon gives cursor=16; a count 20 pixels
		// wide then leaves 200-8-20-8-16 = 148 pixels for the title.
		int titleW = x + width - 8 - countW - 8 - cursor;
		String title = getMessage().getString();
		// Bold text is drawn wider, so the fit leaves a pixel per character.
		Component bold = Component.literal(HubWidgets.fit(font, title, titleW - title.length())).withStyle(ChatFormatting.BOLD);
		graphics.text(font, bold, cursor, textY, HubTheme.mix(HubTheme.TEXT, accent, glow * 0.5F), false);
		graphics.text(font, count, x + width - 8 - countW, textY, changed ? accent : HubTheme.FAINT, false);
		if (lit) {
			graphics.requestCursor(CursorTypes.POINTING_HAND);
		}
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		if (foldable) {
			toggle.run();
		}
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		defaultButtonNarrationText(output);
	}
}
