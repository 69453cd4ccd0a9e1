import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class MenuCanvas extends Canvas implements CommandListener {
	// true while the menu is the screen of the MIDlet
	static boolean activated = false;

	// the mini-games in the order of their mode numbers
	private static final int[] modes = { 0, 1, 2, 4, 5, 6, 8, 9, 10, 12, 13, 14 };
	private static final String[] names = { "\u6570\u846b\u82a6\u5a03", "\u6570\u56fe\u5f62", "\u4e09\u6570\u52a0\u51cf",
			"\u627e\u732b", "\u5f69\u8272\u7bad\u5934", "\u4e09\u6570\u6df7\u5408\u8fd0\u7b97", "\u7bad\u5934\u6307\u793a",
			"\u5947\u5076\u5224\u65ad", "\u56db\u6570\u52a0\u51cf", "\u7ffb\u7ffb\u4e50", "\u8bb0\u6570\u5b57",
			"\u56db\u6570\u6df7\u5408\u8fd0\u7b97", "", "\u66f4\u591a\u6e38\u620f", "\u63a8\u8350\u7ed9\u597d\u53cb", "\u9000\u51fa" };

	private final GameMidlet midlet;
	private int selected;
	private final TextBox phoneBox = new TextBox("\u597d\u53cb\u7684\u624b\u673a\u53f7\u7801", "", 20, TextField.PHONENUMBER);
	private final Command ok = new Command("\u53d1\u9001", Command.OK, 1);
	private final Command back = new Command("\u8fd4\u56de", Command.BACK, 1);

	public MenuCanvas(GameMidlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		phoneBox.addCommand(ok);
		phoneBox.addCommand(back);
		phoneBox.setCommandListener(this);
	}

	protected final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0);
		g.drawString("\u70e7\u6b7b\u8111\u7ec6\u80de--\u667a\u52c7\u5927\u51b2\u5173", 120, 4, Graphics.TOP | Graphics.HCENTER);
		int rowHeight = g.getFont().getHeight() + 2;
		int rows = (320 - 30) / rowHeight;
		int first = selected < rows ? 0 : selected - rows + 1;
		for (int i = first; i < names.length && i < first + rows; i++) {
			int y = 30 + (i - first) * rowHeight;
			if (i == selected) {
				g.setColor(0xFFCC00);
				g.fillRect(20, y, 200, rowHeight);
			}
			g.setColor(0);
			String name = i == 12 ? (GameEngine.easyMode ? "\u96be\u5ea6\uff1a\u7b80\u5355" : "\u96be\u5ea6\uff1a\u666e\u901a") : names[i];
			g.drawString(name, 120, y + 1, Graphics.TOP | Graphics.HCENTER);
		}
	}

	protected final void keyPressed(int keyCode) {
		int action = keyCode == -6 ? FIRE : getGameAction(keyCode);
		if (action == UP) {
			selected = (selected + names.length - 1) % names.length;
		} else if (action == DOWN) {
			selected = (selected + 1) % names.length;
		} else if (action == FIRE) {
			choose(selected);
		}
		repaint();
	}

	private void choose(int item) {
		if (item < modes.length) {
			GameEngine.gameMode = modes[item];
			show(2);
		} else if (item == 12) {
			GameEngine.easyMode = !GameEngine.easyMode;
		} else if (item == 13) {
			GameEngine.networkState = 1;
			new NetworkSyncThread(5).start();
			show(30);
		} else if (item == 14) {
			Display.getDisplay(midlet).setCurrent(phoneBox);
		} else {
			midlet.destroyApp(true);
		}
	}

	// hands the screen to the game view in the given state
	private static void show(int state) {
		GameEngine.setState(state, true);
		activated = false;
		GameMidlet.showGame();
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == ok) {
			GameEngine.friendPhone = phoneBox.getString();
			GameEngine.networkState = 1;
			new NetworkSyncThread(6).start();
			show(40);
		} else {
			Display.getDisplay(midlet).setCurrent(this);
		}
	}

	public final void hideNotify() {
		MusicPlayer.stopCurrent();
	}
}
