package danger.app;

public class PhotoGallery
{
}
