/*
 * Holds one player's fixed-point position, speed and animation state: a group sets speeds through
 * setDXFP/setDYFP, which cap them and choose a facing, and move() applies them once per frame,
 * keeps the player's track entry in its team current and steps the animation. setPlayerGraphics
 * must run before any speed or stop call, since those read the graphics frame counts. Painting and
 * ball offsets choose a graphics set by scale.
 */
import javax.microedition.lcdui.Graphics;

public class Player
{
	/**
	 * Fixed point with 16 fractional bits, matching the << 16 and >> 16 conversions below.
	 */
	public int xPosFP;
	public int yPosFP;
	public int dxFP;
	public int dyFP;
	/**
	 * Index into the graphics' per-move frame tables: a public direction value, or a private
	 * animation index while an action plays.
	 */
	public int move;
	/**
	 * Column index, xPosFP / GRID_WIDTH_FP, kept current by move().
	 */
	public int track;
	public int group;
	public int number;
	public int team;
	
	private int oldMove;
	private int frame;
	private int frameCounter;
	private int animationCounter;
	
	private int jColour;
	private int sColour;
	
	private int widthFP;
	private int heightFP;
	private int halfWidthFP;
	private int halfHeightFP;
	
	private boolean stopped;
	private boolean animation;
	
	public String name;
	
	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	public static final int PASS_LEFT = 4;
	public static final int PASS_RIGHT = 5;
	public static final int TACKLE = 6;
	public static final int KICK = 7;
	
	/**
	 * Animation indices for actions, chosen from the move before the action; some pairs share an
	 * index.
	 */
	private static final int UP_PASS_LEFT = 4;
	private static final int UP_PASS_RIGHT = 5;
	private static final int DOWN_PASS_LEFT = 6;
	private static final int DOWN_PASS_RIGHT = 7;
	private static final int LEFT_PASS_LEFT = 8;
	private static final int LEFT_PASS_RIGHT = 5;
	private static final int RIGHT_PASS_LEFT = 6;
	private static final int RIGHT_PASS_RIGHT = 9;
	private static final int TACKLE_UP = 10;
	private static final int TACKLE_DOWN = 11;
	private static final int KICK_UP = 12;
	private static final int KICK_DOWN = 13;
	
	/**
	 * 5.0 in 16.16 fixed point.
	 */
	public final int MAX_SPEED_FP = 5 << 16;
	
	private PlayerGraphics[] plrGrphcs;
	private RugbyPitch pitch;
	
	public Player(int team, int number, String name, 
					int jColour, int sColour, RugbyPitch pitch)
	{
		this.team = team;
		this.number = number;
		this.name = name;
		this.jColour = jColour;
		this.sColour = sColour;
		
		this.pitch = pitch;
	}
	
	public void setPlayerGraphics(PlayerGraphics[] plrGrphcs)
	{
		this.plrGrphcs = plrGrphcs;
		// Size comes from the last graphics set and is used by the hit tests at every scale.
		widthFP = this.plrGrphcs[this.plrGrphcs.length - 1].width << 16;
		heightFP = this.plrGrphcs[this.plrGrphcs.length - 1].height << 16;
		halfWidthFP = widthFP / 2;
		halfHeightFP = heightFP / 2;
		
		// Starts stopped, so frame holds the current move's frame count.
		setStopped(true);
	}
	
	/**
	 * Stores the speed capped to plus or minus getMaxSpeedFP() and faces left or right by its
	 * sign; a zero speed marks the player stopped only when the stored vertical speed is also
	 * zero.
	 */
	public void setDXFP(int dxFP)
	{
		this.dxFP = dxFP;
		setStopped(false);
		int maxSpeed = getMaxSpeedFP();
		if (this.dxFP > maxSpeed)
		{
			this.dxFP = maxSpeed;
		}
		else if (this.dxFP < -maxSpeed)
		{
			this.dxFP = -maxSpeed;
		}
		
		if (dxFP > 0)
		{
			setMove(RIGHT, false);
		}
		else if (dxFP < 0)
		{
			setMove(LEFT, false);
		}
		else if (dyFP == 0)
		{
			setStopped(true);
		}
	}
	
	public void setDYFP(int dyFP)
	{
		this.dyFP = dyFP;
		setStopped(false);
		int maxSpeed = getMaxSpeedFP();
		if (this.dyFP > maxSpeed)
		{
			this.dyFP = maxSpeed;
		}
		else if (this.dyFP < -maxSpeed)
		{
			this.dyFP = -maxSpeed;
		}
		
		if (dyFP > 0)
		{
			setMove(DOWN, false);
		}
		else if (dyFP < 0)
		{
			setMove(UP, false);
		}
		else if (dxFP == 0)
		{
			setStopped(true);
		}
	}
	
	/**
	 * While an action animation plays, requests are dropped unless force is set. Values from
	 * PASS_LEFT up start a 15-call animation and are mapped through the previous move, e.g.
	 * PASS_LEFT while facing DOWN becomes DOWN_PASS_LEFT.
	 */
	public void setMove(int move, boolean force)
	{
		if (!animation || force)
		{
			oldMove = this.move;
			this.move = move;
			animationCounter = 0;
			animation = false;
			
			if (this.move >= PASS_LEFT)
			{
				animationCounter = 0;
				animation = true;
			
				if (this.move == PASS_LEFT)
				{
					switch (oldMove)
					{	
						case UP:
						default:
						{
							this.move = UP_PASS_LEFT;
						} break;
						
						case DOWN:
						{
							this.move = DOWN_PASS_LEFT;
						} break;
						
						case LEFT:
						{
							this.move = LEFT_PASS_LEFT;
						} break;
						
						case RIGHT:
						{
							this.move = RIGHT_PASS_LEFT;
						} break;
					}
				}
				else if (this.move == PASS_RIGHT)
				{
					switch (oldMove)
					{	
						case UP:
						default:
						{
							this.move = UP_PASS_RIGHT;
						} break;
						
						case DOWN:
						{
							this.move = DOWN_PASS_RIGHT;
						} break;
						
						case LEFT:
						{
							this.move = LEFT_PASS_RIGHT;
						} break;
						
						case RIGHT:
						{
							this.move = RIGHT_PASS_RIGHT;
						} break;
					}
				}
				else if (this.move == TACKLE)
				{		
					// Faces up when the opposing tackler has a smaller y than this player.
					if (pitch.getOppositionTeam(team).tacklingPlayer.yPosFP < yPosFP)
					{
						this.move = TACKLE_UP;
					}
					else
					{
						this.move = TACKLE_DOWN;
					}
				}
				else if (this.move == KICK)
				{
					// Only UP and DOWN have kick variants; any other earlier move leaves the raw
					// KICK value.
					switch (oldMove)
					{	
						case UP:
						{
							this.move = KICK_UP;
						} break;
						
						case DOWN:
						{
							this.move = KICK_DOWN;
						} break;
					}
				}
			}
		}
	}
	
	public void setStopped(boolean stopped)
	{
		this.stopped = stopped;
		
		if (this.stopped)
		{
			// The frame becomes the move's frame count, a value the running cycle in move() never
			// reaches because it wraps to 0 there.
			frame = plrGrphcs[plrGrphcs.length - 1].mvsNfrms[move];
		}		
	}
	
	/**
	 * The ball carrier's team is capped at MAX_SPEED_FP / 15 = 21845 per frame; the other team at
	 * 458752 / 15 = 30583, which is 7 << 16 over 15, so it moves faster.
	 */
	public int getMaxSpeedFP()
	{
		if (pitch.getAnyPlayerAssociatedWithBall().team == team)
		{
			return MAX_SPEED_FP / 15;
		}
		else
		{
			return 458752 / 15;
		}
	}
	
	public int getScaledXPosFP(int scale)
	{		
		return pitch.mul(xPosFP, scale);
	}
	
	public int getScaledYPosFP(int scale)
	{
		return pitch.mul(yPosFP, scale);		
	}	
	
	public void move()
	{
		xPosFP += dxFP;
		yPosFP += dyFP;
		
		if (dxFP != 0)
		{
			// Re-registers the player only when horizontal movement changes its column, e.g. x at
			// 2.5 grid widths gives track 2.
			if (track != xPosFP / pitch.GRID_WIDTH_FP)
			{
				pitch.teams[team].removePlayerFromTrack(this);
				pitch.teams[team].addPlayerToTrack(this, xPosFP / pitch.GRID_WIDTH_FP);
			}
		}
		
		// Clamps only at the team's own goal line.
		if (pitch.teams[team].teamHalf == pitch.SOUTH_HALF 
								&& yPosFP > pitch.SOUTH_GOAL_LINE_Y_FP)
		{
			yPosFP = pitch.SOUTH_GOAL_LINE_Y_FP;
		}
		
		if (pitch.teams[team].teamHalf == pitch.NORTH_HALF 
								&& yPosFP < pitch.NORTH_GOAL_LINE_Y_FP)
		{
			yPosFP = pitch.NORTH_GOAL_LINE_Y_FP;
		}
		
		if (animation)
		{
			animationCounter++;

			// An action animation lasts 15 calls, after which the move from before it returns.
			if (animationCounter >= 15)
			{
				animation = false;
				animationCounter = 0;
				move = oldMove;
			}
		}
		
		if (!stopped)
		{	
			frameCounter++;
			
			// While moving, the frame advances every second call and wraps to 0 at the move's
			// frame count.
			if (frameCounter == 2)
			{
				frameCounter = 0;

				frame++;

				if (frame >= plrGrphcs[plrGrphcs.length - 1].mvsNfrms[move])
				{
					frame = 0;
				}			
			}		
		}
	}
	
	public boolean canCatchBall()
	{
		// True when the ball is below a fixed height and strictly inside a box of half the sprite
		// size either side of this player's centre.
		if (pitch.ballZFP < 78643 
				&& pitch.ballXFP > (xPosFP - halfWidthFP) 
					&& pitch.ballXFP < (xPosFP + halfWidthFP) 
						&& pitch.ballYFP > (yPosFP - halfHeightFP) 
							&& pitch.ballYFP < (yPosFP + halfHeightFP))
		{
			return true;
		}
		
		return false;
	}
	
	public boolean collide(Player player, int scale)
	{
		// Requires the same track, then compares scaled positions against a full sprite width and
		// height either side, bounds included.
		if (player.track == track && 
			player.getScaledXPosFP(scale) >= getScaledXPosFP(scale) - widthFP && 
			player.getScaledXPosFP(scale) <= getScaledXPosFP(scale) + widthFP && 
			player.getScaledYPosFP(scale) >= getScaledYPosFP(scale) - heightFP && 
			player.getScaledYPosFP(scale) <= getScaledYPosFP(scale) + heightFP)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean inOwnHalf()
	{
		// SOUTH_HALF teams own the larger-y side of the halfway line; a player exactly on the line
		// is in neither half.
		if ((pitch.teams[team].teamHalf == pitch.SOUTH_HALF
				&& yPosFP > pitch.HALFWAY_LINE_Y_FP)
		 || (pitch.teams[team].teamHalf == pitch.NORTH_HALF
				&& yPosFP < pitch.HALFWAY_LINE_Y_FP))
		{
			return true;
		}
		
		return false;
	}

	public int[] getBallOffsets(int scale)
	{				 
		// Searches from the last graphics set downward and uses the first whose minSclFP is at
		// most scale; returns null when none qualifies.
		for (int i = plrGrphcs.length - 1; i >= 0; i--)
		{	
			if (plrGrphcs[i].minSclFP <= scale)
			{
				return plrGrphcs[i].getBallOffsets(move, frame);
			}
		}
		
		return null;
	}
	
	public void paint(Graphics g, int xOffset, 
										int yOffset, int scale)
	{				 
		// Chooses the graphics set as getBallOffsets does and draws nothing when none qualifies;
		// the scaled position is shifted right 16 bits to whole pixels before the offsets are
		// added.
		for (int i = plrGrphcs.length - 1; i >= 0; i--)
		{	
			if (plrGrphcs[i].minSclFP <= scale)
			{
				plrGrphcs[i].drawFrame(g, 
										xOffset + (pitch.mul(xPosFP, scale) >> 16), 
										yOffset + (pitch.mul(yPosFP, scale) >> 16), 
										move, frame, number, jColour, sColour);
				break;
			}
		}
	}
}
