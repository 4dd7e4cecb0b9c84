package danger.ui;

public class Shortcut
{
}
