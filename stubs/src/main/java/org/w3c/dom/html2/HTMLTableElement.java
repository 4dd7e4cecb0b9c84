/*
 * Stands in for the W3C DOM level 2 HTML interface of the same name, which no served package
 * holds; it declares only the members this program calls through it.
 */
package org.w3c.dom.html2;

public interface HTMLTableElement extends HTMLElement
{
	HTMLTableCaptionElement getCaption();
	void setCaption(HTMLTableCaptionElement caption);
	HTMLTableSectionElement getTHead();
	void setTHead(HTMLTableSectionElement tHead);
	HTMLTableSectionElement getTFoot();
	void setTFoot(HTMLTableSectionElement tFoot);
	HTMLCollection getRows();
	HTMLCollection getTBodies();
	HTMLElement createTHead();
	void deleteTHead();
	HTMLElement createTFoot();
	void deleteTFoot();
	HTMLElement createCaption();
	void deleteCaption();
	HTMLElement insertRow(int index);
	void deleteRow(int index);
}
