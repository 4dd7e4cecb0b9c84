package danger.app;

public class Alarm
{
}
