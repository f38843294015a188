package unnamed;

public class Story {
}
