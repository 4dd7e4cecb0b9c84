package danger.ui;

public class MenuItem
{
}
