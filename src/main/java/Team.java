/*
 * Holds one side of the match: nine players split into three groups of three, an index by track of
 * where those players stand, the score and a foul meter, and, for a side built with a key queue, a
 * computer opponent. positionPlayers places every player, rebuilds the groups and resets the
 * computer's state. movePlayers moves the groups, then either gives a foul or drains the foul
 * meter, and lets the computer add presses to the queue. The other methods read or steer the
 * groups for tackles, catches and conversion kicks.
 */
import com.jalderia.motorolaVseries.BSCanvas;

import java.util.Vector;

public class Team
{
	public String teamName;
	public String teamScoreName;
	public int score;
	public int mode;
	public int teamHalf;
	/**
	 * Raised by incrementFoulCounter. Reaching foulCounterTo gives a foul in movePlayers; below
	 * that it falls by one after 91 ticks without a new mark.
	 */
	public int foulCounter;
	public int foulCounterTo;
	/**
	 * Ticks since the foul meter last changed; reset by every increment and every drain step.
	 */
	public int foulCounterDecrementCounter;
	
	/**
	 * Set through setTacklingPlayer, so the tackling flag always sits on this player's group.
	 */
	public Player tacklingPlayer;
	public Player[] players;
	public Group[] groups;
	/**
	 * One entry per track, each listing this team's players in that track in the order they were
	 * added; a player's track field names the entry he sits in.
	 */
	public Player[][] playersInTracks;
	
	private int team;
	/**
	 * Difficulty: a higher value shortens the computer's reaction delay and narrows its kick
	 * error.
	 */
	private int teamFlags;
	/**
	 * The mode computerPlay last saw; -1 after positionPlayers, so the next tick counts as a mode
	 * change.
	 */
	private int computerMode;
	private int computerCounter;
	/**
	 * Last movement key the computer queued, so the same direction isn't queued twice in a row.
	 */
	private int computerKey;
	
	/**
	 * A non-null queue is what marks this side as the computer's; entries are {team, key} pairs.
	 */
	private Vector keysPressed;
	private RugbyPitch pitch;
	
	public Team(RugbyPitch pitch, String[] teamStrings, int team, 
					Vector keysPressed, int teamFlags)
	{
		this.pitch = pitch;
		this.team = team;
		this.keysPressed = keysPressed;
		this.teamFlags = teamFlags;
		
		// teamStrings layout: 0 the full name, 1 the short score name, 2 and 3 two hexadecimal
		// values handed to every player, 4 to 12 the nine player names.
		teamName = teamStrings[0];
		teamScoreName = teamStrings[1];
		// Six marks on the meter make a foul.
		foulCounterTo = 6;
		
		players = new Player[9];
		for (int i = 0; i < players.length; i++)
		{
			players[i] = new Player(team, i, teamStrings[4 + i], 
									Integer.parseInt(teamStrings[2], 16), 
									Integer.parseInt(teamStrings[3], 16), pitch);
		}
		
		// Every track starts empty; placePlayer fills the tracks in when positionPlayers runs.
		playersInTracks = new Player[pitch.GRID_X_POSITIONS][0];
		makeGroups();
	}
	
	public boolean isComputerPlayer()
	{
		return keysPressed != null;
	}
	
	public void setPlayerGraphics(PlayerGraphics[] plrGrphcs)
	{
		for (int i = 0; i < players.length; i++)
		{
			players[i].setPlayerGraphics(plrGrphcs);
		}
	}
	
	/*
	 * Three groups of three players, each player one track 
	 * to the right of the one before him.
	 */
	private void makeGroups()
	{
		// Player i goes to group i / 3, and his group field records that index for lookups such as
		// setTacklingPlayer.
		groups = new Group[3];
		
		for (int i = 0; i < groups.length; i++)
		{
			Player[] groupPlayers = new Player[3];
			
			for (int j = 0; j < groupPlayers.length; j++)
			{
				groupPlayers[j] = players[i * 3 + j];
				groupPlayers[j].group = i;
			}
			
			groups[i] = new Group(pitch, groupPlayers, 
									pitch.GRID_WIDTH_FP, 2);
		}
	}
	
	public void addPlayerToTrack(Player player, int track)
	{
		// Grows the track's array by one and appends the player. Nothing stops a player being
		// listed twice, so callers remove before adding, as placePlayer does.
		Player[] trackPlayers = new Player[playersInTracks[track].length + 1];
		System.arraycopy(playersInTracks[track], 0, trackPlayers, 0, 
							playersInTracks[track].length);
		trackPlayers[trackPlayers.length - 1] = player;
		
		playersInTracks[track] = trackPlayers;
		player.track = track;
	}
	
	public void removePlayerFromTrack(Player player)
	{
		// Looks in the track that player.track names, so this must run before that field changes.
		Player[] trackPlayers = playersInTracks[player.track];
		
		for (int i = 0; i < trackPlayers.length; i++)
		{
			if (trackPlayers[i] == player)
			{
				// Example: removing B from [A, B, C] finds it at i = 1, copies A, then copies C
				// into slot 1 (length 2 - 1 = 1), leaving [A, C]. A player who isn't found leaves
				// the track unchanged.
				Player[] newTrackPlayers = new Player[trackPlayers.length - 1];
				System.arraycopy(trackPlayers, 0, newTrackPlayers, 0, i);
				System.arraycopy(trackPlayers, i + 1, newTrackPlayers, i, 
									newTrackPlayers.length - i);
				
				playersInTracks[player.track] = newTrackPlayers;
				return;
			}
		}
	}
	
	/*
	 * Each run of neighbouring tracks that holds none of 
	 * the team's players.
	 */
	public Vector getEmptyTracks()
	{
		Vector emptyTracks = new Vector();
		int firstTrack = -1;
		
		// The loop runs one past the last track, so a run that reaches the final track is still
		// closed and recorded. Example: track sizes [0, 0, 2, 0] give runs {0, 1} and {3}. With no
		// empty track the Vector is empty.
		for (int i = 0; i <= playersInTracks.length; i++)
		{
			if (i < playersInTracks.length && playersInTracks[i].length == 0)
			{
				if (firstTrack == -1)
				{
					firstTrack = i;
				}
			}
			else if (firstTrack != -1)
			{
				int[] tracks = new int[i - firstTrack];
				
				for (int j = 0; j < tracks.length; j++)
				{
					tracks[j] = firstTrack + j;
				}
				
				emptyTracks.addElement(tracks);
				firstTrack = -1;
			}
		}
		
		return emptyTracks;
	}
	
	private void placePlayer(Player player, int xPosFP, int yPosFP)
	{
		// Removal goes first, while player.track still names the old track.
		removePlayerFromTrack(player);
		
		player.xPosFP = xPosFP;
		player.yPosFP = yPosFP;
		player.dxFP = 0;
		player.dyFP = 0;
		
		// The track is the fixed-point x divided by the track width, so a player at the centre of
		// track 4 is listed in track 4.
		addPlayerToTrack(player, xPosFP / pitch.GRID_WIDTH_FP);
	}
	
	/*
	 * The kick-off formation: the front group in the middle 
	 * tracks, the other two behind it on either side. The 
	 * attacking side receives the kick, so it stands deeper.
	 */
	public void positionPlayers(int half, boolean attacking)
	{
		// Start tracks per group: group 0 in tracks 3 to 5, group 1 in 0 to 2, group 2 in 6 to 8.
		int[] firstTracks = {3, 0, 6};
		int direction = (half == pitch.SOUTH_HALF) ? 1 : -1;
		
		teamHalf = half;
		mode = pitch.MODE_MOVEMENT;
		tacklingPlayer = null;
		// Makes computerPlay treat its next call as a mode change and start a new wait.
		computerMode = -1;
		
		for (int i = 0; i < players.length; i++)
		{
			// Rows back from halfway: 1 for the front group, 3 for the others, plus 1 when
			// attacking. Example: i = 4, attacking, south half gives track 0 + 1 = 1, x at that
			// track's centre, y = halfway + 4 row heights.
			int rows = ((i < 3) ? 1 : 3) + ((attacking) ? 1 : 0);
			
			placePlayer(players[i], 
						(firstTracks[i / 3] + i % 3) * pitch.GRID_WIDTH_FP 
							+ pitch.GRID_WIDTH_FP / 2, 
						pitch.HALFWAY_LINE_Y_FP 
							+ direction * rows * pitch.GRID_HEIGHT_FP);
		}
		
		// Rebuilding undoes the extra kicker group left by a conversion and puts the kicker back
		// in his own group.
		makeGroups();
	}
	
	public Player getClosestValidPlayerToPoint(int xPosFP, int yPosFP)
	{
		Player closestPlayer = null;
		int closestDistanceFP = 0;
		
		for (int i = 0; i < players.length; i++)
		{
			// At most one of the nine players is skipped, so the result is never null.
			if (players[i] != pitch.ballHeldByPlayer)
			{
				int dxFP = players[i].xPosFP - xPosFP;
				int dyFP = players[i].yPosFP - yPosFP;
				// Distance uses the pitch's fixed-point mul and sqrt. On a tie the lower index is
				// kept, because only a strictly shorter distance replaces it.
				int distanceFP = RugbyPitch.sqrt(RugbyPitch.mul(dxFP, dxFP) 
													+ RugbyPitch.mul(dyFP, dyFP));
				
				if (closestPlayer == null || distanceFP < closestDistanceFP)
				{
					closestPlayer = players[i];
					closestDistanceFP = distanceFP;
				}
			}
		}
		
		return closestPlayer;
	}
	
	private boolean isAhead(int yPosFP, int ofYPosFP)
	{
		// A south-half team attacks toward smaller y and a north-half team toward larger y; equal
		// positions are never ahead.
		return (teamHalf == pitch.SOUTH_HALF && yPosFP < ofYPosFP) 
				|| (teamHalf == pitch.NORTH_HALF && yPosFP > ofYPosFP);
	}
	
	public Group getFurthestForwardGroup()
	{
		// Ties keep the lower group index, because only a group strictly further ahead replaces
		// the current one.
		Group furthestGroup = groups[0];
		
		for (int i = 1; i < groups.length; i++)
		{
			if (isAhead(groups[i].yPosFP, furthestGroup.yPosFP))
			{
				furthestGroup = groups[i];
			}
		}
		
		return furthestGroup;
	}
	
	public boolean getInPosition()
	{
		for (int i = 0; i < groups.length; i++)
		{
			if (!groups[i].getInPosition())
			{
				return false;
			}
		}
		
		return true;
	}
	
	public void setPlayersDYFP(int dyFP)
	{
		for (int i = 0; i < groups.length; i++)
		{
			groups[i].dyFP = dyFP;
		}
	}
	
	public void setTacklingPlayer(Player player)
	{
		// The old player's group loses its flag before the new one is set; passing null only
		// clears it.
		if (tacklingPlayer != null)
		{
			groups[tacklingPlayer.group].tackling = false;
		}
		
		tacklingPlayer = player;
		
		if (tacklingPlayer != null)
		{
			groups[tacklingPlayer.group].tackling = true;
		}
	}
	
	public void lostTackle()
	{
		for (int i = 0; i < groups.length; i++)
		{
			groups[i].lostTackle();
		}
	}
	
	public void checkAllGroupsBehindBallPlayer(Player ballPlayer)
	{
		for (int i = 0; i < groups.length; i++)
		{
			// Any group ahead of the carrier is pulled back level with him; groups behind him are
			// left alone.
			if (isAhead(groups[i].yPosFP, ballPlayer.yPosFP))
			{
				groups[i].yPosFP = ballPlayer.yPosFP;
			}
		}
	}
	
	/*
	 * Called on the defending side after a catch: when none 
	 * of its players stands between the ball and its goal 
	 * line, the back group runs in front of the ball.
	 */
	public void checkSomeoneInfrontOfBall()
	{
		for (int i = 0; i < players.length; i++)
		{
			// Stops at the first player strictly behind the ball from this side's view; players
			// level with the ball don't count.
			if (!isAhead(players[i].yPosFP, pitch.ballHeldByPlayer.yPosFP) 
					&& players[i].yPosFP != pitch.ballHeldByPlayer.yPosFP)
			{
				return;
			}
		}
		
		groups[groups.length - 1].moveInfrontOfBall(this);
	}
	
	/*
	 * A player of a group that has just lost a tackle 
	 * can't tackle again until it stands up.
	 */
	public Player getOppositionPlayerWhoCollidesWith(Player player)
	{
		// Tests only the opposition players in the same track, using the pitch's scale. The first
		// in that track's list order wins, and null means no contact.
		Team opTeam = pitch.getOppositionTeam(team);
		Player[] trackPlayers = opTeam.playersInTracks[player.track];
		
		for (int i = 0; i < trackPlayers.length; i++)
		{
			if (!opTeam.groups[trackPlayers[i].group].lostTackle 
					&& player.collide(trackPlayers[i], pitch.scaleFP))
			{
				return trackPlayers[i];
			}
		}
		
		return null;
	}
	
	public void incrementFoulCounter()
	{
		foulCounter++;
		// Each new mark restarts the quiet period before the meter drains.
		foulCounterDecrementCounter = 0;
	}
	
	public void movePlayers()
	{
		for (int i = 0; i < groups.length; i++)
		{
			groups[i].move();
		}
		
		/*
		 * A wrong key on a full meter is a foul. It is given 
		 * here, once the key's own mode change has been made.
		 */
		if (foulCounter >= foulCounterTo)
		{
			// The meter empties and the pitch gives the foul against this team.
			foulCounter = 0;
			pitch.foul(team);
		}
		else if (foulCounter > 0)
		{
			foulCounterDecrementCounter++;
			
			// Example: with the meter at 3 and no new marks, the 91st tick drops it to 2 and the
			// count starts again.
			if (foulCounterDecrementCounter > 90)
			{
				foulCounter--;
				foulCounterDecrementCounter = 0;
			}
		}
		
		if (isComputerPlayer())
		{
			computerPlay();
		}
	}
	
	public void positionPlayersForConversionKick(Player kicker)
	{
		int direction = (teamHalf == pitch.SOUTH_HALF) ? 1 : -1;
		// The kicker stands on the 22 m line of the half this team attacks, the north one for the
		// south-half team.
		int kickerYPosFP = (teamHalf == pitch.SOUTH_HALF) 
								? pitch.NORTH_22M_LINE_Y_FP 
								: pitch.SOUTH_22M_LINE_Y_FP;
		// Appends a group holding only the kicker. A further call would append another, until
		// positionPlayers rebuilds the three groups.
		Group[] newGroups = new Group[groups.length + 1];
		
		// The kicker leaves his old group before his group index moves to the new slot.
		groups[kicker.group].removePlayer(kicker);
		System.arraycopy(groups, 0, newGroups, 0, groups.length);
		kicker.group = groups.length;
		newGroups[kicker.group] = new Group(pitch, new Player[] {kicker}, 
											pitch.GRID_WIDTH_FP, 2);
		groups = newGroups;
		
		for (int i = 0; i < groups.length; i++)
		{
			// The kicker's group sits on that line, and group i sits i + 1 rows behind it toward
			// this team's own half. Example: in the south half, groups 0 to 2 sit 1, 2 and 3 rows
			// past the line at larger y.
			groups[i].yPosFP = kickerYPosFP + ((i == kicker.group) ? 0 
								: direction * (i + 1) * pitch.GRID_HEIGHT_FP);
		}
		
		// No group carries velocity or a lost tackle into the kick.
		stopGroups();
	}
	
	public void positionPlayersForConversionKickDefense()
	{
		for (int i = 0; i < groups.length; i++)
		{
			// Every group, including any kicker group, lines up on this team's own goal line.
			groups[i].yPosFP = (teamHalf == pitch.SOUTH_HALF) 
									? pitch.SOUTH_GOAL_LINE_Y_FP 
									: pitch.NORTH_GOAL_LINE_Y_FP;
		}
		
		stopGroups();
	}
	
	private void stopGroups()
	{
		for (int i = 0; i < groups.length; i++)
		{
			groups[i].dxFP = 0;
			groups[i].dyFP = 0;
			groups[i].lostTackle = false;
		}
	}
	
	/*
	 * The computer plays by adding its own key presses to 
	 * the pitch's queue. The difficulty sets how long it 
	 * takes to react and how far its kicks are off.
	 */
	private void computerPlay()
	{
		// Delay in ticks: teamFlags 0 waits 24, 1 waits 16, 2 waits 8.
		int reaction = 8 * (3 - teamFlags);
		int key = 0;
		
		if (mode != computerMode)
		{
			computerMode = mode;
			// On a new mode the computer only records it and starts a wait: 2 ticks in open play,
			// the reaction delay in any other mode.
			computerCounter = (mode == pitch.MODE_MOVEMENT) ? 2 : reaction;
			computerKey = 0;
			return;
		}
		
		if (computerCounter > 0)
		{
			computerCounter--;
			return;
		}
		
		// Whether or not a key follows, the wait restarts at the reaction delay.
		computerCounter = reaction;
		
		if (mode == pitch.MODE_MOVEMENT)
		{
			Player ballPlayer = pitch.getAnyPlayerAssociatedWithBall();
			
			// With the ball, the computer runs toward the opposing half. Without it, it runs
			// toward the carrier, judged from its furthest forward group.
			key = (ballPlayer.team == team) 
					? ((teamHalf == pitch.NORTH_HALF) ? pitch.KEY_DOWN : pitch.KEY_UP) 
					: ((ballPlayer.yPosFP > getFurthestForwardGroup().yPosFP) 
						? pitch.KEY_DOWN : pitch.KEY_UP);
			
			// A direction equal to the last one queued is dropped, so a key goes out only on a
			// change. Open play is rechecked every third tick.
			if (key == computerKey)
			{
				key = 0;
			}
			else
			{
				computerKey = key;
			}
			
			computerCounter = 2;
		}
		else if (mode == pitch.MODE_TACKLE_SITUATION 
					|| mode == pitch.MODE_FOUL_COMMITED_AGAINST_R)
		{
			key = pitch.KEY_TACKLE;
		}
		else if (mode == pitch.MODE_TACKLE)
		{
			// Ruck or maul, with even odds.
			key = (BSCanvas.getRandom(2) == 0) ? pitch.KEY_RUCK : pitch.KEY_MAUL;
		}
		else if (mode == pitch.MODE_TACKLE_PASS)
		{
			// Queues the number plus one of this team's player nearest the tackling player, with
			// the ball holder excluded.
			key = getClosestValidPlayerToPoint(tacklingPlayer.xPosFP, 
												tacklingPlayer.yPosFP).number + 1;
		}
		else if (mode == pitch.MODE_FOUL_COMMITED_AGAINST_R_P)
		{
			key = pitch.KEY_UP;
		}
		else if (mode == pitch.MODE_KICK_PRE_CONVERSION 
					&& getInPosition() 
					&& pitch.getOppositionTeam(team).getInPosition())
		{
			// Fires only once both sides report being in position. Until then nothing is queued,
			// and the check repeats after the reaction delay.
			key = pitch.KEY_FIRE;
		}
		else if (mode == pitch.MODE_KICK_ANGLE 
					&& pitch.angleSliderStopAt == 0 
					&& pitch.velocitySliderStopAt == 0)
		{
			// No key is queued here: the computer writes both stop values straight into the pitch,
			// once, while both are still 0.
			pitch.angleSliderStopAt = getKickError(pitch.getAngleSliderGoodZone());
			pitch.velocitySliderStopAt = getKickError(pitch.getVelocitySliderGoodZone());
		}
		
		if (key != 0)
		{
			keysPressed.addElement(new int[] {team, key});
		}
	}
	
	/*
	 * A slider value near the good one, kept within the 
	 * values the sliders pass through.
	 */
	private int getKickError(int value)
	{
		// Spread: teamFlags 0 gives ±7, 1 gives ±5, 2 gives ±3.
		int error = 2 * (3 - teamFlags) + 1;
		
		// Subtracting error centres the draw; for error 5, draws 0 and 10 become -5 and +5.
		value += BSCanvas.getRandom(error * 2 + 1) - error;
		
		// Example: good value 98 at teamFlags 1 can reach 103, which is clamped to 100. The floor
		// of 1 keeps a set stop value non-zero, so computerPlay's check that both are 0 fails from
		// then on.
		return Math.max(1, Math.min(100, value));
	}
}
