/*
 * Shows one benchmark result as a centred card, with a row of buttons along its bottom edge. init
 * sizes the card from the stage count and from whether probe section timings exist, then places
 * three or four buttons. extractRenderState draws the card from top to bottom, moving a running y
 * through the header, score, badge, subscores, stats grid, stage bars, spike line, phase ranking,
 * footnote and status. Rendering reads the layout fields and sections that init sets, so init must
 * run first. A fresh standard run changes the button set, and closing then leaves the benchmark
 * world instead of returning to the parent.
 */
package com.brarora.core.client.perf;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * The scorecard: one large score, the verdict and badge, the CPU and GPU split, the lows and frame
 * times, the per stage breakdown, the spikes and their likely cause, and the render phases.
 */
public final class BenchmarkReportScreen extends Screen {

	/**
	 * Upper bound only; init narrows the card to the screen width minus 16 when the screen is
	 * smaller.
	 */
	private static final int CARD_WIDTH = 380;
	private static final int BUTTON_HEIGHT = 18;
	/**
	 * Height of one stage row, also used for the spike, phase, footnote and status rows; init
	 * budgets the card height in these units.
	 */
	private static final int SCENE_LINE = 10;

	private final @Nullable Screen parent;
	private final BenchmarkResult result;
	private final List<SpikeReport.Spike> spikes;
	private final RunTrace trace;

	/** Whether this result comes from the standard probe rather than a world run. */
	private final boolean standard;
	/** True on the screen that directly follows a fresh run, false once the player reopened it. */
	private final boolean fresh;
	/**
	 * Picks which message and colour the status row shows on a fresh screen when nothing has been
	 * saved.
	 */
	private final boolean profileKept;

	/**
	 * Null until the save button is pressed; once set, it replaces the fresh run message.
	 */
	private @Nullable Component status;

	/**
	 * Layout fields written by init and read by every render pass.
	 */
	private int left;
	private int top;
	private int cardWidth;
	private int cardHeight;

	/**
	 * Per section frame milliseconds of the probe, index by {@link FrameSections.Section}. Only known
	 * for the last result.
	 */
	private float @Nullable [] sections;

	/**
	 * Reopening path: fresh is false and trace and standard come from GenesisBenchmark, so the
	 * again button appears and closing returns to the parent.
	 */
	public BenchmarkReportScreen(@Nullable Screen parent, BenchmarkResult result, List<SpikeReport.Spike> spikes) {
		this(parent, result, spikes, GenesisBenchmark.lastTrace(), GenesisBenchmark.lastStandard(), false, false);
	}

	/**
	 * Path used right after a run, so fresh is true.
	 */
	public BenchmarkReportScreen(@Nullable Screen parent, BenchmarkResult result, List<SpikeReport.Spike> spikes, RunTrace trace, boolean standard, boolean profileKept) {
		this(parent, result, spikes, trace, standard, true, profileKept);
	}

	private BenchmarkReportScreen(@Nullable Screen parent, BenchmarkResult result, List<SpikeReport.Spike> spikes, RunTrace trace, boolean standard, boolean fresh, boolean profileKept) {
		super(Component.translatable(standard ? "gui.genesis_core.benchmark.title.standard" : "gui.genesis_core.benchmark.title.world"));
		this.parent = parent;
		this.result = result;
		this.spikes = List.copyOf(spikes);
		this.trace = trace;
		this.standard = standard;
		this.fresh = fresh;
		this.profileKept = profileKept;
	}

	@Override
	protected void init() {
		this.cardWidth = Math.min(CARD_WIDTH, this.width - 16);
		// Compares by reference, so section timings are shown only for the very object
		// GenesisBenchmark.last() returns; any other result gets no phase row.
		this.sections = this.result == GenesisBenchmark.last() ? GenesisBenchmark.lastSections() : null;
		// For example, six stages with sections give 200 + 6 + 6 × 10 + 11 = 277 pixels.
		this.cardHeight = 200 + 6 + this.result.sceneFps().length * SCENE_LINE + (this.sections == null ? 0 : SCENE_LINE + 1);
		this.left = (this.width - this.cardWidth) / 2;
		// Keeps the top at least 8 pixels down, so a card taller than the screen overflows at the
		// bottom, not the top.
		this.top = Math.max(8, (this.height - this.cardHeight) / 2);

		int row = this.top + this.cardHeight - BUTTON_HEIGHT - 8;
		// With four buttons on a 380 wide card, each is (380 − 16 − 3 × 4) / 4 = 88 pixels wide.
		int count = this.standard && this.fresh ? 3 : 4;
		int gap = 4;
		int buttonWidth = (this.cardWidth - 16 - gap * (count - 1)) / count;
		int x = this.left + 8;

		if (!this.standard || !this.fresh) {
			this.addRenderableWidget(Button.builder(Component.translatable("gui.genesis_core.benchmark.again"), button -> {
				// The screen closes before the new run is requested.
				this.onClose();
				GenesisBenchmark.request();
			}).bounds(x, row, buttonWidth, BUTTON_HEIGHT).build());
			x += buttonWidth + gap;
		}

		this.addRenderableWidget(Button.builder(Component.translatable("gui.genesis_core.benchmark.save_card"), button -> {
			// The button stays disabled for the rest of this screen; status shows the saving text,
			// then the saved file name when Scorecards calls back.
			button.active = false;
			this.status = Component.translatable("gui.genesis_core.benchmark.card.saving");
			Scorecards.save(this.result, this.standard, file -> this.status = Component.translatable("gui.genesis_core.benchmark.card.saved", file.getFileName().toString()));
		}).bounds(x, row, buttonWidth, BUTTON_HEIGHT).build());
		x += buttonWidth + gap;

		// The drill down needs a recorded frame trace.
		Button diagnostics = this.addRenderableWidget(Button.builder(Component.translatable("gui.genesis_core.benchmark.diagnostics"), button -> this.minecraft.setScreen(new BenchmarkDiagnosticsScreen(this, this.result, this.spikes, this.trace))).bounds(x, row, buttonWidth, BUTTON_HEIGHT).build());
		// Disabled when the trace holds no frames.
		diagnostics.active = this.trace.count() > 0;
		x += buttonWidth + gap;

		// Both labels run onClose; only the text differs.
		this.addRenderableWidget(Button.builder(Component.translatable(this.standard && this.fresh ? "gui.genesis_core.benchmark.to_menu" : "gui.genesis_core.benchmark.close"), button -> this.onClose()).bounds(x, row, buttonWidth, BUTTON_HEIGHT).build());
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		PerfTheme.panel(graphics, this.left, this.top, this.cardWidth, this.cardHeight);
		int x = this.left + 10;
		int right = this.left + this.cardWidth - 10;
		int y = this.top + 8;

		graphics.text(this.font, this.title, x, y, PerfTheme.ACCENT, false);
		String renderer = Component.translatable("gui.genesis_core.benchmark.renderer", this.result.renderer()).getString();
		graphics.text(this.font, renderer, right - this.font.width(renderer), y, PerfTheme.MUTED, false);
		y += 14;

		// Big score and the verdict.
		String score = Integer.toString(this.result.score());
		// The score is drawn at twice the size, so the label column starts at twice the text width
		// plus 8.
		graphics.pose().pushMatrix();
		graphics.pose().translate(x, y);
		graphics.pose().scale(2.0F, 2.0F);
		graphics.text(this.font, score, 0, 0, PerfTheme.TEXT, false);
		graphics.pose().popMatrix();
		int scoreRight = x + this.font.width(score) * 2 + 8;
		graphics.text(this.font, Component.translatable("gui.genesis_core.benchmark.score"), scoreRight, y, PerfTheme.MUTED, false);
		graphics.text(this.font, Component.translatable(this.result.rating().key()), scoreRight, y + 9, this.result.rating().colour(), false);

		// Badge on the right edge.
		ScoreBadge badge = ScoreBadge.of(this.result.score());
		Component medal = Component.translatable("gui.genesis_core.benchmark.badge", Component.translatable(badge.key()));
		int medalW = this.font.width(medal) + 12;
		graphics.fill(right - medalW, y, right, y + 16, badge.dark());
		graphics.fill(right - medalW + 1, y + 1, right - 1, y + 15, badge.light());
		graphics.text(this.font, medal, right - medalW + 6, y + 4, 0xFF15171E, false);
		y += 24;

		// CPU score, GPU score and smoothness.
		String cpu = this.result.cpuScore() > 0 ? Integer.toString(this.result.cpuScore()) : "–";
		String gpu = this.result.gpuScore() > 0 ? Integer.toString(this.result.gpuScore()) : "–";
		String split = Component.translatable("gui.genesis_core.benchmark.subscores", cpu, gpu, this.result.smoothness()).getString();
		graphics.text(this.font, PerfTheme.fit(this.font, split, right - x), x, y, PerfTheme.TEXT, false);
		y += 12;
		graphics.fill(x, y, right, y + 1, PerfTheme.BORDER);
		y += 5;

		// Stutter and frame time block, two columns.
		int column = (right - x) / 2;
		// Entries fill two columns in order: entry i goes to column i % 2 and row i / 2, with rows
		// 11 pixels apart.
		String[][] stats = {
			{ "avg", whole(this.result.averageFps()) + " FPS" },
			{ "low1", whole(this.result.low1()) + " FPS" },
			{ "low01", whole(this.result.low01()) + " FPS" },
			{ "p99", millis(this.result.p99Ms()) },
			{ "p999", millis(this.result.p999Ms()) },
			{ "worst", millis(this.result.worstMs()) },
			{ "cpu", millis(this.result.cpuMs()) },
			{ "gpu", this.result.gpuMs() <= 0 ? "–" : millis(this.result.gpuMs()) },
			{ "gc", Component.translatable("gui.genesis_core.benchmark.gc.value", this.result.gcPauses(), this.result.gcMillis()).getString() },
			{ "alloc", whole(this.result.allocationMbs()) + " MB/s" }
		};
		for (int i = 0; i < stats.length; i++) {
			int cellX = x + (i % 2) * column;
			int cellY = y + (i / 2) * 11;
			graphics.text(this.font, Component.translatable("gui.genesis_core.benchmark.stat." + stats[i][0]), cellX, cellY, PerfTheme.MUTED, false);
			String value = stats[i][1];
			// Values are right-aligned 8 pixels inside their column.
			graphics.text(this.font, value, cellX + column - 8 - this.font.width(value), cellY, PerfTheme.TEXT, false);
		}
		// Rows are rounded up for an odd count; the ten entries here take five rows, so y advances
		// 59.
		y += ((stats.length + 1) / 2) * 11 + 4;
		graphics.fill(x, y, right, y + 1, PerfTheme.BORDER);
		y += 5;

		// Per stage average FPS, a bar to the fastest.
		float[] scenes = this.result.sceneFps();
		List<String> names = this.result.sceneNames();
		// Starting at 1 prevents division by zero, and stages at 0 FPS draw empty bars.
		float best = 1.0F;
		for (float fps : scenes) {
			best = Math.max(best, fps);
		}
		int labelWidth = 0;
		for (int i = 0; i < scenes.length; i++) {
			labelWidth = Math.max(labelWidth, this.font.width(name(names, i)));
		}
		// The label column is capped at half the width; longer names are cut by fit.
		labelWidth = Math.min(labelWidth, (right - x) / 2);
		for (int i = 0; i < scenes.length; i++) {
			graphics.text(this.font, PerfTheme.fit(this.font, name(names, i), labelWidth), x, y, PerfTheme.MUTED, false);
			String fps = whole(scenes[i]);
			int barX = x + labelWidth + 6;
			// Reserves room for a four digit FPS value on the right.
			int barRight = right - this.font.width("0000") - 4;
			int barWidth = Math.max(10, barRight - barX);
			// 144 FPS and up is drawn good, 60 up to 144 accent, and below 60 bad.
			int fill = scenes[i] >= 144.0F ? PerfTheme.GOOD : scenes[i] >= 60.0F ? PerfTheme.ACCENT : PerfTheme.BAD;
			// The fill is relative to the fastest stage: 90 FPS against a best of 180 fills half
			// the bar.
			PerfTheme.bar(graphics, barX, y + 1, barWidth, 6, Mth.clamp(scenes[i] / best, 0.0F, 1.0F), fill);
			graphics.text(this.font, fps, right - this.font.width(fps), y, PerfTheme.TEXT, false);
			y += SCENE_LINE;
		}
		y += 3;

		// Spike verdict, the leading suspect and how many spikes it accounts for.
		String spikeLine;
		int spikeColour;
		if (this.spikes.isEmpty()) {
			spikeLine = Component.translatable("gui.genesis_core.benchmark.spikes.none").getString();
			spikeColour = PerfTheme.GOOD;
		} else {
			SpikeReport.Suspect lead = SpikeReport.leading(this.spikes);
			Map<SpikeReport.Suspect, Integer> tally = SpikeReport.tally(this.spikes);
			// With no leading suspect, the line names the unknown suspect and a count of 0.
			spikeLine = Component.translatable("gui.genesis_core.benchmark.spikes", this.spikes.size(), Component.translatable("gui.genesis_core.benchmark.suspect." + (lead == null ? "unknown" : lead.id())), lead == null ? 0 : tally.getOrDefault(lead, 0)).getString();
			// Warns when spikes exceed 1% of frames, using integer division: 5000 frames warn
			// above 50 spikes, and under 100 frames any spike warns.
			spikeColour = this.spikes.size() > this.result.frames() / 100 ? PerfTheme.WARN : PerfTheme.TEXT;
		}
		graphics.text(this.font, PerfTheme.fit(this.font, spikeLine, right - x), x, y, spikeColour, false);
		y += SCENE_LINE + 1;

		// The render phases ranked, the dearest first, wait and the unattributed part left out.
		float[] sectionMs = this.sections;
		// Drawn only when init found sections, matching the 11 pixels init reserved.
		if (sectionMs != null) {
			graphics.text(this.font, PerfTheme.fit(this.font, dearest(sectionMs), right - x), x, y, PerfTheme.MUTED, false);
			y += SCENE_LINE + 1;
		}

		String footnote = Component.translatable("gui.genesis_core.benchmark.footnote", this.result.frames(), String.format(Locale.ROOT, "%.1f", this.result.seconds())).getString();
		graphics.text(this.font, PerfTheme.fit(this.font, footnote, right - x), x, y, PerfTheme.MUTED, false);
		y += SCENE_LINE + 1;

		// A save status takes precedence; without one, only fresh screens show a line, and a
		// reopened screen shows nothing here.
		if (this.status != null) {
			graphics.text(this.font, PerfTheme.fit(this.font, this.status.getString(), right - x), x, y, PerfTheme.GOOD, false);
		} else if (this.fresh) {
			// profileKept true selects the profile_saved key in the accent colour, false selects
			// the profile_kept key in muted.
			String line = Component.translatable("gui.genesis_core.benchmark." + (this.profileKept ? "profile_saved" : "profile_kept")).getString();
			graphics.text(this.font, PerfTheme.fit(this.font, line, right - x), x, y, this.profileKept ? PerfTheme.ACCENT : PerfTheme.MUTED, false);
		}
		// Widgets are drawn after the card so the buttons sit on top of it.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	/** The five dearest phases of a probe, regular sections only, wait and the unattributed part left out. */
	private static String dearest(float[] ms) {
		FrameSections.Section[] all = FrameSections.Section.values();
		// Limited to the shorter of the timing array and the section list, so neither index runs
		// past its end.
		Integer[] order = new Integer[Math.min(ms.length, all.length)];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		// Indices are sorted by descending milliseconds; the timings themselves stay in place.
		Arrays.sort(order, (a, b) -> Float.compare(ms[b], ms[a]));
		StringBuilder line = new StringBuilder(Component.translatable("gui.genesis_core.benchmark.sections").getString()).append(' ');
		int shown = 0;
		for (int index : order) {
			FrameSections.Section section = all[index];
			// Skipped before counting, so they never take one of the five places.
			if (section == FrameSections.Section.WAIT || section == FrameSections.Section.OTHER) {
				continue;
			}
			// The post-increment makes shown 1 on the first appended phase, which therefore gets
			// no separator; the sixth qualifying phase breaks the loop.
			if (shown++ == 5) {
				break;
			}
			line.append(shown == 1 ? "" : " · ")
				.append(Component.translatable("genesis_core.perf.section." + section.key()).getString())
				.append(' ')
				.append(String.format(Locale.ROOT, "%.2f", ms[index]));
		}
		return line.toString();
	}

	private static String name(List<String> names, int scene) {
		// Stages without a name get a 1-based label: index 2 becomes "#3".
		return scene < names.size() ? names.get(scene) : "#" + (scene + 1);
	}

	private static String whole(float value) {
		// Math.round rounds halves up, so 59.5 shows as 60.
		return Integer.toString(Math.round(value));
	}

	private static String millis(float value) {
		return String.format(Locale.ROOT, "%.1f ms", value);
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running behind this screen.
		return false;
	}

	@Override
	public void onClose() {
		// After a fresh standard run the player leaves the benchmark world rather than going back
		// to the parent, which may be null.
		if (this.standard && this.fresh) {
			BenchmarkWorld.leave();
			return;
		}
		this.minecraft.setScreen(this.parent);
	}
}
