package unnamed;

public class Tables {
}
