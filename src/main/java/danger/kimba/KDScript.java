package danger.kimba;

/**
 * A script the page engine can run now (run) or hand to the view's script thread (sendScript).
 */
public interface KDScript
{
    /**
     * Runs at once on the caller's thread; sendScript queues it instead.
     */
    void run();

    void sendScript();
}
