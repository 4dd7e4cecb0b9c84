package apps.email;

public interface EmailStrings
{
}
