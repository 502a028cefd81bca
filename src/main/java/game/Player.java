package game;

import Tcommon.Animation;
import Tcommon.BaseGameCanvas;
import Tcommon.Frame;
import Tcommon.Viewport;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles the user-controlled Player character.
 */
public class Player {

	public static final byte START_Y = 21;

	/**
	 * STATE_DEAD has the same value. The state also indexes animations, so it stays within 0..4.
	 */
	public static final byte STATE_HURT = 0x04;

	public static final byte FRAME_WIDTH = 17;

	public static final byte STATE_JUMP = 0x03;

	public static final byte ANIMATION_COUNT = 5;

	/** Position of the Player on screen. */
	public Viewport position = new Viewport();

	/** Horizontal heading of the Player. */
	public Viewport velocity = new Viewport();
	/** Controller reference. */
	public GameScreen owner;
	/** Used to determine if the Player is idle, walking, jumping or hurt. */
	public byte state;
	/** Animation frames for each state. */
	public Animation animations[] =  new Animation[ANIMATION_COUNT];
	
	public byte stance;

	/**
	 * A jump runs until timer passes 25, which is 26 updates. Firing again needs timer to have
	 * refilled to at least 8 outside the jump.
	 */
	public static final short JUMP_TIME = 25;
	public static final short MIN_JUMP_TIME = 8;

	public short timer;

	public int ticks;

	/**
	 * Creates an instance of the user-controlled Player character using the
	 * supplied controller.
	 */
	public Player(GameScreen owner) {
		this.owner = owner;
	}

	/**
	 * Loads sprite frame information from an array of spritesheet images, and
	 * initializes animation frame counters.
	 */
	public void loadImages(Image[] spritesheet) {
		// Needs at least five images, one per state. An exception is only printed, leaving later
		// animations without frames.
		try {
			
			for(int i = 0; i < ANIMATION_COUNT; i++)
				this.animations[i] =  new Animation((byte) 0);
			this.animations[0].addFrame(Frame.create(spritesheet[0], (short) 0,
					(short) 0, (short) 18, (short) 29));
			
			this.animations[1].addFrame(Frame.create(spritesheet[1], (short) 0,
						(short) 0, (short) 20, (short) 30));
			this.animations[1].addFrame(Frame.create(spritesheet[1], (short) 20,
					(short) 0, (short) 20, (short) 30));
			
			this.animations[2].addFrame(Frame.create(spritesheet[2], (short) 0,
						(short) 0, (short) 20, (short) 30));
			
			this.animations[2].addFrame(Frame.create(spritesheet[2], (short) 20,
						(short) 0, (short) 20, (short) 30));
			
			this.animations[3].addFrame(Frame.create(spritesheet[3], (short) 0,
					(short) 0, (short) 17, (short) 38));
			
			this.animations[3].addFrame(Frame.create(spritesheet[3], (short) 17,
					(short) 0, (short) 17, (short) 38));
			
			
			// hurt
			this.animations[4].addFrame(Frame.create(spritesheet[4], (short) 43,
					(short) 0, (short) 43, (short) 46));
			this.animations[4].setFrameDuration((byte) 5);
			// The hurt animation ends on a null frame, which update() treats as the end of the
			// hurt state.
			this.animations[4].addFrame(Frame.create(spritesheet[4], (short) 0,
						(short) 0, (short) 43, (short) 46));
			// empty last frame
			this.animations[4].addFrame(null);
		} catch (Exception ex) {
			System.out.println(ex.toString() +" in CHero's create()");
		}
	}

	public void onHit() {
		System.out.println("hitted");
		// Hits are ignored for 30 ticks after a reset or an earlier hit, and while already hurt.
		if (ticks < 30 || state==STATE_HURT)
			return;
		state = STATE_HURT;
		owner.lives--;
		ticks =0;
		System.out.println("die");
	}

	/**
	 * Draws the most-current animation frame for the Player's current state.
	 */
	public void draw(Graphics g) {
		// Blinks while hurt by skipping the draw on 2 of every 5 ticks.
		if (this.state == STATE_HURT &&     ticks % 5 < 2 )   return;
		this.animations[state].draw(g, position);
	}

	public int lastAction;

	/**
	 * Initiates a left or right walk, or a jump if valid.
	 */
	public void handleAction(int action) {
		if (state == STATE_HURT)
			return;
		switch (action) {
		case Canvas.LEFT:
			velocity.set((short) -1, (short) 0);
			state = STATE_LEFT;
			this.animations[this.state].setFrameDuration((byte) 0);
			break;
		case Canvas.RIGHT:			
			velocity.set((short) 1, (short) 0);
			state = STATE_RIGHT;
			this.animations[this.state].setFrameDuration((byte) 0);
			break;
		case Canvas.FIRE:
			if (state == STATE_JUMP)
				return;
			// Uses the timer refilled outside the jump, so repeated jumps need a pause.
			if (timer < MIN_JUMP_TIME)
				return;
			velocity.set((short) 0, (short) 0);
			state = STATE_JUMP;
			timer = 0;
			this.animations[this.state].setFrameDuration((byte) 0);
			return;
		}
		// A release stops walking only if it matches the last direction pressed. Pressing left,
		// then right, then releasing left keeps the walk going right.
		lastAction = action;
	}

	/**
	 * Terminates walking animation if a corresponding key is released.
	 */
	public void handleRelease(int action) {
		if (state == STATE_HURT)
			return;
		switch (action) {
		case Canvas.LEFT:
			if (lastAction == action) {
				velocity.x = 0;
				state = STATE_IDLE;
			}
			break;
		case Canvas.RIGHT:
			if (lastAction == action) {
				velocity.x = 0;
				state = STATE_IDLE;
			}
			break;
		}
	}

	/**
	 * Positions the Player at the given point and resets its state.
	 */
	public void resetAt(short x, short y) {
		// Setting ticks to 0 starts the 30-tick window in which hits are ignored. The hurt
		// animation is rewound so its end check starts over.
		state = STATE_IDLE;
		position.set(x,y);
		velocity.set((short) 0, (short) 0);
		stance = 4;
		ticks = 0;
		this.animations[STATE_HURT].setCurrentFrame(0);
	}

	public static final byte STATE_RIGHT = 0x02;

	public static final byte STATE_IDLE = 0x00;

	public static final byte STATE_DEAD = 0x04;

	public static final byte STATE_LEFT = 0x01;

	/**
	 * Applies movement and state timers. Returns false once the hurt
	 * animation has finished.
	 */
	public boolean update() {
		ticks++;
		if (state == STATE_HURT) {
			// Frame 2 is the null frame, so the hurt animation has run out.
			if (this.animations[STATE_HURT].getCurrentFrame()>=2) {
					return false;

			} 
			this.animations[state].advance();
			
			return true;

		}

		
		if (state == STATE_JUMP) {
			timer++;
			if (timer > JUMP_TIME) {
				state = STATE_IDLE;
				timer = 0;
			}
		} else {
			if (timer < JUMP_TIME)
				timer++;
		}
		// The animation is advanced only while it is still on frame 0.
		if(this.animations[state].getCurrentFrame()<1)
			this.animations[state].advance();

		// Moves 4 pixels per update and is kept within 0..158, which is SCREEN_WIDTH minus HERO_WIDTH.
		position.x += velocity.x * 4;
		if (position.x < 0)
			position.x = 0;
		if (position.x + SpriteData.HERO_WIDTH > BaseGameCanvas.SCREEN_WIDTH) {
			position.x = BaseGameCanvas.SCREEN_WIDTH - SpriteData.HERO_WIDTH;
		}
		return true;
	}

}
