/*
 * Abstract game canvas that holds shared game state (score, pause, demo, sound and vibrate
 * settings) and offers helpers for random numbers, sound, vibration and fonts, while subclasses
 * supply starting, level changes, saving and loading. The first playSound call starts a background
 * thread that polls every 66 ms and starts whichever Player was queued most recently. That thread
 * runs until soundPlayerRunning is cleared, then deallocates the last player. Vibration needs
 * setDisplay to have been called first.
 */
package com.jalderia.motorolaVseries;

import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.media.Player;

public abstract class BSCanvas extends Canvas {
	protected CommandListener commandListener;
	protected int score;
	protected boolean paused;
	protected boolean demo;
	/**
	 * All five commands share the same empty label and priority, so listeners can only tell them
	 * apart by reference.
	 */
	public static final Command GAME_ENDED = new Command("", Command.SCREEN, 0);
	public static final Command DEMO_ENDED = new Command("", Command.SCREEN, 0);
	public static final Command DISPLAY_CANVAS = new Command("", Command.SCREEN, 0);
	public static final Command DISPLAY_MENU = new Command("", Command.SCREEN, 0);
	public static final Command LEVEL_ENDED = new Command("", Command.SCREEN, 0);
	private boolean m_blnSoundOn;
	private boolean m_blnVibrateOn;
	
	public byte [] langA;
	public String [] langT;

	private static Random random = new Random(new Date().getTime());

	public void setDisplay(Display display) {
		this.display = display;
	}

	public abstract void startGame(int level, Gauge progress);
	public abstract void nextLevel(Gauge progress);
	public abstract byte[] saveGame(Gauge progress);
	public abstract void loadGame(byte[] cBuffer, Gauge progress) throws Exception;
	
	public abstract boolean allowOptionsButton();
	
	/**
	 * Keeps its own copy so subclasses can send commands to the listener themselves.
	 */
	public void setCommandListener(CommandListener c)
	{		
		super.setCommandListener(c);
		commandListener=c;
	}
	
	public void  setSound(boolean s)
	{
		m_blnSoundOn=s;
	}
	
	public boolean getSound()
	{
		return m_blnSoundOn;
	}
	
	public void  setVibrate(boolean s)
	{
		m_blnVibrateOn=s;
	}
	
	public boolean getVibrate()
	{
		return m_blnVibrateOn;
	}
	
	public void  setDemo(boolean d)
	{
		demo=d;
	}

	public void setPaused(boolean p) 
	{
		paused=p;
	}
	
	public int getScore()
	{
		return score ;
	}
	
	// Scales a non-negative random int down into the range of n
	public synchronized static int getRandom(int n) {
		int r = random.nextInt();
		if(r<0) {
			// Maps negatives onto 0..2^31-1 without overflow: Integer.MIN_VALUE becomes
			// Integer.MAX_VALUE.
			r = -(r+1);
		}
		// With n > 0 the result is 0..n-1; for r = 2^30 and n = 10, 10*2^30 >> 31 gives 5.
		return (int)(((long)r*n) >> 31);
	}

	
//For sound
	boolean soundPlayerRunning;		//cleared when the MIDlet is destroyed, to end the sound thread
	private SoundPlayer soundPlayer;
	private Thread soundPlayerThread;
	/**
	 * Does nothing while sound is off; an object that is not a Player still starts the thread but
	 * plays nothing.
	 */
	public void playSound(final Object o) {
		if (m_blnSoundOn) {
			try {
				if (soundPlayer == null) {
					soundPlayer = new SoundPlayer();
					soundPlayerThread = new Thread(soundPlayer);
					soundPlayerRunning = true;
					soundPlayerThread.start();
				}

				if (o instanceof Player) {
					soundPlayer.playSound((Player) o);
				}
			} catch (final Exception e) {
			}
		}
	}

	public class SoundPlayer implements Runnable {
		private Player playingSound;
		private Player nextPlayingSound;

		public void playSound(final Player player) {
			startOrQueueSound(player);
		}

		/**
		 * Synchronized so that game-thread requests and the polling thread never touch the two
		 * slots at once.
		 */
		synchronized private void startOrQueueSound(Player player) {
				try {
					if (player == null) //called from run(): start the queued nextPlayingSound here
					{
						if (nextPlayingSound != null) {
							if (playingSound != null) {
								playingSound.stop();
								// The same player may be queued again while playing; it is then
								// stopped and restarted rather than deallocated.
								if (playingSound != nextPlayingSound)
									playingSound.deallocate();
							}
							playingSound = nextPlayingSound;
							// Steps through the Player lifecycle one state at a time, so a player
							// that is already prefetched skips realize and prefetch.
							if (playingSound.getState() == Player.UNREALIZED)
								playingSound.realize();
							if (playingSound.getState() == Player.REALIZED)
								playingSound.prefetch();
							if (playingSound.getState() == Player.PREFETCHED)
								playingSound.start();
							nextPlayingSound = null;
						}
					} else {
						// There is one slot, so a later request replaces an earlier one that has
						// not started yet.
						nextPlayingSound = player;
					}

				} catch (Exception e) {
					nextPlayingSound = null;	//a sound that can't be played is not tried again
				}

		}

		public void run() {
			while (soundPlayerRunning) {
				try {
					startOrQueueSound(null);
					Thread.sleep(66);
				} catch (final Exception e) {
				}
			}
			if (playingSound != null) {
				playingSound.deallocate();
			}
		}
	}

//Vibration and lights

	private Display display;

	public void vibrate(int count, int duration) {
		if (m_blnVibrateOn) {
			try {
				display.vibrate(duration);
			} catch (Exception e) {
			}
		}
	}
	public void setLights(boolean state) 
	{
	}

	public Font getFont(int key)
	{
		// For example, FACE_PROPORTIONAL|STYLE_BOLD|SIZE_LARGE = 64|1|16 = 81, and the masks
		// recover face 64, style 1 and size 16.
		return Font.getFont(key&0x60, key&7, key&0x18);
	}


}
