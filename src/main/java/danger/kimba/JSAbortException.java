package danger.kimba;

/**
 * Thrown when the user stops a script that ran too long: the caller drops the scripts and events
 * still waiting.
 */
public class JSAbortException extends RuntimeException
{
}
