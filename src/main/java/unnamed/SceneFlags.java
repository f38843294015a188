package unnamed;

/**
 * Flag read by the battle-start wipe: set, it opens the tutorial battle (state 9), else a battle.
 */
public class SceneFlags {
	/** True sends the battle-start wipe to state 9 instead of 5. */
	public static boolean altScene;
}
