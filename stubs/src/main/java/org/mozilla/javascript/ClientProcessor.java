/*
 * Stands in for the Rhino interface ClientProcessor, which rhino:js:1.5R3 lacks. Not Rhino code.
 */
package org.mozilla.javascript;

/**
 * Asked now and then while a script runs in a ClientContext that has it set; an answer of false
 * stops the script.
 */
public interface ClientProcessor
{
    boolean process();
}
