package danger.kimba;

/**
 * Runs scripts one after another away from the caller's thread.
 */
public interface KDScriptHandler
{
    /**
     * Returns without waiting for the script to run.
     */
    void sendScript(KDScript script);

    /** Drops every script still waiting. */
    void clear();
}
