/*
 * Loads a local game on a background thread while drawing a progress bar, then hands the finished
 * game to the client. run builds the arena and its logic. It also builds a renderer and face
 * images when none were supplied, plus the local keyboard players and computer players. Finally it
 * creates a GameAnimator inside an AnimatorWindow, counting step() calls along the way. update is
 * called each frame: it draws the bar from that count and, once run has set done, opens the window
 * on the client. As a GameHandler it answers as a windowed, non-network game.
 */
package client;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

import quabenex.ImageFactory;
import quabenex.Trace;
import quabenex.gameserver.client.GameClientWindow;

import sprites.AIPlayerSprite;
import sprites.PlayerSprite;

import unnamed.Arena;
import unnamed.ArenaLogic;
import unnamed.DirectInputConsumer;
import unnamed.InputDevice;
import unnamed.PacketSender;
import unnamed.Renderer;

public class StartLocalGameAnimator extends Animator implements GameHandler {
	private boolean done=false;

	private GameAnimator gameAnimator;

	private GameClientWindow gcw;
	/**
	 * Static, so faces loaded once stay available to later instances; getFaceImage indexes it by
	 * part and then by color.
	 */
	private static Image[][] faces;

	private Vector players = new Vector();

	/**
	 * run makes more step calls than this, which is why update caps the bar at full.
	 */
	private final int maxProgressSteps=8;

	private int progressSteps=0;

	public int getNPlayers() {
		return players.size();
	}

	public Enumeration getPlayers() {
		return players.elements();
	}

	public Animator getAnimator() {
		return parentAnimator;
	}

	private PlayerSprite player;

	public PlayerSprite getLocalPlayer() {
		return player;
	}

	public boolean isNetworkGame() {
		return false;
	}
	public boolean isWindowed() {
		return true;
	}
	public PacketSender getPacketSender() {
		return null;
	}
	public ArenaReciver getArenaReciver() {
		return null;
	}

	public void killComm() {

	}

	public Image getFaceImage(int part, int color) {
		return faces[part][color];
	}

	public PlayerSprite getPlayer(int i) {
		return (PlayerSprite)players.elementAt(i);
	}

	/**
	 * Feeds only the progress bar and the trace output.
	 */
	private void step() {
		progressSteps++;
		Trace.out(this, "at step: "+progressSteps);
	}

	private Animator parentAnimator;

	private AnimatorWindow animatorWindow;
	private Renderer renderer;


	public void blur() {
	}

	/**
	 * Each focus starts a fresh loading thread at minimum priority, so frame drawing keeps running
	 * meanwhile.
	 */
	public void focus() {
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	public void restart() {
		if(parentAnimator instanceof NetModeAnimator) {
			((NetModeAnimator)parentAnimator).restart();
		}
	}

	public void update(Graphics g) {
		g.setFont(new Font( "Arial, Helvetica, Helv" , Font.BOLD,15 ));
		g.setColor(Color.black);

		int ww=200;
		int x=(xlen/2)-(ww/2);
		int y=0;

		g.drawRect(x, y, ww, 10);

		// Example: 4 of 8 steps gives 0.5 and a fill width of 200*0.5-3 = 97 pixels inside the
		// 200-pixel frame.
		double percent = (double)progressSteps/maxProgressSteps;

		if(percent>1) {
			percent=1;
		}

		g.fillRect(x+2, y+2, (int)(ww*percent)-3, 7);

		try {
			Thread.sleep(200);
		} catch (Exception e) {}

		// done is set only as the last statement of run, after the game animator and input devices
		// are in place.
		if(done) {
			Trace.out(this, "load steps: "+progressSteps);
			client.openAnimatorWindow(animatorWindow);
		}

	}

	public StartLocalGameAnimator(Animator a, int _noPlayers, int _noBots, AnimatorWindow aw, Renderer r, Image[][] f) {
		noPlayers=_noPlayers;
		noBots=_noBots;
		parentAnimator=a;
		animatorWindow=aw;
		renderer=r;
		faces=f;
	}

	/**
	 * Leaves both counts at -1, so they are read from applet parameters.
	 */
	public StartLocalGameAnimator() {
	}

	private int noPlayers = -1;
	private int noBots= -1;

	/**
	 * Uses the constructor value unless it is -1. Otherwise it reads "noPlayers", defaulting to 1.
	 */
	public int getNoLocalPlayers() {
		if(noPlayers!=-1) {
			return noPlayers;
		}
		String s = client.getParameter("noPlayers");
		if(s==null) {
			return 1;
		}
		return Integer.parseInt(s);
	}

	/**
	 * Defaults to 4 bots, then lowers the count so local players plus bots stay within
	 * Arena.MAX_PLAYERS_IN_A_GAME. For example, 2 local players and a limit of L leave at most L-2
	 * bots.
	 */
	public int getNoAIPlayers() {
		if(noBots != -1) {
			return noBots;
		}
		String s = client.getParameter("noBots");
		int b;
		if(s==null) {
			b=4;
		} else {
			b=Integer.parseInt(s);
		}

		if(getNoLocalPlayers()+b>Arena.MAX_PLAYERS_IN_A_GAME)
			b=Arena.MAX_PLAYERS_IN_A_GAME-getNoLocalPlayers();

		return b;
	}

	private int nPlayersPositioned = 0;

	/**
	 * The first sprite keeps the position set by setup, and the next four get fixed coordinates.
	 * The sixth and later also keep their own positions, though the counter still advances.
	 */
	private void positionPlayer(PlayerSprite ps) {
		switch(nPlayersPositioned) {
			case 0:
				break;
			case 1:
				ps.x=363;
				ps.y=297;
				break;
			case 2:
				ps.x=0;
				ps.y=297;
				break;
			case 3:
				ps.x=363;
				ps.y=0;
				break;
			case 4:
				ps.x=165;
				ps.y=165;
				break;
		}
		nPlayersPositioned++;
	}

	public void run() {
		Arena a = new Arena(false);
		step();

		step();
		ArenaLogic al = new ArenaLogic(a);
		step();


		if(animatorWindow==null)
			animatorWindow = new AnimatorWindow(client);
		if(renderer==null) {
			Trace.out(this, "WARNING, creating new renderer");
			renderer = new Renderer(animatorWindow.getOffGfx(), animatorWindow.getOffImg(), a, Arena.SCREEN_XLEN, Arena.SCREEN_YLEN, Arena.gameAreaXStart, Arena.gameAreaYStart);
			step();
			renderer.loadGfx(client, RobombClient.getImage("gfx/graphics.gif"));
		}
		renderer.setArena(a);
		step();

		if(faces==null) {
			Trace.out(this, "WARNING, loading new faces");
			faces = new Image[3][];
			step();
			ImageFactory gifFace = new ImageFactory(client, RobombClient.getImage("gfx/anskten2.gif"));
			step();
			gifFace.extractImages(1, 1, 29, 14, 1, 23, 0, true);
			step();
			faces[0]=gifFace.getImages(0);
			step();

			gifFace.extractImages(1, 15, 29, 9, 1, 23, 1, true);
			step();
			faces[1]=gifFace.getImages(1);
			step();

			gifFace.extractImages(1, 24, 29, 16, 1, 23, 2, true);
			step();
			faces[2]=gifFace.getImages(2);
			step();
		}

		InputDevice id1=null, id2=null;
		DirectInputConsumer dic = new DirectInputConsumer(a);
		step();

		int pId=0;
		// The first local player is orange, becomes getLocalPlayer, and uses the arrow keys and
		// space. Each later local player is green and uses W/S/A/D/Tab. id2 holds only the most
		// recent such device, so only that one is added to the game animator.
		for(int i=0; i<getNoLocalPlayers(); i++) {
			PlayerSprite ps = new PlayerSprite("Player "+(i+1),
					((i==0)?Color.orange:Color.green).getRGB(), 0x7C571E, 0x73BEF7);
			if(i==0)
				player=ps;
			players.addElement(ps);
			ps.setup("p"+(i+1), a);
			a.addSprite(ps);

			positionPlayer(ps);

			if(i==0) {

				id1=new KeyboardInputDevice(
					a, ps,
					new int[] {
						Event.UP,
						Event.DOWN,
						Event.LEFT,
						Event.RIGHT,
						' '
					}
				);
				id1.addInputConsumer(dic);

			} else {
				id2=new KeyboardInputDevice(
					a, ps,
					new int[] {
						'W',
						'S',
						'A',
						'D',
						'\t'
					}
				);
				id2.addInputConsumer(dic);
			}

			step();
			pId++;
		}

		// Bots continue the id numbering after the local players: with one local player, the first
		// bot is p2. Colors go blue, red, magenta, then yellow for every further bot.
		for(int i=0; i<getNoAIPlayers(); i++) {
			int c;
			switch(i) {
				case 0: c=Color.blue.getRGB(); break;
				case 1: c=Color.red.getRGB(); break;
				case 2: c=Color.magenta.getRGB(); break;
				default: c=Color.yellow.getRGB(); break;
			}
			PlayerSprite ps = new AIPlayerSprite("Computer "+(i+1), c, 0x7C571E, 0x73BEF7
					);
			ps.setup("p"+(pId+1), a);
			positionPlayer(ps);
			players.addElement(ps);
			a.addSprite(ps);
			pId++;
		}
		step();

		step();
		gameAnimator=new GameAnimator(this, a, al, renderer);

		// The game animator goes into the window here, but the window is opened on the client only
		// later, by update.
		animatorWindow.setAnimator(gameAnimator);

		gameAnimator.addInputDevice(id1);
		step();
		// id2 stays null when there is only one local player.
		if(id2!=null) {
			gameAnimator.addInputDevice(id2);
		}
		step();


		done=true;
	}
}
