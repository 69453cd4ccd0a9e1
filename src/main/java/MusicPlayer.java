/*
 * Wraps one MIDI resource in a prefetched Player that plays once. A static field tracks the player
 * most recently started, so starting another stops it first. A static volume of 0 or less
 * suppresses playback.
 */
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
	private Player player; // 当前的播放器对象// current player
	static int volume = 30;
	private static Player currentPlayer;

	public MusicPlayer(String soundFile) {
		try {
			player = Manager
					.createPlayer(
							new DataInputStream("".getClass()
									.getResourceAsStream("/" + soundFile+".mid")),
							"audio/midi");
			player.realize();
			player.prefetch();
			VolumeControl vc;
			vc = (VolumeControl) player.getControl("VolumeControl");
			if (vc == null) {
				// Without a volume control the player keeps its default level.
				return;
			}
			vc.setLevel(30);
		} catch (Exception e) {
			// Any load failure leaves player null, and canPlay then refuses to play.
			player = null;
		}

	}

	public static void stopCurrent() {
		if (currentPlayer == null) {
			return;
		}
		try {
			currentPlayer.stop();
		} catch (Exception e) {
		}
		currentPlayer = null;
	}

	private boolean canPlay() {
		if (player == null)
			return false;
		// 根据音量返回
		if (volume <= 0)
			return false;
		// 停止当前音乐
		stopCurrent();
		return true;
	}

	// 播放一段音乐
	public final void play() {
		if (volume == 0) {
			return;
		}
		// if the media is not valid just quit
		if (volume == 0 || !canPlay())
			return;
		try {
			player.setLoopCount(1);
			// 播放当前音乐
			player.start();
			// Recorded so that the next play call, on any instance, stops this one.
			currentPlayer = player;
		} catch (Exception e) {
		}

	}

}
