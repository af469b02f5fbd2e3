/*
 * Mutable music settings: a priority track, a track list, a gap range in seconds, and fade timings
 * that default to two seconds.
 */
package mc.ardacraft.ardamusic.config;

import java.util.ArrayList;
import java.util.List;

public class RegionMusicConfig
{
	public String priorityTrack;
	public List<String> tracks = new ArrayList<>();
	public int gapMinSeconds;
	public int gapMaxSeconds;
	public double fadeOutSeconds = 2.0;
	public double fadeInSeconds = 2.0;
	public double crossfadeOverlapSeconds;
}
