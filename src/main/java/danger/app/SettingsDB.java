package danger.app;

public class SettingsDB
{
}
