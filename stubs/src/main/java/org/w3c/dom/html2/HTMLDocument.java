/*
 * Stands in for the W3C DOM level 2 HTML interface of the same name, which no served package
 * holds; it declares only the members this program calls through it.
 */
package org.w3c.dom.html2;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public interface HTMLDocument extends Document
{
	HTMLElement getBody();
	void setBody(HTMLElement body);
	String getCookie();
	void setCookie(String cookie);
	String getDomain();
	String getReferrer();
	HTMLCollection getAnchors();
	HTMLCollection getApplets();
	HTMLCollection getForms();
	HTMLCollection getImages();
	HTMLCollection getLinks();
	NodeList getElementsByName(String elementName);
	void open();
	void close();
	void write(String text);
	void writeln(String text);
}
