/*
 * Models a remote SAS client connection: it keeps a host address, a fileref and a script-file
 * statement, loads them from the metadata repository and writes SAS signon and rsubmit code for
 * jobs. loadFromOMR reads the repository object, builds a "filename" statement from the first
 * script file and its first fileref, and derives the host name used as the session name.
 * getAccessCode then emits the comamid option, a %let for the host, the optional filename
 * statement and a data _null_ step with signon. genStartSubmit saves the environment's current
 * server in m_oldServer and genEndSubmit restores it, so the two are meant to be called in pairs
 * around the remote code. Each setter skips equal values, records an undoable edit when undo is
 * supported and fires a model-changed event.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASFileRef;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.LibraryUtil;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseSASClientConnection extends BaseConnection implements
		ISASClientConnection {

	private static final String TCP = "TCP";
	private static final String TELNET = "TELNET";
	private String m_hostAddress = "";
	private String m_fileRef = "";
	private String m_scriptFile = "";
	/**
	 * The environment's current server saved by genStartSubmit and restored by genEndSubmit; it
	 * stays null until genStartSubmit runs with an environment, and a second start call overwrites
	 * it.
	 */
	private IServer m_oldServer;

	/**
	 * basic constructor which will ID the object
	 * 
	 * @param sID
	 *            String the ID to be assigned to this object
	 * 
	 * @param model
	 *            IModel the Model to which this object is tied.
	 */
	public BaseSASClientConnection(String sID, IModel model) {
		super(sID, model);
	}

	public String getHostAddress() {
		return m_hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		// An equal value returns early, so no undo entry or change event is produced.
		if (m_hostAddress.equals(hostAddress)) {
			return;
		}
		if (isUndoSupported()) {
			undoableEditHappened(new HostAddressUndoable(m_hostAddress,
					hostAddress));
		}
		m_hostAddress = hostAddress;
		fireModelChangedEvent(
				"ISASClientConnection:HostAddressChanged",
				null);
	}

	/**
	 * overridden to allow no check out
	 * 
	 * @return null
	 */
	public Map getOMRCheckOutTemplateMap() {
		return null;
	}

	/**
	 * overridden to allow no copy
	 * 
	 * @return null
	 */
	public Map getOMRCopyTemplateMap() {
		return null;
	}

	/**
	 * overridden to allow no export
	 * 
	 * @return null
	 */
	public Map getOMRExportTemplateMap() {
		return null;
	}

	/**
	 * overrides base class method to provide support for load to template
	 * 
	 * @return Map containing the OMR template
	 */
	public Map getOMRLoadTemplateMap() {
		// Adds association names to the inherited template, creating either list when the base map
		// has none, so scripts, domain and properties load with the connection.
		Map map = super.getOMRLoadTemplateMap();
		List lAssociations = (List) map.get("SASClientConnection");
		if (lAssociations == null) {
			lAssociations = new ArrayList();
			map.put("SASClientConnection", lAssociations);
		}
		lAssociations.add("ScriptFiles");
		lAssociations.add("Domain");
		lAssociations.add("Properties");
		lAssociations.add("PropertySets");

		lAssociations = (List) map.get("TCPIPConnection");
		if (lAssociations == null) {
			lAssociations = new ArrayList();
			map.put("TCPIPConnection", lAssociations);
		}
		lAssociations.add("Domain");
		return map;
	}

	public String getOMRType() {
		return "SASClientConnection";
	}

	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
		// Unchanged objects skip the repository write; the changed flag is cleared after a
		// successful save.
		if (!isChanged()) {
			return;
		}
		super.saveToOMR(omr);
		setChanged(false);
	}

	public String getScriptFile() {
		return m_scriptFile;
	}

	public void setScriptFile(String scriptFile) {
		if (m_scriptFile.equals(scriptFile)) {
			return;
		}
		if (isUndoSupported()) {
			undoableEditHappened(new ScriptFileUndoable(m_scriptFile,
					scriptFile));
		}
		m_scriptFile = scriptFile;
		fireModelChangedEvent(
				"ISASClientConnection:ScriptFileChanged",
				null);
	}

	public String getSignonOptions() {
		// Option text comes from the inherited options list, formatted by processProperties.
		return processProperties(Arrays.asList(getOptions()));
	}

	public String getFileRef() {
		return m_fileRef;
	}

	public void setFileRef(String fileRef) {
		if (m_fileRef.equals(fileRef)) {
			return;
		}
		if (isUndoSupported()) {
			undoableEditHappened(new FileRefUndoable(m_fileRef, fileRef));
		}
		m_fileRef = fileRef;
		fireModelChangedEvent(
				"ISASClientConnection:FileRefChanged", null);
	}

	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {

		super.loadFromOMR(omr);
		SASClientConnection mdoSC = (SASClientConnection) omr
				.acquireOMRObject(this);
		setPort(mdoSC.getPort());
		setService(mdoSC.getService());

		List scriptFiles = mdoSC.getScriptFiles();
		if (!scriptFiles.isEmpty()) {
			// Only the first script file and, below, its first fileref are used.
			File iScript = (File) scriptFiles.get(0);
			SASFileRef fileRef = null;
			String sAccessMethod = "";
			String sPath = "";
			String sOptions = "";
			if (iScript != null) {
				AssociationList fileRefs = iScript.getFileRefs();
				if (iScript.getFileName().length() > 0)
					sPath = "\"" + iScript.getFileName() + "\" ";
				if (fileRefs.size() > 0) {
					fileRef = (SASFileRef) fileRefs.get(0);
					// The trailing space keeps the pieces apart when they are joined into the
					// filename statement; getAccessCode trims it again.
					setFileRef(fileRef.getFileref() + " ");
					sAccessMethod = fileRef.getAccessMethod() + " ";
					sOptions = processProperties(fileRef.getProperties());
				} else {
					// Assigning the field first makes the following setFileRef see an equal value
					// and return, so this default records no undo entry and fires no event.
					m_fileRef = "RLINK ";
					setFileRef("RLINK ");
				}
			}
			// For example fileref "rl ", access method "disk " and file name t.scr give "filename
			// rl disk "t.scr" " followed by any options; a null first entry leaves only the
			// current fileref.
			setScriptFile("filename " + m_fileRef + sAccessMethod + sPath
					+ sOptions);
		}
		String serverName = mdoSC.getServerShortName();
		if (serverName == null || serverName.length() == 0) {
			// fall back to the part of the id after the first '.'
			String id = mdoSC.getId();
			// For an id of "A5.B7" the host name becomes "B7"; an id without a '.' leaves the host
			// name unchanged.
			if (id.indexOf('.') > -1) {
				setHostName(id.substring(id.indexOf('.') + 1));
			}
		} else
			setHostName(serverName);

		
		setHostAddress(mdoSC.getRemoteAddress());
		String commProtocol = getCommunicationProtocol();
		// Any protocol other than TCP or TELNET, including null or empty, gets the host name
		// prefixed with "&".
		if (! TCP.equalsIgnoreCase(commProtocol) && ! TELNET.equalsIgnoreCase(commProtocol)) {
			setHostName("&" + (getHostName()));
		}
		String service = getService();
		// A null service is stored as an empty string, so getAccessCode's length check treats it
		// as absent.
		if (service == null) {
			service="";
		}
		setService(service);
		// Clearing the flag after loading keeps the setter calls above from counting as edits, so
		// saveToOMR skips the write until a later change.
		setChanged(false);
	}

	/**
	 * Properties named PROMPT or NOPROMPT in any case are dropped. A value-only property adds its
	 * default value and a space; any other adds " name", delimiter, value and a space only when
	 * the value is non-empty, e.g. IDLE, "=", 5 gives " IDLE=5 ".
	 */
	private String processProperties(List<IProperty> lProps) {
		String retStr = "";

		for (IProperty iProp : lProps) {
			if (!iProp.getPropertyName().equalsIgnoreCase("PROMPT")
					&& !iProp.getPropertyName().equalsIgnoreCase("NOPROMPT")) {
				if (iProp.getUseValueOnly()) {
					retStr += iProp.getDefaultValue() + " ";
				} else if (iProp.getDefaultValue() != null
						&& iProp.getDefaultValue().length() != 0) {
					retStr += " " + iProp.getPropertyName()
							+ iProp.getDelimiter() + iProp.getDefaultValue()
							+ " ";
				}
			}
		}
		return retStr;
	}

	public ICodeSegment genAccessCode(ICodeSegment codeSegment) throws BadServerDefinitionException {
		// Appends the generated signon block to the caller's segment and returns what
		// addSourceCode returns.
		return codeSegment.addSourceCode(getAccessCode(codeSegment
				.getCodeGenerationEnvironment()));
	}

	public StringBuffer getAccessCode(ICodeGenerationEnvironment environment) throws BadServerDefinitionException {
		ICodeSegment codeSegment = new CodeSegment(environment, this);

		// A missing host name stops generation with an error naming this connection.
		if (this.getHostName() == null || this.getHostName().length() == 0) {
		    throw new BadServerDefinitionException(MessageFormat.format(RB.getStringResource("BaseSASClientConnection.BadHostName.txt"), getName()));
		}
        
		boolean scripted = false;
		String scriptFile = getScriptFile();
		// A non-empty script-file statement switches to scripted mode: service or port is left off
		// the %let, the statement is emitted, and user, password and AuthDomain are left out.
		if( scriptFile != null && scriptFile.length() > 0)
			scripted = true;

		String comamid = getCommunicationProtocol();
		if (comamid != null && comamid.length() > 0) {
			codeSegment.addSourceCode("options comamid=" + comamid + ";\n");
		}

		// For host name rhost, address srv1 and service spawner this yields "%let rhost = srv1
		// spawner;".
		codeSegment.addSourceCode("%let ").addSourceCode(getHostName()).addSourceCode(" = ").addSourceCode(getHostAddress());
		int port = getPort();
		if( !scripted) {
			String service = getService();
			// A service takes precedence over the port; the port is written only when positive.
			if( service != null && service.length() > 0){
					codeSegment.addSourceCode(" ").addSourceCode(service);
			} else if (port > 0) {
					codeSegment.addSourceCode(" ").addSourceCode(Integer.toString(port));
			}
		}
		codeSegment.addSourceCode(";\n");

		if(scripted) {
			codeSegment.addSourceCode(getScriptFile()).addSourceCode(";\n");
		}
		codeSegment.addSourceCode("data _null_; \n");
		codeSegment.indent().addSourceCode("signon ").addSourceCode(getHostName()).addSourceCode(" ").addSourceCode(getSignonOptions()).unIndent();

		String userId = getUserid();
		String password = getPassword();
		if( !scripted) {
		    // Credentials go either as an AuthDomain reference or as an explicit user and
		    // password, depending on the application-wide setting; with no user id neither is
		    // written.
		    if (!LibraryUtil.isApplicationUsingAuthDomainForPasswords()) {
        		if (userId != null && userId.length() > 0) {        		    
        		    String tmpPwString;
        		    try
        		    {
        		        // The password is encoded with the sas002 method; if encoding fails the
        		        // unencoded value is written instead.
        		        tmpPwString = SasPasswordString.encode("sas002", password);
        		    }
        		    catch (SasPasswordEncodingException e)
        		    {
        		        tmpPwString = password;
        		    }
        			codeSegment.addSourceCode(" user=\"").addSourceCode(userId).addSourceCode("\" password=\"").addSourceCode(tmpPwString).addSourceCode("\"");        			
        		}   		    	        
            }
            else {
                codeSegment.addSourceCode(" AuthDomain=\"").addSourceCode(getAuthDomain()).addSourceCode("\"");
            }
		    
		}
		   
		String fileRef = getFileRef();
		if (fileRef != null && fileRef.length() > 0) {
			// Trimming removes the trailing space stored by loadFromOMR; with no fileref the
			// signon uses noscript.
			codeSegment.addSourceCode(" script=").addSourceCode(fileRef.trim());
		} else {
			codeSegment.addSourceCode(" noscript");
		}
		codeSegment.addSourceCode(";\n");
		codeSegment.addSourceCode("run; \n");

		return codeSegment.getGeneratedCode();
	}

	public ICodeSegment genEndSubmit(ICodeSegment codeSegment) {
	    // Closes the block opened by genStartSubmit and labels it with the connection name.
	    codeSegment.addSourceCode("endrsubmit; /* " + getName() + " */  \n\n");
		
		ICodeGenerationEnvironment enviroment = codeSegment
				.getCodeGenerationEnvironment();
		if (enviroment != null) {
			// Restores the server that genStartSubmit replaced and drops the remote session it
			// added.
			enviroment.setCurrentServer(m_oldServer);
			enviroment.removeRemoteSession();
		}
		return codeSegment;
	}

	public ICodeSegment genStartSubmit(String additionalRsubmitOptions,
			ICodeSegment codeSegment, boolean generateStatusMacros, boolean generatePerformanceStats, boolean generatePerformanceTableStats) {
		ICodeGenerationEnvironment enviroment = codeSegment
				.getCodeGenerationEnvironment();

		codeSegment.addSourceCode("rsubmit ").addSourceCode(getHostName());
		if (additionalRsubmitOptions != null
				&& additionalRsubmitOptions.length() > 0) {
			codeSegment.addSourceCode(" ").addSourceCode(additionalRsubmitOptions);
		}

		codeSegment.addSourceCode(" ; /* ").addSourceCode(getName()).addSourceCode(" */ \n");
		// Status macros and performance setup are written only the first time the environment sees
		// this connection in its remote-submit cache; without an environment they are written on
		// every call.
		if (enviroment == null || !enviroment.isOnRemoteSubmitCache(this)) {
			if (generateStatusMacros) {
				codeSegment
						.indent()
						.genRCSetMacro()
						.unIndent();
			}

			if (generatePerformanceStats || generatePerformanceTableStats) {
				codeSegment
						.indent().genInitPerformanceStatistics(getServer().getServerContext(),generatePerformanceTableStats).unIndent();
			}
			if (enviroment != null) {
				enviroment.addToRemoteSubmitCache(this);
			}
		}
		if (enviroment != null) {
			// The current server is saved before switching, so genEndSubmit can put it back.
			m_oldServer = enviroment.getCurrentServer();
			enviroment.addRemoteSession(this.getServer());
			enviroment.setCurrentServer(this.getServer());
		}

		return codeSegment;
	}

	/**
	 * Undo and redo reapply the stored old or new value through setScriptFile, which fires the
	 * usual change event.
	 */
	private class ScriptFileUndoable extends AbstractUndoableEdit {

		private String m_ScriptFileOld;

		private String m_ScriptFileNew;

		public ScriptFileUndoable(String ScriptFileOld, String ScriptFileNew) {
			m_ScriptFileOld = ScriptFileOld;
			m_ScriptFileNew = ScriptFileNew;
		}

		public void undo() {
			super.undo();
			setScriptFile(m_ScriptFileOld);
		}

		public void redo() {
			super.redo();
			setScriptFile(m_ScriptFileNew);
		}
	}

	/**
	 * Undo and redo reapply the stored host address through setHostAddress.
	 */
	private class HostAddressUndoable extends AbstractUndoableEdit {

		private String m_HostAddressOld;

		private String m_HostAddressNew;

		public HostAddressUndoable(String HostAddressOld, String HostAddressNew) {
			m_HostAddressOld = HostAddressOld;
			m_HostAddressNew = HostAddressNew;
		}

		public void undo() {
			super.undo();
			setHostAddress(m_HostAddressOld);
		}

		public void redo() {
			super.redo();
			setHostAddress(m_HostAddressNew);
		}
	}

	/**
	 * Undo and redo reapply the stored fileref through setFileRef.
	 */
	private class FileRefUndoable extends AbstractUndoableEdit {

		private String m_FileRefOld;

		private String m_FileRefNew;

		public FileRefUndoable(String FileRefOld, String FileRefNew) {
			m_FileRefOld = FileRefOld;
			m_FileRefNew = FileRefNew;
		}

		public void undo() {
			super.undo();
			setFileRef(m_FileRefOld);
		}

		public void redo() {
			super.redo();
			setFileRef(m_FileRefNew);
		}
	}
}
