/*
 * Builds and drives the menus of a MIDlet game around a BSCanvas. The constructor reads localized
 * strings from a resource, builds the commands and three lists, checks a time limit kept in a
 * record store, restores saved settings, then shows a logo sequence or the title form.
 * commandAction handles the menus, forms and canvas, and it turns list selections back into
 * commands by matching item labels against command labels. Menu toggles swap labels in place, and
 * settings are written by destroyApp through writeRecord and read back at start through
 * readRecord. The nested BSGeneral serves as a progress form that runs a game action on the UI
 * thread, a timed logo sequence, or the top-score page.
 */
package com.jalderia.motorolaVseries;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class BSMenu extends MIDlet implements CommandListener {
   /**
    * Indexed by the PLAY..QUIT_GAME constants; labels picked in the two lists are matched back to
    * this array to find which command was chosen.
    */
   protected Command[] commands;
   protected Command ok;
   protected Command cancel;
   protected Command next;
   protected Command quit;
   protected Command options;
   protected Command select;
   protected Command blackCommandLeft;
   protected Command blackCommandRight;

   protected Form mainMenu;
   protected List mainMenuList;
   protected List canvasMenu;
   protected List difficultyList;

   protected Display display = Display.getDisplay(this);
   protected BSCanvas canvas;

   /**
    * Persisted in the Settings store with difficulty, sound and vibrate; destroyApp writes them in
    * the same order the constructor reads them.
    */
   protected int topScore;
   protected int difficulty;
   /**
    * Screen that ok, cancel and quit return to when the current screen is neither option list; set
    * by showInfo, the options, difficulty and instructions paths.
    */
   protected Displayable previous;
   protected Player topScoreSound;

   private Form instructionForm;
   private Item[][] instructionItems;
   private String creditsText;
   private String demoText;
   private String[] difficultyNames;
   private int instructionIndex;
   /**
    * Page currently held by instructionForm, compared in setUpInstructions to tell whether the new
    * form reuses the same Item objects.
    */
   private int shownInstructionIndex;

   protected String[] words;
   protected int tsFont;
   protected int pkFont;

   public static final int PLAY = 0;
   public static final int CONTINUE = 1;
   public static final int DIFFICULTY = 2;
   public static final int SOUND_ON = 3;
   public static final int SOUND_OFF = 4;
   public static final int VIBRATE_ON = 5;
   public static final int VIBRATE_OFF = 6;
   public static final int TOP_SCORE = 7;
   public static final int INSTRUCTIONS = 8;
   public static final int CREDITS = 9;
   public static final int QUIT_GAME = 10;
   /**
    * Operation codes for the gauge form of BSGeneral, separate from the command indexes above even
    * though they share values 0 to 3.
    */
   public static final int NEW_GAME = 0;
   public static final int NEXT_LEVEL = 1;
   public static final int SAVE_GAME = 2;
   public static final int LOAD_GAME = 3;
   public static final int QUIT_SAVE = 20;

   protected BSMenu(BSCanvas gameCanvas, boolean soundCommandsOn, boolean vibrateCommandsOn, int[] logoBackgroundColours) {
   canvas = gameCanvas;
   canvas.setDisplay(display);


   int timerDays = 0;
   String timerString = "";
   String[] instructionsStrings = null;

   // Reads /lang in a fixed order: a skipped byte, counted words, two font codes, timer days and
   // text, counted difficulty names, credits, demo text, counted instruction pages, then counted
   // byte and string pairs for the canvas. Counts are unsigned bytes, so each list holds at most
   // 255 entries; a read failure is swallowed and leaves later fields at their defaults.
   try {
   DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/lang"));

   dis.readByte();

   words = new String[dis.readUnsignedByte()];
   for (int i = 0; i < words.length; i++) {
   words[i] = dis.readUTF();
   }

   tsFont = dis.readByte();
   pkFont = dis.readByte();

   timerDays = dis.readUnsignedByte();
   timerString = dis.readUTF();
   difficultyNames = new String[dis.readUnsignedByte()];
   for (int i = 0; i < difficultyNames.length; i++) {
   difficultyNames[i] = dis.readUTF();
   }

   creditsText = dis.readUTF();
   demoText = dis.readUTF();
   instructionsStrings = new String[dis.readUnsignedByte()];
   for (int i = 0; i < instructionsStrings.length; i++) {
   instructionsStrings[i] = dis.readUTF();
   }

   canvas.langA = new byte[dis.readUnsignedByte()];
   canvas.langT = new String[canvas.langA.length];
   for (int i = 0; i < canvas.langA.length; i++) {
   canvas.langA[i] = dis.readByte();
   canvas.langT[i] = dis.readUTF();
   }

   dis.close();
   }
   catch (Exception ex) {
   }

   // Any non-empty demo text switches the canvas into demo mode.
   if (!demoText.equals(""))
   canvas.setDemo(true);

   // Priorities rise from 1 to 40; in MIDP a lower number means higher priority, so devices that
   // order commands by priority list them in menu order.
   commands = new Command[11];
   commands[PLAY] = new Command(words[15], Command.OK, 1);
   commands[CONTINUE] = new Command(words[1], Command.CANCEL, 5);
   commands[DIFFICULTY] = new Command(words[4], Command.CANCEL, 10);
   commands[SOUND_ON] = new Command(words[27], Command.CANCEL, 15);
   commands[SOUND_OFF] = new Command(words[26], Command.CANCEL, 15);
   commands[VIBRATE_ON] = new Command(words[34], Command.CANCEL, 20);
   commands[VIBRATE_OFF] = new Command(words[33], Command.CANCEL, 20);
   commands[TOP_SCORE] = new Command(words[31], Command.CANCEL, 25);
   commands[INSTRUCTIONS] = new Command(words[6], Command.CANCEL, 30);
   commands[CREDITS] = new Command(words[2], Command.CANCEL, 35);
   commands[QUIT_GAME] = new Command(words[21], Command.CANCEL, 40);

   ok = new Command(words[9], Command.OK, 1);
   cancel = new Command(words[0], Command.CANCEL, 1);
   next = new Command(words[8], Command.OK, 1);
   quit = new Command(words[19], Command.CANCEL, 1);
   select = new Command(words[38], Command.OK, 1);
   options = new Command(words[10], Command.CANCEL, 1);
   // Blank-labelled commands occupy the canvas soft keys; commandAction handles only the right
   // one, which opens the in-game menu.
   blackCommandLeft = new Command(" ", Command.CANCEL, 1);
   blackCommandRight = new Command(" ", Command.OK, 1);

   canvas.addCommand(blackCommandLeft);
   canvas.addCommand(blackCommandRight);
   canvas.setCommandListener(this);

   mainMenu = new Form(words[37]);
   try {
   mainMenu.append(new ImageItem(null, Image.createImage("/titlesm.png"), ImageItem.LAYOUT_CENTER, null));
   }
   catch (Exception ex) {
   }
   mainMenu.addCommand(options);
   mainMenu.addCommand(commands[PLAY]);
   mainMenu.setCommandListener(this);

   // The list gets every command except PLAY and then loses the SOUND_ON and VIBRATE_ON labels, so
   // it starts by offering to turn sound and vibration off.
   mainMenuList = new List(words[10], Choice.IMPLICIT);
   for (int i = 1; i <= QUIT_GAME; i++)
   mainMenuList.append(commands[i].getLabel(), null);
   removeMainMenuString(commands[SOUND_ON].getLabel());
   removeMainMenuString(commands[VIBRATE_ON].getLabel());
   mainMenuList.addCommand(select);
   mainMenuList.addCommand(cancel);
   mainMenuList.setCommandListener(this);

   // words[12] is swapped with words[22] by commandAction to toggle pause, and words[20] starts a
   // save.
   canvasMenu = new List(words[10], Choice.IMPLICIT, new String[] { words[12], commands[INSTRUCTIONS].getLabel(), commands[SOUND_OFF].getLabel(), commands[VIBRATE_OFF].getLabel(), words[20] }, null);
   canvasMenu.addCommand(select);
   canvasMenu.addCommand(cancel);
   canvasMenu.setCommandListener(this);

   try {
      topScoreSound =
         Manager.createPlayer(getClass().getResourceAsStream("/TopScoreMelody.mid"), "audio/midi");
      topScoreSound.realize();
   }
   catch (Exception ex) {
   }

   int x = 0;
   // A positive day count enables a time limit; t is its length in milliseconds, so 30 days gives
   // 30 × 86,400,000 = 2,592,000,000, beyond int range, hence the long arithmetic.
   if (timerDays > 0) {
   long t = ((long) timerDays) * ((long) 1000 * 60 * 60 * 24);

   boolean f = false;
   try {
   // Record 1 of Prot holds two longs, the last-run time and the expiry time; an empty store marks
   // the first run, where an empty record 1 is added and expiry becomes now plus t.
   RecordStore r = RecordStore.openRecordStore("Prot", true);
   if (r.getNumRecords() == 0)
   f = true;

   long xt = 0;
   long cu = Calendar.getInstance().getTime().getTime();
   if (f) {
   xt = cu + t;
   r.addRecord(null, 0, 0);
   }
   else {
   DataInputStream dis = new DataInputStream(new ByteArrayInputStream(r.getRecord(1)));
   long l = dis.readLong();
   xt = dis.readLong();
   dis.close();
   // x becomes 1 once the current time passes the expiry, and 2 when the stored last-run time is
   // later than now; if both hold, 2 wins because it is checked second.
   if (cu > xt)
   x = 1;
   if (l > cu)
   x = 2;
   }
   // Only while valid is the last-run time refreshed, so each valid start moves the stored time
   // forward.
   if (x == 0) {
   ByteArrayOutputStream s = new ByteArrayOutputStream();
   DataOutputStream dos = new DataOutputStream(s);
   dos.writeLong(cu);
   dos.writeLong(xt);
   dos.close();
   r.setRecord(1, s.toByteArray(), 0, s.toByteArray().length);
   r.closeRecordStore();
   }
   }
   catch (Exception ex) {
   }
   // For x of 1 or 2 the title form is replaced by a message with only a quit command, and the
   // settings and menu setup below are skipped.
   if (x == 1) {
   mainMenu = new Form(words[5]);
   mainMenu.append(timerString);
   mainMenu.addCommand(commands[QUIT_GAME]);
   mainMenu.setCommandListener(this);
   }
   if (x == 2) {
   mainMenu = new Form(words[30]);
   mainMenu.append(words[13]);
   mainMenu.addCommand(commands[QUIT_GAME]);
   mainMenu.setCommandListener(this);
   }
   }

   // Defaults are sound and vibration on; a missing or unreadable Settings record keeps them, with
   // top score and difficulty left at zero.
   if (x == 0) {
   int s = SOUND_ON;
   int v = VIBRATE_ON;

   try {
   DataInputStream dis = new DataInputStream(new ByteArrayInputStream(readRecord("Settings")));
   topScore = dis.readInt();
   difficulty = dis.readByte();
   if (!dis.readBoolean())
   s = SOUND_OFF;
   if (!dis.readBoolean())
   v = VIBRATE_OFF;
   dis.close();
   }
   catch (Exception ex) {
   }

   if (difficultyNames.length == 0) {
   removeMainMenuString(commands[DIFFICULTY].getLabel());
   }
   else {
   difficultyList = new List(words[4], Choice.IMPLICIT, difficultyNames, null);
   difficultyList.addCommand(select);
   difficultyList.addCommand(cancel);
   difficultyList.setCommandListener(this);
   // The stored difficulty index selects the matching entry, so it must be below the number of
   // difficulty names.
   difficultyList.setSelectedIndex(difficulty, true);
   }
   if (!soundCommandsOn) {
   removeMainMenuString(commands[SOUND_OFF].getLabel());
   removeInGameString(commands[SOUND_OFF].getLabel());
   }
   else {
   // A null displayable makes commandAction apply the setting and swap menu labels without opening
   // an info form. For example, a stored sound-off flag dispatches SOUND_OFF, which removes that
   // label and inserts SOUND_ON at its position; the default SOUND_ON finds no SOUND_ON label and
   // leaves the menus unchanged.
   commandAction(commands[s], null);
   }
   if (!vibrateCommandsOn) {
   removeMainMenuString(commands[VIBRATE_OFF].getLabel());
   removeInGameString(commands[VIBRATE_OFF].getLabel());
   }
   else {
   commandAction(commands[v], null);
   }
   // Opening Save without creating it throws when no saved game exists, which removes Continue
   // from the main menu.
   try {
   RecordStore rs = RecordStore.openRecordStore("Save", false);
   rs.closeRecordStore();
   }
   catch (Exception ex) {
   removeMainMenuString(commands[CONTINUE].getLabel());
   }

   // Each page becomes a single StringItem in its own array so that setUpInstructions can build a
   // form from one page.
   instructionItems = new Item[instructionsStrings.length][];
   for (int i = 0; i < instructionItems.length; i++)
   instructionItems[i] = new Item[] { new StringItem(null, instructionsStrings[i]) };
   }

   System.gc();

   // A null colour array or a first entry other than -1 leads to the logo sequence or the title
   // form; with -1 first, this constructor sets no screen.
   if (logoBackgroundColours == null || logoBackgroundColours[0] != -1) {
   Image[] i = new Image[2];
   // If bsg.png or title.png fails to load, the small title image is tried for the second slot; if
   // that fails too, the colours are dropped and the title form is shown directly.
   try {
   i[0] = Image.createImage("/bsg.png");
   i[1] = Image.createImage("/title.png");
   }
   catch (Exception ex) {
   try {
   i[1] = Image.createImage("/titlesm.png");
   }
   catch (Exception exc) {
   logoBackgroundColours = null;
   }
   }
   gameCanvas.setLights(true);
   // With colours, a BSGeneral shows the two images for 2500 ms each on the given backgrounds
   // before switching to mainMenu.
   if (logoBackgroundColours == null)
   display.setCurrent(mainMenu);
   else
   display.setCurrent(new BSGeneral(this, i, logoBackgroundColours, 2500, mainMenu));
   }
   System.gc();
   }

   protected void pauseApp() {
   }

   protected void startApp() {
   }

   /**
    * Stops the lights and the sound player, saves the settings in the order the constructor reads
    * them, then ends the MIDlet; save failures are ignored so exit still happens.
    */
   protected void destroyApp(boolean unconditional) {
   canvas.setLights(false);
   canvas.soundPlayerRunning = false;

   try {
   ByteArrayOutputStream baos = new ByteArrayOutputStream();
   DataOutputStream dos = new DataOutputStream(baos);
   dos.writeInt(topScore);
   dos.writeByte(difficulty);
   dos.writeBoolean(canvas.getSound());
   dos.writeBoolean(canvas.getVibrate());

   writeRecord("Settings", baos.toByteArray());
   dos.close();
   }
   catch (Exception ex) {
   }

   notifyDestroyed();
   }

   /**
    * Returns record 1 of the store, or null if it can't be read; any failure closes and deletes
    * the store, so an unreadable store is gone on the next call.
    */
   protected byte[] readRecord(String storeName) {
   RecordStore r = null;
   byte[] b = null;

   try {
   r = RecordStore.openRecordStore(storeName, false);
   b = r.getRecord(1);
   r.closeRecordStore();
   }
   catch (Exception ex) {
   try {
   if (r != null)
   r.closeRecordStore();
   }
   catch (Exception exc) {
   }
   try {
   RecordStore.deleteRecordStore(storeName);
   }
   catch (Exception exc) {
   }
   }

   return b;
   }

   /**
    * Replaces the whole store with one record: deleting first leaves the new store empty, so the
    * added record becomes record 1, which readRecord fetches. On failure the store is deleted and
    * false is returned.
    */
   protected boolean writeRecord(String storeName, byte[] data) {
   RecordStore r = null;

   try {
   RecordStore.deleteRecordStore(storeName);
   }
   catch (Exception ex) {
   }

   try {
   r = RecordStore.openRecordStore(storeName, true);
   r.addRecord(data, 0, data.length);
   r.closeRecordStore();
   return true;
   }
   catch (Exception ex) {
   try {
   if (r != null)
   r.closeRecordStore();
   }
   catch (Exception exc) {
   }
   try {
   RecordStore.deleteRecordStore(storeName);
   }
   catch (Exception exc) {
   }

   return false;
   }
   }

   /**
    * Puts the added command's label where the removed one stood in both menus; when the removed
    * label is absent the index is -1 and both insert helpers do nothing.
    */
   private void addRemCmd(int added, int removed) {
   int x = mainMenuStringIndex(commands[removed].getLabel());
   removeMainMenuString(commands[removed].getLabel());
   insertMainMenuString(commands[added].getLabel(), x);

   x = inGameStringIndex(commands[removed].getLabel());
   removeInGameString(commands[removed].getLabel());
   insertInGameString(commands[added].getLabel(), x);
   }

   /**
    * An Item may belong to only one Form at a time, so the old form's items are released before
    * they are reused: when the same page is shown again they are deleted before the new form is
    * built, otherwise after it is shown. The next command appears on every page except the last.
    */
   private void setUpInstructions() {
   if (instructionForm != null) {
   if (instructionIndex == shownInstructionIndex) {
   while (instructionForm.size() > 0)
   instructionForm.delete(0);
   }
   }
   Form f = new Form(words[6], instructionItems[instructionIndex]);
   f.addCommand(quit);
   if (instructionIndex < (instructionItems.length - 1))
   f.addCommand(next);
   f.setCommandListener(this);
   display.setCurrent(f);

   if (instructionForm != null) {
   while (instructionForm.size() > 0)
   instructionForm.delete(0);
   }
   instructionForm = f;

   shownInstructionIndex = instructionIndex;
   }

   /**
    * A null displayable marks a call from the constructor and suppresses the sound and vibrate
    * info forms; select is turned into List.SELECT_COMMAND, and list selections are mapped back to
    * commands by comparing labels.
    */
   public void commandAction(Command c, Displayable d) {
   if (c == commands[PLAY]) {
   // Each gauge-form BSGeneral shows its own progress form and schedules its action itself, so the
   // object needs no reference here.
   new BSGeneral(this, words[7], NEW_GAME);
   }
   else if (c == options) {
   if (d == mainMenu) {
   previous = mainMenu;
   display.setCurrent(mainMenuList);
   }
   else if (d == canvas) {
   previous = canvas;
   display.setCurrent(canvasMenu);
   }
   }
   else if (c == commands[CONTINUE]) {
   new BSGeneral(this, words[7], LOAD_GAME);
   }
   else if (c == commands[DIFFICULTY]) {
   previous = display.getCurrent();

   display.setCurrent(difficultyList);
   }
   else if (c == commands[SOUND_ON]) {
   canvas.setSound(true);
   addRemCmd(SOUND_OFF, SOUND_ON);
   if (d != null)
   showInfo(words[11], new Item[] { new StringItem(null, words[25]) });
   }
   else if (c == commands[SOUND_OFF]) {
   canvas.setSound(false);
   addRemCmd(SOUND_ON, SOUND_OFF);
   if (d != null)
   showInfo(words[11], new Item[] { new StringItem(null, words[24]) });
   }
   else if (c == commands[VIBRATE_ON]) {
   canvas.setVibrate(true);
   addRemCmd(VIBRATE_OFF, VIBRATE_ON);
   if (d != null)
   showInfo(words[11], new Item[] { new StringItem(null, words[36]) });
   }
   else if (c == commands[VIBRATE_OFF]) {
   canvas.setVibrate(false);
   addRemCmd(VIBRATE_ON, VIBRATE_OFF);
   if (d != null)
   showInfo(words[11], new Item[] { new StringItem(null, words[35]) });
   }
   else if (c == commands[TOP_SCORE]) {
   display.setCurrent(new BSGeneral(this));
   }
   else if (c == commands[INSTRUCTIONS]) {
   previous = display.getCurrent();

   instructionIndex = 0;
   setUpInstructions();
   }
   else if (c == commands[CREDITS]) {
   showInfo(words[2], new Item[] { new StringItem(null, creditsText) });
   }
   else if (c == commands[QUIT_GAME]) {
   destroyApp(false);
   }
   else if (c == BSCanvas.GAME_ENDED) {
   try {
   RecordStore.deleteRecordStore("Save");
   removeMainMenuString(commands[CONTINUE].getLabel());
   }
   catch (Exception ex) {
   }

   if (canvas.getScore() > topScore) {
   topScore = canvas.getScore();
   display.setCurrent(new BSGeneral(this));
   canvas.playSound(topScoreSound);
   }
   else {
   display.setCurrent(mainMenu);
   }
   }
   else if (c == BSCanvas.DEMO_ENDED) {
   showInfo(words[3], new Item[] { new StringItem(null, demoText) });
   previous = mainMenu;
   }
   else if ((c == BSCanvas.DISPLAY_MENU || c == blackCommandRight) && canvas.allowOptionsButton()) {
   display.setCurrent(canvasMenu);
   }
   else if (c == BSCanvas.DISPLAY_CANVAS) {
   display.setCurrent(canvas);
   }
   else if (c == BSCanvas.LEVEL_ENDED) {
   new BSGeneral(this, words[7], NEXT_LEVEL);
   }
   else if (c == ok || c == cancel || c == quit) {
   // The two option lists return to their owners; any other form returns to previous.
   if (display.getCurrent() == canvasMenu)
   display.setCurrent(canvas);
   else if (display.getCurrent() == mainMenuList)
   display.setCurrent(mainMenu);
   else
   display.setCurrent(previous);
   }
   else if (c == next) {
   instructionIndex++;
   setUpInstructions();
   }
   else if (c == select) {
   commandAction(List.SELECT_COMMAND, d);
   }
   else if (c == List.SELECT_COMMAND) {
   if (d == difficultyList) {
   difficulty = difficultyList.getSelectedIndex();
   display.setCurrent(mainMenu);
   }
   else if (d == mainMenuList) {
   for (int i = 0; i < commands.length; i++)
   if (mainMenuList.getString(mainMenuList.getSelectedIndex()).equals(commands[i].getLabel())) {
   commandAction(commands[i], mainMenuList);
   return;
   }
   }
   else {
   // words[12] pauses and is replaced in place by words[22], which resumes and swaps back, so this
   // entry toggles between the two.
   if (canvasMenu.getString(canvasMenu.getSelectedIndex()).equals(words[12])) {
   canvas.setPaused(true);
   display.setCurrent(canvas);
   insertInGameString(words[22], inGameStringIndex(words[12]));
   removeInGameString(words[12]);
   }
   else if (canvasMenu.getString(canvasMenu.getSelectedIndex()).equals(words[22])) {
   canvas.setPaused(false);
   display.setCurrent(canvas);
   insertInGameString(words[12], inGameStringIndex(words[22]));
   removeInGameString(words[22]);
   }
   else if (canvasMenu.getString(canvasMenu.getSelectedIndex()).equals(words[20])) {
   // Saving runs through a gauge form; afterwards, if the in-game menu holds the QUIT_GAME label,
   // that entry is selected and dispatched as well.
   new BSGeneral(this, words[23], SAVE_GAME);
   int res = inGameStringIndex(words[21]);
   if (res != -1) {
   canvasMenu.setSelectedIndex(res, true);
   commandAction(List.SELECT_COMMAND, canvas);
   }
   }
   else {
   // Other entries, such as instructions or the sound and vibrate toggles, run as their commands
   // with the canvas as source, so their info forms are shown.
   for (int i = 0; i < commands.length; i++)
   if (canvasMenu.getString(canvasMenu.getSelectedIndex()).equals(commands[i].getLabel())) {
   commandAction(commands[i], canvas);
   return;
   }
   }
   }
   }
   }

   protected void setInstructionsItems(Item[][] i) {
   instructionItems = i;
   }

   /**
    * The screen current before this form is captured here, so ok on the form returns to it.
    */
   protected void showInfo(String title, Item[] info) {
   previous = display.getCurrent();

   Form t = new Form(title, info);
   t.addCommand(ok);
   t.setCommandListener(this);
   display.setCurrent(t);
   }


   protected int mainMenuStringIndex(String s) {
   for (int i = 0; i < mainMenuList.size(); i++)
   if (mainMenuList.getString(i).equals(s))
   return i;
   return -1;
   }

   /**
    * Inserts only at a valid position and only when the label is absent, so repeated saves add no
    * second Continue entry.
    */
   protected void insertMainMenuString(String s, int n) {
   if (n != -1 && mainMenuStringIndex(s) == -1)
   mainMenuList.insert(n, s, null);
   }

   protected void removeMainMenuString(String s) {
   int x = mainMenuStringIndex(s);
   if (x != -1)
   mainMenuList.delete(x);
   }

   protected int inGameStringIndex(String s) {
   for (int i = 0; i < canvasMenu.size(); i++)
   if (canvasMenu.getString(i).equals(s))
   return i;
   return -1;
   }

   /**
    * Unlike the main-menu version, no check is made for an existing copy of the label.
    */
   protected void insertInGameString(String s, int n) {
   if (n != -1)
   canvasMenu.insert(n, s, null);
   }

   protected void removeInGameString(String s) {
   int x = inGameStringIndex(s);
   if (x != -1)
   canvasMenu.delete(x);
   }


   /**
    * Called when a key leaves the top-score page; here it just shows the given screen.
    */
   protected void completeTopScore(Displayable d) {
   display.setCurrent(d);
   }



   /**
    * Three screens chosen by constructor: a progress form whose action runs on the UI thread, a
    * timed logo sequence, and a top-score page that waits for a key.
    */
   protected static class BSGeneral extends Canvas implements Runnable {
   private Image[] logos;
   private int[] colours;
   private int delay;
   private int index;
   /**
    * Logo whose timer thread has already started; -1 lets the first paint start one.
    */
   private int timedIndex = -1;
   private Displayable next;
   private Gauge gauge;
   private int type;
   private final BSMenu menu;

   /**
    * type holds the operation code, and callSerially makes run perform it on the UI thread after
    * the progress form is set.
    */
   public BSGeneral(BSMenu menu, String gaugeTitle, int type) {
   this.menu = menu;
   delay = 0;
   index = 0;
   this.type = -1;

   gauge = new Gauge(gaugeTitle, false, 100, 0);

   this.type = type;
   menu.display.setCurrent(new Form(menu.words[16], new Item[] { gauge }));

   menu.display.callSerially(this);
   }

   /**
    * The logo sequence shows logos[i] on colours[i] for time milliseconds each; the timer starts
    * from paint once the canvas is on screen.
    */
   public BSGeneral(BSMenu menu, Image[] logos, int[] colours, int time, Displayable next) {
   this.menu = menu;
   delay = 0;
   index = 0;
   type = -1;

   setFullScreenMode(true);

   this.logos = logos;
   this.colours = colours;

   delay = time;
   this.next = next;
   }

   /**
    * For the top-score page delay stays 0, so no timer runs and a key press moves on to mainMenu
    * through completeTopScore.
    */
   public BSGeneral(BSMenu menu) {
   this.menu = menu;
   delay = 0;
   index = 0;
   type = -1;

   setFullScreenMode(true);

   colours = new int[] { 0x000000 };

   next = menu.mainMenu;
   }

   /**
    * With type -1 this is the logo timer thread: it sleeps, then shows next after the last logo or
    * advances and repaints, which starts the next timer. Two logos at 2500 ms take about 5
    * seconds.
    */
   public void run() {
   if (type == -1) {
   try {
   Thread.sleep(delay);
   }
   catch (InterruptedException ex) {
   }
   if (index == (logos.length - 1))
   menu.display.setCurrent(next);
   else {
   index++;
   repaint();
   }
   }
   else {
   switch (type) {
   case NEW_GAME:
   menu.canvas.startGame(menu.difficulty, gauge);
   break;
   case NEXT_LEVEL:
   menu.canvas.nextLevel(gauge);
   break;
   // A successful write puts Continue first in the main menu; on failure an error form is shown
   // whose ok returns to mainMenu.
   case SAVE_GAME:
   if (menu.writeRecord("Save", menu.canvas.saveGame(gauge))) {
   menu.insertMainMenuString(menu.commands[CONTINUE].getLabel(), 0);
   menu.display.setCurrent(menu.mainMenu);
   }
   else {
   menu.showInfo(menu.words[14], new Item[] { new StringItem(null, menu.words[29]) });
   menu.previous = menu.mainMenu;
   }
   break;
   case LOAD_GAME:
   // A null record from readRecord or any load error deletes the save, removes Continue and
   // reports the failure.
   try {
   menu.canvas.loadGame(menu.readRecord("Save"), gauge);
   menu.display.setCurrent(menu.canvas);
   }
   catch (Exception ex) {
   try {
   RecordStore.deleteRecordStore("Save");
   }
   catch (Exception exc) {
   }
   menu.removeMainMenuString(menu.commands[CONTINUE].getLabel());
   menu.showInfo(menu.words[14], new Item[] { new StringItem(null, menu.words[28]) });
   menu.previous = menu.mainMenu;
   }
   break;
   }
   }
   }

   public void keyPressed(int k) {
   // Only screens with no delay react to keys, and key code 22 is ignored.
   if (delay == 0 && k != 22) {
   menu.completeTopScore(next);
   }
   }

   public void paint(Graphics g) {
   if (delay != 0 && timedIndex != index) { // one timer a logo, however often it is painted
   timedIndex = index;
   new Thread(this).start();
   }
   // Logo mode fills the current background colour and centres the image; otherwise the top-score
   // page draws three lines from the top in tsFont and two bottom-anchored lines in pkFont, the
   // last one at the bottom edge.
   if (logos != null) {
   g.setColor(colours[index]);
   g.fillRect(0, 0, getWidth(), getHeight());
   g.drawImage(logos[index], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
   }
   else {
   g.setGrayScale(0xff);
   g.fillRect(0, 0, getWidth(), getHeight());
   g.setGrayScale(0);

   g.setFont(menu.canvas.getFont(menu.tsFont));
   g.drawString(menu.words[31], getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
   g.drawString(menu.words[32], getWidth() / 2, g.getFont().getHeight(), Graphics.HCENTER | Graphics.TOP);
   g.drawString("" + menu.topScore, getWidth() / 2, g.getFont().getHeight() * 2, Graphics.HCENTER | Graphics.TOP);

   g.setFont(menu.canvas.getFont(menu.pkFont));
   g.drawString(menu.words[17], getWidth() / 2, super.getHeight() - g.getFont().getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
   g.drawString(menu.words[18], getWidth() / 2, super.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
   }
   }
   }
   }
