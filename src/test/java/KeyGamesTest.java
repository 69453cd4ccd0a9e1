import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.IntUnaryOperator;

import org.junit.BeforeClass;
import org.junit.Test;

/** The games answered with direction keys and the other sum games, each from the menu to its results. */
public class KeyGamesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		GatewayStandIn.answerPaid(true);
	}

	/** answers the first round with a wrong direction, the others with the right one */
	static void playRounds(int item, IntUnaryOperator right, IntUnaryOperator wrong) throws Exception {
		Phone.play(item);
		int rounds = Actor.levelCount;
		for (int round = 0; round < rounds; round++) {
			int r = round;
			Phone.waitFor("round " + round, () -> Actor.currentLevel == r && !Phone.flag("levelIntro") && GameEngine.state == 10, 5000);
			int solution = Phone.ints("solutions")[round];
			Phone.press(Phone.arrow(round == 0 ? wrong.applyAsInt(solution) : right.applyAsInt(solution)));
			assertEquals(round == 0 ? 2 : 1, Phone.ints("results")[round]);
		}
		Phone.resultsThenMenu(rounds - 1);
	}

	@Test
	public void colourArrowGameJudgesDirectionKeys() throws Exception {
		playRounds(4, s -> s, s -> s == 1 ? 2 : 1);
		assertEquals(5, GameEngine.gameMode);
	}

	@Test
	public void arrowSignGameJudgesDirectionKeys() throws Exception {
		playRounds(6, s -> s, s -> s == 1 ? 2 : 1);
		assertEquals(8, GameEngine.gameMode);
	}

	@Test
	public void parityGameTakesLeftForOddAndRightForEven() throws Exception {
		playRounds(7, s -> s == 0 ? 4 : 8, s -> s == 0 ? 8 : 4);
		assertEquals(9, GameEngine.gameMode);
	}

	@Test
	public void lightsOutFlipsCellAndNeighboursAndEndsEachSolvedBoard() throws Exception {
		Phone.play(9);
		for (int level = 0; level < Actor.levelCount; level++) {
			int l = level;
			Phone.waitFor("board " + level, () -> Actor.currentLevel == l && !Phone.flag("levelIntro") && GameEngine.state == 10, 5000);
			boolean[][] grid = ((boolean[][][]) Phone.actor("puzzleGrid"))[level];
			int presses = solve(grid);
			for (int cell = 0; cell < 9; cell++) {
				if ((presses & 1 << cell) == 0) {
					continue;
				}
				while ((Integer) Phone.actor("cursorRow") != cell / 3) {
					Phone.press(level % 2 == 0 ? Phone.DOWN : '8');
				}
				while ((Integer) Phone.actor("cursorCol") != cell % 3) {
					Phone.press(level % 2 == 0 ? Phone.RIGHT : '6');
				}
				boolean[][] before = copy(grid);
				Phone.press(level % 2 == 0 ? Phone.FIRE : '5');
				for (int i = 0; i < 9; i++) {
					boolean flipped = Math.abs(i / 3 - cell / 3) + Math.abs(i % 3 - cell % 3) <= 1;
					assertEquals("cell " + i + " after a flip at " + cell, before[i / 3][i % 3] ^ flipped, grid[i / 3][i % 3]);
				}
			}
			assertEquals(1, Phone.ints("results")[level]);
		}
		Phone.resultsThenMenu(Actor.levelCount);
	}

	/** the cells to flip (a bit each) that leave the board of one colour */
	static int solve(boolean[][] grid) {
		for (int presses = 0; presses < 512; presses++) {
			boolean[][] board = copy(grid);
			for (int cell = 0; cell < 9; cell++) {
				if ((presses & 1 << cell) != 0) {
					for (int i = 0; i < 9; i++) {
						board[i / 3][i % 3] ^= Math.abs(i / 3 - cell / 3) + Math.abs(i % 3 - cell % 3) <= 1;
					}
				}
			}
			int on = 0;
			for (int i = 0; i < 9; i++) {
				on += board[i / 3][i % 3] ? 1 : 0;
			}
			if (on == 0 || on == 9) {
				return presses;
			}
		}
		throw new AssertionError("no solution");
	}

	static boolean[][] copy(boolean[][] grid) {
		boolean[][] copy = new boolean[3][];
		for (int i = 0; i < 3; i++) {
			copy[i] = grid[i].clone();
		}
		return copy;
	}

	@Test
	public void sumGamesOfFourTermsAndTimesPlayToResults() throws Exception {
		int[] items = { 5, 8, 11 };
		int[] modes = { 6, 10, 14 };
		for (int g = 0; g < items.length; g++) {
			Phone.play(items[g]);
			assertEquals(modes[g], GameEngine.gameMode);
			String[] answers = (String[]) Phone.actor("answers");
			boolean times = false;
			for (int row = 0; row < answers.length; row++) {
				assertEquals(answers[row], g == 0 ? 1 : 2, answers[row].replaceAll("[^-+*]", "").length());
				times |= answers[row].indexOf('*') >= 0;
			}
			assertTrue("× in the mixed games only", times == (modes[g] != 10));
			for (int row = 0; row < Actor.levelCount; row++) {
				Phone.waitForAnswer("levelIntro");
				Phone.type(String.valueOf(Phone.ints("solutions")[row]));
			}
			Phone.resultsThenMenu(Actor.levelCount);
		}
	}
}
