package danger.kimba;

/**
 * Collects one form submission: the form sets where and how it goes, each control adds its data,
 * then submit() sends it.
 */
public interface FormSubmitter
{
    /** Forgets what an earlier submission left. */
    void clear();

    void setUrl(String url);

    /** 0 is get, 1 is post. */
    void setMethod(int method);

    /** 0 is url-encoded, 1 is multipart/form-data. */
    void setContentEncoding(int type);

    /**
     * The charset for the submitted values.
     */
    void setCharset(String charset);

    void addControl(String name, String value);

    /** sensitive marks a value (a password) that must not be shown or kept. */
    void addControl(String name, String value, boolean sensitive);

    void addFile(String controlName, String fileName, byte[] fileData, String contentType);

    /**
     * Sends what was collected: the url, method and encoding set before it, and the controls added
     * before it.
     */
    void submit();

    /** Called instead of a submission when the form did not load in full (truncated page). */
    void handleSubmissionForIncompleteForm(KDHTMLElement elem);
}
