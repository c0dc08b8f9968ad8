/**
 * Places the XML elements of this package's JAXB types in one namespace.
 */
@XmlSchema(namespace = "http://classi/")
package classi;

import javax.xml.bind.annotation.XmlSchema;
