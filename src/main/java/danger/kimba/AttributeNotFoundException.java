/*
 * Checked exception, with an optional message, for an attribute that cannot be found.
 */
package danger.kimba;

class AttributeNotFoundException extends Exception {
    public AttributeNotFoundException() {}
    
    public AttributeNotFoundException(String message) {
        super(message);
    }
}
