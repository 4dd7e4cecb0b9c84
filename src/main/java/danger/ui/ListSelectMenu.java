package danger.ui;

public class ListSelectMenu
{
}
