package danger.app;

/**
 * Marker for classes that read their application's resources. Its ids are written as numbers
 * where they are used, so it holds no constants.
 */
public interface AppResources
{
}
