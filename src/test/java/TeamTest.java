/*
 * Checks a team's rules on a match that the shared fixture sets up: which pitch tracks players
 * fill and which stay empty, which group leads, how a full foul meter pushes the offenders back,
 * and how a conversion places the kicker and the defence before the kick.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/* Team's rules, on the teams of a match that the program set up. */
public class TeamTest extends OnThePitch
{
	/**
	 * Writes each run of empty tracks as [first-last], so runs {1} and {9} read "[1-1][9-9]".
	 */
	private String runs(Vector emptyTracks)
	{
		String s = "";
		for (int i = 0; i < emptyTracks.size(); i++)
		{
			int[] run = (int[]) emptyTracks.elementAt(i);
			s += "[" + run[0] + "-" + run[run.length - 1] + "]";
		}
		return s;
	}

	@Test
	public void tracksFollowThePlayersAndEmptyRunsAreFound() throws Exception
	{
		Phone.position(pitch, new int[] {60, 66, 72}, 30, 1);
		for (int i = 0; i < 9; i++)
		{
			assertEquals(1, user.playersInTracks[i].length);
			assertEquals(i, user.playersInTracks[i][0].track);
		}
		// Nine players fill tracks 0 to 8, so track 9 is the only empty one.
		assertEquals("[9-9]", runs(user.getEmptyTracks()));

		user.players[4].dxFP = pitch.GRID_WIDTH_FP;
		user.players[4].move();
		assertEquals(2, user.players[4].track);
		assertEquals(2, user.playersInTracks[2].length);
		// The move leaves track 1 empty and puts two players in track 2.
		assertEquals("[1-1][9-9]", runs(user.getEmptyTracks()));
		user.players[3].dxFP = 2 * pitch.GRID_WIDTH_FP;
		user.players[3].move();
		// The second move also empties track 0, and adjacent empty tracks join into one run,
		// [0-1].
		assertEquals("[0-1][9-9]", runs(user.getEmptyTracks()));
	}

	@Test
	public void theFurthestForwardGroupIsTheOneNearestTheOpponentsGoal() throws Exception
	{
		Phone.position(pitch, new int[] {60, 50, 70}, 30, 1);
		Phone.rows(computer, new int[] {40, 45, 30});
		// The user's lead group has the smallest row, 50, and the computer's the largest, 45, so
		// the two sides attack in opposite directions.
		assertEquals(user.groups[1], user.getFurthestForwardGroup());
		assertEquals(computer.groups[1], computer.getFurthestForwardGroup());
	}

	@Test
	public void aFullFoulMeterGivesAFoulAndTheOffendersMoveBack() throws Exception
	{
		Phone.position(pitch, new int[] {60, 66, 72}, 30, 1);
		Phone.resume(pitch);
		// Five presses leave the meter one short of full, and the sixth fills it.
		Phone.keys("00000");
		assertEquals(user.foulCounterTo - 1, user.foulCounter);
		assertFalse(pitch.foulMode);
		Phone.keys("0");
		assertTrue(pitch.foulMode);
		assertEquals(0, user.foulCounter);
		assertEquals(pitch.MODE_FOUL_COMMITED_MOVE_BACK, user.mode);
		// The offenders' front group ends at least two grid rows behind the computer's, away from
		// north.
		assertTrue(user.getFurthestForwardGroup().yPosFP >= computer.getFurthestForwardGroup().yPosFP + 2 * pitch.GRID_HEIGHT_FP);
	}

	@Test
	public void theKickerConvertsAloneInLineWithTheTryAndTheDefenceStandsOnItsLine() throws Exception
	{
		Phone.position(pitch, new int[] {26, 32, 38}, 24, 1);
		computer.lostTackle();
		Phone.resume(pitch);
		Phone.display().keyPressed(Canvas.KEY_NUM2);
		// Key 2 stays held until conversion mode starts.
		Phone.waitForMode(user, pitch.MODE_KICK_PRE_CONVERSION);
		Phone.display().keyReleased(Canvas.KEY_NUM2);
		Player kicker = user.players[1];
		int tryXPosFP = kicker.xPosFP;
		assertEquals(4, user.groups.length);
		assertEquals(kicker, user.groups[kicker.group].players[0]);
		assertEquals(1, user.groups[kicker.group].players.length);
		assertEquals(2, user.groups[0].players.length);
		Phone.waitFor("both sides in place", new Phone.Check() { public boolean done() { return user.getInPosition() && computer.getInPosition(); } });
		assertEquals(tryXPosFP, kicker.xPosFP);
		assertEquals(pitch.NORTH_22M_LINE_Y_FP, kicker.yPosFP);
		for (int i = 0; i < 3; i++)
		{
			assertTrue(user.groups[i].yPosFP > kicker.yPosFP);
			assertEquals(pitch.NORTH_GOAL_LINE_Y_FP, computer.groups[i].players[0].yPosFP);
		}
		Phone.key('5');
		Phone.aim(pitch);
		Phone.waitForScore(pitch, 0, 7, "Barnes converts for Lions!");
	}
}
