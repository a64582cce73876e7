package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class MQPO extends MQROOT {

	String sFunctionName;
	protected HashMap m_hmParms;
	protected HashMap m_hmOptions;
	protected String m_sValueParms;
	/**
	 * An empty version gives unsuffixed names such as etls_parms.
	 */
	protected String m_Version = "";
	protected String m_sPrefix = "etls_";

	/**
	 * The action of the call: GEN creates the handle, SET changes it, INQ reads its values.
	 */
	protected String m_sAction = ACTION_GEN;
	/**
	 * The handle variable the call works on, set by each subclass.
	 */
	protected String m_sHandle;

	public MQPO(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException {
		super(cgReq, bQueueWriter, hmUserInput);
		initializeParameters();
		initializeOptions();
	}

	public void setAction(String sAction) {
		m_sAction = sAction;
	}

	/**
	 * Takes the value of each parameter that the transform's options name.
	 */
	public void readFromTransformationInput() {
		readFromTransformationInput(m_hmParms, m_hmUserInput, true);
	}

	/**
	 * Length statements for the parameter names variable (when versioned) and the parameter values.
	 */
	public void generateLengthStatements() {
		if (m_Version.length() > 0 && countParameters() > 0) {
			addLengthStatement(SASVAR_PARAMETERS + m_Version, false, "256");
		}
		generateLengthStatements(m_hmParms, m_Version);
	}

	/**
	 * Assigns the names and the values of the included parameters.
	 */
	public void generateAssignmentStatements() {
		generateParmsStatements();
		generateValuesStatements();
	}

	/**
	 * CALL name(handle, action, rc <, parms, value, ...>), then the failure check.
	 */
	public void generateFunctionCall() {
		List list = new ArrayList();
		list.add(m_sHandle);
		list.add(QUOTE + m_sAction + QUOTE);
		list.add(SASVAR_RETURN_CODE);
		if (countParameters() > 0) {
			list.add(SASVAR_PARAMETERS + m_Version);
			list.add(m_sValueParms);
		}
		buildFunctionCall(list);
		addFailWithReason(getClassName().toUpperCase() + " " + m_sAction + " failed. Reason code:");
	}

	public void initializeParameters() {
		m_hmParms = new HashMap(30);
	}

	public void initializeOptions() {
		m_hmOptions = new HashMap(20);
	}

	public String getMQMDVersion() {
		return m_Version;
	}
	/**
	 * Set User Defined MQMD version
	 * @param version: Version number as string
	 */
	public void setMQMDVersion(String version){
		this.m_Version = version;
	}
	
	/**
	 * Override Option prefix
	 * @param sPrefix: custom prefix
	 * 
	 */
	protected void setPrefix(String sPrefix){
		m_sPrefix = sPrefix;
	}
	
	/**
	 * Only options already placed in the map can be switched on. Unknown names are logged and not
	 * added.
	 */
	protected void setOption(String sOption) {
		if (m_hmOptions.containsKey(sOption)) {
			m_hmOptions.put(sOption, new Boolean(true));
		} else {
			Workspace.getDefaultLogger().warn(sOption + " is not a valid option \n");
		}
	}

	protected void removeOption(String sOption) {
		if (m_hmOptions.containsKey(sOption)) {
			m_hmOptions.put(sOption, new Boolean(false));
		} else {
			Workspace.getDefaultLogger().warn(sOption + " is not a valid option\n");
		}
	}

	/**
	 * With bParms true, each value in hmParms must be a list built by addParameter; otherwise it
	 * must be a Boolean. Only keys already present in hmParms are read, so extra user keys are
	 * ignored.
	 */
	protected void readFromTransformationInput(HashMap hmParms, HashMap hmUserInput, boolean bParms) {

		Set set = hmParms.entrySet();
		Iterator it = set.iterator();

		//Loop Through KeySet. If appears here, set parameter to true. Else leave false.
		while (it.hasNext()) {

			Map.Entry e = (Map.Entry) it.next();
			if (hmUserInput.containsKey(e.getKey())) {
				String sKey = (String) e.getKey();
				String sValue = (String) hmUserInput.get(sKey);

				// Report and get-message options are comma lists, so blanks inside them are
				// dropped before use.
				if (sKey.compareToIgnoreCase(MQMD.REPORT) == 0 || sKey.compareToIgnoreCase(MQGMO.OPTIONS) == 0) {
					sValue = removeSpaces(sValue);
				}
				if (bParms) {
					ArrayList list = (ArrayList) hmParms.get(sKey);
					list.set(0, new Boolean(true));
					list.set(1, sValue);
					hmParms.put(sKey, list);
				} else {
					hmParms.put(sKey, new Boolean(true));
				}

			}

		}

	}

	protected void generateOptionsStatement() {

		//etls_options=
		m_cg.addSourceCode("etls_options");
		m_cg.addSourceCode("=\"");

		int iCounter = 0;

		Set set = m_hmOptions.entrySet();
		Iterator it = set.iterator();

		while (it.hasNext()) {

			Map.Entry e = (Map.Entry) it.next();

			if (((Boolean) e.getValue()).booleanValue()) {

				if (iCounter == 0) {
					m_cg.addSourceCode((String) e.getKey());
					iCounter++;
				} else {
					m_cg.addSourceCode(",");
					m_cg.addSourceCode((String) e.getKey());
					iCounter++;
				}

			}
		}

		m_cg.addSourceCode("\";\n");

	}

	protected String getValuesForOptionsParameter() {

		StringBuffer sbOptions = new StringBuffer();

		int iCounter = 0;

		Set set = m_hmOptions.entrySet();
		Iterator it = set.iterator();

		while (it.hasNext()) {

			Map.Entry e = (Map.Entry) it.next();

			if (((Boolean) e.getValue()).booleanValue()) {

				if (iCounter == 0) {
					sbOptions.append((String) e.getKey());
					iCounter++;
				} else {
					sbOptions.append(",");
					sbOptions.append((String) e.getKey());
					iCounter++;
				}

			}
		}
		return sbOptions.toString();
	}

	//Add a Parameter to the list of parameters.
	public void addParameter(String sOption, boolean bCharacterType) {

		addParameter(sOption, bCharacterType, 0);
	}

	/**
	 * Other methods read this list by position, so the order of the five entries must stay fixed;
	 * the included flag starts false and the value starts null.
	 */
	public void addParameter(String sOption, boolean bCharacterType, int size) {

		//Boolean IncludedinString,String Parameter Value, Boolean Type: Character (true),Integer (false), size of String, Boolean character quoting

		ArrayList list = new ArrayList();
		list.add(new Boolean(false));
		list.add(null);
		list.add(new Boolean(bCharacterType));
		list.add(new Integer(size));
		list.add(new Boolean(true));

		m_hmParms.put(sOption, list);

	}

	protected void setParameter(String sParm) {

		if (m_hmParms.containsKey(sParm)) {
			ArrayList list = (ArrayList) m_hmParms.get(sParm);
			list.set(0, new Boolean(true));
			m_hmParms.put(sParm, list);
		} else {
			Workspace.getDefaultLogger().warn(sParm + " is not a valid option\n");
		}

	}

	protected void removeParameter(String sParm) {

		if (m_hmParms.containsKey(sParm)) {
			ArrayList list = (ArrayList) m_hmParms.get(sParm);
			list.set(0, new Boolean(false));
			m_hmParms.put(sParm, list);
		} else {
			Workspace.getDefaultLogger().warn(sParm + " is not a valid option\n");
		}
	}

	/**
	 * Unlike setParameter, an unknown key is ignored here without a warning.
	 */
	protected void setValue(String sKey, String sValue) {

		if (m_hmParms.containsKey(sKey)) {
			ArrayList list = (ArrayList) m_hmParms.get(sKey);
			list.set(0, new Boolean(true));
			list.set(1, sValue);
			m_hmParms.put(sKey, list);

		}

	}
	/**
	 * Returns an empty string both for an unknown key and for a parameter that has no value yet.
	 */
	protected String getParameterValue(String sParam) {
		String sValue = "";
		if (m_hmParms.containsKey(sParam)) {
			 ArrayList list= (ArrayList) m_hmParms.get(sParam);		 
			 sValue = (String)list.get(1);
			 if (sValue == null) sValue = ""; 			 
		}
		return sValue;
	}
	/**
	 * Counts only included parameters, which matches the number of names generateParmsStatements
	 * writes.
	 */
	protected int countParameters() {
		Set set = m_hmParms.entrySet();
		Iterator it = set.iterator();
		int iCounter = 0;

		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			ArrayList list = (ArrayList) e.getValue();

			if (((Boolean) list.get(0)).booleanValue()) {
				iCounter++;
			}

		}
		return iCounter;

	}

	//Turn quoting of a character parameter value on or off
	protected void setCharacterQuoting(String sKey, boolean bCharQuoting) {

		if (m_hmParms.containsKey(sKey)) {
			ArrayList list = (ArrayList) m_hmParms.get(sKey);
			list.set(4, new Boolean(bCharQuoting));
			m_hmParms.put(sKey, list);

		}

	}

	protected void generateParmsStatements() {

		// The parms and values statements both walk the same HashMap, so their name order matches
		// only while the map is not changed between the two calls.
		Set set = m_hmParms.entrySet();
		Iterator it = set.iterator();

		int iCounter = 0;

		while (it.hasNext()) {

			Map.Entry e = (Map.Entry) it.next();
			ArrayList list = (ArrayList) e.getValue();

			//Write parms if necessary
			if (((Boolean) list.get(0)).booleanValue()) {

				if (iCounter == 0) {
					m_cg.addSourceCode("etls_parms");
					//etls_parms201=
					m_cg.addSourceCode(m_Version);
					m_cg.addSourceCode("=\"");
					m_cg.addSourceCode((String) e.getKey());

				} else {
					//else add another entry to the parms list.
					m_cg.addSourceCode(",");
					m_cg.addSourceCode((String) e.getKey());
				}

				iCounter++;

			}

		}

		// When no parameter is included, no etls_parms text is written and only the closing line
		// is added.
		if (iCounter > 0) {

			m_cg.addSourceCode("\"");

		}

		addCloseLine();

	}

	protected void generateValuesStatements() {
		Set set = m_hmParms.entrySet();
		Iterator it = set.iterator();
		StringBuffer sbValueParms = new StringBuffer();
		int iCounter = 0;
		int iPreviousLength = 0;

		while (it.hasNext()) {

			Map.Entry e = (Map.Entry) it.next();
			ArrayList list = (ArrayList) e.getValue();

			//Write values if necessary
			if (((Boolean) list.get(0)).booleanValue()) {

				//etls_MQMD201	
				m_cg.addSourceCode(m_sPrefix);
				m_cg.addSourceCode((String) e.getKey());
				m_cg.addSourceCode(m_Version);

				if (iCounter > 0) {
					sbValueParms.append(",");
				}

				//Split macro variable name over more than one line if necessary
				if ((sbValueParms.toString().length() - iPreviousLength) > 80) {
					sbValueParms.append("\n             ");
					iPreviousLength = sbValueParms.toString().length();
				}

				iCounter++;
				//add information to the list
				sbValueParms.append(m_sPrefix);
				sbValueParms.append(((String) e.getKey()).trim());
				sbValueParms.append(m_Version);

				boolean bCharacter = ((Boolean) list.get(2)).booleanValue();

				//Check character quoting

				boolean bQuotingChar = ((Boolean) list.get(4)).booleanValue();

				if (bCharacter && (bQuotingChar)) {
					m_cg.addSourceCode("=\"");

				} else {
					m_cg.addSourceCode("=");
				}
				   
				 m_cg.addSourceCode((String) list.get(1));
								
				//Check for Default values and set to 0 for numerical if empty 
				if (!bCharacter) {
					if (((String) list.get(1) == null) || (((String) list.get(1)).length() == 0)) {
						m_cg.addSourceCode("0");
					}
				}

				if (bCharacter && bQuotingChar) {
					m_cg.addSourceCode("\"");

				}

				addCloseLine();

			}

		}

		//save it
		m_sValueParms = sbValueParms.toString();

	}

	/**
	 * Remove all blank spaces from string
	 */
	static String removeSpaces(String sWithSpaces) {

		// Only the space character is a delimiter, so tabs and newlines are kept.
		StringTokenizer t = new StringTokenizer(sWithSpaces, " ");
		StringBuffer result = new StringBuffer("");

		while (t.hasMoreTokens()) {
			result.append(t.nextToken());
		}

		return (result.toString());
	}

}
