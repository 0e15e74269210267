/*
 * Variable store keeping two separate HashMaps, one keyed by plain name and one keyed by a name
 * and namespace URI pair. A value set under a plain name is not visible through the namespaced
 * lookups, and the reverse also holds. Setters and removers return the previous value or null, as
 * Map.put and Map.remove do.
 */
package org.raldadex.xpath.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.raldadex.xpath.XPathValue;
import org.raldadex.xpath.XPathVariableMap;

public class BaseXPathVariableMap implements XPathVariableMap {

    /**
     * Composite key for the namespaced map; equality uses both parts, so the same local name in
     * two namespaces gives two entries.
     */
    public static class VarNameNS {
        private final String localName;
        private final String namespaceURI;
        
        public VarNameNS(String localName, String namespaceURI) {
            this.namespaceURI = namespaceURI;
            this.localName = localName;
        }

        public String getLocalName() {
            return localName;
        }

        public String getNamespaceURI() {
            return namespaceURI;
        }

        public int hashCode() {
            // XOR of both field hashes keeps hashCode consistent with equals, which compares both
            // fields.
            return localName.hashCode() ^ namespaceURI.hashCode();
        }

        public boolean equals(Object o) {
            if (o instanceof VarNameNS) {
                VarNameNS other = (VarNameNS)o;
                if (namespaceURI.equals(other.namespaceURI) && other.localName.equals(localName)) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        
        public String toString() {
            return namespaceURI + ":" + localName;
        }

    }

    /**
     * Plain-name variables, mapping String to XPathValue; protected so subclasses can read it
     * directly.
     */
    protected final Map variables = new HashMap ();
    /**
     * Namespaced variables, mapping VarNameNS to XPathValue.
     */
    protected final Map variablesNS = new HashMap ();

    public BaseXPathVariableMap() {
    }

    public XPathValue getVariable(String varName) {
        return (XPathValue)variables.get(varName);
    }

    public XPathValue removeVariable(String varName) {
        return (XPathValue)variables.remove(varName);
    }
    
    public XPathValue setVariable(String varName, XPathValue varValue) {
        return (XPathValue)variables.put(varName, varValue);
    }
    
    public XPathValue getVariable(String varName, String namespaceURI) {
        // A fresh key is built on each call, and the lookup still matches because VarNameNS
        // defines value equality.
        return (XPathValue)variablesNS.get(new VarNameNS(varName, namespaceURI));
    }
    
    public XPathValue removeVariable(String varName, String namespaceURI) {
        return (XPathValue)variablesNS.remove(new VarNameNS(varName, namespaceURI));
    }
    
    public XPathValue setVariable(String varName, String namespaceURI, XPathValue varValue) {
        return (XPathValue)variablesNS.put(new VarNameNS(varName, namespaceURI), varValue);
    }

    /**
     * Returns the HashMap's key set view, so later plain-name changes show through it.
     */
    public Set getNames() {
        return variables.keySet();
    }

    /**
     * Scans every namespaced key and copies the local names whose URI matches into a new set; a
     * URI with no variables yields an empty set.
     */
    public Set getNames(String namespaceURI) {
        Set result = new HashSet ();

        Iterator iterator = variablesNS.keySet ().iterator ();
        while (iterator.hasNext ()) {
            VarNameNS varName = (VarNameNS)iterator.next ();
            if (namespaceURI.equals (varName.getNamespaceURI ())) {
                result.add (varName.getLocalName ());
            }
        }

        return result;
    }

}
