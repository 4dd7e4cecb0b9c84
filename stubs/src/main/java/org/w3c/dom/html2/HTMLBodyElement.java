/*
 * Stands in for the W3C DOM level 2 HTML interface of the same name, which no served package
 * holds; it declares only the members this program calls through it.
 */
package org.w3c.dom.html2;

public interface HTMLBodyElement extends HTMLElement
{
}
