/*
 * Writes, in a fixed order, everything the client needs about music into one buffer. The order is:
 * fallback tracks, per-world fallback lists, menu track, fallback timings, per-region settings,
 * credits, volume overrides and known world ids. Each list-like section starts with a count
 * followed by its entries, and the client must read the fields in exactly this order. Nulls in
 * optional strings are written as empty strings, and negative timings are raised to zero.
 */
package mc.ardacraft.ardamusic.server.network;

import java.util.List;
import java.util.Map;

import mc.ardacraft.ardamusic.ArdaMusic;
import mc.ardacraft.ardamusic.config.MusicConfig;
import mc.ardacraft.ardamusic.config.RegionMusicConfig;
import mc.ardacraft.ardamusic.server.KnownWorldsDiscovery;
import mc.ardacraft.ardamusic.server.config.MusicCreditsService;
import mc.ardacraft.ardamusic.server.config.MusicVolumeService;

import net.minecraft.class_2540;
import net.minecraft.class_3222;

final class MusicConfigSyncCodec {
    private MusicConfigSyncCodec() {
    }

    static void write(class_2540 out, class_3222 player) {
        // Reads the config once, so every section below comes from the same snapshot object.
        MusicConfig snapshot = ArdaMusic.getMusicConfigService().snapshot();
        out.method_10804(snapshot.fallbackTracks.size());
        for (String track : snapshot.fallbackTracks) {
            out.method_10814(track);
        }

        Map<String, List<String>> byWorld = snapshot.fallbackTracksByWorld;
        // A null map and an empty map both write a count of 0, so the client cannot tell them
        // apart.
        if (byWorld == null || byWorld.isEmpty()) {
            out.method_10804(0);
        } else {
            out.method_10804(byWorld.size());
            for (Map.Entry<String, List<String>> e : byWorld.entrySet()) {
                out.method_10814(e.getKey() == null ? "" : e.getKey());
                List<String> list = e.getValue();
                // A null track list is written as a count of 0 with no entries.
                int n = list == null ? 0 : list.size();
                out.method_10804(n);
                if (list != null) {
                    for (String t : list) {
                        out.method_10814(t);
                    }
                }
            }
        }

        out.method_10814(snapshot.menuTrack == null ? "" : snapshot.menuTrack);
        // Negative timings are sent as zero, so -1.5 seconds becomes 0.0. Nothing here checks that
        // the gap minimum is at most the gap maximum.
        out.writeDouble(Math.max(0, snapshot.fallbackFadeOutSeconds));
        out.writeDouble(Math.max(0, snapshot.fallbackFadeInSeconds));
        out.writeDouble(Math.max(0, snapshot.fallbackCrossfadeOverlapSeconds));
        out.method_10804(Math.max(0, snapshot.fallbackGapMinSeconds));
        out.method_10804(Math.max(0, snapshot.fallbackGapMaxSeconds));

        // For each region, the fields go key, priority track, gap minimum, gap maximum, fade out,
        // fade in, overlap, then the track count and tracks. Here the gaps come before the fades,
        // the reverse of the fallback fields above.
        out.method_10804(snapshot.regions.size());
        for (Map.Entry<String, RegionMusicConfig> entry : snapshot.regions.entrySet()) {
            out.method_10814(entry.getKey());
            RegionMusicConfig value = entry.getValue();
            out.method_10814(value.priorityTrack == null ? "" : value.priorityTrack);
            out.method_10804(Math.max(0, value.gapMinSeconds));
            out.method_10804(Math.max(0, value.gapMaxSeconds));
            out.writeDouble(Math.max(0, value.fadeOutSeconds));
            out.writeDouble(Math.max(0, value.fadeInSeconds));
            out.writeDouble(Math.max(0, value.crossfadeOverlapSeconds));
            out.method_10804(value.tracks.size());
            for (String track : value.tracks) {
                out.method_10814(track);
            }
        }

        // Each credit is written as three strings: track id, title and composer. A null credit
        // writes an empty title and an empty composer.
        Map<String, MusicCreditsService.CreditEntry> credits = ArdaMusic.getMusicCreditsService().snapshot();
        out.method_10804(credits.size());
        for (Map.Entry<String, MusicCreditsService.CreditEntry> entry : credits.entrySet()) {
            MusicCreditsService.CreditEntry credit = entry.getValue();
            out.method_10814(entry.getKey() == null ? "" : entry.getKey());
            out.method_10814(credit == null || credit.title == null ? "" : credit.title);
            out.method_10814(credit == null || credit.composer == null ? "" : credit.composer);
        }

        // Each volume override is written as the track id followed by its float value. A null
        // value is sent as 1.0.
        Map<String, Float> volumes = ArdaMusic.getMusicVolumeService().snapshot();
        out.method_10804(volumes.size());
        for (Map.Entry<String, Float> entry : volumes.entrySet()) {
            out.method_10814(entry.getKey() == null ? "" : entry.getKey());
            out.writeFloat(entry.getValue() == null ? MusicVolumeService.DEFAULT_VOLUME : entry.getValue());
        }

        // Known world ids come last. The player's field_13995 is passed in to look them up.
        List<String> knownWorlds = KnownWorldsDiscovery.listWorldIds(player.field_13995);
        out.method_10804(knownWorlds.size());
        for (String id : knownWorlds) {
            out.method_10814(id == null ? "" : id);
        }
    }
}
