import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/*
 * Drives RugbyChallenge in MicroEmulator's headless phone, as a user
 * does: the MIDlet is started by its class name, then soft-key commands,
 * list choices and key presses reach it through the phone's display.
 */
public class Phone
{
	/**
	 * The headless phone can be launched only once per test run; later starts reinitialise the
	 * MIDlet inside it.
	 */
	private static boolean started;

	/* Starts the MIDlet, or quits it and starts it anew on the same record stores. */
	public static RugbyChallenge start() throws Exception
	{
		final Object before = MIDletBridge.getCurrentMIDlet();
		if (!started)
		{
			started = true;
			// Record stores are kept in memory, so a new store manager empties them.
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "RugbyChallenge"});
		}
		else
		{
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		// Waits for a new MIDlet instance, not the old one, showing its main menu.
		waitFor("main menu", new Check() { public boolean done() throws Exception { return MIDletBridge.getCurrentMIDlet() != before && MIDletBridge.getCurrentMIDlet() instanceof RugbyChallenge && current() == get(midlet(), "mainMenu"); } });
		return midlet();
	}

	/* A new phone: empty record stores, then the MIDlet started. */
	public static RugbyChallenge fresh() throws Exception
	{
		// On the first start the memory stores are already empty.
		if (started)
		{
			((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager());
		}
		return start();
	}

	public static RugbyChallenge midlet()
	{
		return (RugbyChallenge) MIDletBridge.getCurrentMIDlet();
	}

	public static RugbyPitch pitch() throws Exception
	{
		return (RugbyPitch) get(midlet(), "canvas");
	}

	public static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current()
	{
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	public static Vector commands(Displayable d) throws Exception
	{
		// getCommands is not public, so it is reached through reflection.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	/* Presses the soft key of the current screen's command with this label. */
	public static void press(String label) throws Exception
	{
		Displayable d = current();
		Vector cs = commands(d);
		for (int i = 0; i < cs.size(); i++)
		{
			Command c = (Command) cs.elementAt(i);
			if (c.getLabel().equals(label))
			{
				display().commandAction(c, d);
				shown(d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d.getTitle() + " " + d);
	}

	/* The right soft key of the match screen: the in-game menu. */
	public static void menu() throws Exception
	{
		Vector cs = commands(current());
		for (int i = 0; i < cs.size(); i++)
		{
			Command c = (Command) cs.elementAt(i);
			// Fires every OK-type command on the screen, then gives the menu 150 ms to appear.
			if (c.getCommandType() == Command.OK)
			{
				display().commandAction(c, current());
			}
		}
		Thread.sleep(150);
	}

	/* Gives the phone up to three seconds to show the screen that follows d. */
	private static void shown(Displayable d) throws Exception
	{
		// Polls every 50 ms for up to 60 tries, about 3 s, then waits 100 ms more. A screen that
		// never changes raises no error.
		for (int i = 0; i < 60 && current() == d; i++)
		{
			Thread.sleep(50);
		}
		Thread.sleep(100);
	}

	/* Chooses the entry with this text in the current list. */
	public static void choose(String text) throws Exception
	{
		List l = (List) current();
		for (int i = 0; i < l.size(); i++)
		{
			if (l.getString(i).equals(text))
			{
				// The entry is selected first so that the list's select command acts on it, as a
				// user's press would.
				l.setSelectedIndex(i, true);
				display().commandAction(List.SELECT_COMMAND, l);
				shown(l);
				return;
			}
		}
		throw new AssertionError("no entry " + text + " in " + l.getTitle());
	}

	public static String text()
	{
		Form f = (Form) current();
		String s = "";
		for (int i = 0; i < f.size(); i++)
		{
			if (f.get(i) instanceof StringItem)
			{
				// The string items are joined with no separator.
				s += ((StringItem) f.get(i)).getText();
			}
		}
		return s;
	}

	public static void key(int code) throws Exception
	{
		display().keyPressed(code);
		display().keyReleased(code);
		// The 120 ms pause lets the match loop see the key before the next one.
		Thread.sleep(120);
	}

	public static void keys(String digits) throws Exception
	{
		for (int i = 0; i < digits.length(); i++)
		{
			// In MIDP, key codes for digits, * and # are their characters, so '5' is KEY_NUM5.
			key(digits.charAt(i));
		}
	}

	/* Play, the two teams, the coin-toss info, heads, stop the coin, the toss result, and a key to start. */
	public static RugbyPitch kickOff(String team, String opposition) throws Exception
	{
		press("Play");
		choose(team);
		choose(opposition);
		waitForTitle("Coin toss");
		Thread.sleep(300);
		press("OK");
		waitForTitle("Call the coin");
		choose("Heads");
		waitFor("coin", new Check() { public boolean done() throws Exception { return current() instanceof Canvas; } });
		Thread.sleep(300);
		key(Canvas.KEY_NUM5);
		waitFor("toss result", new Check() { public boolean done() throws Exception { return "You won".equals(current().getTitle()) || "You lost".equals(current().getTitle()); } });
		final RugbyPitch pitch = pitch();
		// OK is pressed only after the coin's thread has ended.
		waitFor("the coin put away", new Check() { public boolean done() throws Exception { return !((Thread) get(pitch, "mainThread")).isAlive(); } });
		press("OK");
		play(pitch);
		return pitch;
	}

	/* A key, as the pitch waits for one after a kick-off, and the view zoomed in on the ball. */
	public static void play(final RugbyPitch pitch) throws Exception
	{
		if ((Boolean) get(pitch, "pitchOverview"))
		{
			// Key 0 leaves the overview and starts play.
			key(Canvas.KEY_NUM0);
			waitFor("match running", new Check() { public boolean done() throws Exception { return !(Boolean) get(pitch, "pitchOverview"); } });
		}
	}

	/* Stops the match loop as the phone does when another screen is shown, so a test may set up a position. */
	public static void halt(RugbyPitch pitch) throws Exception
	{
		// hideNotify stops the match loop; the wait for its thread to end lasts at most 2 s.
		pitch.hideNotify();
		((Thread) get(pitch, "mainThread")).join(2000);
	}

	public static void resume(RugbyPitch pitch) throws Exception
	{
		pitch.showNotify();
		set(pitch, "keyPressed", Boolean.TRUE);
	}

	/* Halts the match: the user's groups at these rows, the computer's at one row, the ball with one of the user's players. */
	public static void position(RugbyPitch pitch, int[] rows, int computerRow, int holder) throws Exception
	{
		play(pitch);
		halt(pitch);
		rows(pitch.teams[0], rows);
		rows(pitch.teams[1], new int[] {computerRow, computerRow, computerRow});
		give(pitch, pitch.teams[0].players[holder]);
	}

	/* The user's carrier runs up into the computer's front group until both sides are in a tackle. */
	public static void runIntoTackle(RugbyPitch pitch) throws Exception
	{
		position(pitch, new int[] {60, 66, 72}, 30, 1);
		// The computer's front group stands at row 54, one row ahead of the user's group at 60,
		// and its other groups stay at row 30.
		rows(pitch.teams[1], new int[] {54, 30, 30});
		resume(pitch);
		display().keyPressed(Canvas.KEY_NUM2);
		waitForMode(pitch.teams[1], pitch.MODE_TACKLE_SITUATION);
		display().keyReleased(Canvas.KEY_NUM2);
	}

	public static void waitForMode(final Team team, final int mode) throws Exception
	{
		waitFor("mode " + mode, new Check() { public boolean done() { return team.mode == mode; } });
	}

	/* The kick ended and the teams lined up for the kick-off. */
	public static void waitForKickOff(final RugbyPitch pitch) throws Exception
	{
		// Kicks and their aftermath can take long, so the wait is 30 s.
		waitFor("kick-off", new Check() { public boolean done() throws Exception { return !pitch.kickMode && (Boolean) get(pitch, "pitchOverview"); } }, 30000);
	}

	public static void waitForScore(final RugbyPitch pitch, final int team, final int score, String message) throws Exception
	{
		waitFor("score " + score, new Check() { public boolean done() { return pitch.teams[team].score == score; } }, 30000);
		if (!message(pitch).endsWith(message))
		{
			throw new AssertionError(message(pitch));
		}
	}

	/* Key presses the computer's side adds to the pitch's queue. */
	public static void computerPresses(RugbyPitch pitch, int key, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
		{
			((Vector) get(pitch, "keysPressed")).addElement(new int[] {1, key});
		}
	}

	/* On a calm day, stops the user's sliders in the middle of the good zones, as a perfect thumb would. */
	public static void aim(RugbyPitch pitch) throws Exception
	{
		// With both affectors at zero, the ball flies with no sideways or forward drift.
		pitch.ballDXAffectorFP = 0;
		pitch.ballDYAffectorFP = 0;
		int start = (Integer) get(pitch, "angleSliderStartValue");
		// With good zone values 40 and 60, the velocity stop is 200 and the angle stop is start +
		// 50.
		pitch.velocitySliderStopAt = ((Integer) get(pitch, "velocitySliderGoodZoneA") + (Integer) get(pitch, "velocitySliderGoodZoneB")) * 2;
		pitch.angleSliderStopAt = start + 100 - ((Integer) get(pitch, "angleSliderGoodZoneA") + (Integer) get(pitch, "angleSliderGoodZoneB")) / 2;
	}

	/* Puts each group of a halted team, with its players, at its row (in metres from the top of the pitch). */
	public static void rows(Team team, int[] rows)
	{
		for (int i = 0; i < team.groups.length; i++)
		{
			// Metres are shifted into 16.16 fixed point, so row 60 becomes 3932160. The group and
			// each of its players move together.
			team.groups[i].yPosFP = rows[i] << 16;
			for (int j = 0; j < team.groups[i].players.length; j++)
			{
				team.groups[i].players[j].yPosFP = rows[i] << 16;
			}
		}
	}

	/* Gives the ball of a halted match to this player. */
	public static void give(RugbyPitch pitch, Player player) throws Exception
	{
		set(pitch, "ballPassedToPlayer", null);
		pitch.setBallPlayer(player);
	}

	public static String message(RugbyPitch pitch) throws Exception
	{
		String[] lines = (String[]) get(pitch, "onScreenString");
		String s = "";
		// No message gives "".
		for (int i = 0; lines != null && i < lines.length; i++)
		{
			s += (i > 0 ? " " : "") + lines[i];
		}
		return s;
	}

	public static void hold(int code, long millis) throws Exception
	{
		display().keyPressed(code);
		Thread.sleep(millis);
		display().keyReleased(code);
		Thread.sleep(100);
	}

	public interface Check
	{
		boolean done() throws Exception;
	}

	public static void waitForTitle(final String title) throws Exception
	{
		waitFor(title, new Check() { public boolean done() throws Exception { return title.equals(current().getTitle()); } });
	}

	public static void waitFor(String what, Check check) throws Exception
	{
		waitFor(what, check, 20000);
	}

	public static void waitFor(String what, Check check, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!check.done())
		{
			if (System.currentTimeMillis() > end)
			{
				// The message names the screen shown when the wait timed out.
				throw new AssertionError("timed out waiting for " + what + "; screen: " + current() + " " + current().getTitle());
			}
			Thread.sleep(50);
		}
	}

	/* A field of the MIDlet's own objects, declared in its class or a superclass; of a class itself, a static one. */
	private static Field field(Object o, String name) throws Exception
	{
		// Walks up the class chain. A name found nowhere ends with getSuperclass returning null
		// and a NullPointerException.
		for (Class c = (o instanceof Class) ? (Class) o : o.getClass(); ; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
			}
		}
	}

	public static Object get(Object o, String name) throws Exception
	{
		return field(o, name).get(o);
	}

	public static void set(Object o, String name, Object value) throws Exception
	{
		field(o, name).set(o, value);
	}
}
