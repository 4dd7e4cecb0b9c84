package danger.ui;

public abstract class Factory
{
}
