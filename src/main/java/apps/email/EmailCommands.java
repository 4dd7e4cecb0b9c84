package apps.email;

public interface EmailCommands
{
}
