/*
 * Builds the ordered world ids for the admin fallback world picker and their display labels. Ids
 * come from the global entry "", the current world, the config state's known worlds and the worlds
 * with fallback overrides. Duplicates are merged, and the list is ordered as global, current
 * world, the rest sorted, and finally the selection if it was missing. labelsFor maps that list
 * one-to-one to display text.
 */
package mc.ardacraft.ardamusic.client.screen.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;

import net.minecraft.class_310;

/**
 * Builds stable world-id lists for admin fallback UI (global, current world, known worlds, overrides).
 */
public final class WorldFallbackOptionModel {
	private WorldFallbackOptionModel() {
	}

	public static List<String> buildWorldOptionIds(class_310 client, String selectedWorld) {
		// LinkedHashSet merges ids that several sources report.
		final Set<String> set = new LinkedHashSet<>();
		// Always added, so hadGlobal ends up true and global always leads the list.
		set.add("");
		// The current world id is only added when the client and its field_1687 are non-null.
		if (client != null && client.field_1687 != null) {
			set.add(client.field_1687.method_27983().method_29177().toString());
		}
		final List<String> known = ArdaMusicClient.getMusicConfigState().getKnownWorlds();
		if (known != null) {
			set.addAll(known);
		}
		final Map<String, List<String>> overrides = ArdaMusicClient.getMusicConfigState().getFallbackTracksByWorld();
		if (overrides != null) {
			set.addAll(overrides.keySet());
		}
		final List<String> rest = new ArrayList<>();
		boolean hadGlobal = false;
		String currentWorld = client != null && client.field_1687 != null ? client.field_1687.method_27983().method_29177().toString() : null;
		boolean hadCurrent = false;
		for (final String s : set) {
			// Known-world lists or override keys may contain nulls, so they are skipped.
			if (s == null) {
				continue;
			}
			if (s.isEmpty()) {
				hadGlobal = true;
				continue;
			}
			if (s.equals(currentWorld)) {
				hadCurrent = true;
				continue;
			}
			rest.add(s);
		}
		// Natural String ordering keeps the order the same between calls.
		Collections.sort(rest);
		final List<String> worldOptionIds = new ArrayList<>();
		if (hadGlobal) {
			worldOptionIds.add("");
		}
		if (hadCurrent && currentWorld != null) {
			worldOptionIds.add(currentWorld);
		}
		worldOptionIds.addAll(rest);
		final String trimmedSelection = selectedWorld == null ? "" : selectedWorld.trim();
		// A selection not present in any source is appended last so the picker can still show it;
		// an empty selection is skipped because global is already listed.
		if (!trimmedSelection.isEmpty() && !worldOptionIds.contains(trimmedSelection)) {
			worldOptionIds.add(trimmedSelection);
		}
		return worldOptionIds;
	}

	public static List<String> labelsFor(List<String> worldOptionIds) {
		final List<String> labels = new ArrayList<>(worldOptionIds.size());
		for (final String id : worldOptionIds) {
			// The empty id is shown as "(Global default)", and any other id is shown as is.
			labels.add(id.isEmpty() ? "(Global default)" : id);
		}
		return labels;
	}
}
