package unnamed;

/**
 * State of one map enemy or trap that a saved game keeps; Player pools them as enemies and traps.
 */
public class Cell {
	public boolean alive;
	public boolean visible;
	public int life;
	public int delay;
	public int x;
	public int y;
	public int width;
	public int height;
	public int direction;
	public int frame;
	public int kind;
	public int dx;
	public int dy;
	public int flags;
	public int type;
	public int timer;
	public int phase;
	public int speed;
	public int state;
}
