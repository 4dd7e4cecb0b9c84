package danger.kimba;

/**
 * A control of a form: it restores its initial value on reset and adds its own name and value to
 * a submission.
 */
interface FormControl
{
    void reset();

    /**
     * submitElement is the element that set off the submission.
     */
    void submit(FormSubmitter formSubmitter, KDHTMLElement submitElement);
}
