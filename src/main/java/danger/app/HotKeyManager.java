package danger.app;

public class HotKeyManager
{
}
