/*
 * Each test starts a fresh phone with empty record stores and works through the Options screens
 * with the same presses a user makes. It ends by checking the effect in a new match, on a screen,
 * or in the stored records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import org.microemu.MIDletBridge;

/* The main menu's Options list; a choice that keeps something is checked after Quit and a new start. */
public class MenuTest
{
	private void options(String entry) throws Exception
	{
		Phone.press("Options");
		Phone.waitForTitle("Options");
		Phone.choose(entry);
	}

	/**
	 * Picks a list entry by its current text and replaces it through the text box that opens.
	 * Rejected input shows a message form, which the caller dismisses with OK.
	 */
	private void type(String entry, String text) throws Exception
	{
		Phone.choose(entry);
		((TextBox) Phone.current()).setString(text);
		Phone.press("OK");
	}

	private void quitAndStart() throws Exception
	{
		options("Quit game");
		// Quit game must end the MIDlet; Phone.start then runs a new one without clearing storage.
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof RugbyChallenge);
		Phone.start();
	}

	@Test
	public void anEditedTeamIsKeptAndPlays() throws Exception
	{
		Phone.fresh();
		options("Edit team");
		Phone.choose("Eagles");
		Phone.press("OK");
		type("Eagles", "Hawks");
		type("EAG", "HAWKSS");
		// Six letters are one too many for the short name.
		assertEquals("The short name may have at most 5 letters.", Phone.text());
		Phone.press("OK");
		type("EAG", "HWK");
		// The 21-character name is rejected; the limit is 20.
		type("Moore", "Twenty-one letters ok");
		assertEquals("A name may have at most 20 letters.", Phone.text());
		Phone.press("OK");
		type("Moore", "Zed");
		// Kit choice 5 later shows up as player 0's jColour of 0x00ff00.
		Phone.choose("Kit");
		((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex(5, true);
		Phone.press("OK");
		assertEquals("Kit", ((List) Phone.current()).getString(2));
		Phone.press("OK");
		quitAndStart();

		RugbyPitch pitch = Phone.kickOff("Lions", "Hawks");
		// The new match reads the edited team back from storage: the short name, the renamed
		// player 3 and the kit.
		assertEquals("HWK", pitch.teams[1].teamScoreName);
		assertEquals("Zed", pitch.teams[1].players[3].name);
		assertEquals(0x00ff00, Phone.get(pitch.teams[1].players[0], "jColour"));
	}

	@Test
	public void theGameTimeIsKeptAndSetsTheMatchLength() throws Exception
	{
		Phone.fresh();
		options("Game time");
		Phone.choose("15 minutes");
		quitAndStart();
		options("Game time");
		// 15 minutes is entry 2, still selected after the restart; the match length is held in
		// seconds.
		assertEquals(2, ((List) Phone.current()).getSelectedIndex());
		Phone.press("Cancel");
		RugbyPitch pitch = Phone.kickOff("Lions", "Eagles");
		assertEquals(15 * 60, Phone.get(pitch, "gameTime"));
	}

	@Test
	public void theDifficultyIsKeptAndReachesTheComputer() throws Exception
	{
		Phone.fresh();
		options("Difficulty");
		Phone.choose("Medium");
		quitAndStart();
		options("Difficulty");
		assertEquals(1, ((List) Phone.current()).getSelectedIndex());
		Phone.press("Cancel");
		// Two Cancels leave the difficulty list and then the options list.
		Phone.press("Cancel");
		RugbyPitch pitch = Phone.kickOff("Lions", "Eagles");
		// Medium, entry 1, reaches the computer's team as teamFlags 1.
		assertEquals(1, Phone.get(pitch.teams[1], "teamFlags"));
	}

	@Test
	public void soundAndVibrateAreSwitchedWithAMessageAndKept() throws Exception
	{
		Phone.fresh();
		options("Sound off");
		assertEquals("Sound is off", Phone.text());
		Phone.press("OK");
		Phone.choose("Vibrate off");
		assertEquals("Vibrate is off", Phone.text());
		Phone.press("OK");
		Phone.press("Cancel");
		quitAndStart();
		// Both switches come back off after the restart.
		assertFalse(Phone.pitch().getSound() || Phone.pitch().getVibrate());
		options("Sound on");
		assertEquals("Sound is on", Phone.text());
		Phone.press("OK");
		Phone.choose("Vibrate on");
		assertEquals("Vibrate is on", Phone.text());
		assertTrue(Phone.pitch().getSound() && Phone.pitch().getVibrate());
	}

	@Test
	public void theTopScoreScreenShowsBothTeamsAndAKeyLeavesIt() throws Exception
	{
		Phone.fresh();
		options("Top score");
		assertTrue(Phone.current().getClass().getName().endsWith("BSGeneral"));
		// A fresh phone's top score names Lions and Eagles.
		assertEquals("Lions", Phone.get(Phone.midlet(), "pTopScoreTeamName"));
		assertEquals("Eagles", Phone.get(Phone.midlet(), "oTopScoreTeamName"));
		Phone.key('5');
		assertEquals("Rugby Challenge", Phone.current().getTitle());
	}

	@Test
	public void theInstructionsPageOnToTheLastAndTheCreditsShow() throws Exception
	{
		Phone.fresh();
		options("Instructions");
		int pages = 1;
		// Pages are counted while the screen has two commands; the last page has fewer, which ends
		// the loop.
		while (Phone.commands(Phone.current()).size() == 2)
		{
			Phone.press("Next");
			pages++;
		}
		assertEquals(6, pages);
		assertTrue(Phone.text().startsWith("Kicks:"));
		Phone.press("Quit");
		Phone.choose("Credits");
		assertEquals("Credits", Phone.current().getTitle());
		assertTrue(Phone.text().startsWith("Rugby Challenge by Jalderia"));
	}

	@Test
	public void quitSavesTheSettingsAndTeamsAndEndsTheMidlet() throws Exception
	{
		Phone.fresh();
		options("Sound off");
		Phone.press("OK");
		Phone.choose("Quit game");
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof RugbyChallenge);
		RecordStore settings = RecordStore.openRecordStore("Settings", false);
		java.io.DataInputStream dis = new java.io.DataInputStream(new java.io.ByteArrayInputStream(settings.getRecord(1)));
		settings.closeRecordStore();
		// The Settings record holds an int, a byte, then the sound switch as a boolean; the first
		// two are skipped.
		dis.readInt();
		dis.readByte();
		assertFalse(dis.readBoolean());
		RecordStore teams = RecordStore.openRecordStore("RugbyChallenge", false);
		// The teams are stored as UTF-8 text that contains the team names.
		assertTrue(new String(teams.getRecord(1), "UTF-8").contains("Eagles"));
		teams.closeRecordStore();
	}
}
