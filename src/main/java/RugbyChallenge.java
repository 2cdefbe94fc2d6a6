/*
 * Runs the main menu of a rugby game: it builds the team-editing, game-time and coin-toss screens
 * and hands play to a RugbyPitch canvas. commandAction dispatches on which screen fired a command.
 * Its main path is main menu, then player team list, then either the opposition list and
 * pitch.setTeams (PLAY_MODE) or team editing (MENU_MODE). The teamData rows, the game-time index
 * and the best result are shared by these screens. They are loaded from the record
 * "RugbyChallenge" in the constructor and written back by saveData, which must write fields in the
 * exact order the constructor reads them.
 */
import com.jalderia.motorolaVseries.BSMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class RugbyChallenge extends BSMenu implements CommandListener {
	
	
	/**
	 * Screens built on demand by the create methods and cleared together by nullifyMenus.
	 */
	private Form kitForm;
	private List teamDataList,playerTeamList,oppositionTeamList,coinSelect, gameTimeList;
	private ChoiceGroup shirtChoice,shortsChoice;
	private TextBox inputBox;
	private Command editTeamCommand, gameTimeCommand;
	/**
	 * One row of 13 strings per team: column 0 the name shown in lists, column 1 a string capped
	 * at 5 characters, columns 2 and 3 shirt and shorts colours in hex, and columns 4 to 12 the
	 * nine numbered entries.
	 */
	private String[][] teamData;
	private String[] kitColorStrings;			//strings for colors in dropdown menu
	private String dropGoalString;
	private int[] kitColors;					//color values which correspond with strings
	/**
	 * playerTeam is a row of teamData; selectedTeamDataComponent is the column that inputBox
	 * edits; gameTime is an index into gameTimeList (0 to 2), not minutes.
	 */
	private int playerTeam,selectedTeamDataComponent,mode, gameTime, pTopScore, oTopScore;		
	private String pTopScoreTeamName,oTopScoreTeamName;
	/**
	 * One cached full-screen image, reused by createTopScore until commandAction sets it back to
	 * null.
	 */
	private Image[] topScoreImage;

	
	
	/**
	 * Field initialisers run after the superclass constructor returns, so canvas is read here only
	 * once that constructor has run.
	 */
	private RugbyPitch pitch = (RugbyPitch)canvas;					//so don't have to downcast every time
	
	private static final boolean
		soundCommandsOn = true,
		vibrateCommandsOn = true;
	
	private static final int 
		MENU_MODE = 0,
		PLAY_MODE = 1,
	
	
		ballOffsets[][][][] = {
		
		{
			{{0,0}}//N normal
		},
		
		{				
			{{6,-6},{6,0},{6,0}},//NE normal
			{{-6,-6},{-6,0},{-6,0}},//NW normal
			{{-2,-1},{5,-2},{0,0}},	//N dropKick
			{{2,-1},{-5,2},{0,0}},//S dropKick
			{{}},//SE normal
			{{}},//SW normal
			{{}},//NE biCycleKick
			{{}},//NW biCycleKick
			{{}},//SE biCycleKick
			{{}},//SW biCycleKick
			{{2,-10}},//NW sidePunt
			{{0,-10}}//SW sidePunt
		
		}
	};
	
	
	//constructor
	public RugbyChallenge(){
		// The pitch takes per-player tables for last frames, shirt-number offsets and shirt
		// heights, plus ballOffsets; the superclass also receives the sound and vibrate flags and
		// two colours.
		super(new RugbyPitch(
			
			new int[][]{
				{0},	//last frame of each move: far (p0), near (p1)
				{2,2,2,2,2,2,2,2,2,2,0,0,0,0}
			
			},
			
			new int[]{3,8},	//shirt number x offsets
			new int[]{-9,-9},	//shirt number y offsets
			new int[]{5,11},	//shirt heights
			ballOffsets
			
			),soundCommandsOn, vibrateCommandsOn, new int[]{0xffffff, 0});
		
		dropGoalString = canvas.langT[3] ;
		
		//set up colours from strings
		String[] str = pitch.parseString(canvas.langT[1] );
		// langT[1] alternates a colour name and its hex value, e.g. a pair ("X", "ff0000") gives
		// kitColorStrings[0] = "X" and kitColors[0] = 0xff0000; with an odd count the last item is
		// dropped by the halving.
		kitColorStrings = new String[str.length/2];
		kitColors = new int[str.length/2];
		for( int i=0;i<str.length/2;i++ ){
			kitColorStrings[i] = str[i*2];
			kitColors[i] = Integer.parseInt(str[i*2+1],16);
		}
		
		// These labels are inserted into the main menu at positions 1 and 2, and commandAction
		// later recognises them by comparing label text.
		editTeamCommand = new Command(canvas.langT[2] ,Command.SCREEN,6);				//just use command listener in mainMenu etc 
		gameTimeCommand = new Command(canvas.langT[43] ,Command.SCREEN,11);
		
		insertMainMenuString(editTeamCommand.getLabel(),1);
		insertMainMenuString(gameTimeCommand.getLabel(),2);
		
		// The drop-goal entry goes in at index 1 and words[19] goes last, after words[20] is
		// removed; the canvasMenu branch finds both by string comparison.
		insertInGameString(dropGoalString ,1);
		removeInGameString(words[20]);
		insertInGameString(words[19],canvasMenu.size());
		
		// Three entries, 5, 10 and 15, each followed by langT[44]; only the chosen index is
		// stored.
		gameTimeList = new List(canvas.langT[43],List.IMPLICIT,new String[]{((5)+canvas.langT[44]),((10)+canvas.langT[44]),((15)+canvas.langT[44])},null);
		gameTimeList.addCommand(cancel);
		gameTimeList.addCommand(select);
		gameTimeList.setCommandListener(this);
		
//		set up top scores
		try{	
				// Reads the layout saveData writes: byte game time, int and UTF for the player
				// side, int and UTF for the opposition, an unsigned byte team count, then 13 UTF
				// strings per team. Any exception, including a missing record or an index that
				// setSelectedIndex rejects, falls through to the defaults below.
				ByteArrayInputStream bais = new ByteArrayInputStream(readRecord("RugbyChallenge"));
				DataInputStream dis = new DataInputStream(bais);
//				load gameTime Value
				gameTime = dis.readByte();
				gameTimeList.setSelectedIndex(gameTime,true);
				 pTopScore = dis.readInt();			//load topscore values
				pTopScoreTeamName = dis.readUTF();
				 oTopScore = dis.readInt();
				oTopScoreTeamName = dis.readUTF();
				
				// The count is read unsigned, so up to 255 rows round-trip; the column count is
				// fixed at 13.
				String[][] data = new String[dis.readUnsignedByte()][13];	//create team data array
				for( int i=0;i<data.length;i++ ){
				for( int j=0;j<data[0].length;j++ ){
					data[i][j] = dis.readUTF();
				}}
				teamData = data;
			
		}catch(Exception e){
			// Defaults come from langT[0], a flat list of 13 strings per team; extra trailing
			// strings are dropped. The top scores stay 0, named after the first two teams, and
			// saveData stores this at once so the next launch reads the record.
			String[] str2 = pitch.parseString(canvas.langT[0] );	//get team data;

			teamData = new String[str2.length/13][13];
			for( int i=0;i<teamData.length;i++ ){	
				for( int j=0;j<teamData[0].length;j++ ){
					teamData[i][j] = str2[i*13+j];
				}	
			}
			pTopScoreTeamName = teamData[0][0];							//set up topscore
			oTopScoreTeamName = teamData[1][0];
			saveData();

		}
		
		

	} //end of RugbyChallenge constructor
	
	
	
	protected void startApp() {
		
		// sounds is null only on the first start; later calls to startApp skip this setup.
		if( pitch.sounds == null ){//ie. first time in
			
			
			pitch.sounds = new Player[pitch.soundFiles.length];
			
			for( int i=0 ;i< pitch.sounds.length;i++ ){					//set up sound producers
				try{
					// A file that fails to load leaves its slot null; one that fails to realize
					// keeps an unrealized player. Either failure is ignored.
					pitch.sounds[i] = Manager.createPlayer(getClass().getResourceAsStream("/" + pitch.soundFiles[i]), "audio/midi");	//setup sound player
					pitch.sounds[i].realize();
				}catch(Exception e){}
			}
			
			display.callSerially(new Runnable(){		//the phone may have painted the logos before this MIDlet was current: paint them again so their timer starts
				public void run(){ ((Canvas)display.getCurrent()).repaint(); }
			});
		}
	}
	
	protected void destroyApp(boolean unconditional){
		// Saves before the superclass teardown runs.
		saveData();
		super.destroyApp(unconditional);
	}
	
	public void saveData() //save team data to recordStore
	{
		// Any exception while writing is swallowed, so a failed save leaves the previous record
		// unchanged.
		try{
			
			ByteArrayOutputStream aos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(aos);
			
			dos.writeByte(gameTime);					//save game time
			dos.writeInt(pTopScore);						//save top scores
			dos.writeUTF(pTopScoreTeamName);
			dos.writeInt(oTopScore);
			dos.writeUTF(oTopScoreTeamName);
			
			// writeByte keeps the low 8 bits, which the constructor reads back unsigned.
			dos.writeByte(teamData.length);				//save team data length
			for( int i=0;i<teamData.length;i++ ){
				for( int j=0;j<teamData[i].length;j++ ){
					dos.writeUTF(teamData[i][j]);		//save onto string
				}
			}
			writeRecord("RugbyChallenge", aos.toByteArray());
		
		}catch(Exception e){}
	}
	
	/**
	 * Allocates the image only when it is null but redraws it on every call, so the text always
	 * shows the current top scores.
	 */
	public Image[] createTopScore(){
		
		if( topScoreImage == null ){							//don't reconstruct unless gameVars changed
			topScoreImage = new Image[1];
			topScoreImage[0] = Image.createImage(canvas.getWidth(),canvas.getHeight());
		}
		
		Graphics g = topScoreImage[0].getGraphics();
		Font f = canvas.getFont(tsFont);
		
		String[] pTextGame = pitch.wordWrap(pTopScoreTeamName +" : "+pTopScore,f);//topscore string including score with name
		String[] oTextGame = pitch.wordWrap(oTopScoreTeamName +" : "+oTopScore, f);
		// Centres both text blocks vertically, e.g. height 320 with 2 lines of font height 20
		// gives (320 - 40) / 2 = 140. With height 100 and 4 lines, (100 - 80) / 2 = 10 is raised
		// to 40 so the title keeps its two lines.
		int yPos = (topScoreImage[0].getHeight() - (pTextGame.length + oTextGame.length)*f.getHeight())/2;		//y position so topscores are centrally displayed
		if( yPos < f.getHeight()*2 ){ yPos = f.getHeight()*2;}		//keep clear of the title
		
		
		g.setColor(0xffffff);//clear screen
		g.fillRect(0,0,topScoreImage[0].getWidth(),topScoreImage[0].getHeight());
	
		pitch.drawText(g,new String[]{ words[31] },f, false,topScoreImage[0].getWidth()/2,0);			//print title

		
		pitch.drawText(g,pTextGame ,f, false,topScoreImage[0].getWidth()/2,yPos );						//draw the result on the screen

		// The opposition block starts just below the player lines, plus a 5-pixel gap.
		pitch.drawText(g,oTextGame,f, false,topScoreImage[0].getWidth()/2,yPos + pTextGame.length*f.getHeight() + 5 );

		// Two footer lines in pkFont, placed two line-heights above the bottom so both fit.
		pitch.drawText(g,new String[]{ words[17],words[18] },canvas.getFont(pkFont),false,topScoreImage[0].getWidth()/2,topScoreImage[0].getHeight() - canvas.getFont(pkFont).getHeight() *2 );
		
		return topScoreImage;
	}

	//commandAction(Command c, Displayable s)
	//flowchart and info boxes in game play through here.
	//other command actions happen direct to super class or in superclass
	public void commandAction(Command c, Displayable s){
		
		//main Menu
		if( s == mainMenu ){
			
		
			// Releases the cached image so it is allocated again the next time it is needed.
			topScoreImage = null;//ini here in case just been to topScore screen
			
			// false keeps the first main-menu item; only the game-start paths pass true.
			nullifyMenus(false);
			
			// mode tells the playerTeamList branch whether to go on to the opposition list or to
			// team editing.
			if( c == commands[PLAY] ){//enter confirmation menu

				mode = PLAY_MODE;
				createPlayerTeamList();//loads next part
				
			}else{
				
				super.commandAction(c,s);
				
			}
			
		}else if( s == mainMenuList  ){
			
			if( c ==  List.SELECT_COMMAND ){
				
				
				
			// The selected entry is matched by its label text, so these labels must differ from
			// every other main-menu string.
			if( mainMenuList.getString( mainMenuList.getSelectedIndex() ).equals(editTeamCommand.getLabel() ) ){

				mode = MENU_MODE;
				createPlayerTeamList();//loads next part
				
				
			}else if( mainMenuList.getString( mainMenuList.getSelectedIndex() ).equals(gameTimeCommand.getLabel() ) ){
				
				display.setCurrent(gameTimeList);
				previous = mainMenu;
			}else{
				
				super.commandAction(c,s);
				
			}
			
			}else if( c == commands[TOP_SCORE] ){//topScore command
					
				display.setCurrent(new BSGeneral(this,createTopScore(),new int[]{0xffffff},0,mainMenu));	
				
			}else{
				
				super.commandAction(c,s);
				
			}
			
		
		}else if( s == pitch ){//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ draw pitch items and do flow chart in pitch class
			
			if( c == pitch.GAME_ENDED ){
				pitch.nullifyImages();
				createMainMenu();//reset main menu
				
				// Compares margins, not raw scores: stored 20-10 (margin 10) is replaced by 25-12
				// (13) but not by 30-20 (10), since equal margins do not count. Starting from 0-0,
				// any win sets a new best and a draw or loss does not.
				if( pitch.teams[pitch.P_TEAM].score - pitch.teams[pitch.O_TEAM].score > pTopScore - oTopScore ){
					pTopScore = pitch.teams[pitch.P_TEAM].score;
					pTopScoreTeamName = pitch.teams[pitch.P_TEAM].teamName;
					oTopScore =	pitch.teams[pitch.O_TEAM].score;
					oTopScoreTeamName = pitch.teams[pitch.O_TEAM].teamName;
					
					display.setCurrent(new BSGeneral(this,createTopScore(),new int[]{0xffffff},0,mainMenu));
				}else{
					super.commandAction(c,s);
				}
				
			}else if( c == pitch.DISPLAY_COIN_SELECT ){
				
				// Two options with the images /ch.png and /ct.png; the chosen index goes to
				// pitch.coinSideSelected in the coinSelect branch.
				coinSelect = null;
				try{
					coinSelect = new List(canvas.langT[4] ,List.IMPLICIT,new String[]{canvas.langT[5] ,canvas.langT[6] },new Image[]{Image.createImage("/ch.png"),Image.createImage("/ct.png")});
				}catch(Exception j){}
				coinSelect.addCommand(select);
				coinSelect.setCommandListener(this);

				// The info box is shown first, and previous is then set to coinSelect.
				showInfo(canvas.langT[7] ,new Item[]{new StringItem("",canvas.langT[8] )});		//show info, then coinSelect
				previous = coinSelect;
				
			}else if( c == pitch.WON_COIN_TOSS ){
				nullifyMenus(true);
				// The game is started before the info box appears, with previous pointing at the
				// canvas.
				canvas.startGame(difficulty,null);
				showInfo(canvas.langT[9] ,new Item[]{new StringItem("",canvas.langT[10] )});
				
				previous = canvas;
				
			}else if( c == pitch.LOST_COIN_TOSS )
			{
				nullifyMenus(true);
				canvas.startGame(difficulty,null);
				showInfo(canvas.langT[11] ,new Item[]{new StringItem("",canvas.langT[12] )});
				
				previous = canvas;
			}else{
			
				super.commandAction(c,s);
			
			}
			
			
		}else if( s == canvasMenu ){

			
			if( c == List.SELECT_COMMAND ){
				
				// The in-game menu entries are identified by their text, using the strings placed
				// there by the constructor.
				if( canvasMenu.getString( canvasMenu.getSelectedIndex() ).equals( dropGoalString ) ){

					pitch.dropKick();
					display.setCurrent(pitch);

				}else if( canvasMenu.getString( canvasMenu.getSelectedIndex() ).equals( words[19] )){
					
					// Leaving the match: the title is appended to the main menu again, and
					// words[12] goes back into the slot that words[22] held in the in-game menu.
					pitch.nullifyImages();
					createMainMenu();//reset main menu
					pitch.setPaused(false);//a paused match must not stop the next one from starting
					insertInGameString(words[12],inGameStringIndex(words[22]));
					removeInGameString(words[22]);
					display.setCurrent(mainMenu);
					
				}else{
				
					super.commandAction(c,s);
					
				}
				
			}else{
				
				super.commandAction(c,s);
				
			}

		}else if( s == playerTeamList ){
			
			
			if( c == List.SELECT_COMMAND ){
				// playerTeamList lists every team in teamData order, so its index is the teamData
				// row.
				playerTeam = playerTeamList.getSelectedIndex();
				
				if( mode != MENU_MODE ){ 
			
					// The opposition list leaves out the player's team, which is why its indices
					// are mapped back to teamData rows further down.
					oppositionTeamList = null;
					oppositionTeamList = new List(canvas.langT[15],List.IMPLICIT);
					for( int i=0;i<teamData.length;i++ ){
						if( i!=playerTeam){ oppositionTeamList.append(teamData[i][0],null);}
					}
					
					oppositionTeamList.addCommand(cancel);
					oppositionTeamList.addCommand(select);
					oppositionTeamList.setCommandListener(this);
					display.setCurrent(oppositionTeamList);
					
				}else{
				
					// Edit mode: the team-data list is built and shown, then the info box is shown
					// on top of it, with previous set so the user returns to the list.
					createTeamList();
					
					showInfo(canvas.langT[13] ,new Item[]{ new StringItem("",canvas.langT[14] ) } );
					previous = teamDataList;
				}	
				
			}else if( c == cancel ){
				
				display.setCurrent(mainMenu);
				
			}else{
				
				super.commandAction(c,s);
				
			}
			
		}else if( s == teamDataList ){
			

			// previous is set before branching so that info boxes raised from the edit screens
			// return to this list.
			previous = teamDataList;	//allow user out of info box and into previous
			
			if( c ==  List.SELECT_COMMAND ){
				
				
				// List rows map to columns: 0 to 0, 1 to 1, 2 to the kit form, and rows 3 to 11 to
				// columns 4 to 12 with labels numbered 1 to 9. E.g. row 5 is labelled 3 and edits
				// column 6.
				if( teamDataList.getSelectedIndex() == 0 ){
					
					createInputBox(canvas.langT[16] ,teamData[playerTeam][0],0);
					
				}else if( teamDataList.getSelectedIndex() == 1 ){
					
					createInputBox(canvas.langT[17] ,teamData[playerTeam][1],1);
					
				}else if( teamDataList.getSelectedIndex() == 2 ){


					int[] places = getKitChoices(playerTeam);
					
					createKitForm(places[0],places[1]);//set initial states
					
				}else{
					
					createInputBox((canvas.langT[18] +(teamDataList.getSelectedIndex()-2)+canvas.langT[19]),teamData[playerTeam][teamDataList.getSelectedIndex()+1],teamDataList.getSelectedIndex()+1);
											
				}
				
				
			}else if( c == cancel ){
				
				display.setCurrent(mainMenu);
				
			}else if( c == ok ){//teamDataList OK
				
				display.setCurrent(mainMenu);
				
			}else{
				
				super.commandAction(c,s);
				
			}
			
		}else if( s == oppositionTeamList ){

			
			if( c == List.SELECT_COMMAND ){
				
				int opp = 0;
				
				// Walks teamData, counting only rows other than the player's. E.g. with 4 teams,
				// the player at 1 and selection 1: i=0 counts as 0, i=1 is skipped, i=2 counts as
				// 1 and matches, so opp = 2.
				for( int i=0,j=0;i<teamData.length;i++ ){		//the list holds every team but the player's, in order
					if( i!=playerTeam && j++ == oppositionTeamList.getSelectedIndex() ){ opp = i; }
				}
				
				nullifyMenus(true);
				
				// The player's row is always passed first, the opponent's second.
				pitch.setTeams(new String[][]{ teamData[playerTeam] , teamData[opp] },difficulty, gameTime );
				
			}else if( c == cancel ){
				
				display.setCurrent(mainMenu);
				
			}else{
				
				super.commandAction(c,s);
				
			}
			
		}else if( s == gameTimeList ){
			
			if( c == List.SELECT_COMMAND ){
				// Stores the index; saveData persists it as a single byte.
				gameTime = gameTimeList.getSelectedIndex();
				display.setCurrent(mainMenu);
			}else{
				super.commandAction(c,s);
			}
			
		}else if( s == kitForm ){
			
			if( c == ok ){
				
				// Colours are stored back as hex strings; toHexString omits leading zeros, which
				// parseInt with radix 16 accepts.
				teamData[playerTeam][2] = Integer.toHexString(kitColors[shirtChoice.getSelectedIndex()]);
				teamData[playerTeam][3] = Integer.toHexString(kitColors[shortsChoice.getSelectedIndex()]);
				
				createTeamList();
				
			}else{
				
				super.commandAction(c,s);
				
			}
			
		}else if( s == inputBox ){

			if( c == ok ){
				
				// Column 1 is limited to 5 characters and all other columns to 20, though the
				// TextBox allows 25. A rejected entry leaves teamData unchanged and shows an info
				// box that returns to teamDataList.
				if( selectedTeamDataComponent == 1 && inputBox.getString().length() > 5){
					
					showInfo(canvas.langT[13] ,new Item[]{ new StringItem("",canvas.langT[20] ) } );
					previous = teamDataList;
				
				}else if( inputBox.getString().length() > 20 ){//restrict string length
					
					showInfo(canvas.langT[13] ,new Item[]{ new StringItem("",canvas.langT[21] ) } );
					previous = teamDataList;
				
				}else{
					
					teamData[playerTeam][selectedTeamDataComponent] = inputBox.getString();
					
					// The list is rebuilt rather than just redisplayed, so the edited text and its
					// images show the new value.
					if( previous == teamDataList ){
						createTeamList();	
					}else{
					
						display.setCurrent(previous);
										
					}
					
				}
		
			}else{
				
				super.commandAction(c,s);
				
			}
			
		}else if( s == coinSelect ){
			
			
			if( c == List.SELECT_COMMAND ){
				// Stores 0 or 1, in the order langT[5] and langT[6] appear in the list.
				pitch.coinSideSelected = coinSelect.getSelectedIndex();
				display.setCurrent(canvas);
				
			}else{
				super.commandAction(c,s);
			}
			
		}else{
			
			super.commandAction(c,s);
			
		}
		
		
	}//end of commandAction
	
	//edit menus
	public void nullifyMenus(boolean firstToo){//nullifies menu screens, optionally removes first mainMenu item

		// The delete is guarded so that an empty main menu causes no exception.
		if( firstToo && mainMenu.size() > 0 ){mainMenu.delete(0); }

		kitForm = null;
		teamDataList = null;
		playerTeamList = null;
		oppositionTeamList = null;
		coinSelect = null;
		shirtChoice = null;
		shortsChoice = null;
		inputBox = null;
		// Requests a collection now that the dropped screens are unreachable from these fields.
		System.gc();
		
		
	}
	
	private void createMainMenu(){
		
		try{
			// Appends the title image; a load failure is ignored and leaves the menu unchanged.
			mainMenu.append(new ImageItem(null,Image.createImage("/titlesm.png"),ImageItem.LAYOUT_CENTER,null));
		}catch(Exception j){}//ignore if error
		
	}
	
	private void createPlayerTeamList(){

		playerTeamList = null;
		playerTeamList = new List(canvas.langT[22] ,List.IMPLICIT);
		for( int i=0;i<teamData.length;i++ ){
			playerTeamList.append(teamData[i][0],null);
		}
		playerTeamList.addCommand(cancel);
		playerTeamList.addCommand(select);
		playerTeamList.setCommandListener(this);
		display.setCurrent(playerTeamList);
		
	}
	
	private void createInputBox(String labelStr,String defaultStr, int componentNumber){
		
		selectedTeamDataComponent = componentNumber;
		
		inputBox = null;
		// The TextBox holds up to 25 characters; the tighter limits are checked when OK is
		// pressed.
		inputBox = new TextBox(labelStr,defaultStr,25,TextField.ANY );
		inputBox.addCommand(ok);
		inputBox.addCommand(cancel);
		inputBox.setCommandListener(this);
		display.setCurrent(inputBox);
		
	}
	
	private void createTeamList(){

		try{
			teamDataList = null;
			
			Image shirtImage = Image.createImage("/mj.png");
			Image shortsImage = Image.createImage("/ms.png");
			Image badgeImage = Image.createImage("/mo.png");
			// Twelve rows: the name, column 1, the kit label, then the nine numbered entries.
			String[] strings = new String[12];
			strings[0] = teamData[playerTeam][0];
			strings[1] = teamData[playerTeam][1];
			strings[2] = canvas.langT[23] ;
			
			Image[] images = new Image[12];
			
			// The kit preview is one image holding the shirt above the shorts. Each colour is
			// filled first and its sprite drawn over it, and the shorts sprite starts one pixel
			// higher, overlapping the shirt.
			Image kit = Image.createImage(shirtImage.getWidth(),shirtImage.getHeight()+shortsImage.getHeight() );
			Graphics kitG = kit.getGraphics();
			kitG.setColor(Integer.parseInt(teamData[playerTeam][2],16));//shirt color
			kitG.fillRect(0,0,shirtImage.getWidth(),shirtImage.getHeight());
			kitG.setColor(Integer.parseInt(teamData[playerTeam][3],16));//shorts color
			kitG.fillRect(0,shirtImage.getHeight(),shortsImage.getWidth(),shortsImage.getHeight() );//full colour of shorts
			
			kitG.drawImage(shirtImage,0,0,Graphics.LEFT|Graphics.TOP);	//draw shirt and shorts over
			kitG.drawImage(shortsImage,0,shirtImage.getHeight()-1,Graphics.LEFT|Graphics.TOP);//so it is printed in right place
			// Image.createImage(Image) gives an immutable copy for the list.
			images[2] = Image.createImage(kit);//set up example
			
			
			
			for( int i=3;i<images.length;i++ ){
				
				Image teamImage = Image.createImage(shirtImage.getWidth(),shirtImage.getHeight()+1);
				Graphics teamG = teamImage.getGraphics();
				teamG.setColor(Integer.parseInt(teamData[playerTeam][2],16));
				teamG.fillRect(0,0,shirtImage.getWidth(),shirtImage.getHeight());
				teamG.drawImage(shirtImage,0,0,Graphics.LEFT|Graphics.TOP);//draw shirt
				
				// The clip is one ninth of the badge strip's width, centred on the shirt; only
				// that window of the strip is drawn.
				teamG.setClip((shirtImage.getWidth() - badgeImage.getWidth()/9)/2,(shirtImage.getHeight() - badgeImage.getHeight())/2,
						badgeImage.getWidth()/9,badgeImage.getHeight());
				
				// The strip moves 5 pixels further left for each row, so row i shows a different
				// part of it. E.g. row 5 shifts it by 10.
				teamG.drawImage(badgeImage,((shirtImage.getWidth() - badgeImage.getWidth()/9)/2-5*(i-3)),(shirtImage.getHeight() - badgeImage.getHeight())/2,Graphics.LEFT|Graphics.TOP);
				
				strings[i] = teamData[playerTeam][i+1];
				images[i] = Image.createImage(teamImage);
				
			}//now sort out list
			
			// The list is built only after all twelve images exist; an IOException while loading
			// them leaves no list shown.
			teamDataList = new List(canvas.langT[24] ,List.IMPLICIT,strings,images);
			teamDataList.addCommand(ok);
			teamDataList.addCommand(cancel);
			teamDataList.addCommand(select);
			teamDataList.setCommandListener(this);
			display.setCurrent(teamDataList);
			
		}catch(IOException e){}
		
		
	}
	
	/**
	 * shirtNum and shortsNum are palette indices, normally from getKitChoices, used as the initial
	 * selections.
	 */
	private void createKitForm( int shirtNum,int shortsNum ){
		
		try{
			kitForm = null;
			shirtChoice = null;
			shortsChoice = null;
		
			Image shirtImage = Image.createImage("/mj.png");
			Image shortsImage = Image.createImage("/ms.png");
			
			//ini image for top choice menu
			
			Image[] images = new Image[kitColors.length];
			
			// One preview per palette colour: the shirt sprite drawn over a fill of that colour,
			// in the same order as kitColorStrings.
			for( int i=0;i<images.length;i++ ){
				
				Image teamImage = Image.createImage(shirtImage.getWidth(),shirtImage.getHeight()+1);
				Graphics teamG = teamImage.getGraphics();
				teamG.setColor(kitColors[i]);
				teamG.fillRect(0,0,shirtImage.getWidth(),shirtImage.getHeight());
				teamG.drawImage(shirtImage,0,0,Graphics.LEFT|Graphics.TOP);
				images[i] = Image.createImage(teamImage);
				
			}//now sort out list
			
			shirtChoice = new ChoiceGroup(canvas.langT[25] ,ChoiceGroup.EXCLUSIVE,kitColorStrings,images);
			
			shirtChoice.setSelectedIndex(shirtNum,true);

			//ini shorts choice group
			
			images = new Image[kitColors.length];
			
			for( int i=0;i<images.length;i++ ){
				
				Image teamImage = Image.createImage(shortsImage.getWidth(),shortsImage.getHeight()+1);
				Graphics teamG = teamImage.getGraphics();
				teamG.setColor(kitColors[i]);
				// The fill and sprite start at y = 1, so the shorts previews sit one row lower in
				// their images.
				teamG.fillRect(0,1,shortsImage.getWidth(),shortsImage.getHeight());
				teamG.drawImage(shortsImage,0,1,Graphics.LEFT|Graphics.TOP);
				images[i] = Image.createImage(teamImage);
				
			}//now sort out list
			
			shortsChoice = new ChoiceGroup(canvas.langT[26] ,ChoiceGroup.EXCLUSIVE,kitColorStrings,images);
			
			shortsChoice.setSelectedIndex(shortsNum,true);

			//initialise form with choiceGroups

			kitForm = new Form(canvas.langT[27] ,new Item[]{shirtChoice,shortsChoice});
			kitForm.addCommand(ok);
			kitForm.addCommand(cancel);
			kitForm.setCommandListener(this);
			display.setCurrent(kitForm);
			
			
		}catch(IOException e){}
	
	}

	/**
	 * Scans the whole palette for each colour. A colour missing from the palette leaves index 0,
	 * and a colour listed twice gives its last position.
	 */
	private int[] getKitChoices(int playerTeam){
		
		int[] places = new int[2];
		
		for( int i=0;i<kitColors.length;i++ ){
			if( Integer.parseInt(teamData[playerTeam][2],16) == kitColors[i] ){ places[0] = i; }
			if( Integer.parseInt(teamData[playerTeam][3],16) == kitColors[i] ){ places[1] = i; }
		}
		return places;
		
	}
	
	
}
