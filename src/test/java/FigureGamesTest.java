import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** The two games of walking figures: counting them beside a grandpa (mode 0), and the shell game (mode 4). */
public class FigureGamesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		GatewayStandIn.answerPaid(true);
	}

	@Test
	public void countingGameJudgesTheFiguresBesideTheGrandpa() throws Exception {
		Phone.play(0);
		assertEquals(0, GameEngine.gameMode);
		int rounds = Actor.levelCount;
		for (int level = 0; level < rounds; level++) {
			int l = level;
			Phone.waitFor("the question of round " + level, () -> Actor.currentLevel == l && !Phone.flag("levelIntro") && !Phone.flag("feedback")
					&& !Phone.flag("wiping") && !Phone.flag("resultShown") && GameEngine.state == 10, 60000);
			Actor grandpa = GameEngine.actors[Phone.ints("grandpaIds")[(Integer) Phone.actor("chosenIndex")]];
			int count = (Integer) Phone.get(Actor.class, grandpa, "linkedId");
			int beside = 0;
			for (int i = 0; i < (Integer) Phone.actor("otherCount"); i++) {
				Actor figure = GameEngine.actors[Phone.ints("otherIds")[i]];
				int state = (Integer) Phone.get(Actor.class, figure, "state");
				beside += (Integer) Phone.get(Actor.class, figure, "linkedId") == grandpa.slot && (state == 14 || state == 19) ? 1 : 0;
			}
			assertEquals("figures beside the grandpa", beside, count);
			Phone.type(String.valueOf(level == 1 ? (count + 1) % 10 : count));
			assertEquals(level == 1 ? 2 : 1, Phone.ints("results")[level]);
			if (level == 1) {
				Phone.waitFor("the right answer", () -> Phone.flag("resultShown"), 5000);
				Phone.press(Phone.FIRE);
				assertFalse(Phone.flag("resultShown"));
			}
		}
		Phone.resultsThenMenu(rounds - 1);
	}

	@Test
	public void shellGameRevealsWhichGrandpaHidesTheCat() throws Exception {
		Phone.play(3);
		assertEquals(4, GameEngine.gameMode);
		int rounds = Actor.levelCount;
		for (int level = 0; level < rounds; level++) {
			int l = level;
			Phone.waitFor("the question of round " + level, () -> Actor.currentLevel == l && !Phone.flag("levelIntro") && !Phone.flag("bumping")
					&& !Phone.flag("feedback") && !Phone.flag("wiping") && GameEngine.state == 10, 60000);
			int[] order = Phone.ints("orderIdx");
			int[] outcomes = Phone.ints("outcomes");
			int target = (Integer) Phone.actor("targetColor");
			boolean right = level != 0;
			int pick = 0;
			while ((outcomes[order[pick]] == target) != right) {
				pick++;
			}
			while ((Integer) Phone.actor("selectIndex") != pick) {
				Phone.press(Phone.RIGHT);
			}
			Phone.press(Phone.FIRE);
			assertEquals(level == 0 ? 2 : 1, Phone.ints("results")[level]);
		}
		Phone.resultsThenMenu(rounds - 1);
	}}
