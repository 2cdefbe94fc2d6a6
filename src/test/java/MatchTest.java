/*
 * Plays a match through the phone's keys and menus, one rule area per test: kick-off, open play
 * and the zoomed-out view, passing, tackles, fouls, tries and conversions, drop goals and
 * penalties, full time, and the in-game menu. Most tests halt the match, place both sides and the
 * ball with Phone.position, then resume and press keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

/* A match against the computer on Easy, played with the phone's keys. */
public class MatchTest extends OnThePitch
{
	@Test
	public void kickOffPutsTheTeamsInTheirHalvesAndTheBallInPlay() throws Exception
	{
		assertEquals("Lions", user.teamName);
		assertEquals("EAG", computer.teamScoreName);
		assertEquals(pitch.SOUTH_HALF, user.teamHalf);
		assertEquals(pitch.NORTH_HALF, computer.teamHalf);
		// A held ball shows the kick-off was caught, and the user's side is then in open play.
		Phone.waitFor("the kick caught", new Phone.Check() { public boolean done() { return pitch.ballHeldByPlayer != null; } });
		assertEquals(pitch.MODE_MOVEMENT, user.mode);
	}

	@Test
	public void openPlayRunsTheTeamsCarriesTheBallAndRunsTheClock() throws Exception
	{
		// The user's groups start well behind the computer's row 30, so 1.5 s of key 2 runs them
		// up the pitch, toward smaller y, without contact.
		Phone.position(pitch, new int[] {90, 96, 102}, 30, 1);
		Phone.resume(pitch);
		int ballY = pitch.ballYFP;
		int computerY = computer.groups[0].yPosFP;
		Phone.hold(Canvas.KEY_NUM2, 1500);
		assertTrue(user.groups[2].yPosFP < (102 << 16));
		assertTrue(pitch.ballYFP < ballY);
		// The ball moves with its carrier, player 1.
		assertEquals(user.players[1].yPosFP, pitch.ballYFP);
		// The computer's front group comes down, toward larger y, to meet the carrier.
		assertTrue(computer.groups[0].yPosFP > computerY);
		assertTrue((Integer) Phone.get(pitch, "scoreOffset") > 0);
		assertTrue((Integer) Phone.get(pitch, "timer") > 0);

		int scale = pitch.scaleFP;
		// # zooms out to the overview; in that view key 2 pans the centre up.
		Phone.key('#');
		Phone.waitFor("zoomed out", new Phone.Check() { public boolean done() throws Exception { return (Boolean) Phone.get(pitch, "pitchOverview"); } });
		assertTrue(pitch.scaleFP < scale);
		int centre = (Integer) Phone.get(pitch, "sCtrdOnYFP");
		Phone.hold(Canvas.KEY_NUM2, 500);
		assertTrue((Integer) Phone.get(pitch, "sCtrdOnYFP") < centre);
		Phone.waitFor("panels back", new Phone.Check() { public boolean done() throws Exception { return (Integer) Phone.get(pitch, "scoreOffset") == 0; } });
	}

	@Test
	public void passesGoBackwardsWithinReachAndWrongKeysFillTheMeter() throws Exception
	{
		// The ball is with player 3 in the row-66 group, so the row-60 group is ahead of him.
		Phone.position(pitch, new int[] {60, 66, 72}, 25, 3);
		Phone.resume(pitch);
		// Each pair is 3 and then a receiver digit, where digit n means player n - 1: player 0 is
		// ahead, player 8 is out of reach, * backs out, and player 4 is level.
		Phone.keys("31");
		assertEquals("No forward passes!", Phone.message(pitch));
		Phone.keys("39");
		assertEquals("Too far to pass!", Phone.message(pitch));
		Phone.keys("3*");
		assertEquals(pitch.MODE_MOVEMENT, user.mode);
		Phone.keys("35");
		Phone.waitFor("the pass caught", new Phone.Check() { public boolean done() { return pitch.ballHeldByPlayer == user.players[4]; } });
		// Three marks remain after these attempts. With no new marks the meter then drains one
		// mark after 91 ticks.
		assertEquals(3, user.foulCounter);
		Phone.waitFor("the meter emptying", new Phone.Check() { public boolean done() { return user.foulCounter == 2; } });
	}

	@Test
	public void aTackleIsWonWithOneThenRuckThenAPass() throws Exception
	{
		// The carrier runs into the computer's front group, which stands six rows ahead at row 54.
		Phone.runIntoTackle(pitch);
		assertEquals(pitch.MODE_TACKLE_SITUATION, user.mode);
		// The first attempt leaves the tackle situation as it was and adds one foul mark. The
		// second moves on to the pass, and 3 gives the ball to player 2.
		Phone.keys("17#");
		assertEquals(pitch.MODE_TACKLE_SITUATION, user.mode);
		assertEquals(1, user.foulCounter);
		Phone.keys("17");
		assertEquals(pitch.MODE_TACKLE_PASS, user.mode);
		Phone.keys("3");
		assertEquals(pitch.MODE_MOVEMENT, user.mode);
		assertEquals(user.players[2], pitch.getAnyPlayerAssociatedWithBall());
		// The win flags the computer's tackling group as beaten and clears its tackling player.
		assertTrue(computer.groups[0].lostTackle);
		assertEquals(null, computer.tacklingPlayer);
	}

	@Test
	public void afterAFoulTheOtherSidePlaysOn() throws Exception
	{
		Phone.position(pitch, new int[] {60, 66, 72}, 25, 1);
		Phone.resume(pitch);
		// Six wrong keys reach foulCounterTo, so the pitch gives a foul against the user.
		Phone.keys("999999");
		assertTrue(pitch.foulMode);
		assertEquals("Foul by Lions!", Phone.message(pitch));
		Phone.waitFor("the computer playing on", new Phone.Check() { public boolean done() { return !pitch.foulMode; } });
		assertEquals(1, pitch.getAnyPlayerAssociatedWithBall().team);

		Phone.waitFor("computer in open play", new Phone.Check() { public boolean done() { return computer.mode == pitch.MODE_MOVEMENT && pitch.ballHeldByPlayer != null; } });
		// Six 0 presses queued for the computer's side foul the computer in turn.
		Phone.computerPresses(pitch, 0, 6);
		Phone.waitFor("the ball given to the user", new Phone.Check() { public boolean done() { return user.mode == pitch.MODE_FOUL_COMMITED_AGAINST_R || user.mode == pitch.MODE_FOUL_COMMITED_AGAINST_R_P; } });
		// startsWith accepts both modes; the penalty mode adds a second sentence, as in
		// dropGoalsAndPenaltiesScoreThree.
		assertTrue(Phone.message(pitch).startsWith("Foul against you: press 1 to play on."));
		Phone.key('1');
		assertFalse(pitch.foulMode);
		assertEquals("Lions play on.", Phone.message(pitch));
	}

	@Test
	public void aTryScoresFiveAndTheConversionIsKickedWithTheSliders() throws Exception
	{
		Phone.position(pitch, new int[] {26, 32, 38}, 24, 1);
		// Every computer group counts as having lost a tackle, so none can stop the run to the
		// line.
		computer.lostTackle();
		Phone.resume(pitch);
		Phone.display().keyPressed(Canvas.KEY_NUM2);
		Phone.waitFor("the try", new Phone.Check() { public boolean done() { return user.score == 5; } });
		Phone.display().keyReleased(Canvas.KEY_NUM2);
		assertEquals("Barnes scores a try for Lions!", Phone.message(pitch));
		Phone.waitForMode(user, pitch.MODE_KICK_PRE_CONVERSION);
		Phone.waitFor("both sides in place", new Phone.Check() { public boolean done() { return user.getInPosition() && computer.getInPosition(); } });
		int kickerY = user.players[1].yPosFP;
		// Key 8 walks the kicker back, toward larger y, before the kick.
		Phone.hold(Canvas.KEY_NUM8, 500);
		assertTrue(user.players[1].yPosFP > kickerY);
		// Three presses of 5 step from placing the ball through angle and velocity to the kick.
		Phone.key('5');
		assertEquals(pitch.MODE_KICK_ANGLE, user.mode);
		Phone.key('5');
		assertEquals(pitch.MODE_KICK_VELOCITY, user.mode);
		Phone.key('5');
		assertEquals(pitch.MODE_KICK, user.mode);
		Phone.waitForKickOff(pitch);
		// The conversion adds 2 only if it goes over.
		assertTrue(user.score == 5 || user.score == 7);
	}

	@Test
	public void dropGoalsAndPenaltiesScoreThree() throws Exception
	{
		Phone.position(pitch, new int[] {80, 86, 92}, 25, 1);
		Phone.resume(pitch);
		Phone.menu();
		Phone.choose("Drop goal");
		// From row 80 the drop goal is refused; from row 50 it opens the angle slider.
		assertEquals("Too far out for a drop goal.", Phone.message(pitch));

		Phone.position(pitch, new int[] {50, 56, 62}, 25, 1);
		Phone.resume(pitch);
		Phone.menu();
		Phone.choose("Drop goal");
		assertEquals(pitch.MODE_KICK_ANGLE, user.mode);
		Phone.aim(pitch);
		Phone.key('0');
		Phone.waitForScore(pitch, 0, 3, "Barnes kicks a drop goal for Lions!");
		Phone.waitForKickOff(pitch);

		Phone.position(pitch, new int[] {40, 44, 48}, 36, 1);
		// The computer holds the ball at row 36 near the user's groups, and six queued 0 presses
		// foul the computer.
		Phone.give(pitch, computer.players[1]);
		Phone.resume(pitch);
		Phone.computerPresses(pitch, 0, 6);
		Phone.waitForMode(user, pitch.MODE_FOUL_COMMITED_AGAINST_R_P);
		assertEquals("Foul against you: press 1 to play on. Press 2 for a penalty kick.", Phone.message(pitch));
		// With the penalty offered, the match is halted to move the user's groups into range and
		// give the ball to player 1 before 2 is pressed.
		Phone.halt(pitch);
		Phone.rows(user, new int[] {50, 56, 62});
		Phone.give(pitch, user.players[1]);
		Phone.resume(pitch);
		Phone.key('2');
		assertEquals(pitch.MODE_KICK_ANGLE, user.mode);
		Phone.aim(pitch);
		Phone.waitForScore(pitch, 0, 6, " kicks a penalty goal for Lions!");
	}

	@Test
	public void fullTimeGivesTheResultThenTheTopScore() throws Exception
	{
		Phone.position(pitch, new int[] {60, 66, 72}, 30, 1);
		user.score = 3;
		// Puts the start 301 seconds in the past, so the match clock has run out.
		Phone.set(pitch, "startTime", new Long(System.currentTimeMillis() - 301000));
		Phone.resume(pitch);
		Phone.waitFor("full time", new Phone.Check() { public boolean done() throws Exception { return Phone.message(pitch).equals("Full time: Lions : 3 Eagles : 0"); } });
		Phone.waitFor("the result", new Phone.Check() { public boolean done() throws Exception { return Phone.message(pitch).equals("You won"); } });
		// The result messages take a while to pass, so the top-score screen gets eight seconds.
		Phone.waitFor("the top score", new Phone.Check() { public boolean done() { return Phone.current().getClass().getName().endsWith("BSGeneral"); } }, 8000);
		// The 3-0 win against the Eagles becomes the stored top score.
		assertEquals(3, Phone.get(Phone.midlet(), "pTopScore"));
		assertEquals("Eagles", Phone.get(Phone.midlet(), "oTopScoreTeamName"));
		Phone.key('5');
		assertEquals("Rugby Challenge", Phone.current().getTitle());
	}

	@Test
	public void theInGameMenuPausesSwitchesSoundAndQuitsToANewMatch() throws Exception
	{
		Phone.menu();
		Phone.choose("Pause");
		assertTrue((Boolean) Phone.get(pitch, "paused"));
		Phone.menu();
		Phone.choose("Resume");
		assertFalse((Boolean) Phone.get(pitch, "paused"));
		Phone.menu();
		Phone.choose("Sound off");
		assertEquals("Sound is off", Phone.text());
		Phone.press("OK");
		// Entry 3 of the in-game menu now offers Sound on.
		assertTrue(((List) Phone.current()).getString(3).equals("Sound on"));
		Phone.choose("Instructions");
		assertEquals("Instructions", Phone.current().getTitle());
		Phone.press("Quit");
		Phone.choose("Pause");
		Phone.menu();
		Phone.choose("Quit");
		assertEquals("Rugby Challenge", Phone.current().getTitle());
		// A new match after quitting gets fresh teams, and its pitch starts unpaused.
		pitch = Phone.kickOff("Lions", "Wolves");
		assertEquals("Wolves", pitch.teams[1].teamName);
		assertFalse((Boolean) Phone.get(pitch, "paused"));
	}
}
