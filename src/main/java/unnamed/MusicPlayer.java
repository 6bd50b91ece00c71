/*
 * Plays MIDI tracks through one static Player shared by all instances. forScreen picks a track
 * name from the screen, and for a GameWorld from its camera's map name; each constructor then
 * assigns a new realized, prefetched player built from "/name.mid". The static start, stop,
 * getState and close all act on the player built last.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
	private static Player player;
	/**
	 * Read only when a player is built, so setLoopMusic affects later tracks, not the one already
	 * playing.
	 */
	private static boolean loopMusic = false;

	/**
	 * Map file names grouped by track; trackFor checks bg, cz, ft and dx in that order and returns
	 * the first group containing the name.
	 */
	private static String[] bgTracks = { "Map01.map", "Map02.map",
			"Map03.map" };
	private static String[] czTracks = { "Map00.map" };
	private static String[] ftTracks = { "Map04.map", "Map05.map",
			"Map06.map", "Map07.map", "Map08.map", "Map09.map",
			"Map10.map", "Map11.map", "Map12.map", "Map13.map",
			"Map14.map", "Map15.map", "Map16.map", "Map17.map",
			"Map18.map", "Map19.map", "Map20.map", "Map21.map",
			"Map22.map", "Map23.map", "Map24.map", "Map25.map",
			"Map36.map", "Map37.map", "Map38.map", "Map39.map",
			"Map40.map", "Map41.map", "Map42.map", "Map43.map",
			"Map44.map", "Map45.map", "Map46.map", "Map47.map",
			"Map48.map", "Map49.map", "Map50.map", "Map51.map",
			"Map52.map", "Map53.map", "Map54.map" };
	private static String[] dxTracks = { "Map26.map", "Map27.map",
			"Map28.map", "Map29.map", "Map30.map", "Map31.map",
			"Map32.map", "Map33.map", "Map34.map", "Map35.map" };

	private MusicPlayer(String trackName) {
		String file = "/" + trackName + ".mid";
		InputStream in = getClass().getResourceAsStream(file);

		// Any failure is swallowed; if createPlayer itself throws, for example on a missing
		// resource, player keeps whatever it held before.
		try {
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.prefetch();
			if (loopMusic)
				player.setLoopCount(-1);
			else {
				player.setLoopCount(1);
			}
		} catch (Exception localException) {
		}
	}

	public static void setLoopMusic(boolean flag) {
		if (flag)
			loopMusic = true;
		else
			loopMusic = false;
	}

	public static int getState() {
		// Needs a player: before any is built or after close, this throws NullPointerException.
		return player.getState();
	}

	public static MusicPlayer forScreen(Screen screen) {
		MusicPlayer result;

		if ((screen instanceof GameWorld)) {
			// For example "Map30.map" maps to "dx", which loads "/dx.mid"; unlisted maps fall back
			// to "bg".
			String mapName = GameWorld.instance.camera.mapName;
			String trackName = trackFor(mapName);
			result = new MusicPlayer(trackName);
		} else if (((screen instanceof MainMenuScreen))
				&& (MainMenuScreen.instance.state == 0))
			result = new MusicPlayer("tiger");
		else {
			result = new MusicPlayer("bg");
		}

		return result;
	}

	private static String trackFor(String mapName) {
		for (int i = 0; i < bgTracks.length; i++) {
			if (bgTracks[i].equals(mapName))
				return "bg";
		}
		for (int i = 0; i < czTracks.length; i++) {
			if (czTracks[i].equals(mapName))
				return "cz";
		}
		for (int i = 0; i < ftTracks.length; i++) {
			if (ftTracks[i].equals(mapName))
				return "ft";
		}
		for (int i = 0; i < dxTracks.length; i++) {
			if (dxTracks[i].equals(mapName))
				return "dx";
		}
		return "bg";
	}

	public MusicPlayer(String trackName, int loops) {
		String file = "/" + trackName + ".mid";
		InputStream in = getClass().getResourceAsStream(file);

		try {
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.prefetch();
			// The loops argument counts only when looping is on; otherwise the track plays once.
			if (loopMusic)
				player.setLoopCount(loops);
			else {
				player.setLoopCount(1);
			}
		} catch (Exception localException) {
		}
	}

	public static void stop() {
		// stop only acts on a playing track.
		if ((player != null) && (player.getState() == Player.STARTED))
			try {
				player.stop();
			} catch (MediaException localMediaException) {
			}
	}

	public static void start() {
		// start only acts on a prefetched, stopped track.
		if ((player != null) && (player.getState() == Player.PREFETCHED))
			try {
				player.start();
			} catch (MediaException localMediaException) {
			}
	}

	public static void close() {
		if (player == null) {
			return;
		}
		// Nulling player makes later start, stop and close calls do nothing.
		player.close();
		player = null;
	}
}
