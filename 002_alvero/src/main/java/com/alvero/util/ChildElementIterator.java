/*
 * Iterates over the direct children of a DOM element, yielding only those children that are
 * elements, and optionally only those with a given tag name. One instance serves as both the
 * Iterable and the Iterator, so a second for-each loop over it carries on from where the first
 * stopped. hasNext moves the shared position past non-matching nodes and leaves it on the next
 * match, and nextElement returns that node and steps past it. Static helpers find the first child
 * with a given name, read trimmed attributes with defaults, and turn an element's children into an
 * XML string.
 */
package com.alvero.util;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ChildElementIterator implements Iterable<Element>, Iterator {

	/**
	 * A null tag name makes every child element match.
	 */
	public ChildElementIterator(final Element element) {
		this(element, null);
	}

	public ChildElementIterator(final Element element, final String tagName) {
		if (element == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.tagName = tagName;
		children = element.getChildNodes();
		position = 0;
	}

	@Override
	public Iterator<Element> iterator() {
		if (this == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return this;
	}

	@Override
	public boolean hasNext() {
		final int length = children.getLength();
		// The position stops on a match and does not pass it, so calling hasNext again is
		// harmless. For children [text, <a>, <b>] with tag name "b", the position goes from 0 to 2
		// and the call returns true.
		for (; position < length; position++) {
			final Node node = children.item(position);
			if (node instanceof Element) {
				if (tagName == null || tagName.equals(((Element) node).getTagName())) {
					return true;
				}
			}
		}
		return false;
	}

	public Element nextElement() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// The cast works because hasNext has just left the position on a matching Element. The
		// post-increment then moves past that Element, so the next search starts after it.
		final Element element = (Element) children.item(position++);
		if (element == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return element;
	}

	@Override
	public Object next() {
		final Element element = nextElement();
		if (element == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return element;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	public int countRemaining() {
		// The position is saved and then restored, so counting does not use up the iteration.
		// After the restore, the next hasNext simply skips any non-matching nodes again.
		final int position = this.position;
		int count = 0;
		while (hasNext()) {
			nextElement();
			count++;
		}
		this.position = position;
		return count;
	}

	public static Element findChild(final Element element, final String name) {
		if (element == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (name == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		final ChildElementIterator iterator = new ChildElementIterator(element, name);
		// Gives the first direct child with that tag name, or null if no child has it.
		return iterator.hasNext() ? iterator.nextElement() : null;
	}

	public static String getAttribute(final Element element, final String name) {
		if (element == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (name == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		final Attr attribute = element.getAttributeNode(name);
		// The value is trimmed. A missing attribute gives null, which differs from an attribute
		// that is present but empty.
		return attribute != null ? attribute.getValue().trim() : null;
	}

	public static boolean getBooleanAttribute(final Element element, final String name, final boolean default_) {
		if (element == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (name == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		final Attr attribute = element.getAttributeNode(name);
		if (attribute == null) {
			return default_;
		}
		// The default is used only when the attribute is missing. A present value such as "yes" or
		// "1" gives false, because only "true" in any letter case gives true.
		return Boolean.parseBoolean(attribute.getValue().trim());
	}

	public static int getIntAttribute(final Element element, final String name, final int default_) {
		if (element == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (name == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		final Attr attribute = element.getAttributeNode(name);
		if (attribute == null) {
			return default_;
		}
		try {
			// " 42 " gives 42 after trimming. A present but non-numeric value such as "4x" falls
			// back to the default, just as a missing attribute does.
			return Integer.parseInt(attribute.getValue().trim(), 10);
		} catch (NumberFormatException nfe) {
			return default_;
		}
	}

	public static String getRequiredAttribute(final Element element, final String name) {
		if (element == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (name == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		final String attribute = getAttribute(element, name);
		if (attribute == null) {
			// A missing attribute becomes an unchecked exception whose message names the
			// attribute.
			throw new RuntimeException("attribute required: " + name);
		}
		if (attribute == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return attribute;
	}

	public static String serializeChildren(final Element element)
			throws TransformerException {
		if (element == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// Uses a new identity transformer on each call, so no output properties are carried over
		// from earlier calls.
		final String xml = serializeChildren(element, TransformerFactory.newInstance().newTransformer());
		if (xml == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return xml;
	}

	public static String serializeChildren(
			final Element element,
			final Transformer transformer
	) throws TransformerException {
		if (element == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (transformer == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		final StringWriter writer = new StringWriter();
		final StreamResult result = new StreamResult(writer);
		// Leaving out the XML declaration stops every transformed child from adding its own prolog
		// to the joined output.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		final NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Every child node, including text and comment nodes, is written in document order to
			// the same writer, so the results are joined one after another.
			transformer.transform(new DOMSource(nodes.item(i)), result);
			writer.flush();
		}
		// Trimming removes whitespace that comes from the first and last text children.
		final String xml = writer.toString().trim();
		if (xml == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return xml;
	}

	private final NodeList children;
	/**
	 * The index in children of the next node to check. Only hasNext, nextElement and
	 * countRemaining change it.
	 */
	private int position;
	private final String tagName;
}
