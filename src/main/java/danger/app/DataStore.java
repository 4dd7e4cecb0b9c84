package danger.app;

public class DataStore
{
}
