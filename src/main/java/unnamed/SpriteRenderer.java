package unnamed;

public class SpriteRenderer {
}
