package danger.system;

public class BootCommon
{
}
