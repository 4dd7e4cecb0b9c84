package danger.internal;

/**
 * Marker for the system's string resource ids; the launcher names it with its own resource
 * interfaces and writes the ids as numbers, so it holds no constants.
 */
public interface StringResources
{
}
