package danger.internal;

/**
 * Ids of the system bitmaps, shared by the apps that implement it. The apps name the ones
 * they use by number, so it declares none.
 */
public interface BitmapIDs
{
}
