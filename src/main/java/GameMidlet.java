/*
 * MIDlet entry point that shows either a menu canvas or the game screen, depending on
 * MenuCanvas.activated, and keeps static references that other classes use. showGame creates the
 * game view lazily; destroyApp releases it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	public static GameMidlet instance = null;
	public static GameEngine gameView = null;

	public GameMidlet() {
		// save instance
		instance = this;
		menuCanvas = new MenuCanvas(this);
	}

	public void startApp() {
		if (MenuCanvas.activated) {
			Display.getDisplay(this).setCurrent(menuCanvas);
		} else {
			showGame();
		}
	}

	public void pauseApp() {
		if (MenuCanvas.activated) {
			if (menuCanvas != null)
				menuCanvas.hideNotify();
		} else if (gameView != null) {
			gameView.hideNotify();
		}

	}

	public void destroyApp(boolean uncond) {
		if (gameView != null) {
			GameEngine.quitRequested = true;
			GameEngine.release();
			gameView = null;
		}

		try {
			// Waits one second after releasing the engine before telling the platform the MIDlet
			// is destroyed.
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
		}

		// close application
		notifyDestroyed();
	}

	public static void showGame() {
		if (gameView == null) {
			// create the game view
			gameView = new GameEngine();
			gameView.init();
		} else {
			// When an existing view is shown again outside states 10 and 11, it first receives
			// handleKey(0, -1).
			if (GameEngine.state != 10
					&& GameEngine.state != 11)
				gameView.handleKey(0, -1);
		}
		// show the view

		Display.getDisplay(instance).setCurrent(gameView);
	}

	private MenuCanvas menuCanvas;
}
