package danger.ui;

public class MarqueeAlert
{
}
