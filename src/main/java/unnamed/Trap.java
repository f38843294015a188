package unnamed;

public class Trap {
}
