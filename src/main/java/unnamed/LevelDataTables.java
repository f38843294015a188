package unnamed;

public class LevelDataTables {
}
