package unnamed;

public class SceneFlags {
}
