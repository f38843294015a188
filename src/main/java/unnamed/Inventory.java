package unnamed;

public class Inventory {
}
