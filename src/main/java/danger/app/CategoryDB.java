package danger.app;

public class CategoryDB
{
}
