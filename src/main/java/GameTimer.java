/*
 * Measures game time in milliseconds, with the clock stopped while paused, and offers a static
 * helper that fills a rectangle with translucent white. Time since the last resume is added to
 * what earlier running spans accumulated, and snapshot freezes one reading for later display.
 */
import javax.microedition.lcdui.Graphics;

public class GameTimer {

	private long baseTime = 0L;
	private long accumulatedTime;
	private long resumeTime;
	private boolean running;
	private long snapshotTime;

	public GameTimer(long startTime) {
		baseTime = 0L;

		start();

	}

	public final void start() {
		running = true;
		resumeTime = System.currentTimeMillis();
		accumulatedTime = 0L;
	}

	public final long elapsed() {
		long time = System.currentTimeMillis();
		// Example: 5000 ms accumulated plus 2000 ms since resume gives 7000; a negative sum is
		// clamped to 0.
		long result = accumulatedTime;
		if (running) {
			result += time - resumeTime;
		}

		return result > 0l ? result : 0l;
	}

	public final void snapshot() {
		snapshotTime = elapsed();
	}

	public final long getSnapshot() {
		return snapshotTime;
	}

	public final void pause() {
		if (running) {
			running = false;
			// Banks the running span so that elapsed stays constant until resume sets a new start
			// point.
			accumulatedTime += System.currentTimeMillis() - resumeTime;
		}
	}

	public final void resume() {
		if (!running) {
			running = true;
			resumeTime = System.currentTimeMillis();
		}
	}

	public GameTimer() {
	}

	public static void fillTiled(javax.microedition.lcdui.Graphics g,
			int offX, int offY, int rectW, int rectH, int fillW) {
		if (rectW <= 0 || rectH <= 0)
			return;

		int[] empty = new int[rectW * rectH];
		// The top byte 0x99 is the alpha value, which takes effect because drawRGB is called with
		// processAlpha true.
		empty[0] = 0x99FFFFFF;
		// copy the first pixel over the whole buffer, doubling the filled part each pass
		for (int i = 1; i < empty.length;) {
			int cnt = i;
			if (i + cnt > empty.length)
				cnt = empty.length - i;
			// Each pass copies the already filled prefix, so a 10-pixel buffer is filled in 4
			// copies: 1, 2, 4, then the last 2.
			System.arraycopy(empty, 0, empty, i, cnt);
			i += cnt;
		}
		g.drawRGB(empty, 0, rectW, offX, 20, rectW, rectH, true);
	}
}
