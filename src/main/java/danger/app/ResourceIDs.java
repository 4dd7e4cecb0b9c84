package danger.app;

/**
 * Marker for classes that use the reserved resource ids (string -1000 the app's class, -1001 its
 * name, bitmaps -1004/-1005 its large and small icon, splash screen -1008, bitmap -1014 its
 * quick-access icon). The code writes these ids as numbers, so it holds no constants.
 */
public interface ResourceIDs
{
}
