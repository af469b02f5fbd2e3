/*
 * Defines constant identifiers in the "ardamusic" namespace that name the mod's network packet
 * channels. Each one is built from that namespace and a path. The sender and the receiver of a
 * packet must use the same constant, so changing a path changes the channel on the wire. The names
 * cover region and music config requests and syncs, track and playback edits, client track
 * actions, and an operation result.
 */
package mc.ardacraft.ardamusic.network;

import net.minecraft.class_2960;

public final class ArdaMusicPackets
{
	/**
	 * Paths are lowercase with underscores, as identifier paths require; invalid characters would
	 * fail when the class loads.
	 */
	public static final class_2960 OPEN_PANEL = new class_2960( "ardamusic", "open_panel" );
	public static final class_2960 REQUEST_REGIONS = new class_2960( "ardamusic", "request_regions" );
	public static final class_2960 SYNC_REGIONS = new class_2960( "ardamusic", "sync_regions" );
	public static final class_2960 REQUEST_MUSIC_CONFIG = new class_2960( "ardamusic", "request_music_config" );
	public static final class_2960 SYNC_MUSIC_CONFIG = new class_2960( "ardamusic", "sync_music_config" );
	public static final class_2960 SET_PRIORITY_TRACK = new class_2960( "ardamusic", "set_priority_track" );
	public static final class_2960 ADD_TRACK = new class_2960( "ardamusic", "add_track" );
	public static final class_2960 REMOVE_TRACK = new class_2960( "ardamusic", "remove_track" );
	public static final class_2960 SET_REGION_PLAYBACK = new class_2960( "ardamusic", "set_region_playback" );
	public static final class_2960 SET_FALLBACK_TRACKS = new class_2960( "ardamusic", "set_fallback_tracks" );
	public static final class_2960 SET_MENU_TRACK = new class_2960( "ardamusic", "set_menu_track" );
	public static final class_2960 SET_FALLBACK_PLAYBACK = new class_2960( "ardamusic", "set_fallback_playback" );
	public static final class_2960 SET_TRACK_CREDIT = new class_2960( "ardamusic", "set_track_credit" );
	public static final class_2960 SET_TRACK_VOLUME = new class_2960( "ardamusic", "set_track_volume" );
	public static final class_2960 CLIENT_SKIP_TRACK = new class_2960( "ardamusic", "client_skip_track" );
	public static final class_2960 CLIENT_TRACK_INFO = new class_2960( "ardamusic", "client_track_info" );

	public static final class_2960 INFO_TOGGLED = new class_2960( "ardamusic", "info_toggled" );

	public static final class_2960 REPORT_TRACK_STARTED = new class_2960( "ardamusic", "report_track_started" );

	public static final class_2960 OP_RESULT = new class_2960( "ardamusic", "op_result" );

	/**
	 * Only static constants are held, so there are no instances.
	 */
	private ArdaMusicPackets()
	{
	}
}
