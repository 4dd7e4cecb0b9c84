package danger.ui;

public class EventManager
{
}
