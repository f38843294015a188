package unnamed;

/**
 * One entry of the battle screen's slot pool (Settings.slots), renewed by Player.resetArrays.
 */
public class Slot {
}
