package unnamed;

public class Spawner {
}
