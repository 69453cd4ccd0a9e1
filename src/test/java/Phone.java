import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator in-process, with the gateway stand-in as its HTTP proxy, and presses
 * its keys as MicroEmulator delivers them. One MIDlet a JVM: surefire gives each test class its own.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static int gatewayPort;

	static void start() throws Exception {
		// record stores are kept in files under a new home of this JVM's, so that they outlive a restart
		System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		gatewayPort = GatewayStandIn.start(0);
		startMidlet();
	}

	static void startMidlet() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(gatewayPort));
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "file", "--device", "org/microemu/device/large/device.xml", "GameMidlet" });
		waitFor("the menu", () -> GameEngine.state == 1 && MenuCanvas.activated, 20000);
	}

	/** ends the MIDlet as its menu's 退出 does, and starts it again with the statics a new VM starts with */
	static void restart() throws Exception {
		GameMidlet.instance.destroyApp(true);
		MenuCanvas.activated = false;
		GameEngine.quitRequested = false;
		GameEngine.state = 0;
		ActivationClient.activated = false;
		startMidlet();
	}

	/** presses each key and lets the game run two frames after it (none once the MIDlet quits) */
	static void press(int... keyCodes) throws Exception {
		for (int keyCode : keyCodes) {
			int tick = GameEngine.tick;
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
			waitFor("two frames", () -> GameEngine.tick >= tick + 2 || GameEngine.quitRequested, 5000);
		}
	}

	/** types the digits of a number */
	static void type(String digits) throws Exception {
		for (char c : digits.toCharArray()) {
			press(c);
		}
	}

	/** picks a menu item (0-11 the games, 12 难度, 13 更多游戏, 14 推荐给好友, 15 退出) */
	static void choose(int item) throws Exception {
		waitFor("the menu", () -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof MenuCanvas, 5000);
		Object menu = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		int selected = (Integer) get(menu.getClass(), menu, "selected");
		for (int i = selected; i != item; i = (i + 1) % 16) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** picks a game from the menu and waits until it plays; a locked game is activated on the way */
	static void play(int item) throws Exception {
		choose(item);
		waitFor("the game or the activation prompt", () -> GameEngine.state == 10 || GameEngine.state == 20, 10000);
		if (GameEngine.state == 20) {
			press(FIRE);
			waitFor("the answer to the order", () -> GameEngine.state == 22, 10000);
			press(FIRE);
			waitFor("the game", () -> GameEngine.state == 10, 10000);
		}
	}

	/** the arrow key of a direction mask (1 up, 2 down, 4 left, 8 right) */
	static int arrow(int mask) {
		return mask == 1 ? UP : mask == 2 ? DOWN : mask == 4 ? LEFT : RIGHT;
	}

	/** waits until the game takes answers: Actor's flag is false and the frame's keys are read in play */
	static void waitForAnswer(String flag) throws Exception {
		waitFor("the question", () -> !flag(flag) && GameEngine.state == 10, 30000);
	}

	static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** a field of Actor's game state */
	static Object actor(String name) throws Exception {
		return get(Actor.class, null, name);
	}

	static Object get(Class<?> type, Object object, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** an int[] field of Actor's game state */
	static int[] ints(String name) throws Exception {
		return (int[]) actor(name);
	}

	/** a boolean field of Actor's game state */
	static boolean flag(String name) throws Exception {
		return (Boolean) actor(name);
	}

	/** waits for the results screen, checks the right answers, and confirms back to the menu */
	static void resultsThenMenu(int correct) throws Exception {
		waitFor("the results", () -> GameEngine.state == 69, 5000);
		assertEquals(correct, Actor.correctCount);
		press(FIRE);
		waitFor("the menu", () -> MenuCanvas.activated, 3000);
	}
}
