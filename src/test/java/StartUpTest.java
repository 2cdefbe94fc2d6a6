/*
 * Tests the start-up trial check. A first start stores a 30-day trial as two longs, last start
 * then trial end, in record 1 of "Prot" and opens the main menu. restartWithTrial rewrites that
 * record before starting, and assertLocked checks the one-command screen that follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartUpTest
{
	/**
	 * One day in milliseconds, 86,400,000; the 24L keeps products such as 30 * DAY, 2,592,000,000,
	 * in long arithmetic, beyond the int range.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void firstStartRecordsTheTrialAndReachesTheMainMenu() throws Exception
	{
		long now = System.currentTimeMillis();
		Phone.fresh();
		Form menu = (Form) Phone.current();
		assertEquals("Rugby Challenge", menu.getTitle());
		assertTrue(menu.get(0) instanceof ImageItem);
		assertEquals(2, Phone.commands(menu).size());

		RecordStore r = RecordStore.openRecordStore("Prot", false);
		DataInputStream dis = new DataInputStream(new java.io.ByteArrayInputStream(r.getRecord(1)));
		// The first long, the last start time, is skipped.
		dis.readLong();
		long end = dis.readLong();
		r.closeRecordStore();
		// The stored end must lie within a minute (60,000 ms) of 30 days after the test began,
		// allowing for start-up time.
		assertTrue(Math.abs(end - now - 30 * DAY) < 60000);

		Phone.press("Play");
		assertEquals("Choose your team", Phone.current().getTitle());
		Phone.press("Cancel");
		Phone.press("Options");
		assertEquals("Options", ((List) Phone.current()).getTitle());
	}

	@Test
	public void aTrialThatHasRunOutShowsOnlyTheExpiredScreen() throws Exception
	{
		long now = System.currentTimeMillis();
		// Last start 31 days ago and end yesterday: the trial has run out with the clock moving
		// forward.
		restartWithTrial(now - 31 * DAY, now - DAY);
		assertLocked("Trial expired", "Your 30-day trial of Rugby Challenge has ended.");
	}

	@Test
	public void aClockSetBackShowsOnlyTheClockScreen() throws Exception
	{
		long now = System.currentTimeMillis();
		// A last start a day ahead of now means the clock went back, while the end, 29 days ahead,
		// is still valid.
		restartWithTrial(now + DAY, now + 29 * DAY);
		assertLocked("Clock error", "Your phone's clock has been set back. Set it right and start again.");
	}

	/* The test's own record of the last start and the end of the trial, as BSMenu writes it. */
	private void restartWithTrial(long lastStart, long end) throws Exception
	{
		Phone.fresh();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(b);
		dos.writeLong(lastStart);
		dos.writeLong(end);
		RecordStore r = RecordStore.openRecordStore("Prot", false);
		r.setRecord(1, b.toByteArray(), 0, b.size());
		r.closeRecordStore();
		Phone.start();
	}

	private void assertLocked(String title, String text) throws Exception
	{
		assertEquals(title, Phone.current().getTitle());
		assertEquals(text, ((Form) Phone.current()).get(0) instanceof javax.microedition.lcdui.StringItem ? Phone.text() : null);
		assertEquals(1, Phone.commands(Phone.current()).size());
		Phone.press("Quit game");
		assertTrue(!(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof RugbyChallenge));
	}
}
