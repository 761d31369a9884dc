/*
 * Holds one XML attribute and prints it as name="value", prefixed with the namespace in braces
 * when one is set.
 */
package unnamed;

public class XmlAttribute {

    String namespace;
    String localName;
    String value;

    public XmlAttribute(String ns, String name, String value) {
        // Null becomes empty, so toString can compare it without a null check.
        this.namespace = (ns == null) ? "" : ns;
        this.localName = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return localName;
    }
    
    @Override
    public String toString() {
        String text = (namespace.equals("")) ? localName : "{" + namespace + "}" + localName;
        return text + "=\"" + value + '"';
    }
}
