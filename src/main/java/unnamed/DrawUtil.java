package unnamed;

public class DrawUtil {
}
