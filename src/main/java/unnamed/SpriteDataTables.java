package unnamed;

public class SpriteDataTables {
}
