package danger.ui;

public class Menu
{
}
