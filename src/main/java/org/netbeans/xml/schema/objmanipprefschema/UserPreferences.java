package org.netbeans.xml.schema.objmanipprefschema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element userPreferences holds userInfo and then externalPrograms, in the order
 * propOrder sets. With FIELD access JAXB reads and writes the fields directly, and the accessors
 * play no part in the XML. Element and attribute names therefore come from the field names unless
 * an annotation names them, and propOrder must list the current field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "userInfo",
    "externalPrograms"
})
@XmlRootElement(name="userPreferences")
public class UserPreferences {

    // required marks the element as mandatory in the generated schema. If the element is absent
    // from the input, the field is left null.
    @XmlElement(required = true)
    protected UserPreferences.UserInfo userInfo;
    @XmlElement(required = true)
    protected UserPreferences.ExternalPrograms externalPrograms;

    /**
     * Gets the value of the userInfo property.
     * 
     * @return
     *     possible object is
     *     {@link UserPreferences.UserInfo }
     *     
     */
    public UserPreferences.UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Sets the value of the userInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserPreferences.UserInfo }
     *     
     */
    public void setUserInfo(UserPreferences.UserInfo value) {
        this.userInfo = value;
    }

    /**
     * Gets the value of the externalPrograms property.
     * 
     * @return
     *     possible object is
     *     {@link UserPreferences.ExternalPrograms }
     *     
     */
    public UserPreferences.ExternalPrograms getExternalPrograms() {
        return externalPrograms;
    }

    /**
     * Sets the value of the externalPrograms property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserPreferences.ExternalPrograms }
     *     
     */
    public void setExternalPrograms(UserPreferences.ExternalPrograms value) {
        this.externalPrograms = value;
    }


    // Holds DelPhi and then Shape, the order propOrder fixes on output. Renaming either field
    // means renaming it in propOrder too.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "delPhi",
        "shape"
    })
    public static class ExternalPrograms {

        // The explicit names give the capitalised element names DelPhi and Shape instead of the
        // field names.
        @XmlElement(name = "DelPhi", required = true)
        protected DelPhi delPhi;
        @XmlElement(name = "Shape", required = true)
        protected Shape shape;

        /**
         * Gets the value of the delPhi property.
         * 
         * @return
         *     possible object is
         *     {@link UserPreferences.ExternalPrograms.DelPhi }
         *     
         */
        public DelPhi getDelPhi() {
            return delPhi;
        }

        /**
         * Sets the value of the delPhi property.
         * 
         * @param value
         *     allowed object is
         *     {@link UserPreferences.ExternalPrograms.DelPhi }
         *     
         */
        public void setDelPhi(DelPhi value) {
            this.delPhi = value;
        }

        /**
         * Gets the value of the shape property.
         * 
         * @return
         *     possible object is
         *     {@link UserPreferences.ExternalPrograms.Shape }
         *     
         */
        public Shape getShape() {
            return shape;
        }

        /**
         * Sets the value of the shape property.
         * 
         * @param value
         *     allowed object is
         *     {@link UserPreferences.ExternalPrograms.Shape }
         *     
         */
        public void setShape(Shape value) {
            this.shape = value;
        }


        // An empty element whose data lives in the path and version attributes. An attribute
        // missing from the input leaves its field null.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class DelPhi {

            @XmlAttribute(name = "path")
            protected String path;
            @XmlAttribute(name = "version")
            protected String version;

            /**
             * Gets the value of the path property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPath() {
                return path;
            }

            /**
             * Sets the value of the path property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPath(String value) {
                this.path = value;
            }

            /**
             * Gets the value of the version property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getVersion() {
                return version;
            }

            /**
             * Sets the value of the version property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setVersion(String value) {
                this.version = value;
            }

        }


        // The same path and version attributes as DelPhi, kept as a separate type.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Shape {

            @XmlAttribute(name = "path")
            protected String path;
            @XmlAttribute(name = "version")
            protected String version;

            /**
             * Gets the value of the path property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPath() {
                return path;
            }

            /**
             * Sets the value of the path property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPath(String value) {
                this.path = value;
            }

            /**
             * Gets the value of the version property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getVersion() {
                return version;
            }

            /**
             * Sets the value of the version property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setVersion(String value) {
                this.version = value;
            }

        }

    }


    // name, username and email are attributes of the userInfo element; any that are left out are
    // null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class UserInfo {

        @XmlAttribute(name = "name")
        protected String name;
        @XmlAttribute(name = "username")
        protected String username;
        @XmlAttribute(name = "email")
        protected String email;

        /**
         * Gets the value of the name property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the username property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getUsername() {
            return username;
        }

        /**
         * Sets the value of the username property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setUsername(String value) {
            this.username = value;
        }

        /**
         * Gets the value of the email property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getEmail() {
            return email;
        }

        /**
         * Sets the value of the email property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setEmail(String value) {
            this.email = value;
        }

    }

}
