package unnamed;

public class Unlocks {
}
