package unnamed;

/**
 * A progress value saved with the game.
 */
public class Progress {
	public static int current;
}
