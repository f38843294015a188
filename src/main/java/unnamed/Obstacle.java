package unnamed;

public class Obstacle {
}
