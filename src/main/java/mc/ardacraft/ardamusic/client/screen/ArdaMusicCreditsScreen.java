/*
 * Edits the title and composer credit of every track in the music library, one row of two text
 * fields per track. Rows are rebuilt whenever the filter or scroll position changes. Text typed
 * into rows that are removed is kept in pendingEdits until Save, which sends a SET_TRACK_CREDIT
 * packet for each entry that differs from the synced credits. When the server syncs again,
 * onMusicConfigUpdated discards pending text and refreshes the rows shown on screen. Layout, the
 * scroll offset, the filtered track list and the status text all live in the shared
 * TrackEditorListSession.
 */
package mc.ardacraft.ardamusic.client.screen;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.client.music.ClientMusicCreditsState;
import mc.ardacraft.ardamusic.client.screen.support.TrackEditorListSession;
import mc.ardacraft.ardamusic.client.ui.ArdaMusicSubpageChrome;
import mc.ardacraft.ardamusic.client.ui.ArdaMusicUiTheme;
import mc.ardacraft.ardamusic.client.ui.ArdaUiFonts;
import mc.ardacraft.ardamusic.client.ui.SimpleVerticalScrollbar;
import mc.ardacraft.ardamusic.client.ui.TextEllipsis;
import mc.ardacraft.ardamusic.network.ArdaMusicPackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

public final class ArdaMusicCreditsScreen extends class_437 {
	private static final int FIELD_HEIGHT = 18;
	/**
	 * Rows advance by ROW_HEIGHT + ROW_GAP, which is 26 pixels.
	 */
	private static final int ROW_HEIGHT = 22;
	private static final int ROW_GAP = 4;

	private final class_437 parent;
	private final TrackEditorListSession session = new TrackEditorListSession();

	private class_342 filterField;

	/**
	 * Holds widgets only for the rows currently on screen, keyed by track id.
	 */
	private final Map<String, RowWidgets> rowWidgets = new HashMap<>();
	/**
	 * Keeps edits from rows that have been scrolled or filtered away, as a {title, composer} pair
	 * per track, in insertion order.
	 */
	private final Map<String, String[]> pendingEdits = new LinkedHashMap<>();

	private static final class RowWidgets {
		class_342 title;
		class_342 composer;
	}

	public ArdaMusicCreditsScreen(class_437 parent) {
		super(class_2561.method_43470("ArdaMusic credits"));
		this.parent = parent;
	}

	/**
	 * Runs after a server sync. Pending edits are discarded, including those in rows that are not
	 * shown. Visible fields for which method_25370 returns false are reset to the synced credit,
	 * or to empty text when the track has no credit.
	 */
	public void onMusicConfigUpdated() {
		pendingEdits.clear();
		for (Map.Entry<String, RowWidgets> e : rowWidgets.entrySet()) {
			ClientMusicCreditsState.Credit credit = ArdaMusicClient.getMusicCreditsState().get(e.getKey());
			RowWidgets w = e.getValue();
			if (w == null) {
				continue;
			}
			if (credit != null) {
				if (!w.title.method_25370()) {
					w.title.method_1852(credit.title == null ? "" : credit.title);
				}
				if (!w.composer.method_25370()) {
					w.composer.method_1852(credit.composer == null ? "" : credit.composer);
				}
				continue;
			}
			if (!w.title.method_25370()) {
				w.title.method_1852("");
			}
			if (!w.composer.method_25370()) {
				w.composer.method_1852("");
			}
		}
	}

	public void setStatusMessage(String message) {
		session.setStatusMessage(message);
	}

	@Override
	protected void method_25426() {
		super.method_25426();
		// The layout is recomputed first because every widget position below is read from the
		// session.
		session.recomputeLayout(field_22789, field_22790);

		filterField = new class_342(
			field_22793,
			session.innerLeft,
			session.yFilter,
			session.innerW,
			TrackEditorListSession.FILTER_HEIGHT,
			class_2561.method_43470("filter")
		);
		filterField.method_47404(class_2561.method_43470("Search tracks..."));
		// Any change to the filter jumps back to the first row, so the offset is reset before the
		// track list and rows are rebuilt.
		filterField.method_1863(s -> {
			session.scrollOffset = 0;
			rebuildVisibleTracks();
			relayoutRows();
		});
		method_37063(filterField);

		int btnW = 100;
		int btnGap = 8;
		// The two buttons and the gap between them, 208 pixels in all, are centred; a panel 300
		// wide puts the Save button 46 pixels in from the left edge.
		int rowLeft = session.panelLeft + (session.panelWidth - (btnW * 2 + btnGap)) / 2;
		method_37063(class_4185.method_46430(class_2561.method_43470("Save"), b -> saveAllChanges())
			.method_46434(rowLeft, session.yButtons, btnW, 20)
			.method_46431());
		method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> method_25419())
			.method_46434(rowLeft + btnW + btnGap, session.yButtons, btnW, 20)
			.method_46431());

		// The track list is built before the rows are laid out because relayoutRows reads
		// visibleTracks.
		rebuildVisibleTracks();
		relayoutRows();
		method_48265(filterField);
	}

	private void rebuildVisibleTracks() {
		// The filter is case-insensitive and matches the track id, title or composer. An empty
		// query, or no field yet, keeps every track in the library.
		String query = filterField == null ? "" : filterField.method_1882().trim().toLowerCase(Locale.ROOT);
		List<String> all = ArdaMusicClient.getMusicLibrary().getAllTracks();
		session.visibleTracks.clear();
		for (String track : all) {
			if (query.isEmpty()) {
				session.visibleTracks.add(track);
				continue;
			}
			String lower = track.toLowerCase(Locale.ROOT);
			ClientMusicCreditsState.Credit credit = ArdaMusicClient.getMusicCreditsState().get(track);
			String title = credit == null || credit.title == null ? "" : credit.title.toLowerCase(Locale.ROOT);
			String composer = credit == null || credit.composer == null ? "" : credit.composer.toLowerCase(Locale.ROOT);
			if (lower.contains(query) || title.contains(query) || composer.contains(query)) {
				session.visibleTracks.add(track);
			}
		}
	}

	private void relayoutRows() {
		// Text typed into the current rows is saved before those widgets are removed, so it
		// survives a scroll or filter change.
		flushVisibleRowsToPending();
		for (RowWidgets w : rowWidgets.values()) {
			method_37066(w.title);
			method_37066(w.composer);
		}
		rowWidgets.clear();

		// The scroll offset is clamped before the visible range is computed, so the first row
		// index stays within visibleTracks.
		session.clampScroll(ROW_HEIGHT, ROW_GAP);
		int maxRows = session.maxRows(ROW_HEIGHT, ROW_GAP);
		// With innerW 400, the label is min(160, max(80, 100)) = 100 wide. The field area is
		// max(80, 400 - 100 - 8 - 8) = 284, split into a title of 142 and a composer of 142.
		int idLabelW = Math.min(160, Math.max(80, session.innerW / 4));
		int gap = 4;
		int fieldsAreaW = Math.max(80, session.innerW - idLabelW - gap * 2 - 8);
		int titleW = fieldsAreaW / 2;
		int composerW = fieldsAreaW - titleW;
		int xId = session.innerLeft;
		int xTitle = xId + idLabelW + gap;
		int xComposer = xTitle + titleW + gap;

		int end = Math.min(session.visibleTracks.size(), session.scrollOffset + maxRows);
		for (int i = session.scrollOffset; i < end; i++) {
			String track = session.visibleTracks.get(i);
			// A row sits at its index relative to the scroll offset times the 26-pixel pitch, plus
			// 2 pixels of inset below the list top.
			int rowTop = session.yList + (i - session.scrollOffset) * (ROW_HEIGHT + ROW_GAP) + 2;

			ClientMusicCreditsState.Credit credit = ArdaMusicClient.getMusicCreditsState().get(track);
			String[] pending = pendingEdits.get(track);

			RowWidgets w = new RowWidgets();
			w.title = new class_342(field_22793, xTitle, rowTop, titleW, FIELD_HEIGHT, class_2561.method_43470("title"));
			w.title.method_1880(120);
			w.title.method_47404(class_2561.method_43470("Title"));
			// Pending text takes precedence over the synced credit, so an unsaved edit survives a
			// relayout.
			if (pending != null) {
				w.title.method_1852(pending[0] == null ? "" : pending[0]);
			} else if (credit != null && credit.title != null) {
				w.title.method_1852(credit.title);
			}

			w.composer = new class_342(field_22793, xComposer, rowTop, composerW, FIELD_HEIGHT, class_2561.method_43470("composer"));
			w.composer.method_1880(120);
			w.composer.method_47404(class_2561.method_43470("Composer"));
			if (pending != null) {
				w.composer.method_1852(pending[1] == null ? "" : pending[1]);
			} else if (credit != null && credit.composer != null) {
				w.composer.method_1852(credit.composer);
			}

			method_37063(w.title);
			method_37063(w.composer);
			rowWidgets.put(track, w);
		}
	}

	/**
	 * Each visible row overwrites any earlier pending entry for the same track.
	 */
	private void flushVisibleRowsToPending() {
		for (Map.Entry<String, RowWidgets> e : rowWidgets.entrySet()) {
			RowWidgets w = e.getValue();
			pendingEdits.put(e.getKey(), new String[]{w.title.method_1882(), w.composer.method_1882()});
		}
	}

	/**
	 * The text currently in the visible rows takes precedence over older pending copies. Only
	 * entries that differ from the synced credits are sent, and pendingEdits is cleared even when
	 * nothing was sent.
	 */
	private void saveAllChanges() {
		session.statusMessage = "";
		Map<String, String[]> toSend = new LinkedHashMap<>(pendingEdits);
		for (Map.Entry<String, RowWidgets> e : rowWidgets.entrySet()) {
			RowWidgets w = e.getValue();
			toSend.put(e.getKey(), new String[]{w.title.method_1882(), w.composer.method_1882()});
		}
		int sent = 0;
		for (Map.Entry<String, String[]> e : toSend.entrySet()) {
			if (!differsFromServer(e.getKey(), e.getValue()[0], e.getValue()[1])) {
				continue;
			}
			sendCredit(e.getKey(), e.getValue()[0], e.getValue()[1]);
			sent++;
		}
		pendingEdits.clear();
		if (sent == 0) {
			session.statusMessage = "Nothing to save.";
		}
	}

	/**
	 * Both sides are compared after trimming, with null treated as empty. Clearing both fields
	 * counts as a change only if an existing credit has some text. For example, a title of " Dawn
	 * " against a stored "Dawn" with equal composers is not a change.
	 */
	private static boolean differsFromServer(String trackId, String title, String composer) {
		String t = title == null ? "" : title.trim();
		String c = composer == null ? "" : composer.trim();
		ClientMusicCreditsState.Credit credit = ArdaMusicClient.getMusicCreditsState().get(trackId);
		String st = (credit != null && credit.title != null) ? credit.title.trim() : "";
		String sc = (credit != null && credit.composer != null) ? credit.composer.trim() : "";
		if (t.isEmpty() && c.isEmpty()) {
			return credit != null && (!st.isEmpty() || !sc.isEmpty());
		}
		return !t.equals(st) || !c.equals(sc);
	}

	/**
	 * Null title or composer values are written as empty strings, so every packet always carries
	 * three strings.
	 */
	private void sendCredit(String trackId, String title, String composer) {
		class_2540 out = new class_2540(Unpooled.buffer());
		out.method_10814(trackId);
		out.method_10814(title == null ? "" : title);
		out.method_10814(composer == null ? "" : composer);
		ClientPlayNetworking.send(ArdaMusicPackets.SET_TRACK_CREDIT, out);
	}

	/**
	 * The parent is given the same client, width and height before this screen handles them.
	 */
	@Override
	public void method_25410(class_310 client, int width, int height) {
		if (parent != null) {
			parent.method_25410(client, width, height);
		}
		super.method_25410(client, width, height);
	}

	/**
	 * Goes back to the parent screen instead of closing the screen outright.
	 */
	@Override
	public void method_25419() {
		if (field_22787 != null) {
			field_22787.method_1507(parent);
		}
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	@Override
	public void method_25420(class_332 context) {
		// Vanilla background is suppressed; the page chrome draws its own.
	}

	@Override
	public void method_25434(class_332 context) {
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Draw order: page chrome, header, list panel, track id labels, the empty-list notice,
		// scrollbar and status text, then the widgets through super. Finally the frame edges are
		// drawn on top of the widgets.
		ArdaMusicSubpageChrome.renderPage(
			context,
			field_22789,
			field_22790,
			session.panelLeft,
			session.panelTop,
			session.panelLeft + session.panelWidth,
			session.panelTop + session.panelHeight
		);
		context.method_27535(field_22793, ArdaUiFonts.ardaText("Credits"), session.panelLeft + 8, session.panelTop + 8, ArdaMusicUiTheme.SECTION_HEADER);
		ArdaMusicUiTheme.drawGoldFramedListPanel(context, session.innerLeft, session.yList, session.innerW, session.listHeight);

		int idLabelW = Math.min(160, Math.max(80, session.innerW / 4));
		int gap = 4;
		int xId = session.innerLeft;
		int xTitleHeader = xId + idLabelW + gap;
		// The number of visible label rows is recomputed here from listHeight divided by the
		// 26-pixel pitch.
		for (int i = session.scrollOffset; i < Math.min(session.visibleTracks.size(), session.scrollOffset + Math.max(0, session.listHeight / (ROW_HEIGHT + ROW_GAP))); i++) {
			String track = session.visibleTracks.get(i);
			int rowTop = session.yList + (i - session.scrollOffset) * (ROW_HEIGHT + ROW_GAP) + 2;
			// Long ids are shortened from the front, so the end of the path stays readable.
			String shown = TextEllipsis.trimLeading(field_22793, track, idLabelW - 4);
			context.method_27535(field_22793, class_2561.method_43470(shown), xId + 2, rowTop + 5, ArdaMusicUiTheme.LIST_ROW_PRIMARY_TEXT);
		}
		if (session.visibleTracks.isEmpty()) {
			context.method_27535(field_22793, class_2561.method_43470("No tracks in library."), xTitleHeader, session.yList + 6, ArdaMusicUiTheme.LABEL_MUTED);
		}
		// At least one row is passed to the scrollbar so its size calculation never divides by
		// zero rows.
		int scrollMaxRows = Math.max(1, session.listHeight / (ROW_HEIGHT + ROW_GAP));
		SimpleVerticalScrollbar.draw(
			context,
			session.innerLeft + session.innerW - 4,
			session.yList,
			3,
			session.listHeight,
			session.visibleTracks.size(),
			scrollMaxRows,
			session.scrollOffset,
			16
		);
		if (session.statusMessage != null && !session.statusMessage.isEmpty()) {
			context.method_27535(field_22793, class_2561.method_43470(session.statusMessage), session.innerLeft, session.yStatus, ArdaMusicUiTheme.ERROR_TEXT);
		}
		super.method_25394(context, mouseX, mouseY, delta);
		ArdaMusicUiTheme.drawGoldFrameEdges(context, session.innerLeft, session.yList, session.innerW, session.listHeight, true, true, true, true);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double amount) {
		// Widgets get the scroll first, then the list. Rows are rebuilt only if the offset
		// actually moved, and any scroll inside the panel is consumed.
		if (super.method_25401(mouseX, mouseY, amount)) {
			return true;
		}
		int prev = session.scrollOffset;
		if (session.handleListScroll(mouseX, mouseY, amount, ROW_HEIGHT, ROW_GAP)) {
			if (session.scrollOffset != prev) {
				relayoutRows();
			}
			return true;
		}
		return session.isInsidePanel(mouseX, mouseY);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (super.method_25402(mouseX, mouseY, button)) {
			return true;
		}
		// Clicks inside the panel are consumed even when no widget handles them.
		return session.isInsidePanel(mouseX, mouseY);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Escape returns to the parent screen through method_25419.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			method_25419();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}
}
