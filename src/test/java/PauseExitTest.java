import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Sounds of the answers, pausing the MIDlet as the phone does for a call, and 退出. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseExitTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		GatewayStandIn.answerPaid(true);
	}

	static Object playing() throws Exception {
		return Phone.get(MusicPlayer.class, null, "currentPlayer");
	}

	static Object sound(int id) throws Exception {
		Object player = Phone.get(MusicPlayer.class, ((MusicPlayer[]) Phone.get(GameEngine.class, null, "sounds"))[id], "player");
		assertNotNull(player);
		return player;
	}

	static void waitForRound(int round) throws Exception {
		Phone.waitFor("round " + round, () -> Actor.currentLevel == round && !Phone.flag("levelIntro") && GameEngine.state == 10, 5000);
	}

	/** the parity game: left for an odd sum, right for an even one */
	static int key(int round, boolean right) throws Exception {
		return (Phone.ints("solutions")[round] == 0) == right ? Phone.LEFT : Phone.RIGHT;
	}

	@Test
	public void a_pausedGameHoldsItsTimeAndKeysUntilConfirm() throws Exception {
		Phone.play(7);
		waitForRound(0);
		Phone.press(key(0, true));
		assertSame("the right answer's sound", sound(3), playing());

		waitForRound(1);
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(11, GameEngine.state);
		long held = Hud.gameTimer.elapsed();
		Phone.press(key(1, true));
		Thread.sleep(500);
		assertEquals(held, Hud.gameTimer.elapsed());
		assertEquals("no answer while paused", 0, Phone.ints("results")[1]);
		MIDletBridge.getMIDletAccess().startApp();
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(10, GameEngine.state);
		long elapsed = Hud.gameTimer.elapsed();
		assertTrue(held + " then " + elapsed, elapsed >= held && elapsed < held + 1000);

		Phone.press(key(1, false));
		assertEquals(2, Phone.ints("results")[1]);
		assertSame("the wrong answer's sound", sound(2), playing());
		for (int round = 2; round < Actor.levelCount; round++) {
			waitForRound(round);
			Phone.press(key(round, true));
		}
		Phone.resultsThenMenu(Actor.levelCount - 1);
	}

	@Test
	public void b_exitEndsTheFrameLoopAndTheMidlet() throws Exception {
		Phone.choose(15);
		Phone.waitFor("the MIDlet to end", () -> GameMidlet.gameView == null, 5000);
		assertTrue(GameEngine.quitRequested);
		int tick = GameEngine.tick;
		Thread.sleep(500);
		assertEquals("the frame loop stopped", tick, GameEngine.tick);
	}
}
