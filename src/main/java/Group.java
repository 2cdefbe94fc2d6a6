/*
 * Moves a line of players as one unit: an anchor position (xPosFP, yPosFP) plus per-player offsets
 * gives each player's target, and move(), called once per frame, shifts the anchor by dxFP/dyFP
 * and steers every player toward its target. When the anchor crosses its own goal line or, while
 * the opposing team holds the ball, gets past the ball carrier by more than repositionOffset,
 * reposition() picks a new anchor and the group walks there, sideways first and then up or down.
 * The player array is treated as left-to-right order, since offsets grow with the index and
 * track-range checks use the first and last entries. lostTackle() freezes the group for a frame
 * count set by tkleCntrFctr.
 */
import com.jalderia.motorolaVseries.BSCanvas;

import java.util.Vector;

public class Group
{
	/**
	 * Player i's target x is pSpacing * i to the right of the anchor.
	 */
	public Player[] players;
	
	/**
	 * Per-player [x, y] offsets from the anchor, rebuilt by updateSpacings in the constructor and
	 * in removePlayer so their length follows the player array.
	 */
	private int[][] pSpacings;
	public int xPosFP;
	public int yPosFP;
	public int dxFP;
	public int dyFP;
	private int pSpacing;
	/**
	 * Fixed-point slack allowed past the ball carrier before move() triggers a reposition; it can
	 * be negative.
	 */
	private int repositionOffset;
	/**
	 * Frames spent frozen since lostTackle(), compared against 15 * tkleCntrFctr.
	 */
	private int tackleCounter;
	private int tkleCntrFctr;
	public boolean tackling;
	public boolean lostTackle;
	/**
	 * True while the group walks to a new anchor; repositioningX marks the sideways leg, during
	 * which players get no vertical speed.
	 */
	private boolean repositioning;
	private boolean repositioningX;
	
	private RugbyPitch pitch;
	
	public Group(RugbyPitch pitch, Player[] players, 
						int pSpacing, int tkleCntrFctr)
	{
		this.pitch = pitch;
		this.players = players;
		xPosFP = this.players[0].xPosFP;
		yPosFP = this.players[0].yPosFP;
		this.pSpacing = pSpacing;
		this.tkleCntrFctr = tkleCntrFctr;
		// Starts the offset at a random whole number of rows: minus two rows plus getRandom(4)
		// rows.
		repositionOffset = (-pitch.GRID_HEIGHT_FP * 2) 
												+ (pitch.GRID_HEIGHT_FP 
													* BSCanvas.getRandom(4));
		updateSpacings();
	}
	
	public void removePlayer(Player player)
	{
		// Copies every other player into an array one shorter, shifting later ones down a slot;
		// the player must be in the group, or the last copy overruns the new array, and at least
		// one player must remain for the lines below.
		Player[] tempPlayers = new Player[players.length-1];
		
		boolean found = false;
		for (int i = 0; i < players.length; i++)
		{
			if (players[i] == player)
			{
				found = true;
			}
			else
			{
				tempPlayers[(found) ? i - 1: i] = players[i];
			}
		}
		
		players = tempPlayers;
		
		// Only the row is reset from the new first player; xPosFP keeps its value.
		yPosFP = players[0].yPosFP;
		
		updateSpacings();
	}
	
	private void updateSpacings()
	{
		pSpacings = new int[players.length][2];
		
		for (int i = 0; i < pSpacings.length; i++)
		{
			// Offsets step right by pSpacing per index with no vertical stagger, e.g. pSpacing 10
			// gives x offsets 0, 10, 20.
			pSpacings[i][0] = pSpacing * i;
			pSpacings[i][1] = 0;
		}
	}
	
	public void lostTackle()
	{
		lostTackle = true;
		tackleCounter = 0;
	}
	
	public void setRepositionOffset()
	{
		// When an opponent carries the ball inside the tracks from the first to the last player,
		// the offset is a few non-negative rows if the group is on its own half's side of the
		// carrier and zero otherwise; in all other cases it gets the constructor's signed random
		// spread.
		Player ballManager = pitch.getAnyPlayerAssociatedWithBall();
		int teamHalf = pitch.teams[players[0].team].teamHalf;
		
		if (ballManager.team != players[0].team &&
			ballManager.track >= players[0].track &&
			ballManager.track <= players[players.length - 1].track)
		{
			if ((teamHalf == pitch.SOUTH_HALF && yPosFP > ballManager.yPosFP) ||
				(teamHalf == pitch.NORTH_HALF && yPosFP < ballManager.yPosFP))
			{
				repositionOffset = BSCanvas.getRandom(3) * pitch.GRID_HEIGHT_FP;
							
				if (!lostTackle && !pitch.foulMode && !pitch.kickMode)
				{
					// Snaps the anchor row to the first player's actual row unless a lost tackle,
					// foul or kick is in progress.
					yPosFP = players[0].yPosFP;
				}
			}
			else
			{
				repositionOffset = 0;
			}
		}
		else
		{
			repositionOffset = (-2 + BSCanvas.getRandom(4)) 
								* pitch.GRID_HEIGHT_FP;
		}
	}
	
	private void setRepositionedXPosFP(Team team)
	{
		// Half the player count rounded up, e.g. 5 players give 2 + 1 = 3.
		int tracksPerGroup = (players.length / 2) 
											+ (players.length % 2);
		int trackCount = 0;
		
		// Counts players who share their track with a teammate; only when at least half the group
		// is crowded does it look for an empty stretch.
		for (int i = 0; i < players.length; i++)
		{
			if (team.playersInTracks[players[i].track].length > 1)
			{
				trackCount++;
			}
		}
		
		if (trackCount >= tracksPerGroup)
		{
			Vector emptyTracks = team.getEmptyTracks();
	
			while (emptyTracks.size() > 0)
			{
				// Draws empty track ranges at random without repeats and accepts the first one the
				// group's span reaches within one track on either side; clearing the vector ends
				// the loop.
				int tracksIndex = BSCanvas.getRandom(emptyTracks.size());
				int[] tracks = (int[])emptyTracks.elementAt(tracksIndex);
				emptyTracks.removeElementAt(tracksIndex);
	
				if (players[players.length - 1].xPosFP >= (tracks[0] - 1) 
						* pitch.GRID_WIDTH_FP + pitch.GRID_WIDTH_FP / 2 && 
					players[0].xPosFP <= (tracks[tracks.length - 1] + 1) 
							* pitch.GRID_WIDTH_FP + pitch.GRID_WIDTH_FP / 2)
				{
					// Puts the anchor at the centre of the range's first track, then pulls it back
					// inside if the group's width, counted as one grid width per player, would
					// cross either side.
					xPosFP = (tracks[0] 
								* pitch.GRID_WIDTH_FP) 
									+ pitch.GRID_WIDTH_FP / 2;
					
					if (xPosFP < 0)
					{
						xPosFP = pitch.GRID_WIDTH_FP / 2;
					}
					else if (xPosFP + (pitch.GRID_WIDTH_FP * players.length) 
												> pitch.PITCH_WIDTH_FP)
					{
						xPosFP = (pitch.PITCH_WIDTH_FP 
									- (pitch.GRID_WIDTH_FP * players.length)) 
													+ pitch.GRID_WIDTH_FP / 2;
					}
					
					emptyTracks.removeAllElements();	
					
					repositioningX = true;
				}
			}
		}
		
		// The row is chosen whether or not a new column was found.
		setRepositionedYPosFP(team);
	}
	
	private void setRepositionedYPosFP(Team team)
	{		
		// Places the group two or more rows from the team's furthest forward group, toward its own
		// half's side, then clamps to the goal lines.
		yPosFP = team.getFurthestForwardGroup().yPosFP;
				
		if (team.teamHalf == pitch.SOUTH_HALF)
		{
			yPosFP += pitch.GRID_HEIGHT_FP * (2 + BSCanvas.getRandom(2));
		}
		else
		{
			yPosFP -= pitch.GRID_HEIGHT_FP * (2 + BSCanvas.getRandom(2));
		}
		
		// Keep the group within the pitch's playable rows.
		if (yPosFP < pitch.NORTH_GOAL_LINE_Y_FP)
		{
			yPosFP = pitch.NORTH_GOAL_LINE_Y_FP;
		}
		else if (yPosFP > pitch.SOUTH_GOAL_LINE_Y_FP)
		{
			yPosFP = pitch.SOUTH_GOAL_LINE_Y_FP;
		}
	}
	
	public void moveInfrontOfBall(Team team)
	{
		// Starts the group half its size left of the carrier's track so it straddles it; e.g.
		// carrier on track 1 with 5 players gives track -1 and x = -GRID_WIDTH_FP / 2, which the
		// clamp below lifts to the centre of track 0.
		int ballTrack = pitch.getAnyPlayerAssociatedWithBall().track 
											- (players.length / 2);
		
		xPosFP = (ballTrack * pitch.GRID_WIDTH_FP) 
										+ pitch.GRID_WIDTH_FP / 2;

		if (xPosFP < 0)
		{
			xPosFP = pitch.GRID_WIDTH_FP / 2;
		}
		else if (xPosFP + (pitch.GRID_WIDTH_FP * players.length) 
												> pitch.PITCH_WIDTH_FP)
		{
			xPosFP = (pitch.PITCH_WIDTH_FP 
						- (pitch.GRID_WIDTH_FP * players.length)) 
													+ pitch.GRID_WIDTH_FP / 2;
		}	
		
		setRepositionedYPosFP(team);
		repositioning = true;
		repositioningX = true;
	}
	
	/**
	 * Decides from the teammates standing in an opposing carrier's track: if none is on the team's
	 * side of the carrier, a group with a player in that track only resets its row, a group whose
	 * span widened by one grid width misses the carrier seeks an empty stretch, and a group
	 * covering the carrier moves in front of it; every other case runs the empty-stretch search.
	 */
	private void reposition()
	{
		Team team = pitch.teams[players[0].team];
		Team opTeam = pitch.getOppositionTeam(players[0].team);
		Player ballManager = pitch.getAnyPlayerAssociatedWithBall();
		
		if (ballManager.team != players[0].team)
		{
			Player[] tracksPlayers = team.playersInTracks[ballManager.track];
			
			boolean someoneBeforeTheBall = false;
			boolean thisBehindTheBall = false;
			boolean thisOnManager = false;
			boolean thisOnManagerBeforeTheBall = false;
			
			for (int i = 0; i < tracksPlayers.length; i++)
			{
				boolean isInThisGroup = false;
				
				for (int j = 0; j < players.length; j++)
				{
					if (tracksPlayers[i] == players[j])
					{
						isInThisGroup = true;
					}
				}
				
				if ((team.teamHalf == pitch.SOUTH_HALF && tracksPlayers[i].yPosFP > 
											ballManager.yPosFP) 
				|| (team.teamHalf == pitch.NORTH_HALF 
					&& tracksPlayers[i].yPosFP < ballManager.yPosFP))
				{				
					someoneBeforeTheBall = true;
					
					if (isInThisGroup)
					{
						thisOnManagerBeforeTheBall = true;
					}
				}
				else
				{
					thisBehindTheBall = true;
					
					if (isInThisGroup)
					{
						thisOnManager = true;						
					}
				}
			}
			
			if (!someoneBeforeTheBall)
			{
				if (thisOnManager)
				{
					setRepositionedYPosFP(team);
				}
				else
				{
					if (players[players.length - 1].xPosFP 
								+ pitch.GRID_WIDTH_FP < ballManager.xPosFP || 
						players[0].xPosFP 
								- pitch.GRID_WIDTH_FP > ballManager.xPosFP)
					{					
						setRepositionedXPosFP(team);
					}
					else
					{						
						moveInfrontOfBall(team);
					}
				}
			}
			else
			{
				setRepositionedXPosFP(team);
			}
		}
		else
		{
			setRepositionedXPosFP(team);
		}
		
		// Set after any helper so move() halts free movement until the players arrive.
		repositioning = true;
	}
	
	public boolean getInPosition()
	{
		// Uses exact equality; players settle exactly because move() gives each a speed equal to
		// its remaining gap once that gap is within the speed cap. An empty group counts as in
		// position.
		boolean inPosition = true;
		
		for (int i = 0; i < players.length; i++)
		{
			if (players[i].yPosFP != yPosFP + pSpacings[i][1] 
				|| players[i].xPosFP != xPosFP + pSpacings[i][0])
			{
				inPosition = false;
				break;
			}
		}
		
		return inPosition;
	}
	
	public void move()
	{
		/* 
		 * Check to see if the group is falling over the 
		 * pitch's edge and adjust if this is the case.
		 */
		if (yPosFP > pitch.SOUTH_GOAL_LINE_Y_FP && 
			pitch.teams[players[0].team].teamHalf
						== pitch.SOUTH_HALF)
		{
			yPosFP = pitch.SOUTH_GOAL_LINE_Y_FP;
		}
		
		if (yPosFP < pitch.NORTH_GOAL_LINE_Y_FP && 
			pitch.teams[players[0].team].teamHalf
						== pitch.NORTH_HALF)
		{
			yPosFP = pitch.NORTH_GOAL_LINE_Y_FP;
		}
		
		if (!lostTackle)
		{	
			/* 
			 * The group only moves freely while it is not 
			 * repositioning, tackling or waiting on a foul.
			 */
			if (!repositioning && !tackling && !pitch.foulMode)
			{
				/*
				 * Increase the group positions according to their
				 * increments.
				 */
				xPosFP += dxFP;
				yPosFP += dyFP;
				
				if (!pitch.kickMode)
				{
					Team team = pitch.teams[players[0].team];
					Player ballManager = pitch.getAnyPlayerAssociatedWithBall(); 
					boolean reposition = false;
					
					/*
					 * Check to see if the group has moved beyond the 
					 * playable rows of the pitch.
					 */
					if ((team.teamHalf == pitch.SOUTH_HALF && yPosFP > pitch.SOUTH_GOAL_LINE_Y_FP))
					{
						reposition = true;
					}
					else if ((team.teamHalf == pitch.NORTH_HALF && 
														yPosFP < pitch.NORTH_GOAL_LINE_Y_FP))
					{
						reposition = true;
					}
					else if(ballManager.team != players[0].team)
					{
						/*
						 * Check to see if the group has moved past the 
						 * ball, allowing for the reposition offset.
						 */
						if (team.teamHalf == pitch.SOUTH_HALF && yPosFP 
								<= ballManager.yPosFP - repositionOffset)
						{
							// For a south team with an offset of two rows this fires once the
							// anchor is two rows north of the carrier; a negative offset fires
							// while it is still short of the carrier's row.
							reposition = true;
						}
						else if (team.teamHalf == pitch.NORTH_HALF && 
									yPosFP >= ballManager.yPosFP + repositionOffset)
						{
							reposition = true;
						}	
					}
					
					if (reposition)
					{
						reposition();
					}
				}
			}
			
			for (int i = 0; i < players.length; i++)
			{
				// Each player's speed is the gap to its target, capped by setDXFP/setDYFP, so it
				// closes at full speed and lands exactly; setDXFP runs first, so a nonzero
				// vertical speed decides the facing.
				players[i].setDXFP(xPosFP + pSpacings[i][0] 
											- players[i].xPosFP); 
				
				if (!repositioningX)
				{
					players[i].setDYFP(yPosFP + pSpacings[i][1] 
												- players[i].yPosFP);
				}
				else
				{
					// During the sideways leg the players only move horizontally.
					players[i].setDYFP(0);
				}
				
				players[i].move();
			}
			
			// The first player's offset is zero, so its arrival stands for the group's: the
			// sideways leg ends first, and the whole reposition once the row also matches,
			// re-rolling the offset each time.
			if (repositioning && players[0].xPosFP == xPosFP)
			{
				if (repositioningX)
				{
					repositioningX = false;
					setRepositionOffset();
				}
				
				if (players[0].yPosFP == yPosFP)
				{				
					repositioning = false;
					setRepositionOffset();
				}
			}
		}
		else
		{
			/*
			 * After losing a tackle the group holds still for 
			 * a number of frames.
			 */
			tackleCounter++;
			// A factor of 2 holds the group for 30 calls; players are neither steered nor moved
			// meanwhile.
			if (tackleCounter == 15 * tkleCntrFctr)
			{
				lostTackle = false;
			}
		}
	}
}
