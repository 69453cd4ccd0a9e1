import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The games shown for a while, then asked: count the shapes (mode 1), remember the digits (mode 13). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecallGamesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		GatewayStandIn.answerPaid(true);
	}

	@Test
	public void countShapesGameTakesTheEasySettings() throws Exception {
		Phone.choose(12);
		assertTrue(GameEngine.easyMode);
		Phone.play(1);
		assertEquals(1, GameEngine.gameMode);
		int rounds = Actor.levelCount;
		assertEquals(10, rounds);
		for (int level = 0; level < rounds; level++) {
			int l = level;
			Phone.waitFor("the question of round " + level, () -> Actor.currentLevel == l && !Phone.flag("levelIntro") && !Phone.flag("feedback")
					&& GameEngine.state == 10, 10000);
			int[] cells = ((int[][]) Phone.actor("choices"))[level];
			int kind = Phone.ints("answerKind")[level];
			int count = 0;
			for (int i = 0; i < cells.length; i++) {
				// a shape (kind 0-3) or a colour (kind 4-7: items 0-3, 4-7, ...)
				count += kind < 4 ? (cells[i] % 4 == kind ? 1 : 0) : (cells[i] / 4 + 4 == kind ? 1 : 0);
			}
			assertEquals(count, Phone.ints("solutions")[level]);
			Phone.type(String.valueOf(level == 0 ? count % 9 + 1 : count));
			assertEquals(level == 0 ? 2 : 1, Phone.ints("results")[level]);
		}
		Phone.resultsThenMenu(rounds - 1);
		Phone.choose(12);
	}

	@Test
	public void rememberDigitsGameJudgesTypedDigitsOneByOne() throws Exception {
		Phone.play(10);
		assertEquals(13, GameEngine.gameMode);
		String[] answers = (String[]) Phone.actor("answers");
		assertEquals("time to remember, whatever was played before", 24 + (answers[0].length() - 4 << 1), Phone.actor("waitLimit"));
		for (int level = 0; level < answers.length; level++) {
			int l = level;
			Phone.waitFor("the digits to type in round " + level, () -> Actor.currentLevel == l && !Phone.flag("levelIntro")
					&& !Phone.flag("feedback") && GameEngine.state == 10, 10000);
			String digits = answers[level];
			if (level == 0) {
				Phone.type(digits.substring(0, 2) + (char) ('0' + (digits.charAt(2) - '0' + 1) % 10));
			} else {
				Phone.type(digits);
			}
			assertEquals(level == 0 ? 2 : 1, Phone.ints("results")[level]);
		}
		Phone.resultsThenMenu(answers.length - 1);
	}
}
