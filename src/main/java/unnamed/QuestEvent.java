package unnamed;

public class QuestEvent {
}
