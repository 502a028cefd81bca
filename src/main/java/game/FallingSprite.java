/*
 * Moves one sprite by lowering depth each update and maps depth to a screen point to fake
 * perspective. Each time position.y drops below a THRESHOLDS entry the sprite takes that stage's
 * frame, and from stage 2 on it moves less often and more slowly. update returns false once stage
 * 5 is reached.
 */
package game;

import Tcommon.BaseGameCanvas;
import Tcommon.Frame;
import Tcommon.Viewport;

public class FallingSprite {
	public byte tickCount, threshold;
	public byte stage=0,speed; 
	public Frame image;
	public short jitter,depth;
	public Viewport position=new Viewport(), velocity=new Viewport();
	public GameScreen owner;
	public byte lane;

	public FallingSprite(GameScreen owner) {
		this.owner = owner;
	}

	public void setup(short x, short y, short vx, short vy, byte dfactor, byte lane) {
		position.set(x, y);
		velocity.set(vx, vy);
		speed = dfactor;
		stage = 0;
		this.lane = lane;
		threshold = 0;
		depth=y;
		// nextInt can be negative, so jitter lies in -29..29.
		jitter=(short) (owner.random.nextInt()%30);
		this.image = owner.sprites[lane].getFrame(stage);
		if(this.image == null) System.out.println("error" + lane);
	}

	public boolean update() {
		if(stage < 2) {
			this.depth += velocity.y*speed;
		}
		else {
			// threshold is stage minus 2, so stage 2 moves every second update and stage 3 every
			// third.
			if(tickCount++ >  threshold) {
				tickCount = 0;
				this.depth += velocity.y*speed;
			}
		}
		// move on to the highest stage whose threshold lies below the current y
		for(byte i = 5; i >= stage; i--) {
			if(position.y >= SpriteData.THRESHOLDS[i])
				continue;
				if(i>=2 && stage!= i) {
					this.depth += velocity.y;
					velocity.y ++;
					// Keeps velocity.y negative so depth keeps falling; for example -6 becomes -5.
					if(velocity.y >= 0) velocity.y = -1;
					tickCount = 0;
					threshold = (byte) (i-2);
				}
				stage = i;
				image = owner.sprites[lane].getFrame(stage);
			break;
		}
		//simulate perspective
		position.x = (short) ((BaseGameCanvas.SCREEN_HEIGHT - depth) * 100 / 500);
		position.y = (short) (-(BaseGameCanvas.SCREEN_HEIGHT - depth) * 100 / 150 + BaseGameCanvas.SCREEN_HEIGHT);

		
		if(velocity.x < 0)
			position.x = (short) (BaseGameCanvas.SCREEN_WIDTH - position.x - jitter);
		else if (velocity.x == 0){
			position.x = (short) (88 + jitter);
		}
		else {
			position.x+=jitter;
		}

		
		if(stage == 5) {
			return false;
		}
		else return true;
	}


}
