/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.jdevimpl.xml.xquery.runner;

public class XQueryStarterFactory {
}
