/*
 * Lets the computer's side play whole passages while the user presses nothing or only stages
 * positions, then checks what the computer's queued keys achieved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* The computer's side, playing by the keys it adds to the pitch's queue. */
public class ComputerTest extends OnThePitch
{
	/* The user's carrier runs into the computer's front group; returns how long the computer took to go for the ball. */
	private long tackle() throws Exception
	{
		// Timing starts once both sides are in the tackle situation and stops when the computer
		// reaches the tackle, so it measures the computer's first wait.
		Phone.runIntoTackle(pitch);
		long start = System.currentTimeMillis();
		Phone.waitForMode(computer, pitch.MODE_TACKLE);
		return System.currentTimeMillis() - start;
	}

	@Test
	public void itWinsATackleFromAUserWhoPressesNothing() throws Exception
	{
		tackle();
		Phone.waitFor("the computer's pass", new Phone.Check() { public boolean done() { return computer.mode == pitch.MODE_MOVEMENT; } });
		assertEquals(1, pitch.getAnyPlayerAssociatedWithBall().team);
		assertTrue(user.groups[0].lostTackle);
	}

	@Test
	public void aHarderComputerReactsSooner() throws Exception
	{
		long easy = tackle();
		Phone.menu();
		Phone.choose("Quit");
		Phone.press("Options");
		Phone.choose("Difficulty");
		Phone.choose("Hard");
		kickOff();
		long hard = tackle();
		// Hard must be faster by more than half a second, not merely faster.
		assertTrue(easy + " " + hard, hard + 500 < easy);
	}

	@Test
	public void itKicksItsOwnPenaltyWithTheSlidersStoppingByThemselves() throws Exception
	{
		Phone.position(pitch, new int[] {80, 86, 92}, 84, 1);
		Phone.resume(pitch);
		// Six presses of 0 fill the user's six-mark foul meter, which hands the computer a
		// penalty.
		Phone.keys("000000");
		Phone.waitForMode(computer, pitch.MODE_KICK_ANGLE);
		Phone.waitForMode(computer, pitch.MODE_KICK);
		assertTrue((Boolean) Phone.get(pitch, "angleSliderStopped") && (Boolean) Phone.get(pitch, "velocitySliderStopped"));
		// 2 << 16 is two units in the pitch's 16.16 fixed point.
		Phone.waitFor("the ball in the air", new Phone.Check() { public boolean done() { return pitch.ballZFP > 2 << 16; } });
		Phone.waitForKickOff(pitch);
		// The slider error is random, so both a miss and a goal pass.
		assertTrue(computer.score == 0 || computer.score == 3);
	}

	@Test
	public void itScoresATryAndKicksItsConversion() throws Exception
	{
		Phone.position(pitch, new int[] {108, 108, 108}, 106, 1);
		Phone.give(pitch, computer.players[1]);
		user.lostTackle();
		Phone.resume(pitch);
		Phone.waitFor("the computer's try", new Phone.Check() { public boolean done() { return computer.score == 5; } });
		Phone.waitForMode(computer, pitch.MODE_KICK_PRE_CONVERSION);
		Phone.waitForMode(computer, pitch.MODE_KICK);
		Phone.waitForKickOff(pitch);
		assertTrue(computer.score == 5 || computer.score == 7);
	}
}
