package game;

import Tcommon.Animation;
import Tcommon.BaseGameCanvas;
import Tcommon.Frame;
import Tcommon.Stage;
import Tcommon.TanYYMIDlet;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game screen: loads the graphics, spawns and moves the falling sprites,
 * checks their collisions with the player and handles key input.
 */
public class GameScreen extends BaseGameCanvas {

	/**
	 * Number of ticks between two spawn waves.
	 */
	public int spawnInterval;

	
	/** Falling sprites currently on screen. */
	public Vector enemies = new Vector();

	/**
	 * Ticks since the last spawn wave.
	 */
	public int spawnCounter;

	public int counter;

	

	/**
	 * One animation per lane, with its six frames indexed by a falling sprite's stage.
	 */
	public Animation sprites[] = new Animation[4] ;

	public int auxCounter;

	/** Screen the exit prompt returns to when it is cancelled. */
	public short prevScreen;
	
	public Player hero;

	/**
	 * Creates the game screen for the given MIDlet.
	 */
	public GameScreen(TanYYMIDlet _midlet, Displayable _parentScreen) {

		midlet = _midlet;
		parentDisplayable = this;
		random = new Random(System.currentTimeMillis());
	}
	
	/**
	 * Loads the images and creates the player.
	 */
	public void initGame() throws IOException {
		screenState = STATE_LOADING;
		// Any failure is only printed and stops loading, so later images and the hero stay unset.
		try {
			loadStep = 10;
			coverImage = Image.createImage("/data/cover.png");
			advanceLoadProgress();
			cursorImage = Image.createImage("/data/mouse.png");
			gameBackground = Image.createImage("/data/back.png");
			// Sheets 0.png to 3.png are cut into frames using SpriteData.FRAMES of the same index.
			for(int i = 0; i < 4; i++) {
				sprites[i] =  new Animation((byte) 100);
				Image s = Image.createImage("/data/" + i + ".png");
				for (int j = 0; j < 6; j++) {
					sprites[i].addFrame(Frame.create(s, SpriteData.FRAMES[i][j][0],
							SpriteData.FRAMES[i][j][1], SpriteData.FRAMES[i][j][2], SpriteData.FRAMES[i][j][3]));
				}
				
			}
			
			Image states[] = new Image[5];
			states[0] = Image.createImage("/data/e1.png");
			states[1] = Image.createImage("/data/e2.png");
			states[2] = Image.createImage("/data/e3.png");
			states[3] = Image.createImage("/data/e4.png");
			states[4] = Image.createImage("/data/e5.png");
			
			hero=new Player(this);
			hero.loadImages(states);
			hero.resetAt((short) 88, (short) 92);
			stage =  new Stage();
			
		} catch (Exception ex) {
			System.out.println(ex.toString() +"in create of maindisplay");
		}

	}
	
	/**
	 * Draws the lives, the score, the falling sprites and the player.
	 */
	public void drawGame(Graphics g) {
		Font f= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		// Up to five lives are drawn as icons 8 pixels apart. From six on, one icon is drawn with
		// a count beside it.
		if (lives < 6) {
			for (int i = 0; i < lives; i++) {
				g.drawImage(cursorImage,
						-1 + i * 8, 0,
						Graphics.TOP | Graphics.LEFT);
			}

		} else {
			g.setColor(0, 0, 0);

			g.drawString(String.valueOf(lives) + "x", 11,
					0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cursorImage, -1,
					0, Graphics.TOP | Graphics.LEFT);
		}

		// draws the score
		g.setFont(f);
		g.setColor(0, 0, 0);
		g.drawString("分数:" + String.valueOf(score), 88, 0,
				Graphics.TOP| Graphics.HCENTER);
		
		int size = enemies.size();
		
		for (int i = 0; i < size; i++) {
			FallingSprite e = (FallingSprite) enemies.elementAt(i);
			
			// A sprite's position is the centre of its frame.
			e.image.draw(g,  e.position.x -e.image.getWidth()/2 , e.position.y -e.image.getHeight()/2);
			}
		
		hero.draw(g);
			


	}


	/**
	 * Releases the game background and the cursor image.
	 */
	public void onThreadStopped() {
		this.gameBackground =  null;
		this.cursorImage =  null;
		
	}

	public void updateEnemies() {
		
		int size = enemies.size();

			// The hero is tested at the position it had before this update moves it.
			short prevX = hero.position.x;
			short prevY = hero.position.y;
			for (int i = 0; i < size; i++) {
				FallingSprite e = (FallingSprite) enemies.elementAt(i);
				if (!e.update()) {
					// the sprite reached its last stage
					enemies.removeElementAt(i);
					size--;
					i--;
				}
				else {
						short ew =e.image.getWidth();
						short eh =e.image.getHeight();
						int cx = e.position.x-e.image.getWidth()/2;
						int cy = e.position.y-e.image.getHeight()/2;
						if (hero.state != Player.STATE_HURT) {
							// Lane 0 hits only in part of its frame and still hits during the
							// jump. The other lanes are ignored during the jump.
							if (e.lane == 0) {
								if (prevX + SpriteData.HERO_WIDTH > cx + ew / 2
										&& prevX < cx + ew - ew / 3
										&& prevY + 28 > cy + eh * 2 / 3
										&& prevY + 16 < cy + eh) {
									System.out.println("k"+prevX+','+prevY+":"+cx+","+cy);
									hero.onHit();
								}
							} else {
								if (hero.state != Player.STATE_JUMP) {
									if (prevX + SpriteData.HERO_WIDTH - 6 > e.position.x - ew / 2
											&& prevX + 4 < e.position.x - ew / 2 + ew
											&& prevY + 16 > e.position.y - eh / 2
											&& prevY + 12 < e.position.y - eh / 2 + eh) {
										if (e.lane == 3) {
											// bonus collected, an extra life every 500 points
											score += 50;
											if (score % 500 == 0) {
												lives++;
											}
											stage.onBonus();
											enemies.removeElementAt(i);
											size--;
											i--;
										} else {
											stage.onHit();
											hero.onHit();
										}
									}
								}
							}

						}
				

			}
			}

		

		spawnCounter++;
		// spawn a new wave of sprites
		if (spawnCounter > spawnInterval) {
			// (nextInt() % 40) / 10 lies within -3..3, so the next interval is 37..43 ticks.
			spawnInterval = 40 + random.nextInt() % 40 / 10;
			spawnCounter = 0;
			// When spawnnum is 0 the loop body never runs, so 236/spawnnum is never evaluated.
			int spawnnum = Math.abs(random.nextInt() % 5);
			short y = (short) (208 + Math.abs(random
					.nextInt())
					% spawnInterval);
			short x = (short) (Math.abs(random.nextInt()) % 59);
			boolean occupied = false;
			for (int i = 0; i < spawnnum; i++) {
			FallingSprite e=new FallingSprite(this);
			int n = Math.abs(random.nextInt());
			// x and y only grow across the wave, so later members start further right and deeper.
			x+=n%(236/spawnnum);
			y += n % (spawnInterval);
			int horizontalSpeed;
			// Only the sign reaches FallingSprite. Negative mirrors the sprite across the screen,
			// zero centres it, and positive keeps it on the left.
			if (x < 93)
				horizontalSpeed = 1;
			else if (x < 143)
				horizontalSpeed = 0;
			else
				horizontalSpeed = -1;

			int verticalSpeed;
			if (x < 15)
				verticalSpeed = -1;
			else if (x < 30)
				verticalSpeed = -2;
			else if (x < 206)
				verticalSpeed = -3;
			else if (x < 221)
				verticalSpeed = -2;
			else
				verticalSpeed = -1;
			// every sprite falls with the same speed
			verticalSpeed = -3;
			byte l =  (byte) (n % 4);
			// once a lane 0 sprite has been spawned, the rest of the wave is lane 0
			if(occupied) {
				l=0;
			}
			if(l==0)
				occupied=true;
			e.setup(x, y, (short) horizontalSpeed,
					(short) (verticalSpeed * 2), (byte) 1, l);
			enemies.addElement(e);
			}
		}
		
	}




	/**
	 * Handles menu navigation, pausing and player movement.
	 */
	
	public void keyPressed(int keyCode) {
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (Exception ex) {
			System.out.println(ex.toString() +"in MainDisplay's keypressed");
		}
		if (keyCode == -11 && screenState == STATE_PLAYING) {
			this.screenState = STATE_PAUSED;
		}
		switch (action) {
		case Canvas.UP:
			if (screenState == STATE_MENU) {
				// Adding 4 modulo 5 moves up one item with wraparound, so 0 becomes 4.
				menuItem = (short) ((menuItem + 4) % 5);
			}
			break;
		case Canvas.DOWN:
			if (screenState == STATE_MENU) {
				menuItem = (short) ((menuItem + 1) % 5);
			}
		}

		if (screenState == STATE_PLAYING) {
			// Waits while inUpdate is set so the hero is not changed in the middle of an update.
			while (inUpdate) {
			}
			hero.handleAction(action);
		}
		switch (keyCode) {
		case -6:
			if (screenState == STATE_PLAYING) {
				screenState = STATE_PAUSED;
				return;
			}
			if (screenState == STATE_EXIT_CONFIRM) {

				if (confirmSelected) {
					screenState = STATE_MENU;
				} else {
					screenState = prevScreen;
				}
				this.repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				return;
			}
			break;
		case -7:
			// The exit prompt is not opened from the menu, the rank table or itself, so prevScreen
			// never holds it and cancelling always leaves it.
			if (screenState == STATE_MENU || screenState == STATE_RANK
					|| screenState == STATE_EXIT_CONFIRM)
				break;
			prevScreen =  screenState;
			screenState = STATE_EXIT_CONFIRM;
			break;

		}
		if (this.screenState == STATE_EXIT_CONFIRM) {
			switch (action) {
			case Canvas.LEFT:
			case Canvas.RIGHT:
				this.confirmSelected = !(confirmSelected);
				break;
			}

		}
	}

	public void keyReleased(int keyCode) {
		if (screenState == STATE_LOADING)
			return;
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (Exception ex) {
			System.out.println(ex.toString() +"in MainDisplay's keypressed");
		}
		// Only FIRE is handled here. Game over, level clear and rank ignore it until animFrame
		// reaches 20.
		switch (action) {
		case Canvas.FIRE:
			switch (screenState) {
			case STATE_GAME_OVER: {
				if (animFrame < 20) {
					return;
				}
				score = 0;
				levelIndex = START_LEVEL;
				screenState = STATE_MENU;
				break;
			}
			
			case STATE_MENU: {
				switch (menuItem) {
				// Items 0..4 are new game, scores, help, about and quit. A new game starts with 5
				// lives and a score of 0.
				case 0:
					this.screenState = STATE_NONE;
					score = 0;
					lives = 5;
					levelIndex = START_LEVEL;
					
					startNewGame(true);
					break;
				case 4:
					quit();
					break;
				case 1:
					this.screenState = STATE_RANK;
					recordScore(0);
					break;
				case 2:
					Display.getDisplay(midlet).setCurrent(
							midlet.helpForm);
					return;
				case 3:
					Display.getDisplay(midlet).setCurrent(
							midlet.aboutForm);
					return;
				}
				break;
			}
			case STATE_LEVEL_CLEAR: {
				
				if (this.animFrame < 20) {
					return;
				}

				// Levels cycle through 0..4.
				levelIndex = (short) ((levelIndex + 1) % 5);
				startNewGame(true);
				break;
			}
			case STATE_RANK: {
				if (this.animFrame < 20) {
					return;
				}

				screenState = STATE_MENU;
				this.repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				break;

			}

			case STATE_PAUSED: {
				this.totalTime = 10;
				this.screenState = STATE_PLAYING;
				break;
			}

			case STATE_LEVEL_START: {
				this.screenState = STATE_PLAYING;
				break;
			}

			case STATE_EXIT_CONFIRM: {
				if (confirmSelected) {
					screenState = STATE_MENU;
				} else {
					screenState = prevScreen;
				}
				if (screenState == STATE_PLAYING)
					this.totalTime = 10;
				break;
			}

			}
			break;
		}

		if (screenState == STATE_PLAYING) {
			while (inUpdate) {
			}
			hero.handleRelease(action);
		}

	}

	/**
	 * Sets up a new game using the supplied arguments.
	 */
	public void startNewGame(boolean skipFirstChapter) {
		screenState = STATE_LOADING;
		try {
			if (skipFirstChapter) {
				totalTime = 0;
			} else {
				totalTime = 0;
			}
			enemies.removeAllElements();
			animFrame = 0;
			spawnCounter = 0;
			spawnInterval = 120;

			screenState = STATE_LEVEL_START;
			System.out.println("new game() ok");
		} catch (Exception ex) {
			System.out.println(ex.toString() + "int new game()");
		}

	}

	public void update() {
		// STATE_NONE and STATE_LOADING neither count time nor update.
		if(this.screenState != STATE_NONE && this.screenState != STATE_LOADING) {
		totalTime++;
		try {
			switch (this.screenState) {

			case STATE_PLAYING:
				this.updateEnemies();
				// False means the hurt animation has finished. With no lives left the game ends,
				// otherwise the hero respawns where it stood.
				if (!hero.update()) {
					if(lives<=0) {
						stage.setActive(false);
						this.screenState = STATE_GAME_OVER;
						animFrame = 0;
						this.recordScore(score);		
						
					} else {
						hero.resetAt(hero.position.x,hero.position.y);
						stage.onRespawn();
					}
				} 
				break;
			
			}
		} catch (Exception ex) {
			System.out.println(ex.toString() + "in MainDisplay's tick()");
		}
		}
	}
}
