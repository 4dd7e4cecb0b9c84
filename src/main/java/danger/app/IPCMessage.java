package danger.app;

public class IPCMessage
{
}
