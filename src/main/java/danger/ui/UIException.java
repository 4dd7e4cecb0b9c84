package danger.ui;

public class UIException extends Exception
{
}
