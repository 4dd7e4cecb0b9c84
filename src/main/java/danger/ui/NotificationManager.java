package danger.ui;

public class NotificationManager
{
}
