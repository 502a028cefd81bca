/*
 * Holds the stage thresholds read by FallingSprite.update and the frame rectangles that
 * GameScreen.initGame cuts from each of the four sprite sheets. It also holds HERO_WIDTH, which
 * Player bounds and hit tests use.
 */
package game;

public class SpriteData {
	
	public static final short LANE_COUNT = 5;

	public static final byte STATE_ZERO = 0;

	public static final byte STATE_ONE = 1;

	public static final byte STATE_TWO_A = 1;

	public static final byte STATE_TWO_C = 2;

	public static final byte STATE_THREE = 3;

	public static final byte STATE_FOUR = 3;

	public static final short SPAWN_WIDTH = 12;

	/**
	 * Player clamps x to SCREEN_WIDTH minus this, and the hit tests use it as the player's width.
	 */
	public static final short HERO_WIDTH = 18;
	
	public static final short SPAWN_HEIGHT = 28;

	public static final short BOARD_WIDTH = 30;

	public static final short BOARD_HEIGHT = 30;

	public static final short LANE_LIMIT = 236;
	
	/**
	 * Integer arithmetic: 30*5*2 = 300 and 300/29 = 10, so SPRITE_SIZE is 40.
	 */
	public static final short SPRITE_SIZE = BOARD_HEIGHT + BOARD_HEIGHT*LANE_COUNT*2/(BOARD_HEIGHT-1);
	
	public static final short LANE_SPACING = BOARD_WIDTH;
	
	public static final short MAX_GAP = 50;
	
	/** y positions below which a falling sprite moves on to the next stage. */
	public static final short[] THRESHOLDS = { 200,
		175, 150, 80, 55, 50 };

	/** Source rectangles (x, y, width, height) of the six frames of each sprite sheet. */
	public static final short[][][] FRAMES = new short[][][] {
		{{0, 0,   94, 85},
		{94, 0, 77, 69},
		{188,0,   59, 52},
		{282,0,   40, 34},
		{376, 0, 20, 18},
		{470, 0, 8, 10}},
			
		{{0, 0,   36, 16},
			{36, 0,   28, 14},
			{72, 0,   23, 11},
		    {108,0,   14, 8},
			{144,0,   8, 4},
			{180,0,   4, 2}},
		{{0, 0,   65, 25},
			{65, 0,   53, 20},
			{130, 0,   39, 15},
			{195,0,   25, 10},
			{260,0,   7, 2},
			{325, 0,   1, 1}},
		{{0, 0,   9, 39},
				{9, 0,   7, 31},
				{18, 0,   5, 22},
				{27,0,   4, 15},
				{36,0,   3, 8},
				{45,0, 1, 3}}
	};
	
	

}
