package danger.ui;

public class Layout
{
}
