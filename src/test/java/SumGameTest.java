import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The 3-term sum game (mode 2, third in the menu), played from the menu to its results. */
public class SumGameTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	static int solution() throws Exception {
		return Phone.ints("solutions")[Actor.currentLevel];
	}

	static int result(int row) throws Exception {
		return Phone.ints("results")[row];
	}

	/** a number of as many digits as the solution, but not it */
	static String wrong(int solution) {
		int other = String.valueOf(solution + 1).length() == String.valueOf(solution).length() ? solution + 1 : solution - 1;
		return String.valueOf(other);
	}

	@Test
	public void sumGamePlaysFromMenuToResults() throws Exception {
		Phone.play(2);
		assertEquals(2, GameEngine.gameMode);
		int rows = Actor.levelCount;
		assertEquals(20, rows);

		Phone.type(String.valueOf(solution()));
		assertEquals(1, result(0));
		assertEquals(1, Actor.correctCount);

		Phone.waitFor("row 2", () -> !Phone.flag("levelIntro"), 2000);
		Phone.type(wrong(solution()));
		assertEquals(2, result(1));
		assertTrue("the answer is shown", Actor.showAnswer);
		Phone.press('1', '2');
		assertEquals("keys wait for confirm", 1, Actor.currentLevel);
		Phone.press(Phone.LEFT_SOFT);
		assertFalse(Actor.showAnswer);
		assertEquals(2, Actor.currentLevel);

		Phone.waitFor("the time bar to run out", () -> Actor.showAnswer, 6000);
		assertEquals(2, result(2));
		Phone.press(Phone.FIRE);

		long restarted = System.currentTimeMillis();
		for (int row = 3; row < rows; row++) {
			Phone.waitFor("row " + row, () -> !Phone.flag("levelIntro"), 2000);
			if (row == rows - 1) {
				long real = System.currentTimeMillis() - restarted;
				assertTrue("real time " + real + ", shown " + Hud.gameTimer.elapsed(), Math.abs(Hud.gameTimer.elapsed() - real) < 500);
			}
			Phone.type(String.valueOf(solution()));
		}
		Phone.resultsThenMenu(rows - 2);
	}

	@Test
	public void clearDeletesTheLastTypedDigit() throws Exception {
		boolean cleared = false;
		for (int game = 0; game < 5 && !cleared; game++) {
			Phone.play(2);
			for (int row = 0; row < Actor.levelCount; row++) {
				Phone.waitFor("row " + row, () -> !Phone.flag("levelIntro"), 2000);
				String answer = String.valueOf(solution());
				if (!cleared && answer.length() == 2) {
					Phone.type(answer.substring(0, 1));
					assertEquals(answer.charAt(0) - '0', Phone.ints("entered")[row]);
					Phone.press(Phone.RIGHT_SOFT);
					assertEquals(-1, Phone.ints("entered")[row]);
					Phone.press(Phone.RIGHT_SOFT);
					assertEquals("nothing left to clear", -1, Phone.ints("entered")[row]);
					cleared = true;
				}
				Phone.type(answer);
				assertEquals(1, result(row));
			}
			Phone.resultsThenMenu(Actor.levelCount);
		}
		assertTrue("a row with a two-digit answer came", cleared);
	}
}
