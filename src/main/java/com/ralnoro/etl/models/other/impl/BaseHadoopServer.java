package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.common.IExtendedAttributesPropertySet;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IConnection;
import com.ralnoro.etl.models.other.IExtendedAttribute;
import com.ralnoro.etl.models.other.IHadoopServer;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.workspace.WsAppServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.MessageFormat;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

public class BaseHadoopServer extends BaseServer implements IHadoopServer {
	private static String PROPERTY_NAME_CONFIGURATION_XML = "ConfigurationXML"; //$NON-NLS-1$

	private static String PROPERTY_SET_ADVANCED_OPTIONS = "AdvancedProperties"; //$NON-NLS-1$
	
	/**
	 * Property name for the grid server host.
	 */
	private static final String PROPERTY_SERVER = "SERVER";

	/**
	 * Property name for the grid install path.
	 */
	private static final String PROPERTY_GRIDINSTALL = "INSTALL";


	public BaseHadoopServer(String sID, IModel model) {
		super(sID, model);
	}

	/**
	 * Returns the string name of the metadata object type that this class models.
	 */
	public String getOMRType()
	{
		return "ServerComponent"; //$NON-NLS-1$
	}

	/**
	 * Returns the product name.
	 */
	public String getProductName()
	{
		return "HADOOP"; //$NON-NLS-1$
	}

	private InputStream fromString(String str) {
		byte[] bytes = str.getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
		return new ByteArrayInputStream(bytes);
	}

	public String getConfigurationXML() throws ConfigurationException {
		return getConfigurationXML(null);
	}

	/**
	 * Returns the XML document stored in the Hadoop server defn.
	 * 
	 * @return String containing the XML.
	 * @throws ConfigurationException
	 */
	public String getConfigurationXML(IExtendedAttributesPropertySet overrides) throws ConfigurationException {
		IConnection connection = getConnection();
		XMLConfiguration xmlConfig = new XMLConfiguration(); 
		// With no connection the result is an empty configuration document, not an error.
		if(connection != null) {
			// first load the stored XML, then add the advanced option properties
			IProperty configProperty = connection.findPropertyInPropertySet(PROPERTY_SET_ADVANCED_OPTIONS, PROPERTY_NAME_CONFIGURATION_XML);
			if(configProperty != null) {
				String value = configProperty.getDefaultValue();
				if(value != null && value.length() > 0) {
					// The stored document is the base, and properties from the same set are
					// appended after it.
					xmlConfig.load(fromString(value));
				}
			}
			IProperty[] properties = connection.getPropertiesInPropertySet(PROPERTY_SET_ADVANCED_OPTIONS);
			if(properties != null) {
				for (IProperty property:properties) {
					if(property != null)  {
						String role = property.getPropertyRole();
						String value = property.getDefaultValue();
						// Roles of one character or fewer, and empty values, are skipped.
						if(role != null  && role.length()>1 && value != null && value.length()>0)
							addProperty(xmlConfig, role, value);
					}
				}
			}
			if(overrides != null)  {
				// should be last to allow override of previous property
				for (IExtendedAttribute ext : overrides.getExtendedAttributes())  {
					// Override names are not checked against earlier entries, and nothing is
					// removed. A repeated name leaves both elements in the document, with the
					// override after the original.
					addProperty(xmlConfig, ext.getName(), ext.getValue()); 
				}
			}
		}
		StringWriter stringWriter = new StringWriter();
		// The encoding is set before saving so the XML declaration names UTF-8, matching the
		// encoding option given to the FILENAME code.
		xmlConfig.setEncoding("UTF-8");
		xmlConfig.save(stringWriter);
		return stringWriter.toString();
	}

	public String getPropertyUrl(String propertyName)	{
		IConnection connection = getConnection();
		if (connection != null) 	{
			IProperty property = connection.findPropertyInPropertySet(PROPERTY_SET_ADVANCED_OPTIONS, propertyName);

			if (property != null)  {
				String sURL = property.getDefaultValue();
				if (sURL == null || sURL.length() == 0)	{
					return null;
				}
				if (!sURL.startsWith("http")) //$NON-NLS-1$
	               sURL = "http://" + sURL; //$NON-NLS-1$

				try
	            {
					return new URL(sURL).toString();
	            }  catch (MalformedURLException e)  {
					// A value that cannot be parsed gives null, the same as a missing or empty
					// one.
					return null;
	            }
			}
		}
		return null;
	}

	public String getServerOptions(boolean useAuthDomain, boolean encodePasswords, String fileName) throws BadServerDefinitionException {
		return getServerOptions(useAuthDomain, encodePasswords, fileName, true);
	}

	public String getServerOptions(boolean useAuthDomain, boolean encodePasswords, String fileName, boolean includeEngine) throws BadServerDefinitionException {
		IConnection connection = getConnection();

		if(connection == null)
			throw new BadServerDefinitionException(MessageFormat.format(RB.getStringResource("BaseServer.NoClientConnection.msg.txt"), //$NON-NLS-1$
					new String[] { getName() }));

		StringBuffer options = new StringBuffer();

		if(includeEngine)
			options.append("device=").append(WsAppServer.FILE_ACCESS_METHOD_HADOOP).append(" ");

		// The engine clause comes first when requested, then cfg= with the file name, then the
		// credentials, each ending in a newline.
		options.append("cfg=").append(fileName).append("\n")
		.append(getUserIdPasswordString(useAuthDomain, "user", "pass")).append("\n");

		return options.toString();
	}

	/**
	 * create a file for cc fname, generates the corresponding Data Step instruction 
	 * @param fileref FILENAME name
	 * @return  The Data Step FILENAME statement
	 * @throws com.ralnoro.etl.models.job.impl.CodegenException
	 */
	public String getGeneratedFileNameDSCode(String fileref)
	throws ConfigurationException, CodegenException {
		return getGeneratedFileNameDSCode(fileref, null);
	}

	/**
	 * create a file for cc fname, generates the corresponding Data Step instruction 
	 * @param fileref FILENAME name
	 * @param overrides extended properties that override the advanced option defined on the server.
	 * @return  The Data Step FILENAME statement
	 * @throws com.ralnoro.etl.models.job.impl.CodegenException
	 */
	public String getGeneratedFileNameDSCode(String fileref, IExtendedAttributesPropertySet overrides)
	throws ConfigurationException, CodegenException {
		return CodeSegment.getTempFilenameAndDSCode(this,
				fileref,
				getConfigurationXML(overrides), "encoding=\"utf-8\"", false);

	}

	/**
	 * Each call adds exactly one new property element. Index -1 creates the element, and the
	 * unindexed value key then attaches to that last element, so name must be added before value.
	 * For example, ("a", "1") adds <property><name>a</name><value>1</value></property>.
	 */
	private void addProperty(XMLConfiguration xmlConfig, String name, String value)	{
			xmlConfig.addProperty("property(-1).name", name); //$NON-NLS-1$
			xmlConfig.addProperty("property.value", value); //$NON-NLS-1$
	}

	/**
	 * returns the access method nickname
	 */
	public String getAccessMethodNickName() {
		return "HADOOP"; //$NON-NLS-1$
	}

	/**
	 * returns the file path, unchanged
	 */
	public String getAccessMethodFilePath(String fileName) throws BadServerDefinitionException  {
		return fileName;
	}

	public String getDirectoryListingOption() {
		return "dir";//$NON-NLS-1$
	}
	
	public String getSASGridOptions() throws ServerException
	{
		ISASClientConnection connection = getConnectClient();
		if(connection == null)
			throw new ServerException(MessageFormat.format(RB.getStringResource("BaseServer.NoClientConnection.msg.txt"), getName())); //$NON-NLS-1$

		StringBuilder sb = new StringBuilder();

		IProperty gridInstall = connection.getProperty(PROPERTY_GRIDINSTALL);
		IProperty server = connection.getProperty(PROPERTY_SERVER);
		// A line is written only when its property exists, with host before install, e.g. host =
		// "gridhost".
		if(server != null)
			sb.append("host = \"").append(server.getDefaultValue()).append("\"\n");	//$NON-NLS-1$ //$NON-NLS-2$
		if(gridInstall != null)
			sb.append("install = \"").append(gridInstall.getDefaultValue()).append("\"\n");		 //$NON-NLS-1$ //$NON-NLS-2$

		return sb.toString();
	}
}
