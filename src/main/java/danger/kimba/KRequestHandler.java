package danger.kimba;

/**
 * What a page asks of the browser around it: load another page, or let the user pick a file for a
 * file input.
 */
public interface KRequestHandler
{
    /**
     * Callers pass a url that is already resolved against the page.
     */
    void urlRequest(String absoluteUrl);

    void filePickingRequest(KDHTMLInputElement elem);
}
