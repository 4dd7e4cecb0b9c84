package danger.app;

public class PhotoRecord
{
}
