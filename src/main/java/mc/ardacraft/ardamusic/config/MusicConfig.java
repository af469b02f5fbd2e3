package mc.ardacraft.ardamusic.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicConfig
{
	public static final int CURRENT_VERSION = 5;

	public int version = CURRENT_VERSION;
	/** Fallback track ids. */
	public List<String> fallbackTracks = new ArrayList<>();
	/** Fallback track ids keyed by world. */
	public Map<String, List<String>> fallbackTracksByWorld = new HashMap<>();
	/** Optional single track id for the menu theme. */
	public String menuTrack;
	public double fallbackFadeOutSeconds = 2.0;
	public double fallbackFadeInSeconds = 2.0;
	public double fallbackCrossfadeOverlapSeconds = 0.0;
	/** Fallback gap bounds in seconds. */
	public int fallbackGapMinSeconds;
	public int fallbackGapMaxSeconds;
	public Map<String, RegionMusicConfig> regions = new HashMap<>();
}
