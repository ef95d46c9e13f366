/*
 * Holds the profiler options as one externalized string and persists it as a single named option
 * element. It records whether that element was read without a value attribute, so that writing can
 * reproduce the same element.
 */
package com.alvero.idea14_1Plugin;

import com.intellij.execution.configurations.RunnerSettings;
import com.alvero.util.Strings;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

final class MySettings implements RunnerSettings {
    private static final String NAME = "myExternalizedOptions";
    public String myExternalizedOptions;
    private boolean valueMissing;

    public void readExternal(Element element) {
        // Both fields are reset, so a read that finds no matching option leaves the options null
        // and valueMissing false.
        this.myExternalizedOptions = null;
        this.valueMissing = false;
        List children = element.getChildren("option");
        if (children != null) {
            Iterator it = children.iterator();
            while (it.hasNext()) {
                Element child = (Element) it.next();
                // If several options match, the last one wins.
                if (NAME.equals(child.getAttributeValue("name"))) {
                    this.valueMissing = child.getAttribute("value") == null;
                    this.myExternalizedOptions = child.getAttributeValue("value");
                }
            }
        }
    }

    public void writeExternal(Element element) {
        // Example: a stored value of "" reads back as an empty string with valueMissing false, so
        // nothing is written at all.
        if (Strings.isNullOrEmpty(this.myExternalizedOptions)) {
            // Keep a value-less option only if it was read that way
            if (this.valueMissing) {
                Element child = new Element("option");
                element.addContent(child);
                child.setAttribute("name", NAME);
            }
            return;
        }
        Element child = new Element("option");
        element.addContent(child);
        child.setAttribute("name", NAME);
        child.setAttribute("value", this.myExternalizedOptions);
    }
}
