/*
 * Stands in for the W3C DOM level 2 HTML interface of the same name, which no served package
 * holds; it declares only the members this program calls through it.
 */
package org.w3c.dom.html2;

public interface HTMLSelectElement extends HTMLElement
{
	String getType();
	int getSelectedIndex();
	void setSelectedIndex(int selectedIndex);
	String getValue();
	void setValue(String value);
	int getLength();
	void setLength(int length);
	HTMLFormElement getForm();
	HTMLOptionsCollection getOptions();
	void add(HTMLElement element, HTMLElement before);
	void remove(int index);
	void blur();
	void focus();
}
