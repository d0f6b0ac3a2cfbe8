/*
 * Registers with JAXB the factory methods for the preference schema's types: each create method
 * returns a new, empty instance of the root preferences class or of one of its nested classes,
 * whose fields stay null until set or filled by unmarshalling.
 */
package org.netbeans.xml.schema.objmanipprefschema;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public UserPreferences.ExternalPrograms.DelPhi createUserPreferencesExternalProgramsDelPhi() {
        return new UserPreferences.ExternalPrograms.DelPhi();
    }

    public UserPreferences createUserPreferences() {
        return new UserPreferences();
    }

    public UserPreferences.ExternalPrograms createUserPreferencesExternalPrograms() {
        return new UserPreferences.ExternalPrograms();
    }

    public UserPreferences.UserInfo createUserPreferencesUserInfo() {
        return new UserPreferences.UserInfo();
    }

    public UserPreferences.ExternalPrograms.Shape createUserPreferencesExternalProgramsShape() {
        return new UserPreferences.ExternalPrograms.Shape();
    }

}
