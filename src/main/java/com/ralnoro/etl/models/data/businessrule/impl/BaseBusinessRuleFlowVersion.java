/*
 * Holds one version of a business rule flow: its version number, its XML, and its input and output
 * tables keyed by table ID. loadFromOMR fetches the flow through a child server session. It then
 * reformats the version's XML and rebuilds the input and output tables from the server's data
 * sets, with rules-fired data sets stored as outputs. getBRTable turns each data set into a table
 * whose terms become columns. A successful load sets m_isLoaded, and later calls then return at
 * once.
 */
package com.ralnoro.etl.models.data.businessrule.impl;

import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlow;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowColumn;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowTable;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowVersion;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.transforms.common.ITransformPort;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.businessruleflow.BusinessRuleFlowInterface;
import com.ralnoro.services.information.metadata.businessruleflow.DataSetInterface;
import com.ralnoro.services.information.metadata.businessruleflow.TermInterface;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.Workspace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class BaseBusinessRuleFlowVersion implements IBusinessRuleFlowVersion {

	private IBusinessRuleFlow _rule;

	private UsageVersion _version;

	private String _xml;

	private Map<String, IBusinessRuleFlowTable> _inputs;

	private Map<String, IBusinessRuleFlowTable> _outputs;

	/**
	 * Set only at the end of a full load; an exception partway through leaves it false, so a later
	 * call reloads from the start.
	 */
	public boolean m_isLoaded;

	public BaseBusinessRuleFlowVersion(IBusinessRuleFlow rule) {
		_rule = rule;
		_inputs = new HashMap<String, IBusinessRuleFlowTable>();
		_outputs = new HashMap<String, IBusinessRuleFlowTable>();

		m_isLoaded = false;
	}

	private boolean isLoaded() {
		return m_isLoaded;
	}

	public void loadFromOMR() throws RemoteException, ServiceException {
		if ( isLoaded() ) {
			return;
		}

		ServerInterface server = Workspace.getWorkspace().getUserContext().getAuthServer();
		// The local reference is replaced by the child, so the finally block destroys the child
		// session and not the shared auth server.
		server = server.newChild(true);
		try {
			String key = _rule.getID() + "/" + "Transformation"; //$NON-NLS-1$ //$NON-NLS-2$
			BusinessRuleFlowInterface ruleFlow = (BusinessRuleFlowInterface) server.fetch(key, false);

			// UsageVersion.toString form, the same string the flow compares to its default version
			// name.
			String version = getVersionAsString();
			byte [] b = ruleFlow.getXml(version);
			String xml = ""; //$NON-NLS-1$
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				// Rejects any document with a DOCTYPE, so such input fails parsing and takes the
				// raw-bytes fallback below.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
				DocumentBuilder documentBuilder = factory.newDocumentBuilder();
				InputStream inputStream = new ByteArrayInputStream(b);

				Document document = documentBuilder.parse(inputStream);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				// Parsing and then serializing reformats the XML with two-space indentation and no
				// XML declaration.
				serialize(document, outputStream);
				// Bytes are decoded as UTF-8, the serializer's default output encoding.
				xml = new String(outputStream.toByteArray(), "UTF-8"); //$NON-NLS-1$
			} catch (Exception e)
			{
				// Any parse or serialize failure keeps the raw bytes, decoded as UTF-8, instead of
				// failing the load.
				xml = new String(b, StandardCharsets.UTF_8);
			}
			setXML(xml);

			// Tables are cleared first so a load replaces them; addInput skips a repeated ID, so
			// the first data set with a given ID wins.
			clearInputs();
			for (DataSetInterface input : ruleFlow.getInputsForVersion(version)) {
				IBusinessRuleFlowTable brTable = getBRTable(input,"INPUT"); //$NON-NLS-1$
				addInput(brTable);
			}

			clearOutputs();
			for (DataSetInterface input : ruleFlow.getOutputsForVersion(version)) {
				IBusinessRuleFlowTable brTable = getBRTable(input,"OUTPUT"); //$NON-NLS-1$
				addOutput(brTable);
			}
			
			// Rules-fired data sets go into the same output map, so one whose ID matches a regular
			// output is dropped.
			for (DataSetInterface input : ruleFlow.getRulesFiredOutput(version)) {
				IBusinessRuleFlowTable brTable = getBRTable(input, "RULES_FIRED"); //$NON-NLS-1$
				addOutput(brTable);
			}
			
			m_isLoaded = true;
		} finally {
			if ( server != null ) {
				server.destroy();
			}
		}
	}
	
	public boolean isRulesFiredPort (ITransformPort<?> port) {
		if (port == null) {
			return false;
		}
		
		IBusinessRuleFlowTable table = getOutput(port.getPartnerName());
		// True only for a non-input-template port whose partner name maps to an output table with
		// ID "OUTPUT".
		if (table != null && ! port.isInputTemplate() && "OUTPUT".equals(table.getID())) //$NON-NLS-1$
			return true;
		else 
			return false;		
	}
	
	/**
	 * Compares IDs with ObjectComparator.isEqual and returns null when no output matches.
	 */
	public IBusinessRuleFlowTable findOutputTable (String id) {
		for (IBusinessRuleFlowTable output : getOutputs()) {
			if ( ObjectComparator.isEqual(output.getID(), id)) {
				return output;
			}
		}		
		return null;
	}
	
	
	public UsageVersion getVersion() {
		return _version;
	}

	public void setVersion(UsageVersion version) {
		_version = version;
	}	

	private String getVersionAsString() {
		return _version != null ? _version.toString() : null;
	}

	public String getXML() {
		return _xml;
	}

	public void setXML(String xml) {
		_xml = xml;
	}

	/**
	 * Array order follows HashMap iteration, not insertion or server order.
	 */
	public IBusinessRuleFlowTable[] getInputs() {
		return _inputs.values().toArray(new IBusinessRuleFlowTable[_inputs.size()]);
	}

	public void clearInputs() {
		_inputs.clear();
	}

	public void addInput(IBusinessRuleFlowTable table) {
		if ( _inputs.containsKey(table.getID())) {
			return;
		}
		_inputs.put(table.getID(), table);
	}

	public void removeInput(IBusinessRuleFlowTable table) {
		if (!_inputs.containsKey(table.getID())) {
			return;
		}
		_inputs.remove(table.getID());
	}

	public void clearOutputs() {
		_outputs.clear();
	}

	public IBusinessRuleFlowTable[] getOutputs() {
		return _outputs.values().toArray(new IBusinessRuleFlowTable[_outputs.size()]);
	}

	public IBusinessRuleFlowTable getOutput(String id) {
		return _outputs.get(id);
	}

	public void addOutput(IBusinessRuleFlowTable table) {
		if (_outputs.containsKey(table.getID()))
			return;

		_outputs.put(table.getID(),table);
	}

	public void removeOutput(IBusinessRuleFlowTable table) {
		if (!_outputs.containsKey(table.getID()))
			return;

		_outputs.remove(table.getID());
	}

	public IBusinessRuleFlow getRule() {
		return _rule;
	}

	/**
	 * Both objects must have a version set, since getVersion().compareTo is called directly.
	 */
	public int compareTo(IBusinessRuleFlowVersion o) {
		return this.getVersion().compareTo(o.getVersion());
	}

	@Override
	public String toString() {
		return this.getVersion().toString();
	}	

	public void serialize(Document doc, OutputStream out) throws TransformerConfigurationException, TransformerException {
		TransformerFactory tfactory = TransformerFactory.newInstance();
		Transformer serializer = tfactory.newTransformer();

		//
		// Setup indenting to "pretty print"
		//
		serializer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		// Sets two-space indentation through the Apache xslt output property key, alongside the
		// standard INDENT flag.
		serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2"); //$NON-NLS-1$ //$NON-NLS-2$

		serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$

		DOMSource xmlSource = new DOMSource(doc);
		StreamResult outputTarget = new StreamResult(out);
		serializer.transform(xmlSource, outputTarget);
	}	
	
	/**
	 * The table name is set before columns are added because each column's setName and setDataType
	 * look up the default length by table name plus column name. setDataType runs after setName,
	 * so the final fallback length follows the column's SAS type.
	 */
	private IBusinessRuleFlowTable getBRTable(DataSetInterface ds, String type) {
		IBusinessRuleFlowTable brTable = new BaseBusinessRuleFlowTable(this, ds.getId());					
		brTable.setName(ds.getName());
		brTable.setType(type);
		for (TermInterface term : ds.getTerms()) {
			IBusinessRuleFlowColumn column = new BaseBusinessRuleFlowColumn(brTable, term.getId());
			column.setName(term.getName());
			column.setDescription(term.getDescription());
			column.setDataType(term.getDataType());
			brTable.addColumn(column);
		}
		return brTable;		
	}
}
