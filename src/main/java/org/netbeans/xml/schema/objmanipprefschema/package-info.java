/**
 * Places every class in this package in the schema's namespace, with namespace-qualified local
 * elements.
 */
@XmlSchema(namespace = "http://xml.netbeans.org/schema/objManipPrefSchema", elementFormDefault = XmlNsForm.QUALIFIED)
package org.netbeans.xml.schema.objmanipprefschema;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
