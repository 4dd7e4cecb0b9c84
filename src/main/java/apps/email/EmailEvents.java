package apps.email;

public interface EmailEvents
{
}
