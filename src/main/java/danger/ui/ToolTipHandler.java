package danger.ui;

public class ToolTipHandler
{
}
