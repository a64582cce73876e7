/*
 * Describes a Hadoop server definition and produces the Hadoop configuration XML and server
 * options used in generated code. getConfigurationXML merges, in order, a stored ConfigurationXML
 * document, the entries of the connection's AdvancedProperties set and optional table-level
 * extended attributes. Each added entry becomes a property element holding a name and a value.
 * getServerOptions needs a client connection, and getGeneratedFileNameDSCode passes the merged XML
 * to CodeSegment. getPropertyUrl turns URL-valued advanced properties into full http URLs.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.common.IExtendedAttributesPropertySet;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IConnection;
import com.ralnoro.etl.models.other.IExtendedAttribute;
import com.ralnoro.etl.models.other.IHadoopServer;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WsAppServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

public class BaseHadoopServer extends BaseServer implements IHadoopServer {

    /**
     * Role of the property that holds a whole configuration document inside the advanced property
     * set.
     */
    private static String PROPERTY_NAME_CONFIGURATION_XML = "ConfigurationXML";
    /**
     * Property set that supplies both the stored XML document and the individual properties.
     */
    private static String PROPERTY_SET_ADVANCED_OPTIONS = "AdvancedProperties";

    public BaseHadoopServer(String sID, IModel model) {
        super(sID, model);
    }

    @Override
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        super.loadFromOMR(omr);

    }

    @Override
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        super.saveToOMR(omr);

    }

    @Override
    public String getOMRType() {
        return "ServerComponent";
    }

    @Override
    public String getProductName() {
        return "HADOOP";
    }

    /**
     * Encodes the text as UTF-8 so the bytes match the UTF-8 encoding declared when the
     * configuration is saved.
     */
    private InputStream fromString(String s) {
        byte[] bs = s.getBytes(StandardCharsets.UTF_8);
        return new ByteArrayInputStream(bs);
    }

    /**
     * Same as the overload, with no table-level overrides.
     */
    public String getConfigurationXML() throws ConfigurationException {
        return getConfigurationXML(null);
    }

    /**
     * Without a connection nothing is loaded or added, and the result is an empty configuration
     * document written as UTF-8.
     */
    public String getConfigurationXML(IExtendedAttributesPropertySet easet)
                    throws ConfigurationException {
        IConnection connection = getConnection();
        XMLConfiguration xmlConfig = new XMLConfiguration();
        StringWriter stringWriter = new StringWriter();

        if (connection != null) {
            //
            // load the original ConfigurationXML if there is one
            //
            IProperty configProperty = connection.findPropertyInPropertySet(
                            PROPERTY_SET_ADVANCED_OPTIONS, PROPERTY_NAME_CONFIGURATION_XML);
            if (configProperty != null) {
                String configXML = configProperty.getDefaultValue();
                if (configXML != null && configXML.length() > 0) {
                    // parse without resolving external entities or DTDs
                    try {
                        // Before the stored text is parsed, the parser is set not to resolve
                        // external general or parameter entities, not to load external DTDs and
                        // not to expand entity references. A parser that rejects these settings is
                        // reported as a ConfigurationException.
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        factory.setExpandEntityReferences(false);
                        xmlConfig.setDocumentBuilder(factory.newDocumentBuilder());
                    } catch (ParserConfigurationException e) {
                        throw new ConfigurationException(e);
                    }
                    // The stored document forms the base, and the properties added below are
                    // appended after its contents.
                    xmlConfig.load(fromString(configXML));
                }
            }

            //
            // add new properties in the advanced properties propset
            //
            IProperty[] properties = connection
                            .getPropertiesInPropertySet(PROPERTY_SET_ADVANCED_OPTIONS);
            if (properties != null) {
                for (IProperty property : properties) {
                    if (property != null) {
                        // get property name
                        String name = property.getPropertyRole();
                        // get property value
                        String value = property.getDefaultValue();
                        // An entry is skipped unless its role has more than one character and its
                        // value is non-empty.
                        if (name != null && name.length() > 1 && value != null && value.length() > 0) {
                            addProperty(xmlConfig, name, value);
                        }

                    }
                }
            }

            //
            // add the values for the table level overrides
            //
            if (easet != null) {
                // Extended attributes are appended last and without filtering, so they follow the
                // connection-level entries in the output.
                for (IExtendedAttribute ext : easet.getExtendedAttributes()) {
                    addProperty(xmlConfig, ext.getName(), ext.getValue());
                }
            }

        }

        // The encoding is set before saving so the written declaration matches the UTF-8 bytes
        // used on load.
        xmlConfig.setEncoding("UTF-8");
        xmlConfig.save(stringWriter);
        return stringWriter.toString();
    }

    public String getPropertyUrl(String propertyName) {
        IConnection connection = getConnection();
        if (connection != null) {
            IProperty url = connection.findPropertyInPropertySet(PROPERTY_SET_ADVANCED_OPTIONS,
                            propertyName);
            if (url != null) {
                String sURL = url.getDefaultValue();
                if (sURL == null || sURL.length() == 0) {
                    return null;
                }
                if (!sURL.startsWith("http")) {
                    try {
                        return new URL("http://" + sURL).toString();
                    } catch (MalformedURLException e) {
                        return null;
                    }
                }
                return sURL;
            }
        }
        return null;
    }

    /**
     * Builds the server options string: the Hadoop device, the configuration file and the user and password
     * options.
     * 
     * @param encodePassword
     * @param fileName
     * @throws BadServerDefinitionException if the server has no client connection
     */
    @Override
    public String getServerOptions(boolean encodePassword, String fileName)
                    throws BadServerDefinitionException {

        IConnection connection = this.getConnection();
        if (connection == null) {
            throw new BadServerDefinitionException(MessageFormat.format(RB
                            .getStringResource("BaseServer.NoClientConnection.msg.txt"), new String[] {
                            this.getName()
                    }));
        }

        // The output is two lines: device=<Hadoop access method> cfg=<fileName>, then the user and
        // password options under the keywords user and pass. fileName is appended exactly as
        // given.
        StringBuffer serverOptions = new StringBuffer();

        serverOptions.append("device=").append(WsAppServer.FILE_ACCESS_METHOD_HADOOP);
        serverOptions.append(" cfg=").append(fileName).append("\n");
        serverOptions.append(getUserIdPasswordString("user", "pass"));
        serverOptions.append("\n");
        return serverOptions.toString();
    }

    public String getGeneratedFileNameDSCode(String fileref) throws ConfigurationException,
                    CodegenException {
        return getGeneratedFileNameDSCode(fileref, null);
    }

    /**
     * Hands this server, the file reference, the merged configuration XML and a UTF-8 encoding
     * attribute to CodeSegment, which returns the temp file name and code.
     */
    public String getGeneratedFileNameDSCode(String fileref, IExtendedAttributesPropertySet easet)
                    throws ConfigurationException, CodegenException {
        return CodeSegment.getTempFilenameAndDSCode(this, fileref, getConfigurationXML(easet),
                        "encoding=\"utf-8\"");
    }

    /**
     * "property(-1).name" creates a new property element, and "property.value" then adds the value
     * under the last property element, which is the one just created. So name "a" with value "b"
     * yields <property><name>a</name><value>b</value></property>.
     */
    private void addProperty(XMLConfiguration xmlConfig, String name, String value) {
        xmlConfig.addProperty("property(-1).name", name);
        xmlConfig.addProperty("property.value", value);
    }

}
