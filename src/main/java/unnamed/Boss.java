package unnamed;

public class Boss {
}
