package danger.ui;

public interface ToolTipOwner
{
}
