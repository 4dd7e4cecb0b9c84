package danger.ui;

public class WindowManager
{
}
