package unnamed;

/**
 * Map data dropped with the map's sprites (ResourceLoader.resetSprites).
 */
public class Cache {
	public static Object cache;
}
