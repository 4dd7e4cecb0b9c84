package danger;

/**
 * Marker for classes that use the system bundle's strings (src/main/rsrc/system.txt). The code
 * writes their ids as numbers, so it holds no constants.
 */
public interface SystemStrings
{
}
