package unnamed;

public class FrameDataTables {
}
