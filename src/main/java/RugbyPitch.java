/*
 * Runs a rugby match on a MIDP canvas: the pre-match intro and coin toss, then the match loop,
 * where key presses become queued {team, action} pairs that are consumed one per 66 ms frame to
 * drive each team's mode (movement, tackle, pass, kick, foul), ball flight and scoring.
 * stepOrPaint is synchronized and has two roles: called from run with null it advances the
 * simulation, and called from paint with a Graphics it draws the cached HUD images, the pitch, the
 * players sorted by y, the ball and the kick sliders. A kick starts a SliderThread, which reads
 * the same key queue under the same lock and ends by calling kick. All positions and speeds are
 * 16.16 fixed point (ONE is 65536), handled by the static mul, div and sqrt helpers and the
 * degree-based sin, cos, asin and atan. setTeams must run before startGame, which decodes the
 * packed sprite resources into PNGs built in memory, sets the zoom limits and places the kickoff.
 */
import com.jalderia.motorolaVseries.BSCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RugbyPitch extends BSCanvas implements Runnable {
/**
 * These Commands are handed to the inherited commandListener: DISPLAY_COIN_SELECT after the intro,
 * then WON_COIN_TOSS or LOST_COIN_TOSS after the coin stops. All three share an empty label and
 * the same type, so only object identity tells them apart.
 */
public static final Command   DISPLAY_COIN_SELECT = new Command("", Command.SCREEN, 0);
	public static final Command   WON_COIN_TOSS = new Command("", Command.SCREEN, 0);
public static final Command   LOST_COIN_TOSS = new Command("", Command.SCREEN, 0);
/**
 * Divisor for each step: moveBall adds velocity / TIMER every 66 ms frame, and 15 × 66 ms is about
 * one second, so ball speeds read as units per second. It is also the number of frames an
 * on-screen message lasts.
 */
public static final int       TIMER =      15;

	/**
	 * Indices into sounds and soundFiles. Both whistle entries load the same file.
	 */
	private static final int SOUND_WON =            0;
	private static final int SOUND_DEAD =           1;
	private static final int SOUND_BONUS =          2;
	private static final int SOUND_WHISTLE_SHORT =  3;
	private static final int SOUND_WHISTLE_LONG =   4;

	/**
	 * Bit flags read by transformImage. Each step applies the first of mirror, flip or rotate
	 * whose bit is set, checked in that order.
	 */
	private static final int IMAGE_MIRROR =                     1;
	private static final int IMAGE_FLIP =                       2;
	private static final int IMAGE_ROTATE_90 =                  4;
	private static final int IMAGE_ROTATE_COUNTER_CLOCKWISE =   32;

	/**
	 * One unit in the 16.16 fixed-point format used by every *FP value. mul and div shift by 16 to
	 * keep results in this format.
	 */
	private static final int ONE =          65536;
	/**
	 * Divisor that asin applies to its polynomial result before subtracting it from 90 degrees.
	 */
	private static final int DEG_2_RAD =    1143;

	/**
	 * The pitch is 65 units wide and 132 long. Goal lines at 22 and 110 leave a 22-unit in-goal
	 * area at each end, with the 22 m lines and halfway at 44, 66 and 88. moveBall tests tries
	 * against these goal lines.
	 */
	public final int PITCH_WIDTH_FP =                                       65 << 16;
	public final int PITCH_HEIGHT_FP =                                      132 << 16;
	public final int NORTH_GOAL_LINE_Y_FP =                                 22 << 16;
	public final int NORTH_22M_LINE_Y_FP =                                  44 << 16;
	public final int HALFWAY_LINE_Y_FP =                                    66 << 16;
	public final int SOUTH_22M_LINE_Y_FP =                                  88 << 16;
	public final int SOUTH_GOAL_LINE_Y_FP =                                 110 << 16;
	/**
	 * The posts sit at about 29.7 and 35.3 units, symmetric around the pitch centre at 32.5. A
	 * kick scores only with x between them.
	 */
	public final int WEST_GOAL_POST_X_FP =                                  (29 << 16) + 45875;
	public final int EAST_GOAL_POST_X_FP =                                  (35 << 16) + 19660;
	/**
	 * (32768 << 1) equals ONE, so the posts are 10 units high and the bar is 3. A kick must cross
	 * the goal line at or above GOAL_BAR_HEIGHT_FP.
	 */
	public final int GOAL_POST_HEIGHT_FP =                                  (9 << 16) + (32768 << 1);
	public final int GOAL_BAR_HEIGHT_FP =                                   (2 << 16) + 65536;

	/**
	 * NORTH_HALF and P_TEAM are both 0. The restart after a kick in stepOrPaint passes a team
	 * index where setUpPitch expects a half.
	 */
	public final int NORTH_HALF =           0;
	public final int SOUTH_HALF =           1;
	/**
	 * 65 / 10 gives GRID_WIDTH_FP = 6.5 units. The 88 units between the goal lines divided by 14
	 * give about 6.29 units for GRID_HEIGHT_FP.
	 */
	public final int GRID_X_POSITIONS =     10;
	public final int GRID_Y_POSITIONS =     14;
	public final int GRID_WIDTH_FP =        (6 << 16) + 32768;
	public final int GRID_HEIGHT_FP =       (6 << 16) + 18724;
	/**
	 * This is the diagonal of a 3 × 3 block of grid cells, sqrt(19.5² + 18.86²) ≈ 27.1 units.
	 * passToPlayer refuses unforced passes longer than this.
	 */
	public final int MAX_PASS_DISTANCE =    sqrt(mul(GRID_WIDTH_FP * 3, GRID_WIDTH_FP * 3) + mul(GRID_HEIGHT_FP * 3, GRID_HEIGHT_FP * 3));
	/**
	 * Zoom step of 0.2 pixels per unit per frame. It also caps how fast scaleFP approaches
	 * scaleToFP.
	 */
	public final int SCALE_ZOOM_FACTOR =    ONE / 5;

	/**
	 * Action codes 1 to 9 equal the keypad digits that produce them, so in the pass modes the
	 * action value doubles as a 1-based player number. Key releases are queued as the negated
	 * code.
	 */
	public final int KEY_TACKLE =           1;
	public final int KEY_UP =               2;
	public final int KEY_PASS =             3;
	public final int KEY_LEFT =             4;
	public final int KEY_FIRE =             5;
	public final int KEY_RIGHT =            6;
	public final int KEY_RUCK =             7;
	public final int KEY_DOWN =             8;
	public final int KEY_MAUL =             9;
	public final int KEY_ZOOM_IN =          10;
	public final int KEY_ZOOM_OUT =         11;

	/**
	 * Per-team state read by stepOrPaint, SliderThread and Team. Most transitions set both teams'
	 * modes together; for example, a collision puts both in MODE_TACKLE_SITUATION.
	 */
	public final int MODE_MOVEMENT =                                        0;
	public final int MODE_TACKLE_SITUATION =                                1;
	public final int MODE_TACKLE =                  2;
	public final int MODE_TACKLE_PASS =                     3;
	public final int MODE_PASS =                    4;
	public final int MODE_KICK_DEFENSE =            5;
	public final int MODE_KICK_PRE_CONVERSION =             6;
	public final int MODE_KICK_ANGLE =                      7;
	public final int MODE_KICK_VELOCITY =                   8;
	public final int MODE_KICK =                            9;
	public final int MODE_FOUL_COMMITED_MOVE_BACK =          10;
	public final int MODE_FOUL_COMMITED_PASS =                               11;
	public final int MODE_FOUL_COMMITED =                      12;
	public final int MODE_FOUL_COMMITED_AGAINST =                      13;
	public final int MODE_FOUL_COMMITED_AGAINST_R =                       14;
	public final int MODE_FOUL_COMMITED_AGAINST_R_P =                       15;

	/**
	 * Chosen when a kick starts. kickScored awards 2 points for a conversion and 3 for a penalty
	 * or drop goal.
	 */
	public final int KICK_TYPE_CONVERSION =         1;
	public final int KICK_TYPE_PENALTY =            2;
	public final int KICK_TYPE_DROP_GOAL =          3;

	public final int P_TEAM =                       0;
	public final int O_TEAM =                       1;

	/**
	 * Passed unchanged, one entry per graphics set, to PlayerGraphics.
	 */
	private int[][][][] blOffsts;

	/**
	 * For each graphics set and move, the index of the last animation frame. startGame sizes each
	 * frame array as this value plus one and derives the frame width of strip p1 from the largest
	 * value.
	 */
	private int[][] mvsNFrms;
	/**
	 * 18 rows of {y position, team, player index}, covering two teams of nine. quickSortPlayers
	 * refills and sorts these rows so paint can draw back to front.
	 */
	private int[][] playersQuickSort;
	private int[] ovrlyX;
	private int[] ovrlyY;

	private int[] jHeights;

	/**
	 * Read as a 3 × 3 grid row by row. With this code's convention (dx from sin, dy from cos, 0°
	 * toward larger y), index 0 points up-left, index 4 is the calm centre and index 8 points
	 * down-right. arrows[] holds a matching image for each index.
	 */
	private int[] windAngles = {225, 180, 135, 270, 0, 90, 315, 360, 45};

	/**
	 * Pixels per pitch unit in 16.16, kept within [minScaleFP, maxScaleFP] by setScaleFP.
	 */
	public int scaleFP;
	/**
	 * When non-zero, SliderThread stops the matching slider once its value equals this exactly, so
	 * only 1 to 100 have an effect. The field is reset to 0 afterwards.
	 */
	public int angleSliderStopAt;
	public int velocitySliderStopAt;

	/**
	 * These fields hold screen geometry, the camera centre and pan speed (sCtrdOn*), the zoom
	 * target and step, HUD slide offsets, the kick-slider layout and good zones, and the wind.
	 * startGame, updateSliders, setupWind and the step code set them.
	 */
	private int screenWidth,
		screenHeight,
		halfScreenWidth,
		halfScreenHeight,

		sCtrdOnXFP,
		sCtrdOnDXFP,
		sCtrdOnYFP,
		sCtrdOnDYFP,

		scaleToFP,
		scaleDFP,
		minScaleFP,
		maxScaleFP,

		borderWidth,
		borderHeight,

		advertWidth,

		advertHeight,

		statusCounter,

		scoreOffset,
		timerOffset,
		optionsOffset,

		kickType,
		foulCommitedByTeam,

		goalKickCounter,
		goalKickCounterTo,

		angleSliderWidth,
		angleSliderHeight,
		angleSliderXPos,
		angleSliderYPos,
		angleSliderStartValue,
		angleSliderGoodZoneA,
		angleSliderGoodZoneB,
		angleSliderGoodZoneDrawFrom,
		angleSliderGoodZoneDrawTo,
		angleSliderWindGoodZoneA,
		angleSliderWindGoodZoneB,
		angleSliderValue,
		angleSliderCounter,

		velocitySliderWidth,
		velocitySliderHeight,
		velocitySliderXPos,
		velocitySliderYPos,
		velocitySliderGoodZoneA,
		velocitySliderGoodZoneB,
		velocitySliderGoodZoneDrawFrom,
		velocitySliderGoodZoneDrawTo,
		velocitySliderWindGoodZoneA,
		velocitySliderWindGoodZoneB,
		velocitySliderValue,
		velocitySliderCounter,

		windType,
		windStrength,

		gameTime,				/// counts seconds

		groundColor;

	/**
	 * The side picked for the coin toss, compared with coinCounter / 2. run sets it to -1, which
	 * matches neither side, before the selection screen.
	 */
	public int coinSideSelected;

	/**
	 * Intro animation state: the horizontal centres of the two team names and the half-size of the
	 * versus clip. coinCounter is the coin frame, 0 to 3.
	 */
	private int pTeamCounter,
		oTeamCounter,
		versusCounter,
		coinCounter;

	private String[] pTeamIntroString,
		oTeamIntroString;

	private Image[]
		coinImages,
		digits,
		arrows;

	private Image versusImage,
		advertInGoal,
		advertHorizontalBorder,
		advertVerticalBorder,
		optionsImage,
		clockImage,
		timerImage,
		scoreImage,
		windImage;

	private Font introFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private Font onScreenFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Font scoreFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * moveBall raises tryScored, and run handles it outside the lock. kickMode and foulMode route
	 * key handling in stepOrPaint.
	 */
	public boolean tryScored,
		kickMode,
		foulMode;

	/**
	 * keyPressed gates the match step. pitchOverview switches the keys to camera control.
	 */
	private boolean running,
		keyPressed,
		pitchOverview,
		angleSliderStopped,
		velocitySliderStopped,
		updateTimer,
		updateScores,
		updateWind,
		start,
		coinToss,
		coinStopped,
		gameEnded;

	/**
	 * Wall-clock milliseconds. pausedTime is non-zero only between hideNotify and the next step,
	 * which adds the hidden span to startTime.
	 */
	private long
		startTime,
		pausedTime;

	/**
	 * lastTime holds the previous second, so the timer image is redrawn only when the second
	 * changes.
	 */
	private int
		timer,      /// elapsed game time in seconds
		lastTime;

	private PlayerGraphics[] playerGraphics;
	private Thread mainThread;

	public Team[] teams;

	/**
	 * FIFO of int[] {team index, action}. stepOrPaint and SliderThread each take the head entry
	 * while holding the pitch's monitor.
	 */
	private Vector keysPressed;

	private String[] onScreenString;
	private int onScreenStringCounter,
		onScreenStringCounterEnd,
		onScreenStringY;

	public javax.microedition.media.Player[] sounds;
	/**
	 * Same order as the SOUND_* indices.
	 */
	public String[] soundFiles = {"WonMelody.mid", "DeadMelody.mid", "BonusMelody.mid", "BeepMed.mid", "BeepMed.mid"};

	/**
	 * Ball position in pitch units, where z is height. While nobody holds the ball, the affectors
	 * are added to its velocity every step: wind in x and y, a downward pull in z.
	 */
	public int ballXFP,
		ballYFP,
		ballZFP,

		ballDXAffectorFP,
		ballDYAffectorFP,
		ballDZAffectorFP;

	/**
	 * Ball velocity. moveBall adds a fifteenth of it per step.
	 */
	private int ballDXFP,
		ballDYFP,
		ballDZFP;

	/**
	 * getAnyPlayerAssociatedWithBall checks the holder, then the receiver, then the kicker.
	 */
	public Player ballHeldByPlayer;
	private Player ballPassedToPlayer;
	private Player ballKickedByPlayer;

	public boolean kickScored;

	/**
	 * Stores the animation tables for startGame and sizes the sort table. The screen size is read
	 * once, here.
	 */
	public RugbyPitch(int[][] mvsNFrms, int[] ovrlyX, int[] ovrlyY, int[] jHeights, int[][][][] blOffsts) {
		this.mvsNFrms = mvsNFrms;
		this.ovrlyX = ovrlyX;
		this.ovrlyY = ovrlyY;
		this.jHeights = jHeights;
		this.blOffsts = blOffsts;

		screenWidth = getWidth();
		screenHeight = getHeight();
		halfScreenWidth = screenWidth / 2;
		halfScreenHeight = screenHeight / 2;

		playersQuickSort = new int[18][3];
	}

	/**
	 * Sets the match length, builds both teams, loads the intro images and asks the listener to
	 * show this canvas. gameTime = (gameLength + 1) × 300 seconds, so 0 gives 5 minutes. The
	 * O_TEAM team receives the key queue; the P_TEAM team gets null.
	 */
	public void setTeams(String[][] teamStrings, int teamFlags, int gameLength) {
		gameTime = (gameLength + 1) * 4 * 75;
		keysPressed = new Vector(5);

		// When both hex fields (entries 2 and 3) of the two teams match, the opponent's fields are
		// replaced with random 24-bit values.
		if (
			(
				Integer.parseInt(teamStrings[P_TEAM][2], 16) == Integer.parseInt(teamStrings[O_TEAM][2], 16) &&
				Integer.parseInt(teamStrings[P_TEAM][3], 16) == Integer.parseInt(teamStrings[O_TEAM][3], 16)
			)
		) {
			teamStrings[O_TEAM][2] = Integer.toHexString(getRandom(0x00ffffff));
			teamStrings[O_TEAM][3] = Integer.toHexString(getRandom(0x00ffffff));
		}

		teams = new Team[] {
			new Team(this, teamStrings[P_TEAM], P_TEAM, null, teamFlags),
			new Team(this, teamStrings[O_TEAM], O_TEAM, keysPressed, teamFlags)
		};

		// Decoding errors are swallowed and the images stay null.
		try {
			versusImage = Image.createImage("/Vs.png");

			// Four spin frames in which frames 0 and 2 share an image. After stopping, run lands
			// on frame 1 or 3, so c1 and c2 are the two resting faces.
			coinImages = new Image[4];

			coinImages[0] = Image.createImage("/c0.png");
			coinImages[1] = Image.createImage("/c1.png");
			coinImages[2] = coinImages[0];
			coinImages[3] = Image.createImage("/c2.png");
		} catch (IOException e) { }

		setOnScreenString("", 5);

		pTeamCounter = 0;
		oTeamCounter = 0;
		// Team names are wrapped to the screen width for the intro lines.
		pTeamIntroString = wordWrap(teams[P_TEAM].teamName, introFont);
		oTeamIntroString = wordWrap(teams[O_TEAM].teamName, introFont);

		versusCounter = 0;
		start = true;
		commandListener.commandAction(DISPLAY_CANVAS, this);
	}

	/**
	 * Team index 0 maps to team 1; any other value maps to team 0.
	 */
	public Team getOppositionTeam(int team) {
		if (team == P_TEAM) {
			return teams[O_TEAM];
		}
		return teams[P_TEAM];
	}

	/**
	 * Awards points by kickType and announces the kick. An unlisted kickType adds no points but
	 * still sets the message, repaints and plays the sound.
	 */
	public void kickScored(Player kickedByPlayer) {
		String sText = "";

		switch (kickType) {
			case KICK_TYPE_CONVERSION:
				sText = super.langT[29];
				teams[kickedByPlayer.team].score += 2;
			break;

			case KICK_TYPE_PENALTY:
				sText = super.langT[30];
				teams[kickedByPlayer.team].score += 3;
			break;

			case KICK_TYPE_DROP_GOAL:
				sText = super.langT[31];
				teams[kickedByPlayer.team].score += 3;
			break;
		}

		updateScores = true;
		setOnScreenString(kickedByPlayer.name + sText + teams[kickedByPlayer.team].teamName + "!", 5);
		repaint();
		playSound(sounds[SOUND_BONUS]);
	}

	/**
	 * Restarts play after a kick: both teams return to formation, the attacking team's player
	 * nearest the centre spot takes the ball, and a forced pass sends it to the defender nearest
	 * that spot as the kickoff. attackingHalf NORTH_HALF gives the ball to O_TEAM; any other value
	 * gives it to P_TEAM.
	 */
	private void setUpPitch(int attackingHalf) {
		Player tempPlayer;
		int tempNextMove;
		int attackingTeam = P_TEAM;
		int defendingTeam = O_TEAM;
		boolean attacking_P_TEAM = attackingHalf == NORTH_HALF;

		// P_TEAM always lines up in the south half and O_TEAM in the north. The flag passed to
		// P_TEAM is true exactly when attackingHalf is NORTH_HALF, and O_TEAM gets the opposite.
		teams[P_TEAM].positionPlayers(SOUTH_HALF, attacking_P_TEAM);
		teams[O_TEAM].positionPlayers(NORTH_HALF, !attacking_P_TEAM);

		// Refreshes the paint order after positions jump.
		quickSortPlayers();

		if (attackingHalf == NORTH_HALF) {
			attackingTeam = O_TEAM;
			defendingTeam = P_TEAM;
		}
		tempPlayer = teams[attackingTeam].getClosestValidPlayerToPoint(PITCH_WIDTH_FP / 2, HALFWAY_LINE_Y_FP);

		// passToPlayer overwrites the kicker's move with a pass move, so the current move is saved
		// and reapplied before KICK is set.
		tempNextMove = tempPlayer.move;
		ballHeldByPlayer = null;
		ballPassedToPlayer = null;
		ballKickedByPlayer = null;
		ballDXAffectorFP = 0;
		ballDYAffectorFP = 0;
		ballDZAffectorFP = 0;
		setBallPlayer(tempPlayer);
		// pass = true skips the forward-pass and distance checks.
		passToPlayer(teams[defendingTeam].getClosestValidPlayerToPoint(PITCH_WIDTH_FP / 2, HALFWAY_LINE_Y_FP), true);
		tempPlayer.setMove(tempNextMove, true);
		tempPlayer.setMove(Player.KICK, true);

		onScreenString = null;
		tryScored = false;
		keyPressed = false;
		keyPressed = true;
		updateTimer = true;
		updateScores = true;
		gameEnded = false;
		kickMode = false;
		foulMode = false;

		// Starts at the widest zoom. setScaleFP switches to overview here unless minScaleFP equals
		// maxScaleFP.
		setScaleFP(minScaleFP);
	}

	/**
	 * Penalises foulCommitedByTeam: stops both teams and their tacklers, announces the foul, and
	 * pushes each offending group back to at least two grid rows behind the defenders'
	 * furthest-forward group, clamped to the goal lines. Later steps of stepOrPaint hand the ball
	 * over and let the other team choose. Example: with the defenders' front group at y 60, an
	 * offending south-half group at 55 gets shift 60 + 12.57 − 55 = 17.57 and moves to 72.57. A
	 * group at 80 gets a negative shift, which is cut to 0.
	 */
	public void foul(int foulCommitedByTeam) {
		int shift,
			i,
			offenderTeam = foulCommitedByTeam;
		Team defenderTeam;

		this.foulCommitedByTeam = foulCommitedByTeam;
		defenderTeam = getOppositionTeam(this.foulCommitedByTeam);
		Group halfWayGroup = defenderTeam.getFurthestForwardGroup();

		teams[offenderTeam].setPlayersDYFP(0);
		defenderTeam.setPlayersDYFP(0);
		teams[offenderTeam].setTacklingPlayer(null);
		defenderTeam.setTacklingPlayer(null);
		setOnScreenString(super.langT[32] + teams[offenderTeam].teamName + "!", 5);

		teams[offenderTeam].mode = MODE_FOUL_COMMITED_MOVE_BACK;
		defenderTeam.mode = MODE_FOUL_COMMITED_AGAINST;

		shift = 0;

		for (i = 0; i < teams[offenderTeam].groups.length; i++) {

			// A south-half team attacks toward smaller y, so moving it back means adding y, and
			// only positive shifts are kept. The north-half case mirrors this.
			if (teams[offenderTeam].teamHalf == SOUTH_HALF) {
				shift = halfWayGroup.yPosFP + GRID_HEIGHT_FP * 2 - teams[offenderTeam].groups[i].yPosFP;

				if (shift < 0) {
					shift = 0;
				}
			} else if (teams[offenderTeam].teamHalf == NORTH_HALF) {
				shift = halfWayGroup.yPosFP - GRID_HEIGHT_FP * 2 - teams[offenderTeam].groups[i].yPosFP;

				if (shift > 0) {
					shift = 0;
				}
			}

			teams[offenderTeam].groups[i].lostTackle = false;

			teams[offenderTeam].groups[i].yPosFP += shift;

			if (teams[offenderTeam].groups[i].yPosFP < NORTH_GOAL_LINE_Y_FP) {
				teams[offenderTeam].groups[i].yPosFP = NORTH_GOAL_LINE_Y_FP;
			}

			if (teams[offenderTeam].groups[i].yPosFP > SOUTH_GOAL_LINE_Y_FP) {
				teams[offenderTeam].groups[i].yPosFP = SOUTH_GOAL_LINE_Y_FP;
			}
		}
		playSound(sounds[SOUND_WHISTLE_SHORT]);
		foulMode = true;
	}

	/**
	 * Sets both teams up for a conversion after a try. The kicker's team waits in
	 * MODE_KICK_PRE_CONVERSION until fire is pressed, and fresh wind is drawn.
	 */
	private void conversionKick(int kickingTeam) {
		kickMode = true;
		teams[kickingTeam].mode = MODE_KICK_PRE_CONVERSION;
		teams[kickingTeam].positionPlayersForConversionKick(ballHeldByPlayer);
		getOppositionTeam(kickingTeam).mode = MODE_KICK_DEFENSE;
		getOppositionTeam(kickingTeam).positionPlayersForConversionKickDefense();
		scaleToFP = minScaleFP;
		kickType = KICK_TYPE_CONVERSION;
		setupWind();
	}

	/**
	 * A drop goal is allowed only while nobody is tackling, the ball is held outside the holder's
	 * own half, and y lies between 32 and 100 (12 units beyond each 22 m line). Otherwise only a
	 * message appears. The angle slider starts at once.
	 */
	public void dropKick() {
		if (teams[P_TEAM].tacklingPlayer == null &&
		    teams[O_TEAM].tacklingPlayer == null &&
			ballHeldByPlayer != null &&
			!ballHeldByPlayer.inOwnHalf() &&
			ballHeldByPlayer.yPosFP > NORTH_22M_LINE_Y_FP - (12 << 16) &&
			ballHeldByPlayer.yPosFP < SOUTH_22M_LINE_Y_FP + (12 << 16)
		) {
			kickMode = true;
			teams[ballHeldByPlayer.team].mode = MODE_KICK_ANGLE;
			getOppositionTeam(ballHeldByPlayer.team).mode = MODE_KICK_DEFENSE;
			teams[P_TEAM].setPlayersDYFP(0);
			teams[O_TEAM].setPlayersDYFP(0);
			scaleToFP = minScaleFP;
			kickType = KICK_TYPE_DROP_GOAL;
			setupWind();
			// updateSliders must come after setupWind, because the wind-adjusted good zones depend
			// on the new affectors.
			updateSliders();
			new SliderThread();
		} else {
			setOnScreenString(super.langT[33], 5);
		}
	}

	/**
	 * Reached from foul mode when the fouled team presses up. It uses the same slider flow as a
	 * drop goal.
	 */
	private void penaltyKick() {
		kickMode = true;
		foulMode = false;
		teams[ballHeldByPlayer.team].mode = MODE_KICK_ANGLE;
		getOppositionTeam(ballHeldByPlayer.team).mode = MODE_KICK_DEFENSE;
		teams[P_TEAM].setPlayersDYFP(0);
		teams[O_TEAM].setPlayersDYFP(0);
		scaleToFP = minScaleFP;
		kickType = KICK_TYPE_PENALTY;
		setupWind();
		updateSliders();
		setOnScreenString(teams[ballHeldByPlayer.team].teamName + super.langT[34], 5);
		new SliderThread();
	}

	/**
	 * Picks a wind cell and strength, forcing the centre cell calm. The per-step affector is
	 * strength × sin or cos of the cell angle / TIMER, so 15 steps add the full strength to the
	 * ball velocity. Example: cell 5 (90°) with strength 3 gives ballDXAffectorFP ≈ 3/15 = 0.2
	 * units per step and a y affector of 0.
	 */
	private void setupWind() {
		windType = getRandom(9);
		windStrength = getRandom(9) + 1;
		if (windType == 4) {
			windStrength = 0;
		}

		ballDXAffectorFP = RugbyPitch.mul(windStrength << 16, RugbyPitch.sin(windAngles[windType])) / TIMER;
		ballDYAffectorFP = RugbyPitch.mul(windStrength << 16, RugbyPitch.cos(windAngles[windType])) / TIMER;
		updateWind = true;
	}

	/**
	 * The fouled team plays on instead of kicking, and both teams resume movement.
	 */
	private void runWithBall() {
		setOnScreenString(getOppositionTeam(foulCommitedByTeam).teamName + super.langT[35], 5);
		teams[P_TEAM].mode = MODE_MOVEMENT;
		teams[O_TEAM].mode = MODE_MOVEMENT;
		foulMode = false;
	}

	/**
	 * Adds 5 points, shows the message, blocks the calling thread for three seconds, then sets up
	 * the conversion for the scorer's team. run calls this outside stepOrPaint's lock, and
	 * ballHeldByPlayer must still be the scorer.
	 */
	private void tryScored(Player triedByPlayer) {
		teams[triedByPlayer.team].score += 5;
		updateScores = true;
		setOnScreenString(triedByPlayer.name + super.langT[36] + teams[triedByPlayer.team].teamName + "!", 5);
		repaint();
		playSound(sounds[SOUND_BONUS]);

		// Thread.sleep is static, so calling it through mainThread pauses whichever thread runs
		// this, here the match loop.
		try { mainThread.sleep(3000); } catch (Exception e) { }

		onScreenString = null;
		tryScored = false;
		foulMode = false;
		conversionKick(ballHeldByPlayer.team);
	}

	/**
	 * Messages are word-wrapped and expire after TIMER frames of the play step, about one second.
	 */
	public void setOnScreenString(String sString, int y) {
		onScreenString = wordWrap(sString, onScreenFont);
		onScreenStringY = y;
		onScreenStringCounter = 0;
		onScreenStringCounterEnd = TIMER;
	}

	/**
	 * Frees the intro images, decodes every match graphic from the packed .bsi resources, then
	 * computes the zoom limits and slider layout and places the kickoff. Each .bsi starts with an
	 * int byte count, followed by a header (2-byte header length, 2-byte width, 2-byte height, a
	 * format byte, a palette entry count, the palette) and one byte per pixel. chopOutImage cuts
	 * frames from a strip and createPNG wraps each one as a PNG.
	 */
	public void startGame(int modifiers, Gauge gaProgress) {
		versusImage = null;
		coinImages = null;

		System.gc();

		try {
			int i,
				width,
				height,
				headerSize,
				numberOfIndices,
				indicesArea;

			byte[] bTempData;

			Image[][][] imgImages;
			Image[] imgShadows;
			DataInputStream dis;

			dis = new DataInputStream(getClass().getResourceAsStream("/o.bsi"));
			bTempData = new byte[dis.readInt()];
			dis.readFully(bTempData);
			dis.close();
			// Nine shadow frames of 5 × 7 pixels sit side by side in one strip.
			imgShadows = new Image[9];
			for (i = 0; i < imgShadows.length; i++) {
				imgShadows[i] = createPNG(chopOutImage(bTempData, i * 5, 0, 5, 7));
			}

			//////// Player images
			imgImages = new Image[mvsNFrms.length][][];
			playerGraphics = new PlayerGraphics[mvsNFrms.length];

			// Graphics set 0 is a single still image.
			dis = new DataInputStream(getClass().getResourceAsStream("/p0.bsi"));
			bTempData = new byte[dis.readInt()];
			dis.readFully(bTempData);
			imgImages[0] = new Image[1][1];
			imgImages[0][0][0] =
				createPNG(bTempData);

			dis.close();

			// Strip p1 holds nine animation rows stacked vertically. Only the header is read now,
			// with the height divided by 9 so the buffer holds one row; each later readFully
			// overwrites the pixel area with the next row. The header is rebuilt in the layout
			// that chopOutImage and createPNG read.
			dis = new DataInputStream(getClass().getResourceAsStream("/p1.bsi"));

			dis.readInt();	// Ignore this
			headerSize = dis.readShort();	/// Image Header Size
			width = dis.readShort();	/// Image Width
			height = dis.readShort() / 9;	/// Image Height
			// The buffer holds 2 bytes of header length, the header itself, and one row of pixels.
			bTempData = new byte[2 + headerSize + (width * height)];
			bTempData[0] = (byte) ((headerSize >> 8) & 0xff);
			bTempData[1] = (byte) (headerSize & 0xff);
			bTempData[2] = (byte) ((width >> 8) & 0xff);
			bTempData[3] = (byte) (width & 0xff);
			bTempData[4] = (byte) ((height >> 8) & 0xff);
			bTempData[5] = (byte) (height & 0xff);
			// The first six bytes are filled by hand, so the rest of the header is headerSize − 4
			// bytes, ending at 2 + headerSize, where the pixels start.
			dis.readFully(bTempData, 6, headerSize - 4);
			// The frame width is the row width divided by the largest frame count of any move. For
			// example, a 120-pixel row with a largest last index of 5 gives 6 frames of 20 pixels.
			numberOfIndices = 0;
			for (i = 0; i < mvsNFrms[1].length; i++) {
				if (mvsNFrms[1][i] > numberOfIndices) {
					numberOfIndices = mvsNFrms[1][i];
				}
			}
			numberOfIndices++;
			// This equals width, read back from the header bytes.
			indicesArea = (bTempData[2] & 0xff) % 256 * 256 + (bTempData[3] & 0xff) % 256;
			indicesArea /= numberOfIndices;
			imgImages[1] = new Image[mvsNFrms[1].length][];
			for (i = 0; i < mvsNFrms[1].length; i++) {
				imgImages[1][i] = new Image[mvsNFrms[1][i] + 1];
			}

			dis.readFully(bTempData, 2 + headerSize, (width * height));
			for (i = 0; i < mvsNFrms[1][0] + 1; i++) {
				imgImages[1][0][i] =
					createPNG(chopOutImage(bTempData, i * indicesArea, 0, indicesArea, height));
			}
			dis.readFully(bTempData, 2 + headerSize, (width * height));
			for (i = 0; i < mvsNFrms[1][1] + 1; i++) {
				imgImages[1][1][i] =
					createPNG(chopOutImage(bTempData, i * indicesArea, 0, indicesArea, height));
			}
			dis.readFully(bTempData, 2 + headerSize, (width * height));
			for (i = 0; i < mvsNFrms[1][2] + 1; i++) {
				imgImages[1][2][i] =
					createPNG(chopOutImage(bTempData, i * indicesArea, 0, indicesArea, height));
			}

			// Mirrored copy of the previous strip
			for (i = 0; i < mvsNFrms[1][3] + 1; i++) {
				// chopOutImage returns a fresh array, so mirroring never changes the shared row
				// buffer.
				imgImages[1][3][i] =
					createPNG(transformImage(chopOutImage(bTempData, i * indicesArea, 0, indicesArea, height), new int[] {IMAGE_MIRROR}));
			}

			// Each of these four rows gives a move and its mirrored partner (4/5, 6/7, 8/9,
			// 10/11). With the rows for moves 0, 1, 2, 12 and 13, that makes nine rows in all,
			// matching the division by 9.
			for (int j = 0; j < 4; j++) {
				dis.readFully(bTempData, 2 + headerSize, width * height);
				for (i = 0; i < mvsNFrms[1][4 + (j * 2)] + 1; i++) {
					imgImages[1][4 + (j * 2)][i] =
						createPNG(chopOutImage(bTempData, i * indicesArea, 0, indicesArea, height));
				}

				for (i = 0; i < mvsNFrms[1][5 + (j * 2)] + 1; i++) {
					imgImages[1][5 + (j * 2)][i] =
						createPNG(transformImage(chopOutImage(bTempData, i * indicesArea, 0, indicesArea, height), new int[] {IMAGE_MIRROR}));
				}
			}

			dis.readFully(bTempData, 2 + headerSize, width * height);
			for (i = 0; i < mvsNFrms[1][12] + 1; i++) {
				imgImages[1][12][i] =
					createPNG(chopOutImage(bTempData, i * indicesArea, 0, indicesArea, height));
			}
			dis.readFully(bTempData, 2 + headerSize, width * height);
			for (i = 0; i < mvsNFrms[1][13] + 1; i++) {
				imgImages[1][13][i] =
					createPNG(chopOutImage(bTempData, i * indicesArea, 0, indicesArea, height));
			}

			dis.close();

			// The scale argument is 10 / 65 ≈ 0.154 in 16.16.
			for (i = 0; i < mvsNFrms.length; i++) {
				playerGraphics[i] = new PlayerGraphics(imgImages[i], imgShadows, mvsNFrms[i], ovrlyX[i], ovrlyY[i], jHeights[i], div(10 << 16, PITCH_WIDTH_FP), blOffsts[i], this);
			}

			for (i = 0; i < teams.length; i++) {
				teams[i].setPlayerGraphics(playerGraphics);
			}

			// s.bsi holds eleven 3 × 5 glyphs (digits 0–9, then index 10, which the timer draws
			// between minutes and seconds), a 7 × 7 clock at x 33, and the options strip from x 40
			// to the end of the row.
			dis = new DataInputStream(getClass().getResourceAsStream("/s.bsi"));
			bTempData = new byte[dis.readInt()];
			dis.readFully(bTempData);
			dis.close();
			digits = new Image[11];
			for (i = 0; i < digits.length; i++) {
				digits[i] = createPNG(chopOutImage(bTempData, i * 3, 0, 3, 5));
			}
			clockImage = createPNG(chopOutImage(bTempData, 33, 0, 7, 7));
			optionsImage = createPNG(chopOutImage(bTempData, 40, 0, (bTempData[2] & 0xff) % 256 * 256 + (bTempData[3] & 0xff) % 256 - 40, 7));

			dis = new DataInputStream(getClass().getResourceAsStream("/a.bsi"));
			bTempData = new byte[dis.readInt()];
			dis.readFully(bTempData);
			dis.close();
			// Nine 11 × 11 arrows in windAngles order.
			arrows = new Image[9];
			for (i = 0; i < arrows.length; i++) {
				arrows[i] = createPNG(chopOutImage(bTempData, i * 11, 0, 11, 11));
			}

			dis = new DataInputStream(getClass().getResourceAsStream("/ab.bsi"));
			bTempData = new byte[dis.readInt()];
			dis.readFully(bTempData);
			dis.close();
			// The horizontal border must be built first, because transformImage then rotates
			// bTempData in place for the vertical one.
			advertHorizontalBorder = createPNG(bTempData);
			advertVerticalBorder = createPNG(transformImage(bTempData, new int[] {IMAGE_ROTATE_90 | IMAGE_ROTATE_COUNTER_CLOCKWISE}));

			dis = null;
			imgImages = null;

			advertInGoal = Image.createImage("/ag.png");
			// Off-screen HUD images, redrawn only when updateTimer, updateScores or updateWind is
			// set. The timer fits the clock plus five glyphs; the score box fits two lines of a
			// five-letter name, a colon and three digits.
			timerImage = Image.createImage(
				clockImage.getWidth() +
				(digits[0].getWidth() * 5) + 8,
				11
			);

			scoreImage = Image.createImage(
				scoreFont.stringWidth("AAAAA:000") + 4,
				scoreFont.getHeight() * 2 + 6
			);

			windImage = Image.createImage(
				arrows[0].getWidth() +
				digits[0].getWidth() + 6,
				arrows[1].getHeight() + 4
			);
		} catch (IOException e) { }

		// Border thickness is the short side of the advert: its height for the horizontal image,
		// and the rotated copy's width for the vertical one.
		borderWidth = advertVerticalBorder.getWidth();
		borderHeight = advertHorizontalBorder.getHeight();
		advertWidth = advertHorizontalBorder.getWidth();
		advertHeight = advertHorizontalBorder.getHeight();

		// minScaleFP fits the pitch width between the two side borders. maxScaleFP shows half the
		// pitch width across the screen; a 176-pixel screen, for example, gives 176 / 32.5 ≈ 5.4
		// pixels per unit. Each limit is raised to at least the smallest scale the player graphics
		// allow.
		minScaleFP = div(
			(screenWidth -
			 (borderWidth * 2)) << 16, PITCH_WIDTH_FP);

		maxScaleFP = div(
			(((screenWidth) << 16)           // Horizontal
			), (mul(div(PITCH_WIDTH_FP, 10 << 16), 5 << 16)));

		if (minScaleFP < playerGraphics[0].minSclFP) {
			minScaleFP = playerGraphics[0].minSclFP;
		}

		if (maxScaleFP < playerGraphics[playerGraphics.length - 1].minSclFP) {
			maxScaleFP = playerGraphics[playerGraphics.length - 1].minSclFP;
		}

		velocitySliderWidth = 7;
		// The velocity slider runs vertically at the right edge, over a fixed share of the height
		// left by the timer and options strips. The angle slider runs horizontally above the
		// options strip, over the same share of the width left of the velocity slider.
		velocitySliderHeight = mul((screenHeight - timerImage.getHeight() - optionsImage.getHeight()) << 16, 58982) >> 16;
		velocitySliderXPos = screenWidth - velocitySliderWidth - 5;
		velocitySliderYPos = (screenHeight - velocitySliderHeight) / 2;

		angleSliderWidth = mul(velocitySliderXPos << 16, 58982) >> 16;
		angleSliderHeight = 7;
		angleSliderXPos = (velocitySliderXPos - angleSliderWidth) / 2;
		angleSliderYPos = screenHeight - optionsImage.getHeight() - angleSliderHeight - 5;

		// The background colour outside the pitch comes as hex from text table entry 45.
		groundColor = Integer.parseInt(super.langT[45], 16);

		// This is the same test run uses to send WON_COIN_TOSS. A won toss passes NORTH_HALF, so
		// O_TEAM takes the kickoff and P_TEAM receives.
		setUpPitch(coinSideSelected == coinCounter / 2 ? NORTH_HALF : SOUTH_HALF);

		goalKickCounterTo = 7;

		// A zero startTime makes the first step read the clock afresh.
		startTime = 0;
		pausedTime = 0;
		timer = 0;
		lastTime = 0;
	}

	/**
	 * Resets both sliders and derives their green zones from the flight solutions to the two goal
	 * posts as seen from the ball; only the angle slider runs at first. The angle slider covers
	 * 100 degrees from angleSliderStartValue. When A is above 90 and B below 270, it starts from
	 * 130 and is drawn mirrored; otherwise it starts from 310. Example: with a 100-pixel slider,
	 * start 130 and posts at 170 and 190, drawFrom = 100 − 60 = 40 and drawTo = 100 − 40 = 60.
	 */
	private void updateSliders() {
		angleSliderValue = 0;
		angleSliderCounter = 1;
		angleSliderStopped = false;
		velocitySliderValue = 0;
		velocitySliderCounter = 1;
		velocitySliderStopped = true;
		goalKickCounter = 0;

		int[] dpGoalBottomLeft,
			dpGoalBottomRight;

		// The targets swap posts between the two ends, and each end pairs one post with the bar
		// height and the other with the post height.
		if (teams[ballHeldByPlayer.team].teamHalf == NORTH_HALF) {
			dpGoalBottomLeft = getPassToPointValues(WEST_GOAL_POST_X_FP, SOUTH_GOAL_LINE_Y_FP, GOAL_BAR_HEIGHT_FP);
			dpGoalBottomRight = getPassToPointValues(EAST_GOAL_POST_X_FP, SOUTH_GOAL_LINE_Y_FP, GOAL_POST_HEIGHT_FP);
		} else {
			dpGoalBottomLeft = getPassToPointValues(EAST_GOAL_POST_X_FP, NORTH_GOAL_LINE_Y_FP, GOAL_BAR_HEIGHT_FP);
			dpGoalBottomRight = getPassToPointValues(WEST_GOAL_POST_X_FP, NORTH_GOAL_LINE_Y_FP, GOAL_POST_HEIGHT_FP);
		}

		// If either target is unreachable (too close along y, or no farther than the chosen
		// height), all zones are zeroed.
		if (dpGoalBottomLeft[0] != -1 && dpGoalBottomLeft[1] != -1 && dpGoalBottomRight[0] != -1 && dpGoalBottomRight[1] != -1) {
			angleSliderGoodZoneA = dpGoalBottomLeft[0];
			angleSliderGoodZoneB = dpGoalBottomRight[0];
			angleSliderWindGoodZoneA = dpGoalBottomLeft[2];
			angleSliderWindGoodZoneB = dpGoalBottomRight[2];
			// The start value is moved so the whole good zone, and then the wind-adjusted zone,
			// lie within the 100-degree window. When both cannot fit, the wind adjustment is
			// applied last and wins.
			if (angleSliderGoodZoneA > 90 && angleSliderGoodZoneB < 270) {
				angleSliderStartValue = 130;
				if (angleSliderGoodZoneA < angleSliderStartValue) {
					angleSliderStartValue = angleSliderGoodZoneA;
				} else if (angleSliderGoodZoneB > angleSliderStartValue + 100) {
					angleSliderStartValue = angleSliderGoodZoneB - 100;
				}
				if (angleSliderWindGoodZoneA < angleSliderStartValue) {
					angleSliderStartValue = angleSliderWindGoodZoneA;
				} else if (angleSliderWindGoodZoneB > angleSliderStartValue + 100) {
					angleSliderStartValue = angleSliderWindGoodZoneB - 100;
				}

				angleSliderGoodZoneDrawFrom = angleSliderWidth - (mul(angleSliderWidth << 16, ((angleSliderGoodZoneB - angleSliderStartValue) << 16) / 100) >> 16);
				angleSliderGoodZoneDrawTo = angleSliderWidth - (mul(angleSliderWidth << 16, ((angleSliderGoodZoneA - angleSliderStartValue) << 16) / 100) >> 16);
			} else {
				angleSliderStartValue = 310;
				if (angleSliderGoodZoneA < angleSliderStartValue) {
					angleSliderStartValue = angleSliderGoodZoneA;
				} else if (angleSliderGoodZoneB > angleSliderStartValue + 100) {
					angleSliderStartValue = angleSliderGoodZoneB - 100;
				}
				if (angleSliderWindGoodZoneA < angleSliderStartValue) {
					angleSliderStartValue = angleSliderWindGoodZoneA;
				} else if (angleSliderWindGoodZoneB > angleSliderStartValue + 100) {
					angleSliderStartValue = angleSliderWindGoodZoneB - 100;
				}

				angleSliderGoodZoneDrawFrom = mul(angleSliderWidth << 16, ((angleSliderGoodZoneA - angleSliderStartValue) << 16) / 100) >> 16;
				angleSliderGoodZoneDrawTo = mul(angleSliderWidth << 16, ((angleSliderGoodZoneB - angleSliderStartValue) << 16) / 100) >> 16;
			}

			// Kick speed equals slider value / 4, so the 100-step slider spans speeds 0 to 25.
			// Dividing the FP speed by 25 gives a fraction of the height, measured down from the
			// top. Example: with height 100, a post-height speed of 14 and a bar-height speed of
			// 12 give a zone from 44 to 52.
			velocitySliderGoodZoneA = dpGoalBottomLeft[1] >> 16;
			velocitySliderGoodZoneB = dpGoalBottomRight[1] >> 16;
			velocitySliderGoodZoneDrawFrom = velocitySliderHeight - (mul(velocitySliderHeight << 16, dpGoalBottomRight[1] / 25) >> 16);
			velocitySliderGoodZoneDrawTo = velocitySliderHeight - (mul(velocitySliderHeight << 16, dpGoalBottomLeft[1] / 25) >> 16);

			// Clamped so the green band stays within the slider.
			if (velocitySliderGoodZoneDrawFrom < 0) {
				velocitySliderGoodZoneDrawFrom = 0;
			}

			if (velocitySliderGoodZoneDrawTo > velocitySliderHeight) {
				velocitySliderGoodZoneDrawTo = velocitySliderHeight;
			}
			velocitySliderWindGoodZoneA = dpGoalBottomLeft[3] >> 16;
			velocitySliderWindGoodZoneB = dpGoalBottomRight[3] >> 16;
		} else {
			angleSliderGoodZoneA = 0;
			angleSliderGoodZoneB = 0;
			angleSliderStartValue = 0;
			angleSliderGoodZoneDrawFrom = 0;
			angleSliderGoodZoneDrawTo = 0;
			velocitySliderGoodZoneA = 0;
			velocitySliderGoodZoneB = 0;
			velocitySliderGoodZoneDrawFrom = 0;
			velocitySliderGoodZoneDrawTo = 0;
		}
	}

	/**
	 * nextLevel, saveGame and loadGame keep no state; saveGame returns null.
	 */
	public void nextLevel(Gauge g) { }

	public byte[] saveGame(Gauge g) {
		return null;
	}

	public void loadGame(byte[] b, Gauge g) { }

	/**
	 * One lock covers both the simulation step (g null, called from run) and drawing (called from
	 * paint), so the two do not interleave. SliderThread takes the same lock when it reads keys.
	 */
	private synchronized void stepOrPaint(Graphics g) {
		int i;

		if (g == null) {
			// HUD slide: for the first 45 frames after a key press, the score, timer and options
			// strips slide off their screen edges (the score at 2 pixels per frame), and after
			// that they slide back. keyPressed resets statusCounter to 0; hideNotify and entering
			// overview set it to 45, which shows the HUD.
			if (statusCounter < 45) {
				statusCounter++;
				if (scoreOffset < scoreImage.getHeight()) {
					scoreOffset += 2;
				}
				if (timerOffset < timerImage.getHeight()) {
					timerOffset++;
				}
				if (optionsOffset < optionsImage.getHeight()) {
					optionsOffset++;
				}
			} else {
				if (scoreOffset > 0) {
					scoreOffset -= 2;
				}
				if (timerOffset > 0) {
					timerOffset--;
				}
				if (optionsOffset > 0) {
					optionsOffset--;
				}
			}

			// In overview, one queued key per frame pans or zooms. Any key not listed (fire, pass,
			// 0 and so on) sets scaleToFP to maxScaleFP, which zooms back in and ends overview
			// once reached. Manual moves set scaleToFP to 0, stopping an automatic zoom.
			if (pitchOverview) {
				if (keysPressed.size() > 0) {
					int[] iKeyPress = (int[])keysPressed.elementAt(0);
					keysPressed.removeElementAt(0);
					switch (iKeyPress[1]) {
						case KEY_ZOOM_IN:
							scaleToFP = 0;
							scaleDFP = SCALE_ZOOM_FACTOR;
						break;

						case KEY_ZOOM_OUT:
							scaleToFP = 0;
							scaleDFP = -SCALE_ZOOM_FACTOR;
						break;

						case -KEY_ZOOM_IN:
							scaleDFP = 0;
						break;

						case -KEY_ZOOM_OUT:
							scaleDFP = 0;
						break;

						case KEY_UP:
							scaleToFP = 0;
							sCtrdOnDYFP = -scaleFP;
						break;

						case -KEY_UP:
							sCtrdOnDYFP = 0;
						break;

						case KEY_DOWN:
							scaleToFP = 0;
							sCtrdOnDYFP = scaleFP;
						break;

						case -KEY_DOWN:
							sCtrdOnDYFP = 0;
						break;

						case KEY_LEFT:
							scaleToFP = 0;
							sCtrdOnDXFP = -scaleFP;
						break;

						case -KEY_LEFT:
							sCtrdOnDXFP = 0;
						break;

						case KEY_RIGHT:
							scaleToFP = 0;
							sCtrdOnDXFP = scaleFP;
						break;

						case -KEY_RIGHT:
							sCtrdOnDXFP = 0;
						break;

						default:
							scaleToFP = maxScaleFP;
						break;
					}
				}
				sCtrdOnXFP += sCtrdOnDXFP;
				sCtrdOnYFP += sCtrdOnDYFP;
				// Keeps the view centre at least half a screen, less the border, from each pitch
				// edge; the pixel distance is converted to units by dividing by the scale.
				if (sCtrdOnXFP < div((halfScreenWidth - borderWidth) << 16, scaleFP)) {
					sCtrdOnXFP = div((halfScreenWidth - borderWidth) << 16, scaleFP);
				} else if (sCtrdOnXFP > PITCH_WIDTH_FP - div((halfScreenWidth - borderWidth) << 16, scaleFP)) {
					sCtrdOnXFP = PITCH_WIDTH_FP - div((halfScreenWidth - borderWidth) << 16, scaleFP);
				}
				if (sCtrdOnYFP < div((halfScreenHeight - borderHeight) << 16, scaleFP)) {
					sCtrdOnYFP = div((halfScreenHeight - borderHeight) << 16, scaleFP);
				} else if (sCtrdOnYFP > PITCH_HEIGHT_FP - div((halfScreenHeight - borderHeight) << 16, scaleFP)) {
					sCtrdOnYFP = PITCH_HEIGHT_FP - div((halfScreenHeight - borderHeight) << 16, scaleFP);
				}
			} else if (keyPressed) {
				int[] iKeyPress;

				// The clock starts on the first step, and any hidden span recorded by hideNotify
				// is added to startTime so the timer skips it. For example, if the game is hidden
				// at 40 s for 10 s, the timer resumes at 40.
				if (startTime == 0) {
					startTime = new java.util.Date().getTime();
				}
				if (pausedTime > 0) {
					startTime += (new java.util.Date().getTime() - pausedTime);
					pausedTime = 0;
				}

				lastTime = timer;
				timer = (int)((new java.util.Date().getTime() - startTime) / 1000);

				if (timer > lastTime) {
					updateTimer = true;
				}

				// Time alone does not end the match: no kick may be under way, and the ball-linked
				// player must be between the two 22 m lines (y 44 to 88).
				if (timer >= gameTime && !kickMode && getAnyPlayerAssociatedWithBall().yPosFP > NORTH_22M_LINE_Y_FP && getAnyPlayerAssociatedWithBall().yPosFP < SOUTH_22M_LINE_Y_FP) {
					gameEnded = true;
					running = false;
				}

				if (onScreenString != null) {
					onScreenStringCounter++;
					if (onScreenStringCounter >= onScreenStringCounterEnd) {
						onScreenStringCounter = 0;
						onScreenString = null;
					}
				}

				// At most one queued key is handled per frame. The branch is chosen by the mode of
				// the team named in the entry.
				if (keysPressed.size() > 0) {
					iKeyPress = (int[])keysPressed.elementAt(0);
					keysPressed.removeElementAt(0);

					// In free play, up and down set the whole team's speed, pass arms MODE_PASS
					// for the holder's team, and any other non-negative action, including 0 from
					// unmapped keys, counts as a foul for that team.
					if (teams[iKeyPress[0]].mode == MODE_MOVEMENT) {
						switch (iKeyPress[1]) {
							case KEY_UP:
								teams[iKeyPress[0]].setPlayersDYFP(-teams[iKeyPress[0]].players[0].getMaxSpeedFP());
							break;

							case -KEY_UP:
								teams[iKeyPress[0]].setPlayersDYFP(0);
							break;

							case KEY_DOWN:
								teams[iKeyPress[0]].setPlayersDYFP(teams[iKeyPress[0]].players[0].getMaxSpeedFP());
							break;

							case -KEY_DOWN:
								teams[iKeyPress[0]].setPlayersDYFP(0);
							break;

							case KEY_PASS:
								if (ballHeldByPlayer != null) {
									if (ballHeldByPlayer.team == iKeyPress[0]) {
										teams[iKeyPress[0]].mode = MODE_PASS;
									}
								}
							break;

							case KEY_ZOOM_OUT:
								scaleDFP = -SCALE_ZOOM_FACTOR;
							break;

							default:
								if (iKeyPress[1] >= 0) {
									teams[iKeyPress[0]].incrementFoulCounter();
								}
							break;
						}
					} else if (teams[iKeyPress[0]].mode == MODE_TACKLE_SITUATION && iKeyPress[1] >= 0) {
						// Tackle sequence: the tackle key moves to MODE_TACKLE, then ruck or maul
						// gives the team the ball and lets it pick a receiver in MODE_TACKLE_PASS.
						// Any wrong key adds a foul and drops back to MODE_TACKLE_SITUATION.
						if (iKeyPress[1] == KEY_TACKLE) {
							teams[iKeyPress[0]].mode = MODE_TACKLE;
							teams[iKeyPress[0]].tacklingPlayer.setMove(Player.TACKLE, true);
						} else {
							teams[iKeyPress[0]].incrementFoulCounter();
						}
					} else if (teams[iKeyPress[0]].mode == MODE_TACKLE && iKeyPress[1] >= 0) {
						if (iKeyPress[1] == KEY_RUCK || iKeyPress[1] == KEY_MAUL) {
							setBallPlayer(teams[iKeyPress[0]].tacklingPlayer);
							teams[iKeyPress[0]].mode = MODE_TACKLE_PASS;
							getOppositionTeam(iKeyPress[0]).mode = MODE_TACKLE_SITUATION;
						} else {
							teams[iKeyPress[0]].incrementFoulCounter();
							teams[iKeyPress[0]].mode = MODE_TACKLE_SITUATION;
						}
					} else if (teams[iKeyPress[0]].mode == MODE_TACKLE_PASS && iKeyPress[1] >= 0) {
						// The action value is a 1-based player number. A value of 0, a number
						// above the squad size, or a refused pass counts as a foul. Example:
						// pressing 7 passes to players[6].
						if (iKeyPress[1] == 0 ||
							iKeyPress[1] > teams[iKeyPress[0]].players.length ||
							!passToPlayer(
								teams[iKeyPress[0]].players[iKeyPress[1] - 1],
								false
							)
						) {
							teams[iKeyPress[0]].mode = MODE_TACKLE_SITUATION;
							teams[iKeyPress[0]].incrementFoulCounter();
						} else {
							// getAnyPlayerAssociatedWithBall now returns the receiver of the pass
							// in flight, so its group jumps to the receiver's y.
							teams[iKeyPress[0]].groups[getAnyPlayerAssociatedWithBall().group].yPosFP = getAnyPlayerAssociatedWithBall().yPosFP;
							teams[iKeyPress[0]].checkAllGroupsBehindBallPlayer(getAnyPlayerAssociatedWithBall());
							getOppositionTeam(iKeyPress[0]).lostTackle();
							// A successful tackle pass ends the tackle for both sides: play
							// resumes, the two tacklers get UP and DOWN moves, and the tackling
							// pointers are cleared.
							teams[P_TEAM].mode = MODE_MOVEMENT;
							teams[O_TEAM].mode = MODE_MOVEMENT;
							teams[P_TEAM].tacklingPlayer.setMove(Player.UP, true);
							teams[O_TEAM].tacklingPlayer.setMove(Player.DOWN, true);
							teams[P_TEAM].setTacklingPlayer(null);
							teams[O_TEAM].setTacklingPlayer(null);
						}
					} else if (teams[iKeyPress[0]].mode == MODE_PASS && iKeyPress[1] >= 0) {
						// In MODE_PASS, one digit picks the receiver. A valid pass vibrates;
						// anything else counts as a foul. Either way the team returns to
						// MODE_MOVEMENT.
						if (
							iKeyPress[1] != 0 &&
							iKeyPress[1] <= teams[iKeyPress[0]].players.length &&
							passToPlayer(
								teams[iKeyPress[0]].players[iKeyPress[1] - 1],
								false
							)
						) {
							teams[iKeyPress[0]].groups[getAnyPlayerAssociatedWithBall().group].yPosFP = getAnyPlayerAssociatedWithBall().yPosFP;
							teams[iKeyPress[0]].checkAllGroupsBehindBallPlayer(getAnyPlayerAssociatedWithBall());
							vibrate(50, 100);
						} else {
							teams[iKeyPress[0]].incrementFoulCounter();
						}

						teams[iKeyPress[0]].mode = MODE_MOVEMENT;
					} else if (kickMode) {
						// Before a conversion, the kicker may move along y, zoom, and press fire
						// to start the sliders, but only once both teams report being in position.
						if (teams[iKeyPress[0]].mode == MODE_KICK_PRE_CONVERSION) {
							if (teams[iKeyPress[0]].getInPosition() && getOppositionTeam(iKeyPress[0]).getInPosition()) {
								switch (iKeyPress[1]) {
									case KEY_UP:
										teams[iKeyPress[0]].groups[ballHeldByPlayer.group].dyFP = -ballHeldByPlayer.getMaxSpeedFP();
									break;

									case -KEY_UP:
										teams[iKeyPress[0]].groups[ballHeldByPlayer.group].dyFP = 0;
									break;

									case KEY_DOWN:
										teams[iKeyPress[0]].groups[ballHeldByPlayer.group].dyFP = ballHeldByPlayer.getMaxSpeedFP();
									break;

									case -KEY_DOWN:
										teams[iKeyPress[0]].groups[ballHeldByPlayer.group].dyFP = 0;
									break;

									case KEY_ZOOM_IN:
										scaleDFP = SCALE_ZOOM_FACTOR;
									break;

									case -KEY_ZOOM_IN:
										scaleDFP = 0;
									break;

									case KEY_ZOOM_OUT:
										scaleDFP = -SCALE_ZOOM_FACTOR;
									break;

									case -KEY_ZOOM_OUT:
										scaleDFP = 0;
									break;

									case KEY_FIRE:
										teams[iKeyPress[0]].mode = MODE_KICK_ANGLE;
										new SliderThread();
									break;
								}
							}
						} else if (teams[iKeyPress[0]].mode != MODE_KICK_DEFENSE) {
							// Keys for the kicking team in the slider modes go back to the head of
							// the queue for SliderThread to take. The defending team's keys are
							// dropped.
							keysPressed.insertElementAt(iKeyPress, 0);
						}

					} else if (foulMode) {
						// After a foul, the fouled team chooses: the tackle key plays on, and in
						// the penalty-eligible case up takes a penalty kick.
						if (teams[iKeyPress[0]].mode == MODE_FOUL_COMMITED_AGAINST_R && iKeyPress[1] == KEY_TACKLE) {
							runWithBall();
						} else if (teams[iKeyPress[0]].mode == MODE_FOUL_COMMITED_AGAINST_R_P) {
							if (iKeyPress[1] == KEY_TACKLE) {
								runWithBall();
							} else if (iKeyPress[1] == KEY_UP) {
								penaltyKick();
							}
						}
					}
				}

				// While a conversion is being lined up, the kicker's group gets three extra moves
				// per frame when it is moving. The sliders are recomputed every frame, because the
				// ball position changes the angles to the posts.
				if (
					kickMode &&
					teams[getAnyPlayerAssociatedWithBall().team].mode == MODE_KICK_PRE_CONVERSION
				) {
					Player kickingPlayer = getAnyPlayerAssociatedWithBall();
					if (
						kickingPlayer.dyFP != 0 &&
						teams[kickingPlayer.team].getInPosition()
					) {
						for (i = 0; i < 3; i++) {
							teams[kickingPlayer.team].groups[kickingPlayer.group].move();
							moveBall();
						}
					}
					for (i = 0; i < teams.length; i++) {
						teams[i].movePlayers();
					}
					moveBall();
					updateSliders();
				}

				// Normal movement runs in every mode; in pre-conversion this is a second move per
				// frame.
				for (i = 0; i < teams.length; i++) {
					teams[i].movePlayers();
				}
				moveBall();

				if (kickMode) {
					if (
						teams[getAnyPlayerAssociatedWithBall().team].mode == MODE_KICK_PRE_CONVERSION &&
						teams[getAnyPlayerAssociatedWithBall().team].getInPosition()
					) {
						Player kickingPlayer = getAnyPlayerAssociatedWithBall();
						// The conversion spot is kept within 29 units of halfway on the attacked
						// side: 37 to 66 for a south-half kicker, 66 to 95 for a north-half one.
						// The player, the group and the ball move together.
						if (teams[kickingPlayer.team].teamHalf == SOUTH_HALF) {
							if (kickingPlayer.yPosFP > HALFWAY_LINE_Y_FP) {
								kickingPlayer.yPosFP = HALFWAY_LINE_Y_FP;
								teams[kickingPlayer.team].groups[kickingPlayer.group].yPosFP = HALFWAY_LINE_Y_FP;
								ballYFP = HALFWAY_LINE_Y_FP;
							} else if (kickingPlayer.yPosFP < HALFWAY_LINE_Y_FP - (29 << 16)) {
								kickingPlayer.yPosFP = HALFWAY_LINE_Y_FP - (29 << 16);
								teams[kickingPlayer.team].groups[kickingPlayer.group].yPosFP = HALFWAY_LINE_Y_FP - (29 << 16);
								ballYFP = HALFWAY_LINE_Y_FP - (29 << 16);
							}
						} else {
							if (kickingPlayer.yPosFP < HALFWAY_LINE_Y_FP) {
								kickingPlayer.yPosFP = HALFWAY_LINE_Y_FP;
								teams[kickingPlayer.team].groups[kickingPlayer.group].yPosFP = HALFWAY_LINE_Y_FP;
								ballYFP = HALFWAY_LINE_Y_FP;
							} else if (kickingPlayer.yPosFP > HALFWAY_LINE_Y_FP + (29 << 16)) {
								kickingPlayer.yPosFP = HALFWAY_LINE_Y_FP + (29 << 16);
								teams[kickingPlayer.team].groups[kickingPlayer.group].yPosFP = HALFWAY_LINE_Y_FP + (29 << 16);
								ballYFP = HALFWAY_LINE_Y_FP + (29 << 16);
							}
						}
					} else if (
						teams[getAnyPlayerAssociatedWithBall().team].mode == MODE_KICK && ballZFP <= 0 ||
						ballXFP < 0 ||
						ballXFP > PITCH_WIDTH_FP ||
						ballYFP < 0 ||
						ballYFP > PITCH_HEIGHT_FP
					) {
						// Reached when the kicking team is in MODE_KICK and the ball has landed,
						// or, because && binds tighter than ||, whenever the ball leaves the pitch
						// during any kick mode.
						kickMode = false;
						teams[P_TEAM].mode = MODE_MOVEMENT;
						teams[O_TEAM].mode = MODE_MOVEMENT;
						ballDXAffectorFP = 0;
						ballDYAffectorFP = 0;
						try { mainThread.sleep(3000); } catch (Exception e) { }
						// A team index is passed as the half. If P_TEAM (0) scored, O_TEAM takes
						// the restart. After a miss by P_TEAM, 1 is passed and P_TEAM takes the
						// restart.
						setUpPitch(
							(kickScored) ?
							getAnyPlayerAssociatedWithBall().team :
							getOppositionTeam(getAnyPlayerAssociatedWithBall().team).players[0].team
						);
					}
				}

				// Foul sequence: once the message has gone and both teams are in position, an
				// offending holder passes the ball to the nearest opponent. When it is caught, the
				// fouled team is offered a penalty if the ball lies in the offenders' half, up to
				// 12 units beyond their 22 m line; otherwise it may only play on.
				if (foulMode) {
					if (
						teams[foulCommitedByTeam].mode == MODE_FOUL_COMMITED_MOVE_BACK &&
						onScreenString == null &&
						teams[foulCommitedByTeam].getInPosition() &&
						getOppositionTeam(foulCommitedByTeam).getInPosition()
					) {
						if (getAnyPlayerAssociatedWithBall().team == foulCommitedByTeam) {
							passToPlayer(
								getOppositionTeam(foulCommitedByTeam).getClosestValidPlayerToPoint(
									getAnyPlayerAssociatedWithBall().xPosFP,
									getAnyPlayerAssociatedWithBall().yPosFP
								),
								true
							);
						}
						teams[foulCommitedByTeam].mode = MODE_FOUL_COMMITED_PASS;
						vibrate(50, 100);
					} else if (
						teams[foulCommitedByTeam].mode == MODE_FOUL_COMMITED_PASS &&
						ballHeldByPlayer != null
					) {
						Team offenceTeam = getOppositionTeam(foulCommitedByTeam);
						teams[foulCommitedByTeam].mode = MODE_FOUL_COMMITED;
						String sFoulText = super.langT[37];

						if (
							(
								offenceTeam.teamHalf == SOUTH_HALF &&
								ballHeldByPlayer.yPosFP < HALFWAY_LINE_Y_FP &&
								ballHeldByPlayer.yPosFP > NORTH_22M_LINE_Y_FP - (12 << 16)
							) || (
								offenceTeam.teamHalf == NORTH_HALF &&
								ballHeldByPlayer.yPosFP > HALFWAY_LINE_Y_FP &&
								ballHeldByPlayer.yPosFP < SOUTH_22M_LINE_Y_FP + (12 << 16)
							)
						) {
							sFoulText += super.langT[38];
							offenceTeam.mode = MODE_FOUL_COMMITED_AGAINST_R_P;
						} else {
							offenceTeam.mode = MODE_FOUL_COMMITED_AGAINST_R;
						}
						// The choice message is shown only when isComputerPlayer is false for the
						// fouled team.
						if (!offenceTeam.isComputerPlayer()) {
							setOnScreenString(sFoulText, 5);
						}
					}
				}

				// A collision starts a tackle only in open play with no tackle already running.
				// Both teams stop, and the tackler's group snaps to the centre of its grid column
				// and is placed one sprite height (less a pixel, in units) in front of or behind
				// the carrier. Any of its groups further forward is pulled level with that
				// position.
				if (ballHeldByPlayer != null && !kickMode && !foulMode) {
					if (teams[P_TEAM].tacklingPlayer == null && teams[O_TEAM].tacklingPlayer == null) {
						Player collidesWith =
							teams[ballHeldByPlayer.team].getOppositionPlayerWhoCollidesWith(ballHeldByPlayer);
						if (collidesWith != null) {
							teams[ballHeldByPlayer.team].mode = MODE_TACKLE_SITUATION;
							teams[ballHeldByPlayer.team].setTacklingPlayer(ballHeldByPlayer);
							teams[ballHeldByPlayer.team].setPlayersDYFP(0);

							teams[collidesWith.team].mode = MODE_TACKLE_SITUATION;
							teams[collidesWith.team].setTacklingPlayer(collidesWith);
							teams[collidesWith.team].setPlayersDYFP(0);

							Group gGroup = teams[collidesWith.team].groups[collidesWith.group];
							// Integer division of two FP values gives the column number. For
							// example, x 20 gives 20 / 6.5 → 3, then 19.5 + 3.25 = 22.75.
							gGroup.xPosFP = gGroup.players[0].xPosFP / GRID_WIDTH_FP * GRID_WIDTH_FP + (GRID_WIDTH_FP / 2);

							if (collidesWith.yPosFP < ballHeldByPlayer.yPosFP) {
								gGroup.yPosFP = ballHeldByPlayer.yPosFP -
									div((playerGraphics[playerGraphics.length - 1].height - 1) << 16, scaleFP);

								for (i = 0; i < teams[collidesWith.team].groups.length; i++) {
									if (
										(
											teams[collidesWith.team].teamHalf == SOUTH_HALF &&
											teams[collidesWith.team].groups[i].yPosFP < gGroup.yPosFP
										) || (
											teams[collidesWith.team].teamHalf == NORTH_HALF &&
											teams[collidesWith.team].groups[i].yPosFP > gGroup.yPosFP
										)
									) {
										teams[collidesWith.team].groups[i].yPosFP = ballHeldByPlayer.yPosFP -
											div((playerGraphics[playerGraphics.length - 1].height - 1) << 16, scaleFP);
									}
								}
							} else {
								gGroup.yPosFP = ballHeldByPlayer.yPosFP +
									div((playerGraphics[playerGraphics.length - 1].height - 1) << 16, scaleFP);

								for (i = 0; i < teams[collidesWith.team].groups.length; i++) {
									if (
										(
											teams[collidesWith.team].teamHalf == SOUTH_HALF &&
											teams[collidesWith.team].groups[i].yPosFP < gGroup.yPosFP
										) || (
											teams[collidesWith.team].teamHalf == NORTH_HALF &&
											teams[collidesWith.team].groups[i].yPosFP > gGroup.yPosFP
										)
									) {
										teams[collidesWith.team].groups[i].yPosFP = ballHeldByPlayer.yPosFP +
											div((playerGraphics[playerGraphics.length - 1].height - 1) << 16, scaleFP);
									}
								}
							}
							vibrate(50, 500);
						}
					}
				}
				// Players are re-sorted each frame because they have moved, and the camera then
				// follows the ball.
				quickSortPlayers();

				sCtrdOnXFP = ballXFP;
				sCtrdOnYFP = ballYFP;
			}
			// A pending zoom target is approached by at most SCALE_ZOOM_FACTOR per frame.
			// setScaleFP clears scaleToFP on arrival.
			if (scaleToFP != 0) {
				if (scaleFP != scaleToFP) {
					scaleDFP = scaleToFP - scaleFP;
					if (scaleDFP > SCALE_ZOOM_FACTOR) {
						scaleDFP = SCALE_ZOOM_FACTOR;
					} else if (scaleDFP < -SCALE_ZOOM_FACTOR) {
						scaleDFP = -SCALE_ZOOM_FACTOR;
					}
				}
			}
			if (scaleDFP != 0) {
				setScaleFP(scaleFP + scaleDFP);
			}
		} else {
			// Intro: the team names slide in from opposite sides, and the versus image is revealed
			// through a clip square growing from the centre.
			if (start) {
				g.setColor(0x00ffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				drawText(g, pTeamIntroString, introFont, false, pTeamCounter, 5);
				drawText(g, oTeamIntroString, introFont, false, oTeamCounter, screenHeight - 5 - introFont.getHeight() * oTeamIntroString.length);
				g.setClip(halfScreenWidth - versusCounter, halfScreenHeight - versusCounter, versusCounter * 2, versusCounter * 2);
				g.drawImage(versusImage, halfScreenWidth, halfScreenHeight, Graphics.VCENTER | Graphics.HCENTER);
			} else if (coinToss) {
				g.setColor(0x00ffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(coinImages[coinCounter], halfScreenWidth, halfScreenHeight, Graphics.VCENTER | Graphics.HCENTER);

				if (onScreenString != null) {
					drawText(g, onScreenString, onScreenFont, false, halfScreenWidth, onScreenStringY);
				}
			} else {
				// The timer shows mm:ss from the elapsed seconds, with minutes taken modulo 100
				// since only two glyphs are drawn. For example, 754 s shows 12:34.
				if (updateTimer) {
					Graphics timerGraphics = timerImage.getGraphics();
					timerGraphics.setColor(0x00ffffff);
					timerGraphics.fillRect(0, 0, timerImage.getWidth(), timerImage.getHeight());
					int xPos = 2;
					int minutes = timer / 60;
					int seconds = timer - (minutes * 60);

					timerGraphics.drawImage(clockImage, xPos, 2, Graphics.TOP | Graphics.LEFT);
					xPos += clockImage.getWidth() + 2;

					timerGraphics.drawImage(digits[minutes / 10 % 10], xPos, 3, Graphics.TOP | Graphics.LEFT);
					xPos += digits[0].getWidth() + 1;

					timerGraphics.drawImage(digits[minutes % 10], xPos, 3, Graphics.TOP | Graphics.LEFT);
					xPos += digits[0].getWidth();

					timerGraphics.drawImage(digits[10], xPos, 3, Graphics.TOP | Graphics.LEFT);
					xPos += digits[0].getWidth();

					timerGraphics.drawImage(digits[seconds / 10 % 10], xPos, 3, Graphics.TOP | Graphics.LEFT);
					xPos += digits[0].getWidth() + 1;

					timerGraphics.drawImage(digits[seconds % 10], xPos, 3, Graphics.TOP | Graphics.LEFT);

					timerGraphics.setColor(0);
					timerGraphics.drawRect(0, 0, timerImage.getWidth() - 1, timerImage.getHeight() - 1);

					updateTimer = false;
				}

				if (updateScores) {
					Graphics scoreGraphics = scoreImage.getGraphics();
					scoreGraphics.setColor(0x00ffffff);
					scoreGraphics.fillRect(0, 0, scoreImage.getWidth(), scoreImage.getHeight());

					scoreGraphics.setFont(scoreFont);
					scoreGraphics.setColor(0);
					scoreGraphics.drawString(
						teams[P_TEAM].teamScoreName + ":" + teams[P_TEAM].score,
						2,
						2,
						Graphics.TOP | Graphics.LEFT
					);

					scoreGraphics.drawString(
						teams[O_TEAM].teamScoreName + ":" + teams[O_TEAM].score,
						2,
						scoreFont.getHeight() + 4,
						Graphics.TOP | Graphics.LEFT
					);

					scoreGraphics.drawRect(0, 0, scoreImage.getWidth() - 1, scoreImage.getHeight() - 1);

					updateScores = false;
				}

				if (updateWind) {
					Graphics windGraphics = windImage.getGraphics();
					windGraphics.setColor(0x00ffffff);
					windGraphics.fillRect(0, 0, windImage.getWidth(), windImage.getHeight());

					windGraphics.setColor(0);
					windGraphics.drawRect(0, 0, windImage.getWidth() - 1, windImage.getHeight() - 1);
					windGraphics.drawImage(arrows[windType], 2, 2, Graphics.TOP | Graphics.LEFT);
					windGraphics.drawImage(digits[windStrength], arrows[windType].getWidth() + 4, (windImage.getHeight() - digits[windStrength].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

					updateWind = false;
				}

				// Pitch origin on screen: the camera point is centred first, then the origin is
				// pinned so no gap opens beyond the border at the right or bottom; otherwise the
				// left or top edge is kept within one border width.
				int pX = halfScreenWidth - (mul(sCtrdOnXFP, scaleFP) >> 16);
				int pY = halfScreenHeight - (mul(sCtrdOnYFP, scaleFP) >> 16);

				if (borderWidth + pX + (mul(PITCH_WIDTH_FP, scaleFP) >> 16) < screenWidth) {  /// Draw up against right edge
					pX = -(borderWidth + (mul(PITCH_WIDTH_FP, scaleFP) >> 16) - screenWidth);
				} else if (pX > borderWidth) {
					pX = borderWidth;
				}

				if (borderHeight + pY + (mul(PITCH_HEIGHT_FP, scaleFP) >> 16) < screenHeight) {  /// Draw up against bottom edge
					pY = -(borderHeight + (mul(PITCH_HEIGHT_FP, scaleFP) >> 16) - screenHeight);
				} else if (pY > borderHeight) {
					pY = borderHeight;              /// Draw up against top edge
				}

				int width = mul(PITCH_WIDTH_FP, scaleFP) >> 16;
				int height = mul(PITCH_HEIGHT_FP, scaleFP) >> 16;

				g.setColor(groundColor);
				g.fillRect(0, 0, screenWidth, screenHeight);

				g.setColor(0x00008800);
				g.fillRect(pX, pY, width, height);

				// The goal-area adverts are centred in each in-goal area, at y 11 and 121 units.
				g.drawImage(advertInGoal, pX + (mul(PITCH_WIDTH_FP, scaleFP) / 2 >> 16), pY + (mul(NORTH_GOAL_LINE_Y_FP / 2, scaleFP) >> 16), Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(advertInGoal, pX + (mul(PITCH_WIDTH_FP, scaleFP) / 2 >> 16), pY + (mul(SOUTH_GOAL_LINE_Y_FP + NORTH_GOAL_LINE_Y_FP / 2, scaleFP) >> 16), Graphics.VCENTER | Graphics.HCENTER);

				/// Border around pitch
				int advertsLong = (width + borderWidth * 2) / advertWidth;
				// Adverts tile the border: as many whole images as fit along each side, at least
				// one, each centred in an equal step.
				int advertsHigh = height / advertWidth;
				if (advertsLong == 0) { advertsLong = 1; }
				if (advertsHigh == 0) { advertsHigh = 1; }
				int longStep = (width + borderWidth * 2) / advertsLong;
				int highStep = height / advertsHigh;
				for (int x = 0; x < advertsLong; x++) {
					g.drawImage(advertHorizontalBorder, pX - borderWidth + (longStep - advertWidth) / 2 + longStep * x, pY - borderHeight, Graphics.LEFT | Graphics.TOP);
					g.drawImage(advertHorizontalBorder, pX - borderWidth + (longStep - advertWidth) / 2 + longStep * x, pY - borderHeight + height + borderHeight * 2, Graphics.LEFT | Graphics.BOTTOM);
				}
				for (int y = 0; y < advertsHigh; y++) {
					g.drawImage(advertVerticalBorder, pX - borderWidth, pY + highStep * y + (highStep - advertWidth) / 2, Graphics.LEFT | Graphics.TOP);
					g.drawImage(advertVerticalBorder, pX - borderWidth + width + borderWidth * 2, pY + highStep * y + (highStep - advertWidth) / 2, Graphics.RIGHT | Graphics.TOP);
				}

				g.setColor(0x00ffffff);
				g.drawRect(pX, pY, width - 1, height - 1);   /// Border around pitch
				int y1 = mul(NORTH_GOAL_LINE_Y_FP, scaleFP) >> 16;

				int markingOffset = mul(5 << 16, scaleFP) >> 16;
				int lateralLineWidth = width - 1;
				// i = 1..5 draws the goal lines, the 22 m lines and halfway at 22, 44, 66, 88 and
				// 110 units, skipping any that are off screen.
				for (i = 1; i < 6; i++) {
					int y = mul(22 * i << 16, scaleFP) >> 16;
					if (pY + y > 0 && pY + y < screenHeight) {
						g.drawLine(pX, pY + y, pX + lateralLineWidth, pY + y);
					}
				}

				int x1 = mul(WEST_GOAL_POST_X_FP, scaleFP) >> 16;
				int x2 = mul(EAST_GOAL_POST_X_FP, scaleFP) >> 16;
				// Posts and bar are drawn at half their scaled height, matching the halved ball
				// height in paintBall.
				int postHeight = (mul(GOAL_POST_HEIGHT_FP, scaleFP) >> 16) / 2;
				int barHeight = (mul(GOAL_BAR_HEIGHT_FP, scaleFP) >> 16) / 2;

				if (pY + y1 > 0 && pY + y1 < screenHeight) {
					g.drawLine(pX + x1, pY + y1, pX + x1, pY + y1 - postHeight); /// Left post
					g.drawLine(pX + x2, pY + y1, pX + x2, pY + y1 - postHeight); /// Right post
					g.drawLine(pX + x1, pY + y1 - barHeight, pX + x2, pY + y1 - barHeight); /// Cross bar
				}

				if (pY + height - y1 - postHeight > 0 && pY + height - y1 - postHeight < screenHeight) {
					g.drawLine(pX + x1, pY + height - y1, pX + x1, pY + height - y1 - postHeight); /// Bottom left post
					g.drawLine(pX + x2, pY + height - y1, pX + x2, pY + height - y1 - postHeight); /// Bottom right post
					g.drawLine(pX + x1, pY + height - y1 - barHeight, pX + x2, pY + height - y1 - barHeight); /// Bottom cross bar
				}

				// Dotted lines are drawn 5 units inside each goal line, and 5 and 15 units inside
				// each touchline, running between the goal lines.
				g.setStrokeStyle(Graphics.DOTTED);
				if (pY + y1 + markingOffset > 0 && pY + y1 + markingOffset < screenHeight) {
					g.drawLine(pX, pY + y1 + markingOffset, pX + lateralLineWidth, pY + y1 + markingOffset);
				}
				if (pY + height - y1 - markingOffset - 1 > 0 && pY + height - y1 - markingOffset - 1 < screenHeight) {
					g.drawLine(pX, pY + height - y1 - markingOffset - 1, pX + lateralLineWidth, pY + height - y1 - markingOffset - 1);
				}
				if (pX + markingOffset > 0 && pX + markingOffset < screenWidth) {
					g.drawLine(pX + markingOffset, pY + y1, pX + markingOffset, pY + height - y1 - 1);
				}
				if (pX + width - markingOffset - 1 > 0 && pX + width - markingOffset - 1 < screenWidth) {
					g.drawLine(pX + width - markingOffset - 1, pY + y1, pX + width - markingOffset - 1, pY + height - y1 - 1);
				}
				if (pX + markingOffset * 3 > 0 && pX + markingOffset * 3 < screenWidth) {
					g.drawLine(pX + markingOffset * 3, pY + y1, pX + markingOffset * 3, pY + height - y1 - 1);
				}
				if (pX + width - markingOffset * 3 - 1 > 0 && pX + width - markingOffset * 3 - 1 < screenWidth) {
					g.drawLine(pX + width - markingOffset * 3 - 1, pY + y1, pX + width - markingOffset * 3 - 1, pY + height - y1 - 1);
				}
				g.setStrokeStyle(Graphics.SOLID);

				// Drawn back to front by y. The ball is drawn right after its holder, so it sits
				// on top of that sprite but behind players further down.
				for (i = 0; i < playersQuickSort.length; i++) {
					teams[playersQuickSort[i][1]].players[playersQuickSort[i][2]].paint(
						g, pX, pY, scaleFP
					);
					if (teams[playersQuickSort[i][1]].players[playersQuickSort[i][2]] == ballHeldByPlayer) {
						paintBall(g, pX, pY, scaleFP);
					}
				}
				if (ballHeldByPlayer == null) {
					paintBall(g, pX, pY, scaleFP);
				}

				if (kickMode) {
					// Paint kick angle oscillating slider
					g.setColor(0x00ffffff);
					g.fillRect(angleSliderXPos, angleSliderYPos, angleSliderWidth, angleSliderHeight);

					g.setColor(0x0000ff00);
					g.fillRect(angleSliderXPos + angleSliderGoodZoneDrawFrom, angleSliderYPos, angleSliderGoodZoneDrawTo - angleSliderGoodZoneDrawFrom, angleSliderHeight);

					g.setColor(0);
					g.drawRect(angleSliderXPos, angleSliderYPos, angleSliderWidth, angleSliderHeight);
					// The marker sits at value × width / 100 from the left. The velocity marker
					// uses the same fraction, measured up from the bottom.
					int angleValue = mul(angleSliderWidth << 16, (angleSliderValue << 16) / 100) >> 16;
					g.drawLine(angleSliderXPos + angleValue, angleSliderYPos, angleSliderXPos + angleValue, angleSliderYPos + angleSliderHeight);

					// Paint velocity oscillating slider
					g.setColor(0x00ffffff);
					g.fillRect(velocitySliderXPos, velocitySliderYPos, velocitySliderWidth, velocitySliderHeight);

					g.setColor(0x0000ff00);
					g.fillRect(velocitySliderXPos, velocitySliderYPos + velocitySliderGoodZoneDrawFrom, velocitySliderWidth, velocitySliderGoodZoneDrawTo - velocitySliderGoodZoneDrawFrom);

					g.setColor(0);
					g.drawRect(velocitySliderXPos, velocitySliderYPos, velocitySliderWidth, velocitySliderHeight);
					int velocityValue = mul(velocitySliderHeight << 16, (velocitySliderValue << 16) / 100) >> 16;
					g.drawLine(velocitySliderXPos, velocitySliderYPos + velocitySliderHeight - velocityValue, velocitySliderXPos + velocitySliderWidth, velocitySliderYPos + velocitySliderHeight - velocityValue);

					g.drawImage(windImage, angleSliderXPos + angleSliderWidth - windImage.getWidth(), angleSliderYPos - windImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
				}

				// Foul meter: foulCounterTo − 1 dotted slots, with one slot filled yellow per foul
				// and the last slot filled red. Once foulCounterDecrementCounter reaches 60, the
				// newest fill blinks on alternate frames.
				g.setStrokeStyle(Graphics.DOTTED);
				for (i = 0; i < teams[P_TEAM].foulCounterTo - 1; i++) {
					g.setColor(0);
					g.drawRect(5 + 15 * i, screenHeight - 15, 10, 10);
				}
				g.setStrokeStyle(Graphics.SOLID);

				for (i = 0; i < teams[P_TEAM].foulCounter; i++) {
					if (i < teams[P_TEAM].foulCounter - 1 || teams[P_TEAM].foulCounterDecrementCounter < 60 || (teams[P_TEAM].foulCounterDecrementCounter & 1) == 1) {
						if (i == teams[P_TEAM].foulCounterTo - 2) {
							g.setColor(0x00ff0000);
						} else {
							g.setColor(0x00ffff00);
						}
						g.fillRect(5 + 15 * i, screenHeight - 15, 10, 10);
						g.setColor(0);
						g.drawRect(5 + 15 * i, screenHeight - 15, 10, 10);
					}
				}

				// The HUD slide offsets push each strip off its screen edge.
				g.drawImage(optionsImage, screenWidth - optionsImage.getWidth(), screenHeight - optionsImage.getHeight() + optionsOffset, Graphics.TOP | Graphics.LEFT);

				g.drawImage(scoreImage, 0, -scoreOffset, Graphics.TOP | Graphics.LEFT);
				g.drawImage(timerImage, screenWidth - timerImage.getWidth(), -timerOffset, Graphics.TOP | Graphics.LEFT);

				if (onScreenString != null) {
					drawText(g, onScreenString, onScreenFont, true, halfScreenWidth, onScreenStringY);
				}

				if (paused) {
					drawText(g, parseString(super.langT[46]), onScreenFont, true, halfScreenWidth, halfScreenHeight);
				}
			}
		}
	}

	/**
	 * Each thread runs one phase, chosen by flags: the intro, then the coin spin, then the match
	 * loop. When a phase ends the thread ends, and showNotify starts a new thread once this one is
	 * no longer alive.
	 */
	public void run() {
		try {
			int i, width;

			if (start) {
				width = 0;
				for (i = 0; i < pTeamIntroString.length; i++) {
					if (introFont.stringWidth(pTeamIntroString[i]) > width) {
						width = introFont.stringWidth(pTeamIntroString[i]);
					}
				}

				// The names start fully off screen: the first centred half its widest line to the
				// left of 0, the second the same distance to the right of the screen.
				pTeamCounter = -width / 2;
				width = 0;
				for (i = 0; i < oTeamIntroString.length; i++) {
					if (introFont.stringWidth(oTeamIntroString[i]) > width) {
						width = introFont.stringWidth(oTeamIntroString[i]);
					}
				}

				oTeamCounter = screenWidth + width / 2;

				versusCounter = 0;

				// Ease-in: each 66 ms frame covers a fifth of the remaining distance plus one
				// pixel. For example, moving from −40 toward 88, the first step is 128/5 + 1 = 26.
				while (pTeamCounter < halfScreenWidth) {
					pTeamCounter += (halfScreenWidth - pTeamCounter) / 5 + 1;
					repaint();
					mainThread.sleep(66);
				}

				while (versusCounter < versusImage.getWidth() / 2) {
					versusCounter += 2;
					repaint();
					mainThread.sleep(66);
				}

				while (oTeamCounter > halfScreenWidth) {
					oTeamCounter -= (oTeamCounter - halfScreenWidth) / 5 + 1;
					repaint();
					mainThread.sleep(66);
				}

				mainThread.sleep(1000);
				start = false;
				coinToss = true;
				coinStopped = false;
				coinCounter = 0;
				coinSideSelected = -1;
				commandListener.commandAction(DISPLAY_COIN_SELECT, this);
			} else if (coinToss) {
				// Spins through the four frames until keyPressed sets coinStopped.
				while (!coinStopped) {
					coinCounter++;
					if (coinCounter == coinImages.length) {
						coinCounter = 0;
					}
					repaint();
					mainThread.sleep(66);
				}
				// Rounds the frame to a resting face: 0 or 1 becomes 1, and 2 or 3 becomes 3, so
				// coinCounter / 2 gives side 0 or 1.
				coinCounter = (coinCounter / 2) * 2 + 1;
				setOnScreenString("Please Wait...", screenHeight - onScreenFont.getHeight() - 5);
				repaint();
				mainThread.sleep(100);
				if (coinSideSelected == coinCounter / 2) {
					commandListener.commandAction(WON_COIN_TOSS, this);
				} else {
					commandListener.commandAction(LOST_COIN_TOSS, this);
				}
				coinToss = false;

			} else {

				// Match loop: step, handle any try here outside the lock (it sleeps three
				// seconds), then repaint, every 66 ms until running is cleared.
				while (running) {
					stepOrPaint(null);
					if (tryScored) {
						tryScored(ballHeldByPlayer);
					}

					repaint();
					mainThread.sleep(66);
				}

				// Shows the final score for three seconds, then a win, loss or draw message from
				// P_TEAM's view, with a sound for a win or a loss, then sends GAME_ENDED.
				if (gameEnded) {
					setOnScreenString(
						super.langT[39] +

						teams[P_TEAM].teamName +
						" : " +
						teams[P_TEAM].score +
						" " +
						teams[O_TEAM].teamName +
						" : " +
						teams[O_TEAM].score,
						5
					);

					repaint();
					mainThread.sleep(3000);

					if (teams[P_TEAM].score > teams[O_TEAM].score) {
						setOnScreenString(super.langT[9], 5);
						playSound(sounds[SOUND_WON]);
					} else if (teams[P_TEAM].score < teams[O_TEAM].score) {
						setOnScreenString(super.langT[11], 5);
						playSound(sounds[SOUND_DEAD]);
					} else {
						setOnScreenString(super.langT[42], 5);
					}

					repaint();
					mainThread.sleep(3000);

					commandListener.commandAction(GAME_ENDED, this);
				}
			}
		} catch (InterruptedException e) { }
	}

	public boolean allowOptionsButton() {
		return (!start && !coinToss);
	}

	/**
	 * Outside the coin toss, game actions (fire and the arrows) take priority over the digit
	 * mapping. Every press, even an unmapped one as action 0, is queued for P_TEAM. Unless paused,
	 * a press also unlocks the step and, outside overview, restarts the HUD slide.
	 */
	public void keyPressed(int iKeyCode) {
		int gameAction = getGameAction(iKeyCode);

		if (coinToss && (iKeyCode == KEY_NUM5 || gameAction == FIRE)) {
			coinStopped = true;
		} else if (!start && !coinToss) {
			int iAction = 0;
			switch (gameAction) {
				case FIRE:
					iAction = KEY_FIRE;
				break;

				case UP:
					iAction = KEY_UP;
				break;

				case DOWN:
					iAction = KEY_DOWN;
				break;

				case LEFT:
					iAction = KEY_LEFT;
				break;

				case RIGHT:
					iAction = KEY_RIGHT;
				break;

				default:
					switch (iKeyCode) {
						case KEY_NUM7:
							iAction = KEY_RUCK;
						break;

						case KEY_NUM8:
							iAction = KEY_DOWN;
						break;

						case KEY_NUM9:
							iAction = KEY_MAUL;
						break;

						case KEY_NUM4:
							iAction = KEY_LEFT;
						break;

						case KEY_NUM5:
							iAction = KEY_FIRE;
						break;

						case KEY_NUM6:
							iAction = KEY_RIGHT;
						break;

						case KEY_NUM1:
							iAction = KEY_TACKLE;
						break;

						case KEY_NUM2:
							iAction = KEY_UP;
						break;

						case KEY_NUM3:
							iAction = KEY_PASS;
						break;

						case KEY_STAR:
							iAction = KEY_ZOOM_IN;
						break;

						case KEY_NUM0:
							iAction = 0;
						break;

						case KEY_POUND:
							iAction = KEY_ZOOM_OUT;
						break;
					}
				break;
			}
				keysPressed.addElement(new int[] {P_TEAM,iAction});
			if (!paused) {
				keyPressed = true;
				if (!pitchOverview) {
					statusCounter = 0;
				}
			}
		}
	}

	/**
	 * Holding a key keeps the HUD hidden by restarting its counter. No repeat actions are queued.
	 */
	public void keyRepeated(int iKeyCode) {
		if (!paused && !pitchOverview) {
			statusCounter = 0;
		}
	}

	/**
	 * Only direction and zoom keys queue a release, as the negated action, which stops movement,
	 * panning or zooming. Releases are queued even during the intro or the toss.
	 */
	public void keyReleased(int iKeyCode) {
		int gameAction = getGameAction(iKeyCode);
		int iAction = 0;

		switch (gameAction) {
			case UP:
				iAction = -KEY_UP;
			break;

			case LEFT:
				iAction = -KEY_LEFT;
			break;

			case RIGHT:
				iAction = -KEY_RIGHT;
			break;

			case DOWN:
				iAction = -KEY_DOWN;
			break;

			default:
				switch (iKeyCode) {
					case KEY_POUND:
						iAction = -KEY_ZOOM_OUT;
					break;

					case KEY_STAR:
						iAction = -KEY_ZOOM_IN;
					break;

					case KEY_NUM2:
						iAction = -KEY_UP;
					break;

					case KEY_NUM4:
						iAction = -KEY_LEFT;
					break;

					case KEY_NUM6:
						iAction = -KEY_RIGHT;
					break;

					case KEY_NUM8:
						iAction = -KEY_DOWN;
					break;
				}
			break;
		}

			if (iAction != 0) {
				keysPressed.addElement(new int[] {P_TEAM, iAction});
			}
	}

	/**
	 * Centre of the wind-adjusted angle zone, as a slider offset from angleSliderStartValue.
	 */
	public int getAngleSliderGoodZone() {
		return angleSliderWindGoodZoneA - angleSliderStartValue + ((angleSliderWindGoodZoneB - angleSliderWindGoodZoneA) / 2);
	}

	/**
	 * Centre of the wind-adjusted speed zone times 4, which converts a kick speed into slider
	 * units because SliderThread kicks at value / 4. For example, a zone of 12 to 14 gives 52.
	 */
	public int getVelocitySliderGoodZone() {
		return (velocitySliderWindGoodZoneA + ((velocitySliderWindGoodZoneB - velocitySliderWindGoodZoneA) / 2)) * 4;
	}

	/**
	 * Clamps the scale, stopping any zoom at a limit, and clears the target once it is reached. A
	 * scale of maxScaleFP means play view; any smaller scale outside a kick enters overview and
	 * shows the HUD. The camera is recentred on the ball.
	 */
	private void setScaleFP(int

scaleFP) {
		this.scaleFP = scaleFP;

		if (this.scaleFP < minScaleFP) {
			this.scaleFP = minScaleFP;
			scaleDFP = 0;
		} else if (this.scaleFP > maxScaleFP) {
			this.scaleFP = maxScaleFP;
			scaleDFP = 0;
		}
		if (this.scaleFP == scaleToFP) {
			scaleToFP = 0;
		}

		if (this.scaleFP == maxScaleFP) {
			pitchOverview = false;
		} else if (!kickMode && !pitchOverview) {
			pitchOverview = true;
			statusCounter = 45;
		}

		sCtrdOnXFP = 0;
		sCtrdOnDYFP = 0;
		sCtrdOnXFP = ballXFP;
		sCtrdOnYFP = ballYFP;
	}

	/**
	 * Drops references to all match images, has each PlayerGraphics do the same via nullify, then
	 * requests garbage collection. paint reads these images, so the match cannot be drawn
	 * afterwards until they are loaded again.
	 */
	public void nullifyImages() {
		optionsImage = null;
		scoreImage = null;
		timerImage = null;
		windImage = null;
		for (int i = 0; i < playerGraphics.length; i++) {
			playerGraphics[i].nullify();
		}
		playerGraphics = null;
		advertInGoal = null;
		advertHorizontalBorder = null;
		advertVerticalBorder = null;
		digits = null;
		arrows = null;
		clockImage = null;
		System.gc();
	}

	/**
	 * Starts a new run thread when none exists, or when the last one has ended while neither
	 * running nor paused. If the thread is still alive, running is simply set again.
	 */
	public void showNotify() {

		if (mainThread == null || (!running && !paused && !mainThread.isAlive())) {
			mainThread = new Thread(this);
			running = true;
			mainThread.start();                     /// now start up "run" method
		} else if (mainThread.isAlive()) {
			running = true;
		}
	}

	/**
	 * Records when the game was hidden, once per hide, so the step can leave that time out. It
	 * also stops the loop and shows the HUD.
	 */
	public void hideNotify() {
		if (startTime != 0 && pausedTime == 0) {
			pausedTime = new java.util.Date().getTime();
		}
		running = false;
		keyPressed = false;
		statusCounter = 45;
	}

	public void paint(Graphics g) {
		stepOrPaint(g);
	}

	/**
	 * Fills 18 rows from two teams of exactly 9 players each and sorts them by y, ascending.
	 */
	private void quickSortPlayers() {
		for (int j = 0; j < teams.length; j++) {
			for (int i = 0; i < 9; i++) {
				playersQuickSort[j * 9 + i][0] = teams[j].players[i].yPosFP;
				playersQuickSort[j * 9 + i][1] = j;
				playersQuickSort[j * 9 + i][2] = i;
			}
		}
		quickSort(playersQuickSort, 0, playersQuickSort.length - 1);
	}

	/**
	 * Sorts the rows of a between low and high, ascending by column 0, moving whole rows. The
	 * pivot is the first row's key; rows are swapped across it from both ends, then both sides
	 * recurse.
	 */
	private void quickSort(int[][] a, int low, int high) {
		int pivot;
		int[] t;
		int i = low;
		int j = high;
		pivot = a[low][0];
		while(low < high) {
			while ((a[high][0] >= pivot) && (low < high)) {
				high--;
			}
			if (low != high) {
				t = a[low];
				a[low] = a[high];
				a[high] = t;
				low++;
			}
			while ((a[low][0] <= pivot) && (low < high)) {
				low++;
			}
			if (low != high) {
				t = a[high];
				a[high] = a[low];
				a[low] = t;
				high--;
			}
		}
		a[low][0] = pivot;
		if (i < low)
			quickSort(a, i, low - 1);
		if (j > low)
			quickSort(a, low + 1, j);
	}

	/**
	 * Greedy wrap: words are added to the line while it stays under screenWidth − 5 pixels wide.
	 * Each new line is marked with a comma, and parseString splits on commas, so commas already in
	 * the text also break lines. For example, on a narrow screen "Red Lions United" may become
	 * "Red Lions,United", two lines. A single word wider than the screen still gets a line of its
	 * own.
	 */
	public String[] wordWrap(String sText, Font f) {
		String seperator = ",";
		String sword = "";
		String soriginal = "";
		String snewstring = "";

		sText += ' ';

		while (sText.indexOf(' ') != -1) {
			sword = sText.substring(0, sText.indexOf(' '));
			sText = sText.substring(sText.indexOf(' ') + 1, sText.length());

			if (f.stringWidth(snewstring + " " + sword) < screenWidth - 5) {
				snewstring += (snewstring.length() > 0 ? " " : "") + sword;
			} else {
				soriginal += snewstring;
				snewstring = seperator + sword;
			}
		}
		soriginal += snewstring;

		return parseString(soriginal);
	}

	/**
	 * Splits on every comma into count + 1 strings. A string with no commas gives one entry, and
	 * an empty string gives one empty entry.
	 */
	public String[] parseString(String sText) {
		int sepCounter = 0;
		for (int i = 0; i < sText.length(); i++) {
			if (sText.charAt(i) == ',') {
				sepCounter++;
			}
		}
		String[] sReturnString = new String[sepCounter + 1];
		for (int i = 0; i < sepCounter; i++) {
			sReturnString[i] = sText.substring(0, sText.indexOf(','));
			sText = sText.substring(sText.indexOf(',') + 1);
		}
		sReturnString[sepCounter] = sText;

		return sReturnString;
	}

	public void drawText(Graphics g, String[] sText, Font f, boolean borders, int newX, int newY) {
		Font[] fonts = new Font[sText.length];
		for (int i = 0; i < fonts.length; i++) {
			fonts[i] = f;
		}
		drawText(g, sText, fonts, borders, newX, newY);
	}

	/**
	 * Centres each line on newX, starting at the top at newY, over a white box sized to the widest
	 * line and the summed heights, with an optional black frame.
	 */
	public void drawText(Graphics g, String[] sText, Font[] f, boolean borders, int newX, int newY) {
		int maxLength = 0;
		int i, totalHeight = 0, yOffset = 0;

		for (i = 0; i < sText.length; i++) {
			maxLength = Math.max(f[i].stringWidth(sText[i]), maxLength);
			totalHeight += f[i].getHeight();
		}

		g.setColor(0x00ffffff);
		g.fillRect(newX - maxLength / 2 - 2, newY - 2, maxLength + 2, totalHeight + 2);

		g.setColor(0);
		for (i = 0; i < sText.length; i++) {
			g.setFont(f[i]);
			g.drawString(sText[i], newX, newY + yOffset, Graphics.TOP | Graphics.HCENTER);
			yOffset += f[i].getHeight();
		}

		if (borders) {
			g.drawRect(newX - maxLength / 2 - 2, newY - 2, maxLength + 2, totalHeight + 2);
		}
	}

	/**
	 * Returns the holder, else the receiver of a pass in flight, else the last kicker. It returns
	 * null only when all three are null.
	 */
	public Player getAnyPlayerAssociatedWithBall() {
		if (ballHeldByPlayer != null) {
			return ballHeldByPlayer;
		} else if (ballPassedToPlayer != null) {
			return ballPassedToPlayer;
		}
		return ballKickedByPlayer;
	}

	/**
	 * Puts the ball in the player's hands, at the player's position, one unit above the ground,
	 * with no velocity. Passing null only clears the holder and leaves the ball where it is.
	 */
	public void setBallPlayer(Player player) {
		ballHeldByPlayer = player;

		if (ballHeldByPlayer != null) {
			ballXFP = ballHeldByPlayer.xPosFP;
			ballYFP = ballHeldByPlayer.yPosFP;
			ballZFP = ONE;
			ballDXFP = 0;
			ballDYFP = 0;
			ballDZFP = 0;
		}
	}

	/**
	 * One physics step: position += velocity / TIMER, with height floored at 0. A held ball then
	 * follows its carrier, while a free ball gains the affectors and is either tested for a catch
	 * or tested for a goal. Finally, a carrier in open play who crosses the opponents' goal line
	 * raises tryScored for run to handle.
	 */
	public void moveBall() {
		ballXFP += ballDXFP / TIMER;
		ballYFP += ballDYFP / TIMER;
		ballZFP += ballDZFP / TIMER;

		if (ballZFP < 0) {
			ballZFP = 0;
		}

		if (ballHeldByPlayer != null) {
			ballXFP += ballHeldByPlayer.dxFP;
			ballYFP += ballHeldByPlayer.dyFP;

		} else {
			ballDXFP += ballDXAffectorFP;
			ballDYFP += ballDYAffectorFP;
			ballDZFP += ballDZAffectorFP;

			// For a kicked ball, the previous y is recovered by undoing this step's displacement.
			// A score therefore needs the ball to cross the goal line during this step, between
			// the posts, at least bar height up; kickScored limits it to one award per kick.
			if (ballPassedToPlayer != null) {
				checkBallCaught();
			} else if (
				ballKickedByPlayer != null &&
				!kickScored &&
				((
					ballYFP - (ballDYFP / TIMER) - ballDYAffectorFP > NORTH_GOAL_LINE_Y_FP &&
					ballYFP <= NORTH_GOAL_LINE_Y_FP
				) || (
					ballYFP - (ballDYFP / TIMER) - ballDYAffectorFP < SOUTH_GOAL_LINE_Y_FP &&
					ballYFP >= SOUTH_GOAL_LINE_Y_FP
				)) &&
				ballXFP >= WEST_GOAL_POST_X_FP &&
				ballXFP <= EAST_GOAL_POST_X_FP &&
				ballZFP >= GOAL_BAR_HEIGHT_FP
			) {
				kickScored = true;
				kickScored(ballKickedByPlayer);
			}
		}

		if (ballHeldByPlayer != null && teams[ballHeldByPlayer.team].mode == MODE_MOVEMENT) {
			if (teams[ballHeldByPlayer.team].teamHalf == SOUTH_HALF && ballYFP < NORTH_GOAL_LINE_Y_FP) {
				tryScored = true;
			} else if (teams[ballHeldByPlayer.team].teamHalf == NORTH_HALF && ballYFP > SOUTH_GOAL_LINE_Y_FP) {
				tryScored = true;
			}
		}
	}

	/**
	 * The ball travels with the receiver's own motion until canCatchBall returns true. Then it is
	 * held, the z pull is cleared, and opposing groups in the catcher's track get a new reposition
	 * offset before checkSomeoneInfrontOfBall runs.
	 */
	public void checkBallCaught() {
		if (ballPassedToPlayer != null) {
			ballXFP += ballPassedToPlayer.dxFP;
			ballYFP += ballPassedToPlayer.dyFP;

			if (ballPassedToPlayer.canCatchBall()) {
				setBallPlayer(ballPassedToPlayer);
				ballPassedToPlayer = null;
				ballDZAffectorFP = 0;
				Player[] trackPlayers = getOppositionTeam(ballHeldByPlayer.team).playersInTracks[ballHeldByPlayer.track];
				for (int i = 0; i < trackPlayers.length; i++) {
					getOppositionTeam(ballHeldByPlayer.team).groups[trackPlayers[i].group].setRepositionOffset();
				}
				getOppositionTeam(ballHeldByPlayer.team).checkSomeoneInfrontOfBall();
				vibrate(50, 200);
			}
		}

	}

	/**
	 * Launches the held ball at angleToTargetA degrees (0 toward larger y, 90 toward larger x)
	 * with integer speed speedTo, used for both ground speed and upward speed. The holder becomes
	 * the kicker and kickScored is reset.
	 */
	public void kick(int angleToTargetA, int speedTo) {
		ballDXFP = mul(speedTo << 16, sin(angleToTargetA));
		ballDYFP = mul(speedTo << 16, cos(angleToTargetA));
		ballDZFP = speedTo << 16;

		ballKickedByPlayer = ballHeldByPlayer;
		ballHeldByPlayer = null;
		kickScored = false;
		ballDZAffectorFP = -42860;
	}

	/**
	 * Returns {angle, speed, wind-adjusted angle, wind-adjusted speed} for a kick at a target. The
	 * angle comes from atan of |dx| / |dy|, placed in the right quadrant; the time comes from the
	 * height-versus-distance formula, and speed = distance / time. The wind version first
	 * subtracts the drift the affectors cause over that time. Entry 0 is -1 when the y distance is
	 * under about 2 units or the distance does not exceed passHeightFP.
	 */
	public int[] getPassToPointValues(int targetXFP, int targetYFP, int passHeightFP) {
		int angleToTargetA,
			distanceToTargetFP,
			distanceToTargetWindAdjFP,
			dyDistanceToTargetWindAdjFP,
			timeToTargetFP,
			speedToTime,
			angleToTargetWindAdjA,
			speedToWindAdj;

		int[] dpResults = new int[4];

		angleToTargetA = 0;
		speedToTime = 0;
		speedToWindAdj = 0;
		angleToTargetWindAdjA = 0;

		int xDistanceFP = targetXFP - ballXFP;
		int yDistanceFP = targetYFP - ballYFP;

		distanceToTargetFP = sqrt(mul(xDistanceFP, xDistanceFP) + mul(yDistanceFP, yDistanceFP));

		if (Math.abs(yDistanceFP >> 16) > 1 && distanceToTargetFP > passHeightFP) {

			angleToTargetA = atan(div(Math.abs(xDistanceFP), Math.abs(yDistanceFP)));
			// Quadrant placement: a target at smaller y gives 180 ± a, and one at smaller x and
			// larger y gives 360 − a. Angles below 90 then get 360 added, so results lie in
			// 90..449 and angles around larger y do not wrap past 360. Examples: dx 0, dy −10
			// gives 180; dx 5, dy 5 gives about 45, which becomes 405.
			if (yDistanceFP < 0) {
				if (xDistanceFP < 0) {
					angleToTargetA = 180 + angleToTargetA;
				} else {
					angleToTargetA = 180 - angleToTargetA;
				}
			} else if (xDistanceFP < 0) {
				angleToTargetA = 360 - angleToTargetA;
			}

			if (angleToTargetA < 90) {
				angleToTargetA += 360;
			}

			// 131072 is 2 × ONE. Since the distance exceeds passHeightFP, the numerator is
			// negative, and dividing by the negative constant gives a positive value to take the
			// root of.
			timeToTargetFP = sqrt(div(mul(131072, passHeightFP - distanceToTargetFP), -642908));

			speedToTime = div(distanceToTargetFP, timeToTargetFP);

			// Over the flight time, the affectors (applied per step, 15 steps per time unit) shift
			// the ball by affector × TIMER × time, so the aim point is moved against that drift.
			dyDistanceToTargetWindAdjFP = yDistanceFP - mul(ballDYAffectorFP * TIMER, timeToTargetFP);
			distanceToTargetWindAdjFP = sqrt(mul(xDistanceFP, xDistanceFP) + mul(dyDistanceToTargetWindAdjFP, dyDistanceToTargetWindAdjFP));

			int xDistanceWindAdjFP = xDistanceFP - mul(ballDXAffectorFP * TIMER, timeToTargetFP);

			if (Math.abs(dyDistanceToTargetWindAdjFP >> 16) > 1 && distanceToTargetWindAdjFP > passHeightFP) {

				// Angle correction
				angleToTargetWindAdjA = atan(div(Math.abs(xDistanceWindAdjFP), Math.abs(dyDistanceToTargetWindAdjFP)));
				if (dyDistanceToTargetWindAdjFP < 0) {
					if (xDistanceWindAdjFP < 0) {
						angleToTargetWindAdjA = 180 + angleToTargetWindAdjA;
					} else {
						angleToTargetWindAdjA = 180 - angleToTargetWindAdjA;
					}
				} else if (xDistanceWindAdjFP < 0) {
					angleToTargetWindAdjA = 360 - angleToTargetWindAdjA;
				}

				if (angleToTargetWindAdjA < 90) {
					angleToTargetWindAdjA += 360;
				}

				// Speed correction
				speedToWindAdj = sqrt(div(mul(131072, passHeightFP - distanceToTargetWindAdjFP), -642908));

				speedToWindAdj = div(distanceToTargetWindAdjFP, speedToWindAdj);
			} else {
				angleToTargetA = -1;
				angleToTargetA = -1;
			}
		} else {
			angleToTargetA = -1;
			angleToTargetA = -1;
		}

		dpResults[0] = angleToTargetA;
		dpResults[1] = speedToTime;
		dpResults[2] = angleToTargetWindAdjA;
		dpResults[3] = speedToWindAdj;

		return dpResults;
	}

	/**
	 * Starts a pass from the holder, which must be non-null. It refuses when the target already
	 * holds the ball or a pass is in flight. With pass false, a south-half team cannot pass toward
	 * smaller y, and passes longer than MAX_PASS_DISTANCE are refused with a message. The apex
	 * height is a tenth of the distance, so 20 units give 2.
	 */
	public boolean passToPlayer(Player passToPlayer, boolean pass) {
		if (ballHeldByPlayer != passToPlayer && ballPassedToPlayer == null) {
			int dxFP = passToPlayer.xPosFP - ballHeldByPlayer.xPosFP;
			int dyFP = passToPlayer.yPosFP - ballHeldByPlayer.yPosFP;
			int passHeightFP;

			if (
				!pass &&
				teams[ballHeldByPlayer.team].teamHalf == SOUTH_HALF &&
				dyFP < 0
			) {
				setOnScreenString(super.langT[40], 5);
				return false;
			}

			int distanceFP = sqrt(mul(dxFP, dxFP) + mul(dyFP, dyFP));

			if (distanceFP == 0) {
				return false;
			}

			if (!pass && distanceFP > MAX_PASS_DISTANCE) {
				setOnScreenString(super.langT[41], 5);
				return false;
			}
			passHeightFP = distanceFP / 10;

    		// Time to climb to the apex under the constant pull. The horizontal speeds cover the
    		// distance in twice that time, up and back down.
    		int timeFP = (sqrt(div(-2 * passHeightFP, -642908)));

			ballDXFP = div(dxFP, (timeFP * 2));
			ballDYFP = div(dyFP, (timeFP * 2));
			ballDZFP = div(passHeightFP, timeFP) - mul(-642908, timeFP) / 2;

			if (ballDXFP < 0) {
				ballHeldByPlayer.setMove(Player.PASS_LEFT, true);
			} else {
				ballHeldByPlayer.setMove(Player.PASS_RIGHT, true);
			}

			ballHeldByPlayer = null;
			ballPassedToPlayer = passToPlayer;
			ballDZAffectorFP = -42860;

			return true;
		}
		return false;
	}

	/**
	 * Draws the ball as an ellipse at its ground point, lifted by half its scaled height. Its size
	 * grows with height but not with zoom: 4 × 8 pixels on the ground, 4 × 9 at 1 unit up. When
	 * the ball is held, the carrier supplies the offset.
	 */
	public void paintBall(Graphics g, int pX, int pY, int scaleFP) {
		int x = (mul(ballXFP, scaleFP) >> 16) + pX;
		int y = (mul(ballYFP, scaleFP) >> 16) + pY;
		int ballHeight = (mul(ballZFP, scaleFP) >> 16) / 2;
		int w = ((4 << 16) + (ballZFP / 2)) >> 16;
		int h = ((8 << 16) + ballZFP) >> 16;
		int[] bO = new int[2];

		if (ballHeldByPlayer != null) {
			bO = ballHeldByPlayer.getBallOffsets(scaleFP);
		}
		g.setColor(0x00ffffff);
		g.fillArc(x - w / 2 + bO[0], y - h / 2 - ballHeight + bO[1], w, h, 0, 360);
		g.setColor(0);
		g.drawArc(x - w / 2 + bO[0], y - h / 2 - ballHeight + bO[1], w, h, 0, 360);
	}

	/**
	 * Copies the header (with palette) and a newWidth × newHeight block starting at (newX, newY),
	 * writing the new size into bytes 2–5; one byte per pixel is assumed. For example, digit 3 of
	 * s.bsi is the 3 × 5 block at x 9.
	 */
	private byte[] chopOutImage(byte[] imageData, int newX, int newY, int newWidth, int newHeight) {
		int headerLength = (((imageData[0] & 0xff) % 256) << 8) + ((imageData[1] & 0xff) % 256) + 2;

		byte[] byteReturn = new byte[headerLength + (newWidth * newHeight)];

		System.arraycopy(imageData, 0, byteReturn, 0, headerLength);

		byteReturn[2] = (byte) ((newWidth >> 8) & 0xff);
		byteReturn[3] = (byte) (newWidth & 0xff);
		byteReturn[4] = (byte) ((newHeight >> 8) & 0xff);
		byteReturn[5] = (byte) (newHeight & 0xff);

		int oldWidth = (((imageData[2] & 0xff) % 256) << 8) + (imageData[3] & 0xff) % 256;

		for (int y = 0; y < newHeight; y++) {
			for (int x = 0; x < newWidth; x++) {
				byteReturn[headerLength + y * newWidth + x] = imageData[headerLength + (newY + y) * oldWidth + x + newX];
			}
		}

		return byteReturn;
	}

	/**
	 * Applies each listed transform to imageData in place and returns the same array with updated
	 * size bytes. Each step reads imageData and writes bTemp, copying back between steps; a rotate
	 * swaps width and height after its step. Rotation sets output pixel (row r, column c) from
	 * input (H − 1 − c, r).
	 */
	private static byte[] transformImage(byte[] imageData, int[] transformOrder) {
		int j, swap;
		byte[] bTemp;
		int headerLength = (((imageData[0] & 0xff) % 256) << 8) + ((imageData[1] & 0xff) % 256) + 2;
		int width = (imageData[2] & 0xff) % 256 * 256 + (imageData[3] & 0xff) % 256;
		int height = (imageData[4] & 0xff) % 256 * 256 + (imageData[5] & 0xff) % 256;

		if (transformOrder != null) {
			bTemp = new byte[width * height];
			for (j = 0; j < transformOrder.length; j++) {
				int heightPlusY = height - 1;
				int xPlusWidth = width - 1;

				// Mirror reverses each row; flip reverses the row order.
				if ((transformOrder[j] & IMAGE_MIRROR) == IMAGE_MIRROR) {
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							bTemp[y * width + x] = imageData[headerLength + (y * width) + (xPlusWidth - x)];
						}
					}
				} else if ((transformOrder[j] & IMAGE_FLIP) == IMAGE_FLIP) {
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							bTemp[(y * width) + x] = imageData[headerLength + ((heightPlusY - y) * width + x)];
						}
					}
				} else if ((transformOrder[j] & IMAGE_ROTATE_90) == IMAGE_ROTATE_90) {
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							bTemp[(y * width) + x] = imageData[headerLength + (
								((heightPlusY - ((y * width) + x) % height) * width) +
								((y * width) + x) / height
							)];
						}
					}
				}

				if (j < transformOrder.length - 1) {
					System.arraycopy(bTemp, 0, imageData, headerLength, bTemp.length);
				}

				if ((transformOrder[j] & IMAGE_ROTATE_90) == IMAGE_ROTATE_90) {
					swap = width;
					width = height;
					height = swap;
				}
			}
			System.arraycopy(bTemp, 0, imageData, headerLength, bTemp.length);
		}

		imageData[2] = (byte) ((width >> 8) & 0xff);
		imageData[3] = (byte) (width & 0xff);
		imageData[4] = (byte) ((height >> 8) & 0xff);
		imageData[5] = (byte) (height & 0xff);
		return imageData;
	}

	/**
	 * Builds a palette PNG in memory: the signature and an IHDR from bytes 2–6, a PLTE from the
	 * palette, an optional tRNS that makes index 0 fully transparent when bit 0x80 of byte 6 is
	 * set, and an IDAT holding one uncompressed deflate block with each row prefixed by filter
	 * byte 0. Returns null if writing fails.
	 */
	private static Image createPNG(byte[] imageData) {
		Image imgReturn = null;

		try {
			byte[] bPNG;
			byte[] IHDR = new byte[] {
				-119,'P','N','G',0x0d,0x0a,0x1a,0x0a,                    // 0
				0,0,0,13,'I','H','D','R'};                               // 8

			// Bit depth, colour type, compression, filter and interlace
			byte[] ColourData = new byte[5];
			byte[] PLTE = new byte[] {'P','L','T','E'};

			int CRCOfs;
			int width, height;

			byte[] IDAT;

			int j;

			int dataOfs;        // Offset of actual image data

			width = (imageData[2] & 0xff) % 256 * 256 + (imageData[3] & 0xff) % 256;
			height = (imageData[4] & 0xff) % 256 * 256 + (imageData[5] & 0xff) % 256;

			// Setup the output stream

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Write the header
			dos.write(IHDR);

			// Set the image width & height
			dos.writeInt(width);
			dos.writeInt(height);

			// Byte 6 packs the bit depth in bits 3–6 and the colour type in bits 0–2. Compression,
			// filter and interlace stay 0.
			ColourData[0] = (byte) ((imageData[6] >> 3) & 0x0f);
			ColourData[1] = (byte) (imageData[6] & 0x07);
			ColourData[2] = 0;

			// The CRC covers the chunk type and data, starting at byte 12
			dos.write(ColourData,0,5);
			dos.writeInt(crc(baos.toByteArray(),12));  // CRC IHDR

			// PLTE's type starts after the 8 signature bytes, the 25-byte IHDR chunk and PLTE's
			// 4-byte length, at offset 37. Each later chunk adds its 12 bytes of framing plus its
			// data.
			CRCOfs = 12 + 25;
			dos.writeInt(imageData[7] * 3);
			dos.write(PLTE);
			dos.write(imageData,8,imageData[7] * 3);

			dos.writeInt(crc(baos.toByteArray(),CRCOfs)); // CRC PLTE
			CRCOfs += 12 + (imageData[7] * 3);

			dataOfs = 8 + (imageData[7] * 3);

			if ((imageData[6] & 0x80) > 0) {
				// Write a transparency block
				dos.writeInt(1);
				dos.write(new byte[] {'t','R','N','S'});
				dos.writeByte(0);
				dos.writeInt(crc(baos.toByteArray(),CRCOfs));
				CRCOfs += 13;
			}

			// The zlib stream is two header bytes, block header 0x01 (final, stored), LEN and its
			// one's complement NLEN, the rows, then Adler-32. LEN is 16 bits, so pixels plus rows
			// must fit in 65535. For example, 20 × 10 gives LEN 210 and an IDAT of 221 bytes.
			j = (width * height);
			IDAT = new byte[11 + (j + (j / width))];

			IDAT[0] = (byte)0x78;
			IDAT[1] = (byte)0xda;
			IDAT[2] = (byte)0x01;

			j += (j / width);

			IDAT[3] = (byte)(j & 0xff);
			IDAT[4] = (byte)((j >> 8) & 0xff);

			IDAT[5] = (byte) ((j ^ 0xff) & 0xff);
			IDAT[6] = (byte) (((j >> 8) ^ 0xff) & 0xff);

			for (j = 0; j < height; j++) {
				// Row j starts at offset 8 + j(width + 1), leaving byte 7 + j(width + 1) as the
				// zero filter byte.
				System.arraycopy(imageData,dataOfs + (j * width),IDAT,8 + (j * (width + 1)),width);
			}

			// Write the adler checksum

			int s1 = 1;     // Sum 1
			int s2 = 0;     // Sum 2

			// Adler-32 over the uncompressed data from offset 7, stored big-endian in the last
			// four bytes.
			for (j = 7; j < (IDAT.length - 4); j++) {
				s1 += (IDAT[j] & 0xff);
				s1 %= 65521;
				s2 += s1;
				s2 %= 65521;
			}

			j = (s2 << 16) + s1;

			IDAT[IDAT.length - 4] = (byte)((j >> 24) & 0xff);
			IDAT[IDAT.length - 3] = (byte)((j >> 16) & 0xff);

			IDAT[IDAT.length - 2] = (byte)((j >> 8) & 0xff);
			IDAT[IDAT.length - 1] = (byte)(j & 0xff);

			dos.writeInt(IDAT.length);                                // Size of IDAT
			dos.write(new byte[] {'I','D','A','T'});
			dos.write(IDAT);
			dos.writeInt(crc(baos.toByteArray(),CRCOfs));

			// An empty IEND chunk with its fixed CRC.
			dos.write(new byte[] {
				0, 0, 0, 0,                             // IEND
				'I','E','N','D',
				-82, 'B', '`', -126});          // 0xae,  0x42,  0x60,  0x82

			// Create the PNG image
			bPNG = baos.toByteArray();
			dos.close();
			imgReturn = Image.createImage(bPNG,0,bPNG.length);
		} catch (IOException ioe) { }
		return imgReturn;
	}

	private static long[] crcTable = null;

	/**
	 * Standard CRC-32 (reflected polynomial 0xedb88320) over buf from ofs to the end, with the
	 * table built on first use. Callers pass the offset of the current chunk's type, because the
	 * buffer ends with that chunk's data.
	 */
	private static int crc(byte[] buf, int ofs) {
			// Compute the CRC
		if (crcTable == null) {
			crcTable = new long[256];

			for (int j = 0; j < 256; j++) {
				long l = j;
				for (int k = 0; k < 8; k++) {
					if ((l & 1) == 1) {
						l = 0xedb88320L ^ (l >> 1);
					} else {
						l >>= 1;
					}
				}
				crcTable[j] = l;
			}
		}

		long crc = 0xffffffffL;
		for (int j = ofs; j < buf.length; j++) {
			long k = 0xffL & (crc ^ buf[j]);
			crc = crcTable[(int)k] ^ (crc >> 8);
		}
		return (int)(crc ^ 0xffffffffL);
	}

	/**
	 * 16.16 multiply using a 64-bit product shifted right by 16. The sign is applied to the
	 * magnitude, so truncation goes toward zero. For example, mul(3 × ONE, ONE / 2) = 98304, which
	 * is 1.5.
	 */
	public static int mul(int a, int b) {
		boolean isNeg = ((a < 0 && b > 0) || (a > 0 && b < 0));

		if (a < 0) {
			a = -a;
		}
		if (b < 0) {
			b = -b;
		}
		return isNeg ? (int) (-(((long)a * b) >> 16)) : (int) (((long)a * b) >> 16);
	}

	/**
	 * 16.16 divide: a is shifted left 16 in 64 bits and divided by b, truncating toward zero. A b
	 * of 0 throws ArithmeticException. For example, div(ONE, 4 × ONE) = 16384.
	 */
	public static int div(int a, int b) // a / b
	{
		boolean isNeg = ((a < 0 && b > 0) || (a > 0 && b < 0));

		if (a < 0) {
			a = -a;
		}
		if (b < 0) {
			b = -b;
		}
		return isNeg ? (int) -(((long)a << 16) / b) : (int) (((long)a << 16) / b);
	}

	/**
	 * Newton's method starting from (root + 1) / 2, stopping after 16 rounds or when the guess
	 * repeats; 0 returns 0 at once. For example, root 4 goes 2.5, 2.05, about 2.0006, then 2.0.
	 */
	public static int sqrt(int root) {
		if (root == 0) {
			return 0;
		}

		int iterations = 0;
		int last = 0;
		int guess = (root + ONE) >> 1;

		while ((iterations < 16) && (last != guess)) {
			last = guess;
			guess = (guess + div(root, guess)) >> 1;
			iterations++;
		}

		return guess;
	}

	/**
	 * Takes whole degrees, with |i| below 32768 because of the shift, and returns 16.16. It
	 * reduces the angle to 0..360, folds it into −90..90 using sin's symmetry, scales it to −1..1
	 * and evaluates an odd polynomial in that fraction. For example, sin(90) folds to 90, scales
	 * to ONE, and the polynomial gives 65535.
	 */
	public static int sin(int i) {
		int iPlus90,
			result;

		iPlus90 = (i << 16) % (ONE * 360);
		if (iPlus90 < 0) {
			iPlus90 += ONE * 360;
		}

		if (iPlus90 >= ONE * 90 && iPlus90 < ONE * 270) {
			iPlus90 = (ONE * 180) - iPlus90;
		} else if (iPlus90 >= ONE * 270 && iPlus90 < ONE * 360) {
			iPlus90 = -((ONE * 360) - iPlus90);
		}

		iPlus90 /= 90;

		result = mul(-286, mul(iPlus90,iPlus90)) + 5209;
		result = mul(result,mul(iPlus90,iPlus90)) - 42331;
		result = mul(result,mul(iPlus90,iPlus90)) + 102943;
		result = mul(result,iPlus90);

		return result;
	}

	/**
	 * Takes a 16.16 ratio in −1..1 (otherwise it throws ArithmeticException) and returns whole
	 * degrees. It subtracts a polynomial in |x| times sqrt(1 − |x|) from 90, restores the sign,
	 * and the final >> 16 floors the result. For example, asin(ONE) has sqrt(0) = 0, so it returns
	 * 90.
	 */
	public static int asin(int degree) {
		int result;

		if (Math.abs(degree) > ONE) {
			throw new ArithmeticException();
		}

		boolean isNeg = (degree < 0);
		degree = Math.abs(degree);

		result = mul(566,degree) - 2343;
		result = mul(result,degree) + 5548;
		result = mul(result,degree) - 14032;
		result = mul(result,degree) + 102943;
		result = (ONE * 90) - div(mul(sqrt(ONE - degree), result),DEG_2_RAD);

		if (isNeg) {
			result = -result;
		}
		if (isNeg) {
			result >>= 16;
		} else {
			result >>= 16;
		}
		return result;
	}

	public static int cos(int a) {
		return sin(90 - a);
	}

	/**
	 * Degrees for a non-negative 16.16 tangent, computed as asin(r / sqrt(1 + r²)). For example, r
	 * = ONE gives a ratio near 0.707 and about 45.
	 */
	public static int atan(int relation) {
		int hyp = sqrt(ONE + mul(relation, relation));
		if (hyp >= relation) {
			return asin(div(relation,hyp));
		}
		return asin(ONE);
	}

	/**
	 * Runs the kick sliders on their own thread, started by the constructor, until both have
	 * stopped. Each tick takes one queued key under the pitch's lock, moves the running slider by
	 * 1 and reverses it at 0 and 100. The first fire stops the angle slider and starts the
	 * velocity slider; the second calls kick and enters MODE_KICK. Ticks last 1000 / (15 × 7) = 9
	 * ms.
	 */
	private class SliderThread implements Runnable {
		private Thread instance;

		public SliderThread() {
			instance = new Thread(this);
			instance.start();
		}

		public void run() {
			while (!angleSliderStopped || !velocitySliderStopped) {
				synchronized (RugbyPitch.this) {	// the match loop takes keys from the same queue
					if (keysPressed.size() > 0) {
						int[] iKeyPress = (int[])keysPressed.elementAt(0);
						keysPressed.removeElementAt(0);

						if (teams[iKeyPress[0]].mode == MODE_KICK_ANGLE && iKeyPress[1] == KEY_FIRE && !angleSliderStopped) {
							angleSliderStopped = true;
							velocitySliderStopped = false;
							teams[iKeyPress[0]].mode = MODE_KICK_VELOCITY;
						} else if (teams[iKeyPress[0]].mode == MODE_KICK_VELOCITY && iKeyPress[1] == KEY_FIRE && !velocitySliderStopped) {
							velocitySliderStopped = true;
							// Speed is the slider value / 4, so 0..100 gives 0..25. With a start
							// value of 90 or more, the angle is start + 100 − value, so the slider
							// reads from the far end.
							kick(
								angleSliderStartValue + (
									(angleSliderStartValue >= 90) ?
									100 - angleSliderValue :
									angleSliderValue
								),
								velocitySliderValue / 4
							);
							teams[iKeyPress[0]].mode = MODE_KICK;
							vibrate(50, 200);
						}
					}
				}
				if (!angleSliderStopped) {
					angleSliderValue += angleSliderCounter;
					// A stop value set from outside halts the slider when reached exactly, acting
					// like a fire press for this slider.
					if (angleSliderStopAt != 0) {
						if (angleSliderValue == angleSliderStopAt) {
							angleSliderStopAt = 0;
							angleSliderStopped = true;
							velocitySliderStopped = false;
							teams[getAnyPlayerAssociatedWithBall().team].mode = MODE_KICK_VELOCITY;
						}
					}
					if (angleSliderValue == 100 || angleSliderValue == 0) {
						angleSliderCounter = -angleSliderCounter;
					}
				} else if (!velocitySliderStopped) {
					velocitySliderValue += velocitySliderCounter;
					if (velocitySliderStopAt != 0) {
						if (velocitySliderValue == velocitySliderStopAt) {
							velocitySliderStopAt = 0;
							velocitySliderStopped = true;
							kick(
								angleSliderStartValue + (
									(
										angleSliderStartValue >= 90 &&
										angleSliderStartValue <= 270
									) ?
									100 - angleSliderValue :
									angleSliderValue
								),
								velocitySliderValue / 4
							);
							teams[getAnyPlayerAssociatedWithBall().team].mode = MODE_KICK;
						}
					}

					if (velocitySliderValue == 100 || velocitySliderValue == 0) {
						velocitySliderCounter = -velocitySliderCounter;
					}
				}
				try {
					instance.sleep(1000 / (TIMER * goalKickCounterTo));
				} catch (InterruptedException e) { }
			}
		}
	}
}
