import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameEngine extends Canvas implements Runnable {
	// the frame is drawn into this buffer, then copied to the screen in paint
	private static final Image buffer = Image.createImage(240, 320);
	static Graphics graphics = buffer.getGraphics();
	static Graphics screenGraphics = graphics;
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	static Image softkeyBar;
	static SpriteFrames[] sprites = new SpriteFrames[12];
	static SpriteSheet[] images = new SpriteSheet[10];

	// 0 loading (the menu follows once this view is shown), 1 at the menu, 2 start the chosen game, 10 playing, 11 paused, 69 results,
	// 20 activation prompt, 21 order sent, 22 its answer, 30 more games, 40 recommend to a friend
	static int state;
	static int inputState;
	static int tick;
	static int keyTime;
	static byte[][] scripts = new byte[0][];
	static boolean quitRequested = false;
	static int gameMode;
	static boolean easyMode = false;

	static Actor[] actors = new Actor[32];
	static int firstActor = -1;
	static short[] nextActor = new short[32];
	private static int[] order = new int[32];

	// 1 a network thread runs, 0 or 2 it succeeded, 3 it failed
	static int networkState;
	static String downloadUrl = "";
	static String friendPhone = "";
	static String[] links = new String[0];
	static int linkIndex;
	private static String[] titles = new String[0];
	private static Image[] pictures = new Image[0];

	private static int keys;
	private static int pendingKeys;
	private static final Random random = new Random();
	private static final MusicPlayer[] sounds = new MusicPlayer[4];
	private static ActivationClient activation;
	private static String message = "";
	private static int selected;

	public GameEngine() {
		setFullScreenMode(true);
	}

	public final void init() {
		int[] loaded = { 1, 3, 5, 6, 9, 11 };
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = new SpriteFrames();
		}
		for (int i = 0; i < loaded.length; i++) {
			sprites[loaded[i]].load(new DataInputStream(getClass().getResourceAsStream("/s" + loaded[i] + ".bin")));
		}
		int[] sheets = { 0, 1, 2, 3, 4, 5, 6, 9 };
		for (int i = 0; i < sheets.length; i++) {
			images[sheets[i]] = new SpriteSheet();
			images[sheets[i]].loadResource("/i" + sheets[i] + ".bin");
			images[sheets[i]].buildFrameImages(0, 0);
		}
		try {
			softkeyBar = Image.createImage("/softkey.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		sounds[2] = new MusicPlayer("wrong");
		sounds[3] = new MusicPlayer("right");
		for (int i = 0; i < actors.length; i++) {
			actors[i] = new Actor();
		}
		RecordStorage.load();
		ActivationClient.activated = RecordStorage.getByte(0) == 1;
		refreshFlack();
		new NetworkSyncThread(0).start();
		state = 0;
		new Thread(this).start();
	}

	public final void run() {
		while (!quitRequested) {
			long start = System.currentTimeMillis();
			try {
				frame();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			repaint();
			serviceRepaints();
			long wait = 100 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 10 ? wait : 10);
			} catch (InterruptedException ex) {
			}
		}
	}

	protected final void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void frame() {
		synchronized (GameEngine.class) {
			keys = pendingKeys;
			pendingKeys = 0;
		}
		inputState = state;
		tick++;
		keyTime = tick / 3;
		graphics.setClip(0, 0, 240, 320);
		graphics.setFont(font);
		if (state != 11) {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, 240, 320);
		}
		switch (state) {
			case 0:
				if (isShown()) {
					toMenu();
				}
				break;
			case 2:
				beginGame();
				break;
			case 10:
				play();
				break;
			case 11:
				drawMessage("\u6e38\u620f\u6682\u505c\n\u6309\u786e\u8ba4\u952e\u7ee7\u7eed");
				if (isKeyPressed(1048576)) {
					Hud.gameTimer.resume();
					state = 10;
				}
				break;
			case 69:
				drawMessage("\u6e38\u620f\u7ed3\u675f\n\u7b54\u5bf9 " + Actor.correctCount + " / " + Actor.levelCount + "\n\u6309\u786e\u8ba4\u952e\u8fd4\u56de\u83dc\u5355");
				if (isKeyPressed(1048576)) {
					toMenu();
				}
				break;
			case 20:
				drawMessage("\u672c\u6e38\u620f\u9700\u6fc0\u6d3b\u540e\u624d\u80fd\u7ee7\u7eed\uff0c\u6fc0\u6d3b\u4e00\u6b21\u6536\u8d396\u5143\n\u786e\u8ba4\u952e\uff1a\u6fc0\u6d3b\n\u8fd4\u56de\u952e\uff1a\u8fd4\u56de\u83dc\u5355");
				if (isKeyPressed(1048576)) {
					activation = new ActivationClient(this);
					activation.clearParams();
					activation.addParam("userid", userId());
					state = 21;
					activation.launch();
				} else if (isKeyPressed(65536)) {
					toMenu();
				}
				break;
			case 21:
				drawMessage("\u6b63\u5728\u6fc0\u6d3b\uff0c\u8bf7\u7a0d\u5019\u2026");
				break;
			case 22:
				drawMessage(message + "\n\u6309\u786e\u8ba4\u952e\u7ee7\u7eed");
				if (isKeyPressed(1048576)) {
					if (ActivationClient.activated) {
						beginGame();
					} else {
						toMenu();
					}
				}
				break;
			case 30:
				moreGames();
				break;
			case 40:
				drawMessage(networkState == 1 ? "\u6b63\u5728\u53d1\u9001\uff0c\u8bf7\u7a0d\u5019\u2026"
						: networkState == 3 ? "\u53d1\u9001\u5931\u8d25\n\u6309\u8fd4\u56de\u952e\u8fd4\u56de" : "\u53d1\u9001\u6210\u529f\n\u6309\u8fd4\u56de\u952e\u8fd4\u56de");
				if (networkState != 1 && (isKeyPressed(65536) || isKeyPressed(1048576))) {
					toMenu();
				}
				break;
			default:
				break;
		}
	}

	private static void play() {
		int count = 0;
		for (int id = firstActor; id >= 0; id = nextActor[id]) {
			order[count++] = id;
		}
		for (int i = 0; i < count; i++) {
			actors[order[i]].update();
		}
		// paint in ascending layer; actors of one layer keep the order they were made in
		count = 0;
		for (int id = firstActor; id >= 0; id = nextActor[id]) {
			int i = count++;
			while (i > 0 && actors[order[i - 1]].layer > actors[id].layer) {
				order[i] = order[i - 1];
				i--;
			}
			order[i] = id;
		}
		for (int i = 0; i < count; i++) {
			actors[order[i]].paint(graphics);
		}
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(softkeyBar, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		graphics.setColor(0);
		graphics.drawString("\u786e\u8ba4", 4, 318, Graphics.BOTTOM | Graphics.LEFT);
		graphics.drawString("\u6e05\u9664", 236, 318, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void moreGames() {
		if (networkState == 1) {
			drawMessage("\u6b63\u5728\u8fde\u63a5\uff0c\u8bf7\u7a0d\u5019\u2026");
			return;
		}
		if (isKeyPressed(65536)) {
			toMenu();
			return;
		}
		if (networkState == 3) {
			drawMessage("\u8fde\u63a5\u5931\u8d25\n\u6309\u8fd4\u56de\u952e\u8fd4\u56de");
			return;
		}
		if (isKeyPressed(1) && selected > 0) {
			selected--;
		} else if (isKeyPressed(2) && selected < links.length - 1) {
			selected++;
		} else if (isKeyPressed(1048576) && selected < links.length) {
			linkIndex = selected;
			new PlatformLinkThread().start();
		}
		graphics.setColor(0);
		graphics.drawString("\u66f4\u591a\u6e38\u620f", 120, 4, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < titles.length; i++) {
			int y = 30 + i * 50;
			if (i == selected) {
				graphics.setColor(0xFFCC00);
				graphics.fillRect(0, y - 2, 240, 48);
			}
			if (pictures[i] != null) {
				graphics.drawImage(pictures[i], 4, y, Graphics.TOP | Graphics.LEFT);
			}
			graphics.setColor(0);
			graphics.drawString(titles[i], 52, y + 12, Graphics.TOP | Graphics.LEFT);
		}
	}

	// draws the lines of s (split at '\n', wrapped to the screen) in a box in the middle of the screen
	private static void drawMessage(String s) {
		String[] lines = new String[12];
		int count = 0;
		int start = 0;
		for (int i = 0; i <= s.length() && count < lines.length; i++) {
			if (i == s.length() || s.charAt(i) == '\n' || font.substringWidth(s, start, i - start + 1) > 210) {
				lines[count++] = s.substring(start, i);
				start = i < s.length() && s.charAt(i) == '\n' ? i + 1 : i;
			}
		}
		int h = count * font.getHeight();
		int y = 160 - h / 2;
		graphics.setColor(0);
		graphics.fillRect(0, y - 10, 240, h + 20);
		graphics.setColor(0xFFFFFF);
		for (int i = 0; i < count; i++) {
			graphics.drawString(lines[i], 120, y + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
	}

	private static void toMenu() {
		clearActors();
		MusicPlayer.stopCurrent();
		state = 1;
		MenuCanvas.activated = true;
		GameMidlet.instance.startApp();
	}

	// the first three games of the menu play without activation
	private static void beginGame() {
		if (gameMode > 2 && !ActivationClient.activated) {
			state = 20;
			return;
		}
		Actor.setupMode();
	}

	static void finishSetup() {
		Hud.gameTimer.start();
		setState(10, true);
	}

	static void setState(int s, boolean clearKeys) {
		state = s;
		selected = 0;
		if (clearKeys) {
			keys = 0;
			pendingKeys = 0;
		}
	}

	public final void hideNotify() {
		if (state == 10) {
			state = 11;
			Hud.gameTimer.pause();
			MusicPlayer.stopCurrent();
		}
	}

	static void release() {
		quitRequested = true;
		MusicPlayer.stopCurrent();
		clearActors();
	}

	protected final void keyPressed(int keyCode) {
		handleKey(keyCode, 0);
	}

	// type -1 clears the keys; any other type presses keyCode
	public final void handleKey(int keyCode, int type) {
		int mask = 0;
		if (type < 0) {
			keys = 0;
		} else if (keyCode >= 48 && keyCode <= 57) {
			mask = 1 << (keyCode - 48 + 4);
		} else if (keyCode == -6) {
			mask = 1048576;
		} else if (keyCode == -7) {
			mask = 65536;
		} else {
			switch (getGameAction(keyCode)) {
				case UP:
					mask = 1;
					break;
				case DOWN:
					mask = 2;
					break;
				case LEFT:
					mask = 4;
					break;
				case RIGHT:
					mask = 8;
					break;
				case FIRE:
					mask = 1048576;
					break;
				default:
					break;
			}
		}
		synchronized (GameEngine.class) {
			pendingKeys = type < 0 ? 0 : pendingKeys | mask;
		}
	}

	static boolean isKeyPressed(int mask) {
		return (keys & mask) != 0;
	}

	static void onMistake() {
		Display.getDisplay(GameMidlet.instance).vibrate(200);
	}

	final void playSound(int id, int loop) {
		sounds[id].play();
	}

	static void onActivationDone() {
		message = activation.getResult();
		if (ActivationClient.activated) {
			RecordStorage.setByte((byte) 1, 0);
			RecordStorage.save();
		}
		state = 22;
	}

	private static String userId() {
		try {
			RecordStore rs = RecordStore.openRecordStore("userinfor", true);
			String id = rs.getNumRecords() > 0 ? new String(rs.getRecord(1)) : "";
			rs.closeRecordStore();
			return id;
		} catch (Exception ex) {
			return "";
		}
	}

	// "flack": the game's download address, then title, picture and link of each promoted game
	static void refreshFlack() {
		try {
			RecordStore rs = RecordStore.openRecordStore("flack", true);
			int count = rs.getNumRecords() > 0 ? (rs.getNumRecords() - 1) / 3 : 0;
			if (rs.getNumRecords() > 0) {
				downloadUrl = readUTF(rs.getRecord(1));
			}
			titles = new String[count];
			pictures = new Image[count];
			links = new String[count];
			for (int i = 0; i < count; i++) {
				titles[i] = readUTF(rs.getRecord(2 + i * 3));
				byte[] png = rs.getRecord(3 + i * 3);
				pictures[i] = Image.createImage(png, 0, png.length);
				links[i] = readUTF(rs.getRecord(4 + i * 3));
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static String readUTF(byte[] data) throws IOException {
		return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
	}

	static Actor allocActor(int param, boolean link) {
		for (int i = 0; i < actors.length; i++) {
			if (actors[i].activate(i, param)) {
				nextActor[i] = -1;
				if (link) {
					if (firstActor < 0) {
						firstActor = i;
					} else {
						int last = firstActor;
						while (nextActor[last] >= 0) {
							last = nextActor[last];
						}
						nextActor[last] = (short) i;
					}
				}
				return actors[i];
			}
		}
		return null;
	}

	static void removeActor(int slot) {
		if (!actors[slot].deactivate()) {
			return;
		}
		if (firstActor == slot) {
			firstActor = nextActor[slot];
			return;
		}
		for (int id = firstActor; id >= 0; id = nextActor[id]) {
			if (nextActor[id] == slot) {
				nextActor[id] = nextActor[slot];
				return;
			}
		}
	}

	static void clearActors() {
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null) {
				actors[i].deactivate();
			}
		}
		firstActor = -1;
	}

	static void runScript(byte[] script) {
	}

	// a whole number from min to max, both included
	static int random(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	static void offsetRect(short[] r, int dx, int dy) {
		r[0] += dx;
		r[1] += dy;
		r[2] += dx;
		r[3] += dy;
	}

	static void drawFrame(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		graphics.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	static int readInt(DataInputStream in) {
		try {
			return in.readInt();
		} catch (IOException ex) {
			return 0;
		}
	}

	static int readUnsignedShort(DataInputStream in) {
		try {
			return in.readUnsignedShort();
		} catch (IOException ex) {
			return 0;
		}
	}

	static short readShort(DataInputStream in) {
		try {
			return in.readShort();
		} catch (IOException ex) {
			return 0;
		}
	}

	static byte readByte(DataInputStream in) {
		try {
			return in.readByte();
		} catch (IOException ex) {
			return 0;
		}
	}

	static byte readSignedByte(DataInputStream in) {
		return readByte(in);
	}

	static void readFully(DataInputStream in, byte[] b, int off, int len) {
		try {
			in.readFully(b, off, len);
		} catch (IOException ex) {
		}
	}

	static void readBytes(DataInputStream in, byte[] b, int off, int len) {
		readFully(in, b, off, len);
	}

	// big-endian value of len bytes from data[off]
	static int readInt(byte[] data, int off, int len) {
		int value = 0;
		for (int i = 0; i < len; i++) {
			value = (value << 8) | (data[off + i] & 0xFF);
		}
		return value;
	}

	static short makeShort(byte hi, byte lo) {
		return (short) ((hi << 8) | (lo & 0xFF));
	}
}
