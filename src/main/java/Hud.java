/*
 * Draws two minutes:seconds clocks in black from the shared GameTimer: drawElapsedTime shows the
 * live elapsed time on the top row and drawRemainingTime shows the last snapshot at y 23. Both
 * draw on graphics read from GameEngine.screenGraphics once, when the class is initialized.
 */
import javax.microedition.lcdui.Graphics;

public final class Hud {
	static GameTimer gameTimer = new GameTimer(0L);
	private static Graphics graphics = GameEngine.screenGraphics;

	static void drawElapsedTime(int y, int x) {

		y = 0;
		x = 0;
		graphics.setColor(0);

		// Single-digit minutes go 8 pixels right with a '0' drawn at x; e.g. 125000 ms puts "2" at
		// x+8 and "0" at x, which reads 02.
		if ((int) gameTimer.elapsed() / 60000 < 10) {
			graphics.drawString(gameTimer.elapsed() / 60000 + "\uff1a", x + 8,
					y, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawString(gameTimer.elapsed() / 60000 + "\uff1a", x, y,
					Graphics.TOP | Graphics.LEFT);
		}

		// Seconds of 10 or more go at x+30; single digits go at x+38 with a '0' at x+30, so 7
		// seconds shows as 07.
		if ((int) gameTimer.elapsed() / 1000 % 60 >= 10) {
			graphics.drawString(gameTimer.elapsed() / 1000 % 60 + "", x + 30,
					y, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawString(gameTimer.elapsed() / 1000 % 60 + "", x + 38,
					y, Graphics.TOP | Graphics.LEFT);
		}
		if ((int) gameTimer.elapsed() / 1000 % 60 < 10) {
			graphics.drawString("0", x + 30, y, Graphics.TOP
					| Graphics.LEFT);
		}
		if ((int) gameTimer.elapsed() / 60000 < 10) {
			graphics.drawString("0", x, y, Graphics.TOP | Graphics.LEFT);
		}

	}

	static void drawRemainingTime(int y, int x) {
		x = 0;
		y = 23;
		graphics.setColor(0);
		// Uses the same layout as the elapsed clock, fed by the value stored by the last snapshot
		// call.
		if ((int) gameTimer.getSnapshot() / 60000 < 10) {
			graphics.drawString(gameTimer.getSnapshot() / 60000 + "\uff1a", x
					+ 8, y, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawString(gameTimer.getSnapshot() / 60000 + "\uff1a", x,
					y, Graphics.TOP | Graphics.LEFT);
		}

		if ((int) gameTimer.getSnapshot() / 1000 % 60 >= 10) {
			graphics.drawString(gameTimer.getSnapshot() / 1000 % 60 + "", x
					+ 30, y, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawString(gameTimer.getSnapshot() / 1000 % 60 + "", x
					+ 38, y, Graphics.TOP | Graphics.LEFT);
		}
		if ((int) gameTimer.getSnapshot() / 1000 % 60 < 10) {
			graphics.drawString("0", x + 30, y, Graphics.TOP
					| Graphics.LEFT);
		}
		if ((int) gameTimer.getSnapshot() / 60000 < 10) {
			graphics.drawString("0", x, y, Graphics.TOP | Graphics.LEFT);
		}

	}

}
