package danger.app;

public class SettingsDBException extends Exception
{
}
