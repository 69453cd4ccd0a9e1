/*
 * Runs a series of timed quiz mini-games, with one Actor class serving both as on-screen figures
 * and as the controller of the current game. setupMode picks a game from GameEngine.gameMode,
 * sizes the shared static level arrays and creates a controller actor of kind 11 whose state
 * selects the game; create then calls generateProblems to build every level's data. Each tick,
 * update drives the controller's input and timing state machine and paint draws its screen, while
 * figures of kind 3 walk, swap and react in 8.8 fixed-point coordinates. Progress lives in static
 * fields (currentLevel, results, entered, solutions, levelIntro, feedback, gameOver, wiping), so
 * setupMode must run before any controller is created and all actors share one game's state.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {

	/**
	 * Starts at 50, is set back to 50 by reset, and update adds one every tick.
	 */
	private int timer = 50;
	/**
	 * Actor-pool slot index; -1 means inactive, which activate and deactivate use to refuse a
	 * second activation or release.
	 */
	int slot;
	int param;
	private int pauseTicks;
	/**
	 * Sprite data for this actor's kind, supplying frame boxes, frame lists and motion entries.
	 */
	private SpriteFrames anim;
	/**
	 * Current animation index into anim; for figures it also tells update their role, such as
	 * walking (13, 18) or seated (14, 19), and for the controller it selects the mini-game.
	 */
	private int state;
	private short[] path;
	private boolean flipY;
	boolean flipX;
	/**
	 * Positions are fixed point with eight fractional bits, so posX >> 8 is the pixel column and
	 * 256 is one pixel.
	 */
	int posX;
	int posY;
	/**
	 * Per-tick movement in the same 8.8 units as the position, set from the motion table or by
	 * computeVelocity.
	 */
	private int velX;
	private int velY;
	private int velAlt;
	/**
	 * Fixed-point x that a swapping grandpa walks to in phase 1, copied from its partner when
	 * phase 0 ends.
	 */
	private int targetX;
	int layer;
	/**
	 * Picks the update and paint behaviour: 3 for figures and the shell-game selector, 11 for the
	 * game controller.
	 */
	private int kind;
	int counter;
	private int hitCount;
	private int frameTick;
	private int frameLength;
	private int frameImage;
	private int frameIndex;
	/**
	 * Set when playback runs past the last frame entry; it stays true until the animation is
	 * changed, even though nextFrame wraps back to the first frame.
	 */
	private boolean animDone;
	private int aimTicks;
	int pendingAction;
	int keyIndex = 0;
	private static boolean paused = false;
	static short[] scratchRect = new short[4];
	private static short[] tmpRect = new short[4];
	/**
	 * Swap progress for shell-game grandpas: -1 not swapping, 0 stepping out of the row, 1 walking
	 * sideways, 2 stepping back, 3 finished.
	 */
	private int phase;
	private int age;
	/**
	 * 0 for grandpas and 1 for walking figures; create sets -1 for every other actor.
	 */
	private int mode;
	static int levelCount;
	/**
	 * These arrays are created while levelCount is still zero, so they stay empty until setupMode
	 * or startGame allocate them at the game's size.
	 */
	private static String[] answers = new String[levelCount];
	private static int[] solutions = new int[levelCount];
	/**
	 * Value typed or chosen for each level, -1 while nothing is entered.
	 */
	private static int[] entered = new int[levelCount];
	/**
	 * Outcome of each level: 0 unanswered, 1 correct, 2 wrong; paint uses it to pick mark frame 0
	 * or 1 and the blink sequence.
	 */
	private static int[] results = new int[levelCount];
	static int currentLevel;
	private static boolean allowMixed = false;
	private static int termCount;
	/**
	 * Side output of chooseOperation, read right after each call while the equation text is built.
	 */
	private static String opSymbol;
	private static int waitTicks;
	private static boolean levelIntro;
	private static boolean gameOver;
	/**
	 * Digits still needed before an equation answer is judged; leading zeros do not use it up.
	 */
	private static int digitsLeft;
	static int correctCount;
	public static boolean showAnswer;
	public static boolean resultShown;
	/**
	 * Set by a wrong counting answer so the correct count is shown when the wipe starts.
	 */
	private static boolean pendingResult;
	private static int barWidth;
	/**
	 * Ticks allowed per question; tickBar reports a timeout when barProgress reaches it.
	 */
	private static int barMax;
	private static int barProgress;
	private static int barX;
	private static int barY;
	/**
	 * Two values per level for the arrow game: the first fixes the answer, and both choose the
	 * picture frame.
	 */
	private static byte[][] operands;
	private static String[] typed;
	private static int charIndex;
	private static int waitLimit;
	private static boolean feedback;
	private static int feedbackTicks;
	/**
	 * Actor slots of the grandpa figures, indexing GameEngine.actors.
	 */
	private static int[] grandpaIds;
	private static int[] otherIds;
	private static int grandpaCount;
	private static int otherCount;
	/**
	 * Counts reassignments after the first walk; reaching moveLimit sets stopped.
	 */
	private static int moveCounter;
	private static boolean stopped;
	private static int moveLimit;
	private static int moveDelay;
	private static int moveTicks;
	private static short[][] spawnPositions;
	private static short[][] grandpaStarts;
	private static int[] spriteTypes;
	private static int[] altSpriteTypes;
	/**
	 * True while figures are still being sent out one at a time; currentFigure is the next one and
	 * moveReady lets it leave.
	 */
	private static boolean moving;
	private static boolean moveReady;
	private static int currentFigure;
	/**
	 * For a walking figure, the slot of the grandpa it walks to; for a counting-game grandpa, how
	 * many figures sit with it; for a shell-game grandpa, its own index.
	 */
	private int linkedId;
	private static boolean wiping;
	/**
	 * A white panel covers from wipeX to the right edge; wipeX starts at 240 and moves left faster
	 * each tick.
	 */
	private static int wipeX;
	private static int wipeSpeedBase;
	private static int wipeSpeed;
	private static int typedDigit;
	private static int chosenIndex;
	/**
	 * Item frame numbers per level for the shape game; each value is 4 times a colour group plus a
	 * shape from 0 to 3.
	 */
	private static int[][] choices;
	/**
	 * 0 to 3 asks for a shape, 4 to 7 for a colour group.
	 */
	private static int[] answerKind;
	private static short[][] finishPositions;
	private static int selectIndex;
	/**
	 * Grandpa indices sorted left to right, so selectIndex moves the selector in screen order.
	 */
	private static int[] orderIdx;
	private static int[] orderX;
	private static int maxRounds;
	private static int roundCounter;
	private static int moveStep;
	/**
	 * For each grandpa index, the partner it swaps with (or -1) and which way it steps out: 0 up,
	 * 1 down.
	 */
	private static int[] pairPartner;
	private static int[] pairSide;
	private static int pairCount;
	private static int pairsMade;
	private static int pairTries;
	private static int zeroBase;
	/**
	 * Per grandpa index, which figure ended up under it in the shell game: 1, 2, or 0 for none.
	 */
	private static int[] outcomes;
	private static int bumpTicks;
	/**
	 * 1 or 2; the correct grandpa is the one whose outcome equals it.
	 */
	private static int targetColor;
	private static boolean bumping;
	private static byte[] levelColor;
	/**
	 * Per-level 3 by 3 board of the lights puzzle, indexed [level][row][col].
	 */
	private static boolean[][][] puzzleGrid;
	private static int cursorRow;
	private static int cursorCol;
	static final byte[][] tileTable;
	/**
	 * Index into blinkFrames or altBlinkFrames; reset to 0 when the level changes and held at the
	 * last entry once reached.
	 */
	private static int spriteFrame = 0;
	private static byte[] blinkFrames;
	private static byte[] altBlinkFrames;
	static Image catImage;
	static boolean easyMode;
	private static final short[] sqrtLookup;

	static {
		gameOver = false;
		showAnswer = false;
		resultShown = false;
		pendingResult = false;
		barProgress = 0;
		// Pixel coordinates: five figure spawn points, four grandpa start corners.
		spawnPositions = new short[][] { { 105, 153 }, { 120, 153 }, { 135, 153 }, { 105, 168 }, { 120, 168 } };
		grandpaStarts = new short[][] { { 35, 60 }, { 140, 60 }, { 35, 200 }, { 140, 200 } };
		// Idle states of the four grandpa looks; the next state of each (5, 7, 9, 11) is the
		// reaction played when a figure arrives.
		spriteTypes = new int[] { 4, 6, 8, 10 };
		// Starting states of the two figure types; plus one walks and plus two is seated, giving
		// 13/14 and 18/19.
		altSpriteTypes = new int[] { 12, 17 };
		wipeSpeedBase = 5;
		wipeSpeed = 5;
		finishPositions = new short[][] { { 100, 260 }, { 120, 260 } };
		// 5120 is 20 pixels per tick in 8.8 units; the shell game recomputes it for each board.
		moveStep = 5120;
		zeroBase = 0;
		bumping = false;
		levelColor = new byte[levelCount];
		tileTable = new byte[][] { { 3 }, { 4 }, new byte[0], { 3, 4 }, { 3 }, { 5 }, new byte[0], { 3, 5 }, { 1 }, { 2 }, new byte[0], { 1, 2 }, { 6 }, new byte[0], new byte[0], { 6 } };
		// Frame numbers of sprite 9 played once after a right answer; altBlinkFrames is used after
		// a wrong one.
		blinkFrames = new byte[] { 7, 7, 2, 2, 3, 3, 4 };
		altBlinkFrames = new byte[] { 7, 7, 5, 5, 6, 6 };
		catImage = null;
		easyMode = false;
		// Square roots of 0..255 scaled by 16, used as seeds for the integer square root
		sqrtLookup = new short[] {
			0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61,
			64, 65, 67, 69, 71, 73, 75, 76, 78, 80, 81, 83, 84, 86, 87, 89,
			90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108, 109,
			110, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126,
			128, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142,
			143, 144, 144, 145, 146, 147, 148, 149, 150, 150, 151, 152, 153, 154, 155, 155,
			156, 157, 158, 159, 160, 160, 161, 162, 163, 163, 164, 165, 166, 167, 167, 168,
			169, 170, 170, 171, 172, 173, 173, 174, 175, 176, 176, 177, 178, 178, 179, 180,
			181, 181, 182, 183, 183, 184, 185, 185, 186, 187, 187, 188, 189, 189, 190, 191,
			192, 192, 193, 193, 194, 195, 195, 196, 197, 197, 198, 199, 199, 200, 201, 201,
			202, 203, 203, 204, 204, 205, 206, 206, 207, 208, 208, 209, 209, 210, 211, 211,
			212, 212, 213, 214, 214, 215, 215, 216, 217, 217, 218, 218, 219, 219, 220, 221,
			221, 222, 222, 223, 224, 224, 225, 225, 226, 226, 227, 227, 228, 229, 229, 230,
			230, 231, 231, 232, 232, 233, 234, 234, 235, 235, 236, 236, 237, 237, 238, 238,
			239, 240, 240, 241, 241, 242, 242, 243, 243, 244, 244, 245, 245, 246, 246, 247,
			247, 248, 248, 249, 249, 250, 250, 251, 251, 252, 252, 253, 253, 254, 254, 255 };
	}

	/**
	 * New actors start inactive, with slot -1, until activate gives them a slot.
	 */
	public Actor() {
		this.slot = -1;
	}

	/**
	 * Claims the actor for a slot and clears its motion state; returns false without changing
	 * anything when it is already active.
	 */
	final boolean activate(final int slot, final int param) {
		if (this.slot >= 0) {
			return false;
		}
		this.param = param;
		this.reset();
		// A negative param skips loading placement data, leaving the values set by reset.
		if (param >= 0) {
			int offset = ((int[]) null)[param];
			byte[] data = null;
			offset += 2;
			this.kind = data[offset++];
			this.state = data[offset++];
			final int flags = GameEngine.readInt(data, offset, 4);
			offset += 4;
			this.flipX = (flags & 1) != 0;
			this.flipY = (flags & 2) != 0;
			this.layer = data[offset++];
			final int pathLength = data[offset++] >> 1;
			this.path = new short[pathLength];
			this.posX = GameEngine.readInt(data, offset, 2) << 8;
			offset += 2;
			this.posY = GameEngine.readInt(data, offset, 2) << 8;
			offset += 2;
			offset += 8;
			if (pathLength > 0) {
				for (int i = 0; i < pathLength; ++i) {
					this.path[i] = (short) GameEngine.readInt(data, offset, 2);
					offset += 2;
				}
			}
			this.anim = GameEngine.sprites[this.kind];
			this.setAnimation(this.state, true);
		}
		// The slot is set last, so slot >= 0 only once the actor is set up.
		this.slot = slot;
		return true;
	}

	/**
	 * Clears flips and sprite data even when already inactive, but returns true only when it
	 * actually released a slot.
	 */
	final boolean deactivate() {
		this.flipX = false;
		this.flipY = false;
		if (this.anim != null) {
			this.anim = null;
		}
		if (this.slot < 0) {
			return false;
		}
		this.slot = -1;
		return true;
	}

	/**
	 * Takes an actor from the engine pool, places it at the given fixed-point position and builds
	 * its game data through generateProblems; flipX always starts cleared.
	 */
	static Actor create(final int kind, final int state, final int posX, final int posY, final boolean flip) {
		final Actor actor = GameEngine.allocActor(-1, true);
		actor.posX = posX;
		actor.posY = posY;
		actor.kind = kind;
		actor.anim = GameEngine.sprites[kind];
		actor.flipX = false;
		// Layer 12 by default; generateProblems raises controllers to 15 and spawnShellGame lowers
		// shell figures to 5.
		actor.layer = 12;
		actor.mode = -1;
		// With state -1 setAnimation is skipped and the actor keeps whatever state it had.
		if (state != -1) {
			actor.setAnimation(state, true);
		}
		actor.generateProblems();
		return actor;
	}

	final boolean reset() {
		this.velX = 0;
		this.velY = 0;
		this.velAlt = 0;
		this.layer = -1;
		this.aimTicks = 0;
		this.pauseTicks = 0;
		this.counter = 0;
		this.hitCount = 0;
		this.timer = 50;
		this.path = null;
		this.anim = null;
		return true;
	}

	/**
	 * Writes the current frame's box into array as left, top, right, bottom in screen pixels and
	 * returns it. Each image owns eight entries of anim.frameRects, of which the first four are
	 * copied; a flip mirrors the box about the actor's origin, so left -8 and right 4 become left
	 * -4 and right 8. Any exception is swallowed, leaving array partly or wholly unchanged.
	 */
	private short[] fillFrameRect(final int n, final short[] array) {
		final int offset = this.frameImage << 3;
		try {
			System.arraycopy(this.anim.frameRects, offset, array, 0, 4);
			if (this.flipX) {
				final short left = array[0];
				array[0] = (short) (-array[2]);
				array[2] = (short) (-left);
			}
			if (this.flipY) {
				final short top = array[1];
				array[1] = (short) (-array[3]);
				array[3] = (short) (-top);
			}
			GameEngine.offsetRect(array, this.posX >> 8, this.posY >> 8);
		}
		catch (Exception ex) {}
		return array;
	}

	/**
	 * Restarts frame playback for a new state but keeps the current velocity, so computeVelocity
	 * can set a walk before the walking state starts.
	 */
	private void changeAnimation(final int state) {
		this.animDone = false;
		this.state = state;
		this.frameIndex = 0;
		this.frameTick = 0;
		this.loadFrame();
	}

	/**
	 * Restarts playback and loads velocity from the state's motion entry, four values per motion
	 * holding x, y and a third component; x terms are negated when flipped, and age restarts at 0.
	 */
	private void setAnimation(final int state, final boolean b) {
		if (state == -1) {
			System.out.println("Unnnnnnnnnnnnnndefinedddddddddddddd");
		}
		this.animDone = false;
		this.state = state;
		this.frameIndex = 0;
		this.frameTick = 0;
		this.loadFrame();
		final byte motion = this.anim.animMotions[this.state];
		this.velY = this.anim.motions[(motion << 2) + 1];
		this.velX = this.anim.motions[motion << 2];
		if (this.flipX) {
			this.velX = -this.velX;
		}
		this.velAlt = this.anim.motions[(motion << 2) + 2];
		if (this.flipX) {
			this.velAlt = -this.velAlt;
		}
		this.age = 0;
	}

	/**
	 * Advances playback by one call. When the frame's duration is used up it moves to the next
	 * entry; running past the last entry sets animDone, returns 0 and leaves frameIndex at -1, so
	 * the next call wraps to entry 0 and the animation loops.
	 */
	private int nextFrame() {
		if (this.frameTick >= 0) {
			++this.frameTick;
		}
		if (this.frameTick < this.frameLength) {
			return this.frameImage;
		}
		++this.frameIndex;
		try {
			if (this.frameIndex >= this.anim.animLengths[this.state]) {
				this.frameIndex = -1;
				this.animDone = true;
				return 0;
			}
		}
		catch (Exception ex) {}
		this.frameTick = 0;
		this.loadFrame();
		return this.frameImage;
	}

	// Each frame entry packs the image index (upper bits) and its duration (lower 5 bits)
	private void loadFrame() {
		// Example: bytes 0x01 and 0x23 give entry 291, so image 291 >> 5 = 9 shown for 291 & 31 =
		// 3 ticks; only the second byte is masked to unsigned.
		final int entry = (this.anim.animFrames[this.state][this.frameIndex << 1] << 8) + (this.anim.animFrames[this.state][(this.frameIndex << 1) + 1] & 0xFF);
		this.frameImage = entry >> 5;
		this.frameLength = entry & 0x1F;
	}

	/**
	 * Figures draw their current frame and advance one step per paint call, so their animation
	 * speed follows the paint rate. The controller draws its mini-game's screen chosen by state,
	 * and some branches also advance the result blink or read the confirm key.
	 */
	final void paint(final Graphics graphics) {
		try {
			if (this.kind != 11) {
				this.anim.draw(0, this.frameImage, this.posX >> 8, this.posY >> 8, this.flipX, this.flipY);
				// Restores the clip to the full 240-pixel width after the sprite draw.
				graphics.setClip(0, 0, 240, ScreenConstants.screenHeight);
				this.nextFrame();
				return;
			}
			switch (this.state) {
				case 0: {
					Hud.drawElapsedTime(0, 0);
					int x = this.posX >> 8;
					int y = this.posY >> 8;
					for (int row = 0; row < levelCount; ++row) {
						// Rows lie 48 pixels apart from posY; rows whose bottom (y + 28) is at or
						// above 40 are skipped and drawing stops at 280, keeping text inside the
						// visible band.
						if (y + 28 > 40) {
							if (y >= 280) {
								break;
							}
							for (int c = 0; c < answers[row].length(); ++c) {
								// Glyph frames in image 0 follow positions in this string: digits
								// 0 to 9, then + - = *, then the wide box at 14 and the narrow box
								// at 15.
								final int glyph = "0123456789+-=*{[".indexOf(answers[row].charAt(c));
								GameEngine.images[0].drawFrame(GameEngine.graphics, glyph, x, y, 0);
								// sizes holds width and height pairs, so sizes[glyph << 1] is the
								// glyph's width.
								x += GameEngine.images[0].sizes[glyph << 1];
							}
							int markX = this.posX >> 8;
							// A correct row draws the entered number over its box plus mark frame
							// 0; a wide box shifts the mark right by a quarter of its width.
							if (results[row] == 1) {
								for (int c = 0; c < answers[row].length(); ++c) {
									final int glyph = "0123456789+-=*{[".indexOf(answers[row].charAt(c));
									if (glyph == 14 || glyph == 15) {
										int offset = 0;
										if (glyph == 14) {
											final String digits = String.valueOf(entered[row]);
											int digitX = markX;
											for (int d = 0; d < digits.length(); ++d) {
												final int digit = digits.charAt(d) - 48;
												GameEngine.images[0].drawFrame(GameEngine.graphics, digit, digitX, y, 0);
												digitX += GameEngine.images[0].sizes[digit << 1];
											}
											offset = GameEngine.images[0].sizes[glyph << 1] / 4;
										}
										else {
											GameEngine.images[0].drawFrame(GameEngine.graphics, entered[row], markX, y, 0);
										}
										GameEngine.images[9].drawFrame(GameEngine.graphics, 0, markX + offset, y, 0);
									}
									markX += GameEngine.images[0].sizes[glyph << 1];
								}
							}
							else if (results[row] == 2) {
								for (int c = 0; c < answers[row].length(); ++c) {
									final int glyph = "0123456789+-=*{[".indexOf(answers[row].charAt(c));
									if (glyph == 14 || glyph == 15) {
										int offset = 0;
										if (entered[row] != -1) {
											if (glyph == 14) {
												final String digits = String.valueOf(entered[row]);
												int digitX = markX;
												for (int d = 0; d < digits.length(); ++d) {
													final int digit = digits.charAt(d) - 48;
													GameEngine.images[0].drawFrame(GameEngine.graphics, digit, digitX, y, 0);
													digitX += GameEngine.images[0].sizes[digit << 1];
												}
											}
											else {
												GameEngine.images[0].drawFrame(GameEngine.graphics, entered[row], markX, y, 0);
											}
										}
										if (glyph == 14) {
											offset = GameEngine.images[0].sizes[glyph << 1] / 4;
										}
										GameEngine.images[9].drawFrame(GameEngine.graphics, 1, markX + offset, y, 0);
									}
									markX += GameEngine.images[0].sizes[glyph << 1];
								}
							}
							else {
								// An unanswered row shows any digits typed so far inside the box.
								for (int c = 0; c < answers[row].length(); ++c) {
									final int glyph = "0123456789+-=*{[".indexOf(answers[row].charAt(c));
									if ((glyph == 14 || glyph == 15) && entered[row] != -1) {
										if (glyph == 14) {
											final String digits = String.valueOf(entered[row]);
											int digitX = markX;
											for (int d = 0; d < digits.length(); ++d) {
												final int digit = digits.charAt(d) - 48;
												GameEngine.images[0].drawFrame(GameEngine.graphics, digit, digitX, y, 0);
												digitX += GameEngine.images[0].sizes[digit << 1];
											}
										}
										else {
											GameEngine.images[0].drawFrame(GameEngine.graphics, entered[row], markX, y, 0);
										}
									}
									markX += GameEngine.images[0].sizes[glyph << 1];
								}
							}
							x = this.posX >> 8;
						}
						y += 48;
					}
					// The timer bar is hidden once the last level is over.
					if (!gameOver) {
						drawBar();
					}
					// After a wrong equation answer a black panel covers from just above the bar
					// down to the softkey bar and shows the expected solution until update sees
					// the confirm key.
					if (showAnswer) {
						GameEngine.graphics.setColor(0);
						GameEngine.graphics.fillRect(0, barY - 5, 240, 320 - barY - GameEngine.softkeyBar.getHeight());
						GameEngine.graphics.setColor(16777215);
						GameEngine.graphics.drawString("\u6b63\u786e\u7b54\u6848\u4e3a\uff1a", 120, barY, 17);
						GameEngine.graphics.drawString(new StringBuffer().append(solutions[currentLevel]).toString(), 120, barY + 23, 17);
						GameEngine.graphics.drawString("\u6309\u786e\u8ba4\u952e\u7ee7\u7eed", 120, barY + 46, 17);
					}
					return;
				}
				case 1: {
					GameEngine.sprites[1].draw(0, 0, this.posX >> 8, this.posY >> 8, false, false);
					int y = (this.posY >> 8) - 100;
					// Picture frame for the arrow game is 4 + first × 4 + second, e.g. operands 2
					// and 1 give frame 13.
					final int frame = 4 + (operands[currentLevel][0] << 2) + operands[currentLevel][1];
					int x = (this.posX >> 8) - GameEngine.images[1].sizes[frame << 1] / 2;
					GameEngine.images[1].drawFrame(GameEngine.graphics, frame, x, y, 0);
					if (entered[currentLevel] != -1) {
						final int halfWidth = GameEngine.images[9].sizes[0] / 2;
						final int halfHeight = GameEngine.images[9].sizes[1] / 2;
						// The answer mark sits 28 pixels from the centre in the direction of the
						// pressed bit: 1 above, 2 below, 4 left, 8 right.
						switch (entered[currentLevel]) {
							case 1:
								x = (this.posX >> 8) - halfWidth;
								y = (this.posY >> 8) - 28 - halfHeight;
								break;
							case 2:
								x = (this.posX >> 8) - halfWidth;
								y = (this.posY >> 8) + 28 - halfHeight;
								break;
							case 4:
								x = (this.posX >> 8) - 28 - halfWidth;
								y = (this.posY >> 8) - halfHeight;
								break;
							case 8:
								x = (this.posX >> 8) + 28 - halfWidth;
								y = (this.posY >> 8) - halfHeight;
								break;
							default:
								break;
						}
						if (entered[currentLevel] == solutions[currentLevel]) {
							GameEngine.images[9].drawFrame(GameEngine.graphics, 0, x, y, 0);
							return;
						}
						GameEngine.images[9].drawFrame(GameEngine.graphics, 1, x, y, 0);
					}
					return;
				}
				case 2:
					this.paintProblems();
					return;
				case 3:
					this.paintTyping();
					return;
				case 4: {
					Hud.drawElapsedTime(0, 0);
					// While resultShown is set the HUD timer stays paused and the chosen grandpa's
					// count is shown; the confirm key is read here in paint and lets the wipe
					// continue.
					if (resultShown) {
						Hud.gameTimer.pause();
						GameEngine.graphics.setColor(0);
						GameEngine.graphics.fillRect(30, 100, 180, 100);
						GameEngine.graphics.setColor(16777215);
						GameEngine.graphics.drawString("\u6b63\u786e\u7b54\u6848\u4e3a\uff1a", 120, 100, 17);
						GameEngine.graphics.drawString(new StringBuffer().append(GameEngine.actors[grandpaIds[chosenIndex]].linkedId).toString(), 120, 123, 17);
						GameEngine.graphics.drawString("\u6309\u786e\u8ba4\u952e\u7ee7\u7eed", 120, 146, 17);
						if (GameEngine.isKeyPressed(1048576)) {
							resultShown = false;
							wiping = true;
						}
						return;
					}
					if (!levelIntro) {
						String s = "";
						// The question names the chosen grandpa by its idle state, one text per
						// look.
						switch (GameEngine.actors[grandpaIds[chosenIndex]].state) {
							case 4:
								s = "\u7a7f\u7ea2\u8272\u8863\u670d\u7684";
								break;
							case 6:
								s = "\u7a7f\u7eff\u8272\u8863\u670d\u7684";
								break;
							case 8:
								s = "\u7a7f\u84dd\u8272\u8863\u670d\u7684";
								break;
							case 10:
								s = "\u7a7f\u9ec4\u8272\u8863\u670d\u7684";
								break;
							default:
								break;
						}
						final String line1 = new StringBuffer(String.valueOf(s)).append("\u8001\u7237\u7237\u8eab\u8fb9\u6709").toString();
						final String line2 = "\u591a\u5c11\u4e2a\u846b\u82a6\u5a03\uff1f";
						GameEngine.graphics.setFont(GameEngine.font);
						GameEngine.graphics.setColor(0);
						GameEngine.graphics.fillRect(30, 100, 180, 100);
						GameEngine.graphics.setColor(16777215);
						GameEngine.graphics.drawRect(30, 100, 180, 100);
						GameEngine.graphics.drawString(line1, 50, 105, 0);
						GameEngine.graphics.drawString(line2, 50, 125, 0);
						// White box where the typed digit appears.
						GameEngine.graphics.fillRect(170, 160, 20, 30);
						if (feedback) {
							// indexOf on the digit's text returns the digit itself, since digits
							// head the glyph string.
							final int glyph = "0123456789+-=*{[".indexOf(String.valueOf(typedDigit));
							GameEngine.images[0].drawFrame(GameEngine.graphics, glyph, 170, 160, 0);
							if (results[currentLevel] == 1) {
								GameEngine.sprites[9].draw(0, blinkFrames[spriteFrame], 120, 150, false, false);
								advanceBlink();
							}
							else if (results[currentLevel] == 2) {
								GameEngine.sprites[9].draw(0, altBlinkFrames[spriteFrame], 120, 150, false, false);
								advanceAltBlink();
							}
						}
					}
					// The wipe panel covers everything right of wipeX, hiding the board as wipeX
					// moves left.
					if (wiping) {
						GameEngine.graphics.setColor(16777215);
						GameEngine.graphics.fillRect(wipeX, 0, 240 - wipeX, 320);
					}
					return;
				}
				case 5:
					this.paintShapeCount();
					return;
				case 6:
					if (!gameOver) {
						if (!levelIntro) {
							String prompt;
							// Prompt text follows targetColor, which is 1 or 2.
							if (targetColor == 1) {
								prompt = "\u8bf7\u627e\u51fa\u9ec4\u732b\u5728\u54ea\u91cc";
							}
							else {
								prompt = "\u8bf7\u627e\u51fa\u84dd\u732b\u5728\u54ea\u91cc";
							}
							GameEngine.graphics.drawString(prompt, 30, 30, 0);
						}
						if (feedback) {
							if (results[currentLevel] == 1) {
								GameEngine.sprites[9].draw(0, blinkFrames[spriteFrame], 120, 240, false, false);
								advanceBlink();
							}
							else if (results[currentLevel] == 2) {
								GameEngine.sprites[9].draw(0, altBlinkFrames[spriteFrame], 120, 240, false, false);
								advanceAltBlink();
							}
						}
						if (wiping) {
							GameEngine.graphics.setColor(16777215);
							GameEngine.graphics.fillRect(wipeX, 0, 240 - wipeX, 320);
						}
					}
					return;
				case 7: {
					GameEngine.sprites[5].draw(0, 0, this.posX >> 8, this.posY >> 8, false, false);
					final byte color = levelColor[currentLevel];
					// Frame 0 is the base and frame levelColor + 1 the overlay for this level.
					GameEngine.sprites[5].draw(0, color + 1, this.posX >> 8, this.posY >> 8, false, false);
					if (entered[currentLevel] != -1) {
						if (results[currentLevel] == 1) {
							GameEngine.sprites[9].draw(0, blinkFrames[spriteFrame], this.posX >> 8, this.posY >> 8, false, false);
							advanceBlink();
							return;
						}
						if (results[currentLevel] == 2) {
							GameEngine.sprites[9].draw(0, altBlinkFrames[spriteFrame], this.posX >> 8, this.posY >> 8, false, false);
							advanceAltBlink();
						}
					}
					return;
				}
				case 8:
					this.paintPuzzle();
					return;
				default:
					return;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Follows the keyframe table (8 bytes per entry) and interpolates the position between entries
	final void handleInput() {
		if (paused) {
			return;
		}
		final int entryCount = ((Object[]) null).length / 8;
		int offset;
		while (true) {
			offset = this.keyIndex << 3;
			final byte flags = ((byte[]) null)[offset + 7];
			if (GameEngine.keyTime == (((byte[]) null)[offset] & 0xFF)) {
				if (GameEngine.tick % 3 == 0) {
					if ((flags & 4) != 0) {
						GameEngine.removeActor(this.slot);
						((int[]) null)[this.param] |= 0x400;
						return;
					}
					final byte script;
					if ((script = ((byte[]) null)[offset + 2]) >= 0) {
						paused = true;
						GameEngine.runScript(GameEngine.scripts[script]);
						GameEngine.setState(16, true);
						return;
					}
					final int nextState = ((byte[]) null)[offset + 1] & 0xFF;
					this.flipX = (flags & 1) == 1;
					this.setAnimation(nextState, true);
				}
				break;
			}
			if (GameEngine.keyTime > (((byte[]) null)[((Object[]) null).length - 8] & 0xFF)
					|| GameEngine.keyTime > (((byte[]) null)[offset] & 0xFF) && GameEngine.keyTime < (((byte[]) null)[offset + 8] & 0xFF)) {
				break;
			}
			if (GameEngine.keyTime < (((byte[]) null)[offset] & 0xFF)) {
				--this.keyIndex;
				if (this.keyIndex < 0) {
					this.keyIndex = 0;
					return;
				}
				continue;
			}
			if (GameEngine.keyTime >= (((byte[]) null)[offset + 8] & 0xFF)) {
				++this.keyIndex;
			}
		}
		if (this.keyIndex < entryCount - 1) {
			final short startX = GameEngine.makeShort(((byte[]) null)[offset + 3], ((byte[]) null)[offset + 3 + 1]);
			final short startY = GameEngine.makeShort(((byte[]) null)[offset + 5], ((byte[]) null)[offset + 5 + 1]);
			final short endX = GameEngine.makeShort(((byte[]) null)[offset + 3 + 8], ((byte[]) null)[offset + 3 + 8 + 1]);
			final short endY = GameEngine.makeShort(((byte[]) null)[offset + 5 + 8], ((byte[]) null)[offset + 5 + 8 + 1]);
			final int span = ((((byte[]) null)[offset + 8] & 0xFF) - (((byte[]) null)[offset] & 0xFF)) * 3;
			final int elapsed = GameEngine.tick - (((byte[]) null)[offset] & 0xFF) * 3;
			this.posX = startX + (endX - startX) * elapsed / span << 8;
			this.posY = startY + (endY - startY) * elapsed / span << 8;
		}
	}

	/**
	 * Runs one tick: figures (kind 3) walk, swap or react by game mode and role, and the
	 * controller (kind 11) runs its game's input and timing by state. Inactive actors are skipped.
	 */
	final void update() {
		if (this.slot == -1) {
			return;
		}
		++this.age;
		++this.timer;
		switch (this.kind) {
			case 3: {
				// State 22 is the shell-game selector: it follows the grandpa at selectIndex in
				// left-to-right order and removes itself once bumping starts.
				if (22 == this.state) {
					this.posX = GameEngine.actors[grandpaIds[orderIdx[selectIndex]]].posX;
					this.posY = GameEngine.actors[grandpaIds[orderIdx[selectIndex]]].posY;
					if (bumping) {
						GameEngine.removeActor(this.slot);
					}
					return;
				}
				if (GameEngine.gameMode == 0) {
					switch (this.mode) {
						case 0:
							switch (this.state) {
								case 5:
								case 7:
								case 9:
								case 11:
									// A grandpa's reaction has played out. While figures are still
									// being sent, this frees the next one; after the last, free
									// walking starts with a fresh random delay, shorter after
									// level 3.
									if (this.animDone) {
										if (moving) {
											moveReady = true;
											if (++currentFigure >= otherCount) {
												currentFigure = 0;
												moving = false;
												stopped = false;
												moveCounter = 0;
												moveTicks = 1;
												if (currentLevel <= 3) {
													moveDelay = GameEngine.random(12, 15);
												}
												else {
													moveDelay = GameEngine.random(6, 12);
												}
											}
										}
										else if (stopped) {
											// Once reassignments have stopped, the question starts
											// only when no figure is still walking (state 13 or
											// 18), with a random grandpa to ask about.
											int id = GameEngine.firstActor;
											boolean idle = true;
											short next;
											for (; id >= 0; id = next) {
												next = GameEngine.nextActor[id];
												final Actor other;
												if ((other = GameEngine.actors[id]).kind == 3 && (other.state == 13 || other.state == 18)) {
													idle = false;
													break;
												}
											}
											if (idle) {
												levelIntro = false;
												chosenIndex = GameEngine.random(0, grandpaCount - 1);
											}
										}
										// Back to the idle state of this look.
										this.changeAnimation(this.state - 1);
									}
									return;
								default:
									return;
							}
						case 1:
							switch (this.state) {
								case 13:
								case 18:
									// Walking figure: steps by velocity and tests against the
									// target grandpa's current frame box.
									this.posX += this.velX;
									this.posY += this.velY;
									GameEngine.actors[this.linkedId].fillFrameRect(0, scratchRect);
									if (this.overlaps(scratchRect)) {
										// On contact the figure switches to seated, the grandpa
										// plays its reaction unless it already is, and the
										// grandpa's count goes up by one.
										this.changeAnimation(this.state + 1);
										if (GameEngine.actors[this.linkedId].state != 5 && GameEngine.actors[this.linkedId].state != 9 && GameEngine.actors[this.linkedId].state != 7
												&& GameEngine.actors[this.linkedId].state != 11) {
											GameEngine.actors[this.linkedId].changeAnimation(GameEngine.actors[this.linkedId].state + 1);
										}
										GameEngine.actors[this.linkedId].linkedId++;
										this.velX = 0;
										this.velY = 0;
									}
									return;
								default:
									return;
							}
						default:
							return;
					}
				}
				else if (GameEngine.gameMode == 4) {
					switch (this.mode) {
						case 0:
							switch (this.state) {
								case 4:
								case 6:
								case 8:
								case 10:
									// Swaps run only during the intro after all figures are
									// placed. A pair leaves the row at y 160 for y 110 (side 0) or
									// 210 (side 1), walks to the partner's x, then returns to 160,
									// so the two trade places without crossing.
									if (!moving && levelIntro) {
										switch (this.phase) {
											case 0:
												if (pairSide[this.linkedId] == 0) {
													this.posY -= moveStep;
													if (this.posY <= 28160) {
														this.posY = 28160;
														this.phase = 1;
														// Both partners move the same 50 pixels at the same
														// step, so each reads the other's x before any
														// sideways move.
														this.targetX = GameEngine.actors[grandpaIds[pairPartner[this.linkedId]]].posX;
													}
												}
												else {
													this.posY += moveStep;
													if (this.posY >= 53760) {
														this.posY = 53760;
														this.phase = 1;
														this.targetX = GameEngine.actors[grandpaIds[pairPartner[this.linkedId]]].posX;
													}
												}
												return;
											case 1:
												// Snaps to targetX when the step would pass it.
												if (this.posX < this.targetX) {
													this.posX += moveStep;
													if (this.posX >= this.targetX) {
														this.posX = this.targetX;
														this.phase = 2;
													}
												}
												else {
													this.posX -= moveStep;
													if (this.posX <= this.targetX) {
														this.posX = this.targetX;
														this.phase = 2;
													}
												}
												return;
											case 2:
												if (pairSide[this.linkedId] == 0) {
													this.posY += moveStep;
													if (this.posY >= 40960) {
														this.posY = 40960;
														this.phase = 3;
													}
												}
												else {
													this.posY -= moveStep;
													if (this.posY <= 40960) {
														this.posY = 40960;
														this.phase = 3;
													}
												}
												return;
											default:
												return;
										}
									}
									return;
								case 5:
								case 7:
								case 9:
								case 11:
									// After each figure's arrival reaction the next figure is
									// freed; after the last, the swap rounds begin through
									// pairGrandpas.
									if (this.animDone) {
										if (moving) {
											moveReady = true;
											if (++currentFigure >= otherCount) {
												currentFigure = 0;
												moving = false;
												stopped = false;
												roundCounter = 0;
												pairGrandpas();
											}
										}
										this.changeAnimation(this.state - 1);
									}
									return;
								default:
									return;
							}
						case 1:
							switch (this.state) {
								case 13:
								case 18:
									this.posX += this.velX;
									this.posY += this.velY;
									GameEngine.actors[this.linkedId].fillFrameRect(0, scratchRect);
									if (this.overlaps(scratchRect)) {
										this.changeAnimation(this.state + 1);
										if (GameEngine.actors[this.linkedId].state != 5 && GameEngine.actors[this.linkedId].state != 9 && GameEngine.actors[this.linkedId].state != 7
												&& GameEngine.actors[this.linkedId].state != 11) {
											int index;
											// Finds the grandpa's index from its slot and records
											// which figure now sits under it: state 14 is figure
											// 1, state 19 figure 2.
											for (index = 0; index < grandpaIds.length && grandpaIds[index] != this.linkedId; index++) {}
											if (this.state == 14) {
												outcomes[index] = 1;
											}
											else if (this.state == 19) {
												outcomes[index] = 2;
											}
											GameEngine.actors[this.linkedId].changeAnimation(GameEngine.actors[this.linkedId].state + 1);
										}
										this.velX = 0;
										this.velY = 0;
									}
									return;
								default:
									return;
							}
						default:
							return;
					}
				}
				return;
			}
			case 11: {
				switch (this.state) {
					case 0: {
						// Equation game; the HUD timer snapshot is taken every tick.
						Hud.gameTimer.snapshot();
						// While the correct answer is shown the timer stays paused; confirm moves
						// on to the next level or ends the game.
						if (showAnswer) {
							Hud.gameTimer.pause();
							if (!GameEngine.isKeyPressed(1048576)) {
								return;
							}
							Hud.gameTimer.start();
							showAnswer = false;
							++currentLevel;
							spriteFrame = 0;
							if (currentLevel < levelCount) {
								levelIntro = true;
								return;
							}
							currentLevel = levelCount - 1;
							gameOver = true;
							waitTicks = 0;
							Hud.gameTimer.start();
							return;
						}
						if (gameOver) {
							if (++waitTicks >= 2) {
								Hud.gameTimer.start();
								endLevel();
							}
							return;
						}
						if (levelIntro) {
							// The intro scrolls the list up 24 pixels per tick; two ticks move
							// exactly one 48-pixel row, after which the bar is placed under the
							// new row.
							this.posY -= 6144;
							if (++waitTicks >= 2) {
								waitTicks = 0;
								levelIntro = false;
								positionBar(this);
								updateDigitCount();
							}
						}
						if (!levelIntro) {
							boolean correct = false;
							boolean answered = false;
							boolean complete = false;
							for (int digit = 0; digit < 10; ++digit) {
								// Digit keys are bits 4 to 13 (digit d is 1 << (d + 4)) and count
								// only while inputState is 10.
								if (GameEngine.isKeyPressed(1 << digit + 4) && GameEngine.inputState == 10) {
									if (entered[currentLevel] == -1) {
										entered[currentLevel] = 0;
									}
									entered[currentLevel] = entered[currentLevel] * 10 + digit;
									// Example for solution 12 (digitsLeft 2): pressing 0 leaves
									// entered 0 and digitsLeft 2, then 1 gives 1 and digitsLeft 1,
									// then 2 gives 12 and digitsLeft 0, so the answer is judged.
									if (digitsLeft == 1) {
										--digitsLeft;
									}
									else if (entered[currentLevel] != 0) {
										--digitsLeft;
									}
									if (digitsLeft > 0) {
										complete = false;
										break;
									}
									complete = true;
									answered = true;
									if (solutions[currentLevel] == entered[currentLevel]) {
										correct = true;
										break;
									}
									correct = false;
								}
							}
							// Key 65536 removes the last digit while any were typed, returning
							// entered to -1 when none remain.
							if (GameEngine.isKeyPressed(65536)) {
								final int length = String.valueOf(solutions[currentLevel]).length();
								if (digitsLeft < length) {
									++digitsLeft;
									entered[currentLevel] /= 10;
									if (entered[currentLevel] == 0) {
										entered[currentLevel] = -1;
									}
								}
							}
							// A timeout counts as a complete wrong answer with nothing entered.
							if (tickBar()) {
								answered = true;
								correct = false;
								entered[currentLevel] = -1;
								complete = true;
							}
							// Right answers advance at once; wrong ones set showAnswer and wait
							// for confirm in the branch above.
							if (answered && complete) {
								if (correct) {
									results[currentLevel] = 1;
									++correctCount;
									++currentLevel;
									spriteFrame = 0;
									if (currentLevel >= levelCount) {
										currentLevel = levelCount - 1;
										gameOver = true;
										waitTicks = 0;
										return;
									}
									levelIntro = true;
									return;
								}
								results[currentLevel] = 2;
								GameEngine.onMistake();
								showAnswer = true;
							}
						}
						return;
					}
					case 1:
						handleChoice();
						return;
					case 2: {
						if (gameOver) {
							if (++waitTicks >= 2) {
								endLevel();
							}
							return;
						}
						if (levelIntro) {
							this.posY -= 6144;
							if (++waitTicks >= 2) {
								waitTicks = 0;
								levelIntro = false;
								positionBar(this);
							}
						}
						if (!levelIntro) {
							boolean correct = false;
							boolean answered = false;
							// Parity game: the left key (4) answers 0 and the right key (8)
							// answers 1; a timeout is wrong.
							if (GameEngine.isKeyPressed(4) && GameEngine.inputState == 10) {
								if (solutions[currentLevel] == 0) {
									correct = true;
								}
								else {
									correct = false;
								}
								answered = true;
							}
							else if (GameEngine.isKeyPressed(8) && GameEngine.inputState == 10) {
								if (solutions[currentLevel] == 1) {
									correct = true;
								}
								else {
									correct = false;
								}
								answered = true;
							}
							if (tickBar()) {
								answered = true;
								correct = false;
								entered[currentLevel] = -1;
							}
							if (answered) {
								if (correct) {
									results[currentLevel] = 1;
									GameMidlet.gameView.playSound(3, 1);
									++correctCount;
								}
								else {
									results[currentLevel] = 2;
									GameEngine.onMistake();
									GameMidlet.gameView.playSound(2, 1);
								}
								// Every answer, right or wrong, moves straight on to the next
								// level.
								++currentLevel;
								spriteFrame = 0;
								if (currentLevel >= levelCount) {
									currentLevel = levelCount - 1;
									gameOver = true;
									waitTicks = 0;
									return;
								}
								levelIntro = true;
							}
						}
						return;
					}
					case 3:
						handleTypingAll();
						return;
					case 4:
						handleSelection();
						return;
					case 5:
						handleShapeCount();
						return;
					case 6:
						this.updateBumps();
						return;
					case 7:
						handleArrowChoice();
						return;
					case 8: {
						// Lights puzzle: after a solve the intro waits six ticks before moving on.
						if (gameOver) {
							if (++waitTicks >= 6) {
								endLevel();
							}
							return;
						}
						if (levelIntro) {
							if (++waitTicks >= 6) {
								waitTicks = 0;
								levelIntro = false;
								++currentLevel;
								spriteFrame = 0;
								if (currentLevel >= levelCount) {
									currentLevel = levelCount - 1;
									gameOver = true;
									waitTicks = 0;
								}
							}
							return;
						}
						boolean solved = false;
						if (GameEngine.inputState == 10) {
							// Direction keys move a 3 by 3 cursor that wraps at each edge; confirm
							// or key 512 presses the cell.
							if (GameEngine.isKeyPressed(4) || GameEngine.isKeyPressed(256)) {
								if (--cursorCol < 0) {
									cursorCol = 2;
								}
							}
							else if (GameEngine.isKeyPressed(8) || GameEngine.isKeyPressed(1024)) {
								if (++cursorCol > 2) {
									cursorCol = 0;
								}
							}
							else if (GameEngine.isKeyPressed(1) || GameEngine.isKeyPressed(64)) {
								if (--cursorRow < 0) {
									cursorRow = 2;
								}
							}
							else if (GameEngine.isKeyPressed(2) || GameEngine.isKeyPressed(4096)) {
								if (++cursorRow > 2) {
									cursorRow = 0;
								}
							}
							else if (GameEngine.isKeyPressed(1048576) || GameEngine.isKeyPressed(512)) {
								togglePuzzle(currentLevel, cursorRow, cursorCol);
								if (isSolved(currentLevel)) {
									solved = true;
								}
							}
						}
						if (solved) {
							results[currentLevel] = 1;
							GameMidlet.gameView.playSound(3, 1);
							++correctCount;
							levelIntro = true;
						}
						return;
					}
					default:
						return;
				}
			}
			default:
				break;
		}
	}

	/**
	 * Builds all per-level data for a controller according to its state; figures only get their
	 * sprite sheet. create calls it for every new actor.
	 */
	public final void generateProblems() {
		if (this.kind < 11) {
			this.anim.sheet = GameEngine.images[this.kind];
		}
		switch (this.kind) {
			case 11: {
				this.layer = 15;
				switch (this.state) {
					case 0: {
						// termCount counts the numbers in an equation including the result: 3
						// gives a op b = c, 4 gives a op b op c = d. hidden picks which one
						// becomes the box to fill in.
						final int terms = termCount;
						for (int row = 0; row < levelCount; ++row) {
							final int[] numbers = new int[terms];
							int total = 0;
							final int hidden = GameEngine.random(0, terms - 1);
							for (int t = 0; t < terms - 2; ++t) {
								if (t == 0) {
									numbers[t] = GameEngine.random(1, 9);
									numbers[t + 1] = GameEngine.random(1, 9);
									// Example: 7 and 3 with choice 0 give 7 - 3 = 4; with hidden 1
									// the row reads "7-[" with solution 3, and "=4" is appended at
									// the end.
									total = chooseOperation(numbers[t], numbers[t + 1], true);
									if (hidden == 0) {
										answers[row] = new StringBuffer(String.valueOf(answers[row])).append(boxSymbol(numbers[t])).append(opSymbol).append(numbers[t + 1]).toString();
										solutions[row] = numbers[t];
									}
									else if (hidden == 1) {
										answers[row] = new StringBuffer(String.valueOf(answers[row])).append(numbers[t]).append(opSymbol).append(boxSymbol(numbers[t + 1])).toString();
										solutions[row] = numbers[t + 1];
									}
									else {
										answers[row] = new StringBuffer(String.valueOf(answers[row])).append(numbers[t]).append(opSymbol).append(numbers[t + 1]).toString();
									}
								}
								else {
									numbers[t + 1] = GameEngine.random(1, 9);
									// Later operations chain onto the running total and never
									// multiply.
									total = chooseOperation(total, numbers[t + 1], false);
									if (hidden == t + 1) {
										answers[row] = new StringBuffer(String.valueOf(answers[row])).append(opSymbol).append(boxSymbol(numbers[t + 1])).toString();
										solutions[row] = numbers[t + 1];
									}
									else {
										answers[row] = new StringBuffer(String.valueOf(answers[row])).append(opSymbol).append(numbers[t + 1]).toString();
									}
								}
							}
							// When the result is hidden the solution is the total, which takes the
							// wide box if it has two digits.
							if (hidden == terms - 1) {
								answers[row] = new StringBuffer(String.valueOf(answers[row])).append("=").append(boxSymbol(total)).toString();
								solutions[row] = total;
							}
							else {
								answers[row] = new StringBuffer(String.valueOf(answers[row])).append("=").append(total).toString();
							}
						}
						updateDigitCount();
						return;
					}
					case 1:
						generateOperands();
						return;
					case 2:
						generateParity();
						return;
					case 3:
						generateNumbers();
						return;
					case 4:
						levelIntro = true;
						spawnGrandpas();
						return;
					case 5:
						fillGrid();
						return;
					case 6:
						levelIntro = true;
						if (easyMode) {
							// << binds after +, so moveStep is (22 + level / 2) pixels per tick;
							// level 4 gives 24 pixels, 6144 in fixed point.
							moveStep = 22 + currentLevel / 2 << 8;
							grandpaCount = 5;
							maxRounds = 12;
						}
						else {
							moveStep = 22 + currentLevel / 2 << 8;
							// Normal mode adds a grandpa every five levels starting at level 4 and
							// one swap round per level, capped at 12 below.
							grandpaCount = 3 + (currentLevel + 1) / 5;
							maxRounds = 2 + currentLevel;
						}
						if (maxRounds > 12) {
							maxRounds = 12;
						}
						spawnShellGame();
						return;
					case 7:
						assignColors();
						return;
					default:
						return;
				}
			}
			default:
				break;
		}
	}

	/**
	 * Resets the equation arrays for levelCount rows, marks every row unanswered, creates the
	 * controller at pixel column x and y 146, then places the bar under row 0.
	 */
	private static void startGame(final int termCount, final boolean allowMixed, final int x) {
		answers = new String[levelCount];
		solutions = new int[levelCount];
		entered = new int[levelCount];
		results = new int[levelCount];
		currentLevel = 0;
		waitTicks = 0;
		Actor.allowMixed = allowMixed;
		Actor.termCount = termCount;
		for (int i = 0; i < levelCount; ++i) {
			results[i] = 0;
			entered[i] = -1;
			answers[i] = "";
		}
		positionBar(create(11, 0, x << 8, 37376, false));
	}

	/**
	 * Returns the wide box glyph for multi-digit values and the narrow one otherwise, e.g. 12
	 * gives "{" and 7 gives "[".
	 */
	private static String boxSymbol(final int value) {
		return String.valueOf(value).length() > 1 ? "{" : "[";
	}

	/**
	 * Picks an operation and returns its result, leaving its symbol in opSymbol. Choice 0
	 * subtracts only when the difference stays positive, else adds; 1 adds; 2, drawn only for the
	 * first pair in mixed games, multiplies unless the product reaches 100. E.g. 3 and 5 with
	 * choice 0 give 8 and "+".
	 */
	private static int chooseOperation(final int left, final int right, final boolean first) {
		int result = 0;
		int op;
		if (first && allowMixed) {
			op = GameEngine.random(0, 2);
		}
		else {
			op = GameEngine.random(0, 1);
		}
		if (op == 0) {
			if (left - right > 0) {
				result = left - right;
				opSymbol = "-";
			}
			else {
				result = left + right;
				opSymbol = "+";
			}
		}
		else if (op == 1) {
			result = left + right;
			opSymbol = "+";
		}
		else if (op == 2) {
			if (left * right >= 100) {
				result = left + right;
				opSymbol = "+";
			}
			else {
				result = left * right;
				opSymbol = "*";
			}
		}
		return result;
	}

	private static void updateDigitCount() {
		Actor.digitsLeft = String.valueOf(Actor.solutions[Actor.currentLevel]).length();
	}

	/**
	 * Centres a 196-pixel bar (left edge 22) and sets its y 38 pixels below the current row, rows
	 * being 48 apart from the actor's y; e.g. y 50 at level 1 gives 136. Also restarts the
	 * timeout.
	 */
	private static void positionBar(final Actor actor) {
		barWidth = 196;
		barProgress = 0;
		barX = 120 - barWidth / 2;
		int y = actor.posY >> 8;
		for (int i = 0; i < currentLevel; ++i) {
			y += 48;
		}
		y += 38;
		barY = y;
	}

	/**
	 * Advances the timeout one tick and returns true, starting over from zero, on reaching barMax;
	 * with barMax 30 the 30th call times out.
	 */
	private static boolean tickBar() {
		if (++Actor.barProgress >= Actor.barMax) {
			Actor.barProgress = 0;
			return true;
		}
		return false;
	}

	private static void drawBar() {
		if (!Actor.levelIntro) {
			final int left = 120 - Actor.barWidth / 2;
			GameEngine.images[0].drawFrame(GameEngine.graphics, 17, left, Actor.barY, 0);
			// The marker moves from barX toward barX + barWidth as progress nears barMax; progress
			// 15 of 30 puts it at 22 + 98 = 120.
			GameEngine.images[0].drawFrame(GameEngine.graphics, 16, Actor.barX + Actor.barProgress * Actor.barWidth / Actor.barMax, Actor.barY - 4, 0);
		}
	}

	/**
	 * Each level's first operand maps to the direction bit that answers it (0 to 1, 1 to 4, 2 to
	 * 2, 3 to 8); the second only varies the picture.
	 */
	private static void generateOperands() {
		for (int i = 0; i < levelCount; ++i) {
			operands[i][0] = (byte) GameEngine.random(0, 3);
			switch (operands[i][0]) {
				case 0:
					solutions[i] = 1;
					break;
				case 1:
					solutions[i] = 4;
					break;
				case 2:
					solutions[i] = 2;
					break;
				case 3:
					solutions[i] = 8;
					break;
				default:
					break;
			}
			operands[i][1] = (byte) GameEngine.random(0, 3);
		}
	}

	/**
	 * Arrow game tick: the first pressed direction bit among 1, 2, 4 and 8 becomes the answer and
	 * is scored at once; levelIntro then serves as a six-tick pause before the next level, and
	 * after the last level six more ticks end the game.
	 */
	private static void handleChoice() {
		if (Actor.gameOver) {
			if (++Actor.waitTicks >= 6) {
				endLevel();
			}
			return;
		}
		if (!Actor.levelIntro) {
			boolean answered = false;
			boolean correct = false;
			for (int j = 0; j < 4; ++j) {
				if (GameEngine.isKeyPressed(1 << j) && GameEngine.inputState == 10) {
					Actor.entered[Actor.currentLevel] = 1 << j;
					answered = true;
					if (Actor.solutions[Actor.currentLevel] == Actor.entered[Actor.currentLevel]) {
						correct = true;
					}
					break;
				}
			}
			if (answered) {
				if (correct) {
					Actor.results[Actor.currentLevel] = 1;
					GameMidlet.gameView.playSound(3, 1);
					++Actor.correctCount;
				}
				else {
					Actor.results[Actor.currentLevel] = 2;
					GameEngine.onMistake();
					GameMidlet.gameView.playSound(2, 1);
				}
				Actor.levelIntro = true;
			}
			return;
		}
		if (++Actor.waitTicks >= 6) {
			Actor.waitTicks = 0;
			Actor.levelIntro = false;
			++Actor.currentLevel;
			Actor.spriteFrame = 0;
			if (Actor.currentLevel >= Actor.levelCount) {
				Actor.currentLevel = Actor.levelCount - 1;
				Actor.gameOver = true;
				Actor.waitTicks = 0;
			}
		}
	}

	/**
	 * Builds a four-digit string per level and sets solution 1 when the digit sum is even; odd
	 * sums keep the 0 allocated by setupMode. E.g. 1234 sums to 10, giving 1.
	 */
	private static void generateParity() {
		for (int i = 0; i < Actor.levelCount; ++i) {
			int sum = 0;
			for (int j = 0; j < 4; ++j) {
				final int digit = GameEngine.random(0, 9);
				answers[i] = new StringBuffer(String.valueOf(answers[i])).append(digit).toString();
				sum += digit;
			}
			if (sum % 2 == 0) {
				Actor.solutions[i] = 1;
			}
		}
	}

	/**
	 * Draws rows like the equation screen, with bracket frames from image 2 around the current row
	 * and a mark centred on each answered row.
	 */
	private void paintProblems() {
		int x = this.posX >> 8;
		int y = this.posY >> 8;
		for (int row = 0; row < levelCount; ++row) {
			if (y + 28 > 40) {
				if (y >= 280) {
					break;
				}
				for (int c = 0; c < answers[row].length(); ++c) {
					final int glyph = "0123456789+-=*{[".indexOf(answers[row].charAt(c));
					GameEngine.images[0].drawFrame(GameEngine.graphics, glyph, x, y, 0);
					x += GameEngine.images[0].sizes[glyph << 1];
				}
				final int end = x;
				if (row == currentLevel) {
					GameEngine.images[2].drawFrame(GameEngine.graphics, 1, x, y, 0);
					final int left = (this.posX >> 8) - GameEngine.images[2].sizes[0];
					GameEngine.images[2].drawFrame(GameEngine.graphics, 0, left, y, 0);
				}
				if (results[row] == 1) {
					// Centre of the row's text minus half the mark's width.
					final int markX = (this.posX >> 8) + (end - (this.posX >> 8)) / 2 - GameEngine.images[9].sizes[0] / 2;
					GameEngine.images[9].drawFrame(GameEngine.graphics, 0, markX, y, 0);
				}
				else if (results[row] == 2) {
					final int markX = (this.posX >> 8) + (end - (this.posX >> 8)) / 2 - GameEngine.images[9].sizes[0] / 2;
					GameEngine.images[9].drawFrame(GameEngine.graphics, 1, markX, y, 0);
				}
				x = this.posX >> 8;
			}
			y += 48;
		}
		if (!gameOver) {
			drawBar();
		}
	}

	/**
	 * Fills each level with random digits: 6 to 8 in easy mode, otherwise 4 to 6 for the first
	 * half of the levels and 6 to 8 for the rest.
	 */
	private static void generateNumbers() {
		if (easyMode) {
			for (int i = 0; i < levelCount; ++i) {
				final int length = GameEngine.random(6, 8);
				for (int j = 0; j < length; ++j) {
					final int digit = GameEngine.random(0, 9);
					answers[i] = new StringBuffer(String.valueOf(answers[i])).append(digit).toString();
				}
			}
		}
		else {
			for (int i = 0; i < levelCount / 2; ++i) {
				final int length = GameEngine.random(4, 6);
				for (int j = 0; j < length; ++j) {
					final int digit = GameEngine.random(0, 9);
					answers[i] = new StringBuffer(String.valueOf(answers[i])).append(digit).toString();
				}
			}
			for (int i = levelCount / 2; i < levelCount; ++i) {
				final int length = GameEngine.random(6, 8);
				for (int j = 0; j < length; ++j) {
					final int digit = GameEngine.random(0, 9);
					answers[i] = new StringBuffer(String.valueOf(answers[i])).append(digit).toString();
				}
			}
		}
		charIndex = 0;
		// Display time grows by two ticks per digit beyond four, e.g. 6 digits give 28; it is
		// computed here from the current level's string.
		waitLimit = 24 + (answers[currentLevel].length() - 4 << 1);
		feedback = false;
		feedbackTicks = 0;
	}

	/**
	 * Memory game tick: the digits show during levelIntro for waitLimit ticks, then each digit key
	 * is appended to typed and checked against the same position. The first mismatch ends the
	 * level as wrong, matching the last digit ends it as right, and feedback holds for ten ticks
	 * before the next level.
	 */
	private static void handleTypingAll() {
		if (Actor.feedback) {
			if (Actor.feedbackTicks >= 10) {
				Actor.feedbackTicks = 0;
				++Actor.currentLevel;
				Actor.spriteFrame = 0;
				if (Actor.currentLevel >= Actor.levelCount) {
					Actor.currentLevel = Actor.levelCount - 1;
					Actor.gameOver = true;
					Actor.waitTicks = 0;
				}
				else {
					Actor.levelIntro = true;
					Actor.charIndex = 0;
				}
				Actor.feedback = false;
				return;
			}
			++Actor.feedbackTicks;
			return;
		}
		if (Actor.gameOver) {
			if (++Actor.waitTicks >= 2) {
				endLevel();
			}
			return;
		}
		if (Actor.levelIntro && ++Actor.waitTicks >= Actor.waitLimit) {
			Actor.waitTicks = 0;
			Actor.levelIntro = false;
		}
		if (!Actor.levelIntro) {
			boolean correct = false;
			boolean done = false;
			for (int j = 0; j < 10; ++j) {
				if (GameEngine.isKeyPressed(1 << j + 4) && GameEngine.inputState == 10) {
					typed[currentLevel] = new StringBuffer(String.valueOf(typed[currentLevel])).append(j).toString();
					// charIndex points at the newest typed character, since it advances only on a
					// match.
					if (Actor.typed[Actor.currentLevel].charAt(Actor.charIndex) == Actor.answers[Actor.currentLevel].charAt(Actor.charIndex)) {
						if (Actor.charIndex == Actor.answers[Actor.currentLevel].length() - 1) {
							done = true;
							correct = true;
						}
						else {
							done = false;
							++Actor.charIndex;
						}
					}
					else {
						done = true;
						correct = false;
					}
					break;
				}
			}
			if (done) {
				Actor.feedback = true;
				if (correct) {
					Actor.results[Actor.currentLevel] = 1;
					GameMidlet.gameView.playSound(3, 1);
					++Actor.correctCount;
					return;
				}
				Actor.results[Actor.currentLevel] = 2;
				GameEngine.onMistake();
				GameMidlet.gameView.playSound(2, 1);
			}
		}
	}

	/**
	 * Shows the stored digits during the intro, the typed digits while answering, and the typed
	 * digits with a mark during feedback.
	 */
	private void paintTyping() {
		int glyph = 0;
		int x = this.posX >> 8;
		final int y = this.posY >> 8;
		if (Actor.feedback) {
			GameEngine.graphics.setColor(0);
			GameEngine.graphics.drawString("\u8bf7\u8f93\u5165\u521a\u624d\u7684\u6570\u5b57", 20, 50, 0);
			for (int i = 0; i < Actor.typed[Actor.currentLevel].length(); ++i) {
				glyph = "0123456789+-=*{[".indexOf(Actor.typed[Actor.currentLevel].charAt(i));
				GameEngine.images[0].drawFrame(GameEngine.graphics, glyph, x, y, 0);
				x += GameEngine.images[0].sizes[glyph << 1];
			}
			if (Actor.results[Actor.currentLevel] == 1) {
				// A right answer's mark sits midway between the row start and the last glyph's
				// left edge; a wrong one's sits on the last, wrong digit.
				final int lastX = x - GameEngine.images[0].sizes[glyph << 1];
				final int markX = (this.posX >> 8) + (lastX - (this.posX >> 8)) / 2;
				GameEngine.images[9].drawFrame(GameEngine.graphics, 0, markX, y, 0);
				return;
			}
			if (Actor.results[Actor.currentLevel] == 2) {
				final int last = "0123456789+-=*{[".indexOf(Actor.typed[Actor.currentLevel].charAt(Actor.typed[Actor.currentLevel].length() - 1));
				final int lastX = x - GameEngine.images[0].sizes[last << 1];
				GameEngine.images[9].drawFrame(GameEngine.graphics, 1, lastX, y, 0);
			}
			return;
		}
		if (Actor.levelIntro) {
			GameEngine.graphics.setColor(0);
			GameEngine.graphics.drawString("\u8bb0\u4f4f\u4e0b\u5217\u6570\u5b57", 20, 50, 0);
			for (int j = 0; j < Actor.answers[Actor.currentLevel].length(); ++j) {
				final int digit = "0123456789+-=*{[".indexOf(Actor.answers[Actor.currentLevel].charAt(j));
				GameEngine.images[0].drawFrame(GameEngine.graphics, digit, x, y, 0);
				x += GameEngine.images[0].sizes[digit << 1];
			}
			return;
		}
		GameEngine.graphics.setColor(0);
		GameEngine.graphics.drawString("\u8bf7\u8f93\u5165\u521a\u624d\u7684\u6570\u5b57", 20, 50, 0);
		for (int k = 0; k < Actor.typed[Actor.currentLevel].length(); ++k) {
			final int digit = "0123456789+-=*{[".indexOf(Actor.typed[Actor.currentLevel].charAt(k));
			GameEngine.images[0].drawFrame(GameEngine.graphics, digit, x, y, 0);
			x += GameEngine.images[0].sizes[digit << 1];
		}
	}

	/**
	 * Sets up one counting board: fresh slot arrays and results, then a controller in state 4
	 * whose generateProblems spawns the figures; results is reallocated for every board.
	 */
	private static void initMode0() {
		Actor.grandpaIds = new int[4];
		Actor.otherIds = new int[5];
		Actor.results = new int[Actor.levelCount];
		create(11, 4, 0, 0, false);
	}

	/**
	 * Normal-mode levels up to 3 use three grandpas, three or four figures and fewer, slower
	 * reassignments; later levels and easy mode use four grandpas and five figures. Each grandpa
	 * starts at its corner plus up to 60 pixels of jitter, and figures start on the fixed spawn
	 * grid.
	 */
	private static void spawnGrandpas() {
		if (Actor.currentLevel <= 3 && !Actor.easyMode) {
			Actor.otherCount = GameEngine.random(3, 4);
			Actor.grandpaCount = 3;
			Actor.moveLimit = GameEngine.random(4, 6);
			Actor.moveDelay = GameEngine.random(12, 15);
		}
		else {
			Actor.otherCount = 5;
			Actor.grandpaCount = 4;
			Actor.moveLimit = GameEngine.random(6, 10);
			Actor.moveDelay = GameEngine.random(6, 12);
		}
		final boolean[] taken = new boolean[4];
		for (int i = 0; i < Actor.grandpaCount; ++i) {
			final Actor grandpa = create(3, Actor.spriteTypes[i], 0, 0, false);
			grandpa.mode = 0;
			grandpa.linkedId = 0;
			Actor.grandpaIds[i] = grandpa.slot;
			int pick = GameEngine.random(0, 3);
			if (taken[pick]) {
				while (taken[pick]) {
					pick++;
					if (pick >= taken.length) {
						pick = 0;
					}
				}
				taken[pick] = false;
			}
			else {
				taken[pick] = true;
			}
			grandpa.posX = Actor.grandpaStarts[i][0] + GameEngine.random(0, 60) << 8;
			grandpa.posY = Actor.grandpaStarts[i][1] + GameEngine.random(0, 60) << 8;
		}
		for (int j = 0; j < Actor.otherCount; ++j) {
			final int type = GameEngine.random(0, 1);
			final Actor other = create(3, Actor.altSpriteTypes[type], 0, 0, false);
			other.linkedId = -1;
			other.mode = 1;
			Actor.otherIds[j] = other.slot;
			other.posX = Actor.spawnPositions[j][0] << 8;
			other.posY = Actor.spawnPositions[j][1] << 8;
		}
		// Starts dispatching: figures leave one at a time as grandpa reactions finish.
		Actor.moving = true;
		Actor.moveReady = true;
		Actor.currentFigure = 0;
	}

	/**
	 * Sends the current figure toward a random grandpa. In the shell game the pick steps on past
	 * any grandpa another figure already targets, so the two figures end under different grandpas.
	 * Velocity is set before changeAnimation so the walking state keeps it, and the figure faces
	 * the way it walks.
	 */
	private static void assignGrandpa() {
		final Actor other = GameEngine.actors[Actor.otherIds[Actor.currentFigure]];
		int pick = GameEngine.random(0, Actor.grandpaCount - 1);
		int grandpaId = Actor.grandpaIds[pick];
		if (GameEngine.gameMode == 4) {
			for (int j = 0; j < Actor.otherIds.length; ++j) {
				if (GameEngine.actors[Actor.otherIds[j]].linkedId == grandpaId) {
					pick++;
					if (pick >= Actor.grandpaCount) {
						pick = 0;
					}
					grandpaId = Actor.grandpaIds[pick];
				}
			}
		}
		other.linkedId = grandpaId;
		final Actor grandpa = GameEngine.actors[grandpaId];
		computeVelocity(other, grandpa.posX, grandpa.posY);
		other.changeAnimation(other.state + 1);
		if (other.velX < 0) {
			other.flipX = true;
			return;
		}
		other.flipX = false;
	}

	// Sets the velocity so that the actor reaches the target in about six steps; uses an integer square root
	private static void computeVelocity(final Actor actor, final int x, final int y) {
		final int dx = x - actor.posX >> 8;
		final int dy = y - actor.posY >> 8;
		final long distSq;
		long root;
		// Integer square root of distSq: range tests choose an even shift that brings the value
		// into the table's 0 to 255 index range, the entry is scaled back as a first guess, the
		// largest values take one or two Newton steps (guess + value / guess) / 2, and refineSqrt
		// settles the last unit.
		if ((distSq = dx * dx + dy * dy) >= 65536L) {
			if (distSq >= 16777216L) {
				long guess;
				if (distSq >= 268435456L) {
					if (distSq >= 1073741824L) {
						guess = Actor.sqrtLookup[(int) (distSq >> 24)] << 8;
					}
					else {
						guess = Actor.sqrtLookup[(int) (distSq >> 22)] << 7;
					}
				}
				else if (distSq >= 67108864L) {
					guess = Actor.sqrtLookup[(int) (distSq >> 20)] << 6;
				}
				else {
					guess = Actor.sqrtLookup[(int) (distSq >> 18)] << 5;
				}
				final long step;
				root = refineSqrt(distSq, (step = guess + 1L + distSq / guess >> 1) + 1L + distSq / step >> 1);
			}
			else {
				long guess;
				if (distSq >= 1048576L) {
					if (distSq >= 4194304L) {
						guess = (long) Actor.sqrtLookup[(int) (distSq >> 16)] << 4;
					}
					else {
						guess = (long) Actor.sqrtLookup[(int) (distSq >> 14)] << 3;
					}
				}
				else if (distSq >= 262144L) {
					guess = (long) Actor.sqrtLookup[(int) (distSq >> 12)] << 2;
				}
				else {
					guess = (long) Actor.sqrtLookup[(int) (distSq >> 10)] << 1;
				}
				root = refineSqrt(distSq, guess + 1L + distSq / guess >> 1);
			}
		}
		else if (distSq >= 256L) {
			long guess;
			if (distSq >= 4096L) {
				if (distSq >= 16384L) {
					guess = Actor.sqrtLookup[(int) (distSq >> 8)] + 1;
				}
				else {
					guess = (Actor.sqrtLookup[(int) (distSq >> 6)] >> 1) + 1;
				}
			}
			else if (distSq >= 1024L) {
				guess = (Actor.sqrtLookup[(int) (distSq >> 4)] >> 2) + 1;
			}
			else {
				guess = (Actor.sqrtLookup[(int) (distSq >> 2)] >> 3) + 1;
			}
			root = refineSqrt(distSq, guess);
		}
		else {
			// Below 256 the table entry divided by 16 is the guess; a negative distSq gives -1.
			root = distSq >= 0L ? refineSqrt(distSq, Actor.sqrtLookup[(int) distSq] >> 4) : -1L;
		}
		int steps;
		// Steps are the distance over six, so the figure moves about six pixels per tick; e.g. dx
		// 60 and dy 80 give root 100, 16 steps, velX 960 (3.75 px) and velY 1280 (5 px).
		if ((steps = Math.abs((int) root / 6)) == 0) {
			steps = 1;
		}
		actor.velX = (dx << 8) / steps;
		actor.velY = (dy << 8) / steps;
	}

	/**
	 * Counting game tick, in priority order: a shown answer halts everything; a running wipe
	 * finishes and rebuilds the board; feedback waits ten ticks; game over ends; answering
	 * compares a digit with the chosen grandpa's count; otherwise figures are dispatched or
	 * reassigned.
	 */
	private static void handleSelection() {
		Hud.gameTimer.snapshot();
		if (resultShown) {
			Hud.gameTimer.pause();
			return;
		}
		if (wiping) {
			// A wrong answer's result box appears on the first wipe tick, and update halts until
			// paint sees confirm.
			if (pendingResult) {
				resultShown = true;
				pendingResult = false;
			}
			wipeX -= wipeSpeed;
			// The wipe speeds up by 3 pixels each tick; starting at 240 with speed 5 it passes -80
			// on the 14th tick.
			wipeSpeed += 3;
			if (wipeX <= -80) {
				wipeX = 0;
				levelIntro = true;
				wiping = false;
				// clearActors drops the old figures, then initMode0 builds the next board.
				GameEngine.clearActors();
				initMode0();
			}
			return;
		}
		if (feedback) {
			if (feedbackTicks >= 10) {
				Hud.gameTimer.start();
				feedbackTicks = 0;
				++currentLevel;
				spriteFrame = 0;
				if (currentLevel >= levelCount) {
					Hud.gameTimer.start();
					currentLevel = levelCount - 1;
					if (pendingResult) {
						resultShown = true;
						pendingResult = false;
						return;
					}
					gameOver = true;
					waitTicks = 0;
				}
				else {
					wiping = true;
					wipeSpeed = wipeSpeedBase;
					wipeX = 240;
				}
				feedback = false;
				return;
			}
			++feedbackTicks;
			return;
		}
		if (gameOver) {
			if (++waitTicks >= 2) {
				endLevel();
			}
			return;
		}
		if (!levelIntro) {
			boolean correct = false;
			boolean answered = false;
			for (int digit = 0; digit < 10; ++digit) {
				if (GameEngine.isKeyPressed(1 << digit + 4) && GameEngine.inputState == 10) {
					typedDigit = digit;
					if (digit == GameEngine.actors[grandpaIds[chosenIndex]].linkedId) {
						answered = true;
						correct = true;
					}
					else {
						answered = true;
						correct = false;
					}
					break;
				}
			}
			if (answered) {
				feedback = true;
				if (correct) {
					results[currentLevel] = 1;
					++correctCount;
					return;
				}
				results[currentLevel] = 2;
				GameEngine.onMistake();
				pendingResult = true;
			}
			return;
		}
		if (moving) {
			if (moveReady) {
				assignGrandpa();
				moveReady = false;
			}
		}
		else if (!stopped && ++moveTicks % moveDelay == 0) {
			int index = 0;
			while (true) {
				// With no seated figure this tick does nothing.
				if (index >= otherCount) {
					return;
				}
				if (GameEngine.actors[otherIds[index]].state == 14 || GameEngine.actors[otherIds[index]].state == 19) {
					break;
				}
				index++;
			}
			currentFigure = index;
			final Actor other = GameEngine.actors[otherIds[currentFigure]];
			int newGrandpa;
			do {
				newGrandpa = grandpaIds[GameEngine.random(0, grandpaCount - 1)];
			} while (other.linkedId == newGrandpa);
			GameEngine.actors[other.linkedId].linkedId--;
			other.linkedId = newGrandpa;
			final Actor grandpa = GameEngine.actors[newGrandpa];
			computeVelocity(other, grandpa.posX, grandpa.posY);
			other.changeAnimation(other.state - 1);
			if (other.velX < 0) {
				other.flipX = true;
			}
			else {
				other.flipX = false;
			}
			if (++moveCounter >= moveLimit) {
				stopped = true;
			}
		}
	}

	private static void fillGrid() {
		for (int i = 0; i < levelCount; ++i) {
			int cells;
			if (!easyMode) {
				if (i < 5) {
					cells = 4;
				}
				else if (i < 10) {
					cells = 6;
				}
				else {
					cells = 9;
				}
			}
			else {
				cells = 9;
			}
			final int kinds;
			// Two to four shapes, each item pairing shape j with a random colour group: item = 4 ×
			// group + j.
			final int[] pool = new int[kinds = GameEngine.random(2, 4)];
			for (int j = 0; j < kinds; ++j) {
				pool[j] = 4 * GameEngine.random(0, 3) + j;
			}
			choices[i] = new int[cells];
			for (int j = 0; j < cells; ++j) {
				choices[i][j] = pool[GameEngine.random(0, kinds - 1)];
			}
			final int pick = GameEngine.random(0, cells - 1);
			answerKind[i] = choices[i][pick];
			// Two times in three the question asks for a shape (item % 4), otherwise for a colour
			// group 4 to 7; solutions counts matching cells, starting from the zeroes setupMode
			// allocated. E.g. cells 1, 5, 9, 2 with cell 0 picked: shape 1 counts 3, colour group
			// 4 counts 1 and 2, giving 2.
			if (GameEngine.random(0, 2) <= 1) {
				answerKind[i] = choices[i][pick] % 4;
				for (int j = 0; j < cells; ++j) {
					if (choices[i][j] % 4 == answerKind[i]) {
						solutions[i]++;
					}
				}
			}
			else {
				if (choices[i][pick] < 4) {
					answerKind[i] = 4;
				}
				else if (choices[i][pick] < 8) {
					answerKind[i] = 5;
				}
				else if (choices[i][pick] < 12) {
					answerKind[i] = 6;
				}
				else {
					answerKind[i] = 7;
				}
				for (int j = 0; j < cells; ++j) {
					int color;
					if (choices[i][j] < 4) {
						color = 4;
					}
					else if (choices[i][j] < 8) {
						color = 5;
					}
					else if (choices[i][j] < 12) {
						color = 6;
					}
					else {
						color = 7;
					}
					if (color == answerKind[i]) {
						solutions[i]++;
					}
				}
			}
		}
		updateWaitLimit();
	}

	/**
	 * Display time per cell count: 4 cells show for 24 ticks, 6 for 28, 9 for 34.
	 */
	private static void updateWaitLimit() {
		waitLimit = 24 + (choices[currentLevel].length - 4 << 1);
	}

	/**
	 * Shape game tick: the grid shows for waitLimit ticks, then one digit key answers how many
	 * match, and feedback holds ten ticks before the next level.
	 */
	private static void handleShapeCount() {
		if (feedback) {
			if (feedbackTicks >= 10) {
				feedbackTicks = 0;
				++currentLevel;
				spriteFrame = 0;
				if (currentLevel >= levelCount) {
					currentLevel = levelCount - 1;
					gameOver = true;
					waitTicks = 0;
				}
				else {
					levelIntro = true;
				}
				// Refreshes the display time for the new level's cell count.
				updateWaitLimit();
				feedback = false;
				return;
			}
			++feedbackTicks;
			return;
		}
		if (gameOver) {
			if (++waitTicks >= 2) {
				endLevel();
			}
			return;
		}
		if (levelIntro && ++waitTicks >= waitLimit) {
			waitTicks = 0;
			levelIntro = false;
		}
		if (!levelIntro) {
			boolean correct = false;
			boolean answered = false;
			for (int digit = 0; digit < 10; ++digit) {
				if (GameEngine.isKeyPressed(1 << digit + 4) && GameEngine.inputState == 10) {
					typedDigit = digit;
					answered = true;
					if (solutions[currentLevel] == digit) {
						correct = true;
					}
					else {
						correct = false;
					}
					break;
				}
			}
			if (answered) {
				feedback = true;
				feedbackTicks = 0;
				if (correct) {
					results[currentLevel] = 1;
					GameMidlet.gameView.playSound(3, 1);
					++correctCount;
					return;
				}
				results[currentLevel] = 2;
				GameEngine.onMistake();
				GameMidlet.gameView.playSound(2, 1);
			}
		}
	}

	/**
	 * Lays out cells in 2 columns for 4 items and 3 otherwise, centred on the actor's x; the grid
	 * shows during the intro, then a question panel with the typed digit and the result blink.
	 */
	private void paintShapeCount() {
		final int x = this.posX >> 8;
		final int y = this.posY >> 8;
		// sizes[8] and sizes[9] are the width and height of frame 4, padded by 4 for the cell
		// border.
		final int cellWidth = GameEngine.images[4].sizes[8] + 4;
		final int cellHeight = GameEngine.images[4].sizes[9] + 4;
		int left = 0;
		int columns = 0;
		switch (choices[currentLevel].length) {
			case 4:
				left = x - cellWidth;
				columns = 2;
				break;
			case 6:
				left = x - cellWidth - cellWidth / 2;
				columns = 3;
				break;
			case 9:
				left = x - cellWidth - cellWidth / 2;
				columns = 3;
				break;
			default:
				break;
		}
		int cellX = left;
		int cellY = y;
		if (levelIntro) {
			GameEngine.graphics.setColor(0);
			for (int cell = 0; cell < choices[currentLevel].length; ++cell) {
				GameEngine.graphics.drawRect(cellX, cellY, cellWidth, cellHeight);
				final int item = choices[currentLevel][cell];
				GameEngine.images[4].drawFrame(GameEngine.graphics, item, cellX + 2, cellY + 2, 0);
				if ((cell + 1) % columns == 0) {
					cellX = left;
					cellY += cellHeight;
				}
				else {
					cellX += cellWidth;
				}
			}
			return;
		}
		String question = "";
		GameEngine.graphics.setColor(0);
		GameEngine.graphics.fillRect(30, 100, 180, 100);
		GameEngine.graphics.setColor(16777215);
		GameEngine.graphics.drawRect(30, 100, 180, 100);
		int textX = 40;
		if (answerKind[currentLevel] < 4) {
			// Shape questions draw the shape's icon, frame answerKind + 16, before the text.
			final int icon = answerKind[currentLevel] + 16;
			GameEngine.images[4].drawFrame(GameEngine.graphics, icon, 40, 105, 0);
			textX = 40 + (GameEngine.images[4].sizes[icon << 1] + 2);
			question = "\u6709\u591a\u5c11\u4e2a?";
		}
		else {
			switch (answerKind[currentLevel]) {
				case 4:
					question = "\u7eff\u8272\u6709\u591a\u5c11\u4e2a?";
					break;
				case 5:
					question = "\u84dd\u8272\u6709\u591a\u5c11\u4e2a?";
					break;
				case 6:
					question = "\u7ea2\u8272\u6709\u591a\u5c11\u4e2a?";
					break;
				case 7:
					question = "\u9ec4\u8272\u6709\u591a\u5c11\u4e2a?";
					break;
				default:
					break;
			}
		}
		GameEngine.graphics.drawString(question, textX, 105, 0);
		GameEngine.graphics.setColor(16777215);
		GameEngine.graphics.fillRect(170, 140, 20, 30);
		GameEngine.graphics.setColor(16777215);
		GameEngine.graphics.drawRect(170, 140, 20, 30);
		if (feedback) {
			GameEngine.images[0].drawFrame(GameEngine.graphics, typedDigit, 170, 140, 0);
			if (results[currentLevel] == 1) {
				GameEngine.sprites[9].draw(0, blinkFrames[spriteFrame], 120, 150, false, false);
				advanceBlink();
				return;
			}
			if (results[currentLevel] == 2) {
				GameEngine.sprites[9].draw(0, altBlinkFrames[spriteFrame], 120, 150, false, false);
				advanceAltBlink();
			}
		}
	}

	/**
	 * Starts a shell-game board with bump state cleared and a controller in state 6; results is
	 * reallocated for every board.
	 */
	private static void initBumpLevel() {
		bumpTicks = 0;
		bumping = false;
		results = new int[levelCount];
		create(11, 6, 0, 0, false);
	}

	/**
	 * Places grandpaCount grandpas of one random look evenly across the 240-pixel width at y 160,
	 * e.g. three at x 60, 120 and 180, and the two figure types at their homes near the bottom,
	 * then starts dispatching them.
	 */
	private static void spawnShellGame() {
		selectIndex = 0;
		otherCount = 2;
		grandpaIds = new int[grandpaCount];
		otherIds = new int[otherCount];
		outcomes = new int[grandpaCount];
		final int spacing;
		int x = spacing = 240 / (grandpaCount + 1);
		final int type = GameEngine.random(0, 3);
		for (int i = 0; i < grandpaCount; ++i) {
			final Actor grandpa = create(3, spriteTypes[type], 0, 0, false);
			grandpa.mode = 0;
			// linkedId is the grandpa's index here, used with pairSide and pairPartner.
			grandpa.linkedId = i;
			grandpaIds[i] = grandpa.slot;
			grandpa.posX = x << 8;
			x += spacing;
			grandpa.posY = 40960;
		}
		for (int i = 0; i < otherCount; ++i) {
			final Actor other = create(3, altSpriteTypes[i], 0, 0, false);
			other.linkedId = -1;
			other.mode = 1;
			otherIds[i] = other.slot;
			other.posX = finishPositions[i][0] << 8;
			other.posY = finishPositions[i][1] << 8;
			other.layer = 5;
		}
		moving = true;
		moveReady = true;
		currentFigure = 0;
	}

	/**
	 * Chooses one random pair for the next swap round: every grandpa resets to phase -1, and the
	 * pair gets phase 0 with side 0 stepping up and side 1 down. The search moves first or second
	 * forward with wraparound until both are free and distinct, so at least two grandpas are
	 * required.
	 */
	private static void pairGrandpas() {
		pairTries = 0;
		for (int i = 0; i < grandpaCount; ++i) {
			GameEngine.actors[grandpaIds[i]].phase = -1;
		}
		pairPartner = new int[grandpaCount];
		pairSide = new int[grandpaCount];
		for (int i = 0; i < grandpaCount; ++i) {
			pairPartner[i] = -1;
		}
		pairsMade = 0;
		pairCount = 1;
		for (int i = 0; i < grandpaCount && pairsMade < pairCount; ++i) {
			int first = GameEngine.random(0, grandpaCount - 1);
			int second = GameEngine.random(0, grandpaCount - 1);
			boolean paired = false;
			while (!paired) {
				if (pairPartner[first] == -1) {
					if (pairPartner[second] == -1 && second != first) {
						pairPartner[first] = second;
						pairPartner[second] = first;
						pairSide[first] = 0;
						pairSide[second] = 1;
						GameEngine.actors[grandpaIds[first]].phase = 0;
						GameEngine.actors[grandpaIds[second]].phase = 0;
						paired = true;
						pairsMade++;
						continue;
					}
					second++;
					if (second >= grandpaCount) {
						second = 0;
					}
					continue;
				}
				first++;
				if (first >= grandpaCount) {
					first = 0;
				}
			}
		}
	}

	/**
	 * Shell-game tick, in priority order: wipe, bump animation, feedback, game over, the intro
	 * (placing figures, then swap rounds), then choosing a grandpa.
	 */
	private void updateBumps() {
		if (wiping) {
			wipeX -= wipeSpeed;
			wipeSpeed += 3;
			if (wipeX <= -80) {
				wipeX = 0;
				levelIntro = true;
				wiping = false;
				GameEngine.clearActors();
				initBumpLevel();
				// The next board is created before currentLevel advances, so its speed and size
				// come from the finished level's number.
				++currentLevel;
				spriteFrame = 0;
				if (currentLevel >= levelCount) {
					currentLevel = levelCount - 1;
					gameOver = true;
					waitTicks = 0;
				}
			}
			return;
		}
		if (bumping) {
			// The chosen grandpa rises 3 pixels per tick for 10 ticks, uncovering what sits under
			// it.
			GameEngine.actors[grandpaIds[orderIdx[selectIndex]]].posY -= 768;
			if (++bumpTicks >= 10) {
				bumping = false;
				feedback = true;
			}
			return;
		}
		if (feedback) {
			if (feedbackTicks >= 15) {
				feedbackTicks = 0;
				wiping = true;
				wipeSpeed = wipeSpeedBase;
				wipeX = 240;
				feedback = false;
				return;
			}
			++feedbackTicks;
			return;
		}
		if (gameOver) {
			endLevel();
			return;
		}
		if (levelIntro) {
			if (!moving) {
				int arrived = 0;
				for (int i = 0; i < grandpaCount; ++i) {
					if (GameEngine.actors[grandpaIds[i]].phase == 3) {
						arrived++;
					}
				}
				// Both pair members reached phase 3, so the swap round is over.
				if (arrived == pairCount << 1) {
					if (roundCounter < maxRounds) {
						// pairGrandpas sets pairTries to 0, so the next round starts directly
						// here.
						if (pairTries >= 0) {
							roundCounter++;
							pairGrandpas();
							return;
						}
						pairTries++;
						return;
					}
					levelIntro = false;
					targetColor = GameEngine.random(1, 2);
					orderIdx = new int[grandpaIds.length];
					orderX = new int[grandpaIds.length];
					for (int i = 0; i < grandpaIds.length; ++i) {
						orderX[i] = GameEngine.actors[grandpaIds[i]].posX >> 8;
					}
					// Order the grandpas from left to right
					for (int i = 0; i < grandpaIds.length; ++i) {
						int minX = orderX[0];
						int minIndex = 0;
						for (int j = 0; j < grandpaIds.length; ++j) {
							if (orderX[j] < minX) {
								minX = orderX[j];
								minIndex = j;
							}
						}
						// Each pass takes the smallest remaining x and blanks it with 100000 so it
						// is not picked again; x values 180, 60, 120 give the order 1, 2, 0.
						orderX[minIndex] = 100000;
						orderIdx[i] = minIndex;
					}
					// Selector actor in state 22, starting on the leftmost grandpa.
					create(3, 22, GameEngine.actors[grandpaIds[orderIdx[0]]].posX, GameEngine.actors[grandpaIds[orderIdx[0]]].posY, false);
				}
				return;
			}
			if (moveReady) {
				assignGrandpa();
				moveReady = false;
			}
			return;
		}
		boolean correct = false;
		boolean chosen = false;
		if (GameEngine.inputState == 10) {
			// Left keys move the selector left and right keys right, wrapping; confirm keys choose
			// the grandpa at selectIndex.
			if (!GameEngine.isKeyPressed(4) && !GameEngine.isKeyPressed(256)) {
				if (!GameEngine.isKeyPressed(8) && !GameEngine.isKeyPressed(1024)) {
					if (GameEngine.isKeyPressed(1048576) || GameEngine.isKeyPressed(512)) {
						chosen = true;
						if (targetColor == outcomes[orderIdx[selectIndex]]) {
							correct = true;
						}
						else {
							correct = false;
						}
					}
				}
				else if (++selectIndex >= grandpaCount) {
					selectIndex = 0;
				}
			}
			else if (--selectIndex < 0) {
				selectIndex = grandpaCount - 1;
			}
		}
		if (chosen) {
			bumping = true;
			// Each figure jumps to its grandpa for the reveal, then plays state + 2 after a right
			// answer or state + 1 after a wrong one.
			for (int i = 0; i < otherIds.length; ++i) {
				final Actor other = GameEngine.actors[otherIds[i]];
				other.posX = GameEngine.actors[other.linkedId].posX;
				other.posY = GameEngine.actors[other.linkedId].posY;
			}
			if (correct) {
				results[currentLevel] = 1;
				GameMidlet.gameView.playSound(3, 1);
				++correctCount;
				for (int i = 0; i < otherIds.length; ++i) {
					GameEngine.actors[otherIds[i]].changeAnimation(GameEngine.actors[otherIds[i]].state + 2);
				}
				return;
			}
			results[currentLevel] = 2;
			GameEngine.onMistake();
			GameMidlet.gameView.playSound(2, 1);
			for (int i = 0; i < otherIds.length; ++i) {
				GameEngine.actors[otherIds[i]].changeAnimation(GameEngine.actors[otherIds[i]].state + 1);
			}
		}
	}

	/**
	 * Picks one of 16 pictures per level and sets the direction bit that answers it, four picture
	 * values per bit.
	 */
	private static void assignColors() {
		for (int i = 0; i < levelCount; ++i) {
			levelColor[i] = (byte) GameEngine.random(0, 15);
			switch (levelColor[i]) {
				case 0:
				case 6:
				case 9:
				case 15:
					solutions[i] = 1;
					break;
				case 1:
				case 7:
				case 8:
				case 14:
					solutions[i] = 2;
					break;
				case 2:
				case 5:
				case 11:
				case 12:
					solutions[i] = 4;
					break;
				case 3:
				case 4:
				case 10:
				case 13:
					solutions[i] = 8;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Arrow-picture tick scored like handleChoice: answer, a six-tick pause in levelIntro, then
	 * the next level.
	 */
	private static void handleArrowChoice() {
		if (gameOver) {
			if (++waitTicks >= 6) {
				endLevel();
			}
			return;
		}
		if (!levelIntro) {
			boolean answered = false;
			boolean correct = false;
			for (int j = 0; j < 4; ++j) {
				if (GameEngine.isKeyPressed(1 << j) && GameEngine.inputState == 10) {
					entered[currentLevel] = 1 << j;
					answered = true;
					if (solutions[currentLevel] == entered[currentLevel]) {
						correct = true;
					}
					break;
				}
			}
			if (answered) {
				if (correct) {
					results[currentLevel] = 1;
					GameMidlet.gameView.playSound(3, 1);
					++correctCount;
				}
				else {
					results[currentLevel] = 2;
					GameEngine.onMistake();
					GameMidlet.gameView.playSound(2, 1);
				}
				levelIntro = true;
			}
			return;
		}
		if (++waitTicks >= 6) {
			waitTicks = 0;
			levelIntro = false;
			++currentLevel;
			spriteFrame = 0;
			if (currentLevel >= levelCount) {
				currentLevel = levelCount - 1;
				gameOver = true;
				waitTicks = 0;
			}
		}
	}

	/**
	 * Flips a cell and its up, down, left and right neighbours that lie on the 3 by 3 board; (0,0)
	 * flips (0,0), (0,1) and (1,0).
	 */
	private static void togglePuzzle(final int level, final int row, final int col) {
		Actor.puzzleGrid[level][row][col] = !Actor.puzzleGrid[level][row][col];
		if (col > 0) {
			Actor.puzzleGrid[level][row][col - 1] = !Actor.puzzleGrid[level][row][col - 1];
		}
		if (col < 2) {
			Actor.puzzleGrid[level][row][col + 1] = !Actor.puzzleGrid[level][row][col + 1];
		}
		if (row < 2) {
			Actor.puzzleGrid[level][row + 1][col] = !Actor.puzzleGrid[level][row + 1][col];
		}
		if (row > 0) {
			Actor.puzzleGrid[level][row - 1][col] = !Actor.puzzleGrid[level][row - 1][col];
		}
	}

	/**
	 * True when all nine cells equal cell (0,0), whether all true or all false.
	 */
	private static boolean isSolved(final int level) {
		boolean first = false;
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				if (i == 0 && j == 0) {
					first = Actor.puzzleGrid[level][i][j];
				}
				if (Actor.puzzleGrid[level][i][j] != first) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Sprite 6 frames 0 to 8 draw false cells and 9 to 17 true ones, indexed row × 3 + col, and 18
	 * to 26 the cursor; cell (1,2) true uses frame 14 and its cursor frame 23.
	 */
	private void paintPuzzle() {
		GameEngine.graphics.setColor(16777215);
		GameEngine.graphics.fillRect(0, 0, 240, 320);
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				if (Actor.puzzleGrid[Actor.currentLevel][i][j]) {
					GameEngine.sprites[6].draw(0, 9 + i * 3 + j, this.posX >> 8, this.posY >> 8, false, false);
				}
				else {
					GameEngine.sprites[6].draw(0, 0 + i * 3 + j, this.posX >> 8, this.posY >> 8, false, false);
				}
			}
		}
		GameEngine.sprites[6].draw(0, 18 + Actor.cursorRow * 3 + Actor.cursorCol, this.posX >> 8, this.posY >> 8, false, false);
		if (Actor.results[Actor.currentLevel] == 1) {
			GameEngine.sprites[9].draw(0, Actor.blinkFrames[Actor.spriteFrame], this.posX >> 8, this.posY >> 8, false, false);
			advanceBlink();
			return;
		}
		if (Actor.results[Actor.currentLevel] == 2) {
			GameEngine.sprites[9].draw(0, Actor.altBlinkFrames[Actor.spriteFrame], this.posX >> 8, this.posY >> 8, false, false);
			advanceAltBlink();
		}
	}

	/**
	 * Clears all actors and switches the engine to state 69.
	 */
	private static void endLevel() {
		GameEngine.clearActors();
		GameEngine.setState(69, true);
	}

	/**
	 * Steps the blink sequence once per call and holds on its last entry.
	 */
	private static void advanceBlink() {
		if (++spriteFrame >= blinkFrames.length) {
			spriteFrame = blinkFrames.length - 1;
		}
	}

	private static void advanceAltBlink() {
		if (++spriteFrame >= altBlinkFrames.length) {
			spriteFrame = altBlinkFrames.length - 1;
		}
	}

	/**
	 * Starts the mini-game for GameEngine.gameMode: clears actors and shared flags, sets
	 * levelCount per mode (smaller in easy mode for most), allocates that mode's arrays and
	 * creates its controller, then resets the score and calls finishSetup.
	 */
	static void setupMode() {
		GameEngine.clearActors();
		easyMode = GameEngine.easyMode;
		levelIntro = false;
		feedback = false;
		currentLevel = 0;
		wiping = false;
		GameEngine.sprites[9].sheet = GameEngine.images[9];
		spriteFrame = 0;
		try {
			// A failed load is ignored and catImage keeps its earlier value.
			catImage = Image.createImage("/findCat.png");
		}
		catch (IOException ex) {}
		switch (GameEngine.gameMode) {
			case 0:
				levelCount = 10;
				if (easyMode) {
					levelCount = 10;
				}
				initMode0();
				break;
			case 1: {
				levelCount = 20;
				if (easyMode) {
					levelCount = 10;
				}
				choices = new int[levelCount][];
				answerKind = new int[levelCount];
				solutions = new int[levelCount];
				entered = new int[levelCount];
				results = new int[levelCount];
				waitTicks = 0;
				levelIntro = true;
				for (int i = 0; i < levelCount; ++i) {
					results[i] = 0;
					entered[i] = -1;
				}
				create(11, 5, 30720, 35840, false);
				break;
			}
			case 2:
				levelCount = 20;
				// barMax sets the ticks allowed per equation.
				barMax = 30;
				if (easyMode) {
					levelCount = 15;
					barMax = 25;
				}
				GameEngine.sprites[0].sheet = GameEngine.images[0];
				startGame(3, false, 60);
				break;
			case 4:
				levelCount = 15;
				if (easyMode) {
					levelCount = 10;
				}
				initBumpLevel();
				break;
			case 5: {
				levelCount = 30;
				if (easyMode) {
					levelCount = 15;
				}
				GameEngine.sprites[5].sheet = GameEngine.images[5];
				levelColor = new byte[levelCount];
				solutions = new int[levelCount];
				results = new int[levelCount];
				entered = new int[levelCount];
				waitTicks = 0;
				for (int i = 0; i < levelCount; ++i) {
					entered[i] = -1;
					results[i] = 0;
				}
				create(11, 7, 30720, 40960, false);
				break;
			}
			case 6:
				levelCount = 20;
				barMax = 30;
				if (easyMode) {
					levelCount = 15;
					barMax = 25;
				}
				GameEngine.sprites[0].sheet = GameEngine.images[0];
				startGame(3, true, 60);
				break;
			case 8: {
				levelCount = 30;
				if (easyMode) {
					levelCount = 20;
				}
				GameEngine.sprites[1].sheet = GameEngine.images[1];
				operands = new byte[levelCount][2];
				solutions = new int[levelCount];
				results = new int[levelCount];
				entered = new int[levelCount];
				waitTicks = 0;
				for (int i = 0; i < levelCount; ++i) {
					entered[i] = -1;
					results[i] = 0;
				}
				create(11, 1, 30720, 47360, false);
				break;
			}
			case 9: {
				levelCount = 30;
				barMax = 30;
				if (easyMode) {
					levelCount = 20;
					barMax = 25;
				}
				answers = new String[levelCount];
				solutions = new int[levelCount];
				results = new int[levelCount];
				entered = new int[levelCount];
				waitTicks = 0;
				for (int i = 0; i < levelCount; ++i) {
					solutions[i] = 0;
					entered[i] = -1;
					results[i] = 0;
					answers[i] = "";
				}
				positionBar(create(11, 2, 20480, 37376, false));
				break;
			}
			case 10:
				levelCount = 20;
				barMax = 60;
				if (easyMode) {
					levelCount = 15;
					barMax = 50;
				}
				GameEngine.sprites[0].sheet = GameEngine.images[0];
				startGame(4, false, 40);
				break;
			case 12: {
				levelCount = 10;
				if (easyMode) {
					levelCount = 10;
				}
				GameEngine.sprites[6].sheet = GameEngine.images[6];
				puzzleGrid = new boolean[levelCount][3][3];
				results = new int[levelCount];
				waitTicks = 0;
				for (int i = 0; i < levelCount; ++i) {
					results[i] = 0;
					// Five random presses on an all-false board; pressing the same cells again
					// returns it to all false, so every board can be solved.
					for (int j = 0; j < 5; ++j) {
						final int cell = GameEngine.random(0, 8);
						togglePuzzle(i, cell / 3, cell % 3);
					}
					// Scramble again if the board came out already solved
					if (isSolved(i)) {
						i--;
					}
				}
				create(11, 8, 30720, 40960, false);
				cursorRow = 0;
				cursorCol = 0;
				break;
			}
			case 13: {
				levelCount = 30;
				if (easyMode) {
					levelCount = 15;
				}
				answers = new String[levelCount];
				results = new int[levelCount];
				typed = new String[levelCount];
				waitTicks = 0;
				levelIntro = true;
				for (int i = 0; i < levelCount; ++i) {
					results[i] = 0;
					answers[i] = "";
					typed[i] = "";
				}
				create(11, 3, 12800, 37376, false);
				break;
			}
			case 14:
				levelCount = 20;
				barMax = 70;
				if (easyMode) {
					levelCount = 15;
					barMax = 60;
				}
				GameEngine.sprites[0].sheet = GameEngine.images[0];
				startGame(4, true, 40);
				break;
			default:
				break;
		}
		correctCount = 0;
		gameOver = false;
		waitTicks = 0;
		GameEngine.finishSetup();
	}

	/**
	 * Edge tests are strict, so boxes that only touch do not overlap, and an empty box (left
	 * equals right and top equals bottom) never overlaps. It uses the shared tmpRect, and callers
	 * pass the shared scratchRect.
	 */
	private boolean overlaps(final short[] array) {
		if (array[0] == array[2] && array[1] == array[3]) {
			return false;
		}
		this.fillFrameRect(0, Actor.tmpRect);
		if (Actor.tmpRect[0] == Actor.tmpRect[2] && Actor.tmpRect[1] == Actor.tmpRect[3]) {
			return false;
		}
		if (Actor.tmpRect[0] < array[2] && Actor.tmpRect[1] < array[3] && Actor.tmpRect[2] > array[0] && Actor.tmpRect[3] > array[1]) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whichever of guess - 1, guess and guess + 1 has the square nearest value. E.g. value
	 * 10000 and guess 99: error 199, errorBelow 396, errorAbove 0, so the result is 100.
	 */
	private static long refineSqrt(final long value, final long guess) {
		final long square = guess * guess;
		final long error = Math.abs(square - value);
		final long twice = guess << 1;
		final long errorBelow = Math.abs(value - square + twice - 1L);
		final long errorAbove = square + twice + 1L - value;
		if (error > errorBelow) {
			return (errorBelow > errorAbove) ? (guess + 1L) : (guess - 1L);
		}
		return (error > errorAbove) ? (guess + 1L) : guess;
	}
}
