/*
 * Models a remote client connection read from a metadata repository and turns it into generated
 * source text that signs on to, submits to, and leaves a remote host. loadFromOMR copies port,
 * service, signon properties, the first script file and its file ref, and a normalised host name
 * into this object through the setters. The four setters record undoable edits and fire model
 * change events, and the inner undoable classes replay values through those same setters.
 * getAccessCode builds the signon block from the stored fields. genStartSubmit and genEndSubmit
 * are meant to be paired: start saves the environment's current server in m_oldServer and pushes a
 * remote session, and end restores that server and pops the session.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASFileRef;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseSASClientConnection 
    extends BaseConnection
    implements ISASClientConnection
{
	//  -----------------------------------------------------------
    //  CONSTANTS
    //  -----------------------------------------------------------
    
    private static final String TCP                 = "TCP";
    /**
     * loadFromOMR compares the protocol against these two names without regard to case. Any other
     * protocol, including null, gets "&" put in front of the host name.
     */
    private static final String TELNET              = "TELNET";
    
    //  -----------------------------------------------------------
    //  DATA MEMBERS
	//  -----------------------------------------------------------
    
    private String m_hostAddress                    = "";
    /**
     * Filled by processProperties from repository properties and written after the host name in
     * the signon statement.
     */
    private String m_signonOptions                  = "";
    /**
     * Holds a trailing space when loaded from the repository; getAccessCode trims it. When empty,
     * the signon gets "noscript" instead of "script=".
     */
    private String m_fileRef                        = "";
    /**
     * Holds a complete "filename ..." statement. When it is non-empty the access code counts as
     * scripted, so port, service, user and password are left out.
     */
    private String m_scriptFile                     = "";
    
    /**
     * Holds the server that was current when genStartSubmit last ran on this object, so that
     * genEndSubmit can put it back.
     */
    private IServer m_oldServer;

	//  -----------------------------------------------------------
	//  CONSTRUCTORS
	//  -----------------------------------------------------------
    
    /**
     * Constructs the BaseSASClientConnection object.
     */
	public BaseSASClientConnection(String sID, IModel model)
    {
        super( sID, model );

    }
    
	//  -----------------------------------------------------------
	//  BEAN METHODS (EVENT, PROPERTY, ETC)
	//  -----------------------------------------------------------

	/**
	 * Method getHostAddress
	 *
	 */
    public String getHostAddress() 
    {
        return m_hostAddress;
    }

	/**
	 * Method setHostAddress
	 *
	 */
    public void setHostAddress( String hostAddress )
    {
    	//  short circuit
    	if ( m_hostAddress.equals(hostAddress) )
    	{
    		// Returning on an equal value means no no-op undo edit is recorded and no change event
    		// fires. Undo and redo also call this setter.
    		return;
    	}
    	
    	//  undo/redo support
        if (isUndoSupported())
        {
            // The edit captures the old value before the field changes. Its undo and redo call
            // back into this setter, which fires the event again.
            AbstractUndoableEdit undoableHostAddress = new HostAddressUndoable(m_hostAddress,hostAddress);
            this.undoableEditHappened(undoableHostAddress);
        }
    	
		//  mutate
		m_hostAddress = hostAddress;
		
		//  events
        fireModelChangedEvent("ISASClientConnection:HostAddressChanged", null);

    }
    
	/**
	 * Method getOMRCheckOutTemplateMap
	 *
	 */
	public Map getOMRCheckOutTemplateMap()
    {
        // No check-out template is offered for this type, so callers get null.
        return null;
    }

	/**
	 * Method getOMRCopyTemplateMap
	 *
	 */
	public Map getOMRCopyTemplateMap()
    {
        return null;
    }

	/**
	 * Method getOMRExportTemplateMap
	 *
	 */
	public Map getOMRExportTemplateMap()
    {
        return null;
    }

	/**
     * Method getOMRLoadTemplateMap
     *
     */
    public Map getOMRLoadTemplateMap()
    {
		// Starts from the parent's load template and adds the associations to fetch for this type
		// and for TCPIPConnection.
		Map map = super.getOMRLoadTemplateMap();
		
        List lAssociations;

        // Lists are keyed by repository type name. A missing key gets a new list, which is put
        // into the map first so the additions below are kept.
        lAssociations = (List)map.get("SASClientConnection");
		if ( lAssociations == null )
		{
			lAssociations = new ArrayList();
			map.put("SASClientConnection",lAssociations);
		}
		lAssociations.add("ScriptFiles");
		lAssociations.add("Domain");
		lAssociations.add("Properties");
		lAssociations.add("PropertySets");
		
		lAssociations = (List)map.get("TCPIPConnection");
		if ( lAssociations == null )
		{
			lAssociations = new ArrayList();
			map.put("TCPIPConnection",lAssociations);
		}
		lAssociations.add("Domain");

		return map;
    }
    
    /**
     * Method getOMRType
     *
     */
    public String getOMRType()
    {
        // Matches the key this class adds to in getOMRLoadTemplateMap.
        return "SASClientConnection";
    }
    
    /**
     * Saving to OMR does nothing for this connection.
     * @param omr
     * @throws MdException
     * @throws RemoteException
     */
    public void saveToOMR( OMRAdapter omr ) throws MdException, RemoteException
    {
    }
    
	/**
	 * Method getScriptFile
	 *
	 */
    public String getScriptFile() 
    {
        return m_scriptFile;
    }
    
	/**
	 * Method setScriptFile
	 *
	 */
    public void setScriptFile( String scriptFile )
    {
    	//  short circuit
    	if ( m_scriptFile.equals(scriptFile) )
    	{
    		return;
    	}
    	
    	//  undo/redo support
		if (isUndoSupported())
		{
			AbstractUndoableEdit undoableScriptFilename = new ScriptFileUndoable(m_scriptFile,
					scriptFile);
			this.undoableEditHappened(undoableScriptFilename);
		}
		
		//  mutate
	    m_scriptFile = scriptFile;

	    //  events
		fireModelChangedEvent("ISASClientConnection:ScriptFileChanged", null);

    }
    
	/**
	 * Method getSignonOptions
	 *
	 */
    public String getSignonOptions() 
    {
        return m_signonOptions;
    }

	/**
	 * Method setSignonOptions
	 *
	 */
    public void setSignonOptions( String signonOptions )
    {
    	//  short circuit
    	if ( m_signonOptions.equals(signonOptions) )
    	{
    		return;
    	}
    	
    	//  undo/redo support
		if (isUndoSupported())
		{
			AbstractUndoableEdit undoableSignonOptions = new SignonOptionsUndoable(m_signonOptions,
					signonOptions);
			this.undoableEditHappened(undoableSignonOptions);
		}
		
		//  mutate
	    m_signonOptions = signonOptions;

	    //  events
		fireModelChangedEvent("ISASClientConnection:SignonOptionsChanged", null);
		
    }
    
	/**
	 * Method getFileRef
	 *
	 */
    public String getFileRef() 
    {
        return m_fileRef;
    }
    
	/**
	 * Method setFileRef
	 *
	 */
    public void setFileRef( String fileRef )
    {
    	//  short circuit
    	if ( m_fileRef.equals(fileRef) )
    	{
    		return;
    	}
    	
    	//  undo/redo support
		if (isUndoSupported())
		{
			AbstractUndoableEdit undoableFileRef = new FileRefUndoable(m_fileRef, fileRef);
			this.undoableEditHappened(undoableFileRef);
		}
		
		//  mutate
	    m_fileRef = fileRef;

	    //  events
		fireModelChangedEvent("ISASClientConnection:FileRefChanged", null);
		
    }

	/**
	 * load model from OMR
	 * @param omr
	 * @throws MdException
	 * @throws RemoteException
	 */
    public void loadFromOMR( OMRAdapter omr ) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        
        // The repository object for this model is cast to SASClientConnection, so the accessors
        // below read its specific attributes.
        SASClientConnection mdoSC = (SASClientConnection)omr.acquireOMRObject(this);
        
        setPort(mdoSC.getPort());
        
        setService(mdoSC.getService());
        
        // Signon options come from the repository property list, with PROMPT and NOPROMPT dropped
        // by processProperties.
        setSignonOptions(processProperties(mdoSC.getProperties()));
        
        java.util.List scriptFiles = mdoSC.getScriptFiles();
        // Only the first script file is read. With no script files, the script file and file ref
        // keep their current values.
        if (!scriptFiles.isEmpty())
        {
            com.ralnoro.metadata.remote.File iScript = (com.ralnoro.metadata.remote.File)scriptFiles.get(0);
            SASFileRef fileRef = null;
            String sAccessMethod = "";
            String sPath = "";
            String sOptions = "";
            
            if (iScript != null)
            {
                AssociationList fileRefs = iScript.getFileRefs();
                                
                if (iScript.getFileName().length() > 0)
                {
	                // Quotes the file name and adds a space; for example a.scr becomes "\"a.scr\"
	                // ".
	                sPath = new StringBuffer().append( "\"" + iScript.getFileName() + "\" " ).toString();
                }
                
                if (fileRefs.size() > 0)
                {
                    // The first file ref supplies the fileref name, the access method and the
                    // options, each ending in a space.
                    fileRef = (SASFileRef)fileRefs.get(0);
                    
	                setFileRef(new StringBuffer().append( fileRef.getFileref() + " " ).toString());
	
                    sAccessMethod = new StringBuffer().append( fileRef.getAccessMethod() + " ").toString();
	                
	                sOptions = processProperties(fileRef.getProperties());
                }
                else
                {
                    m_fileRef = "RLINK ";
                    setFileRef("RLINK ");
                }
                                
            }
            // Example: file ref "RLINK ", no access method, path "\"a.scr\" " and no options give
            // "filename RLINK \"a.scr\" ".
            setScriptFile(new StringBuffer().append("filename ").append(m_fileRef).
                append(sAccessMethod).
                append(sPath).
                append(sOptions).
                toString());
                                          
        }//  if (!scriptFiles.isEmpty())
        
        // Uses the server short name when present. Otherwise it takes the part of the id after the
        // first dot, so "A5.B6" gives "B6". An id with no dot leaves the host name unchanged.
        String serverName = mdoSC.getServerShortName();
        if (serverName == null || serverName.length() == 0)                                    
        {
            String id = mdoSC.getId();
            if (id.indexOf('.') > -1)
            {
                setHostName(id.substring(id.indexOf('.') + 1));
            }
        }
        else
        {
            setHostName(serverName);                
        }
        
        setHostAddress(mdoSC.getRemoteAddress());
        String commProtocol = this.getCommunicationProtocol();
        
        // For example, host name "myhost" with a protocol other than TCP or TELNET becomes
        // "&myhost".
        if (!BaseSASClientConnection.TCP.equalsIgnoreCase(commProtocol) && !BaseSASClientConnection.TELNET.equalsIgnoreCase(commProtocol))
        {
            setHostName(new StringBuffer().append("&").append(getHostName()).toString());
        }
        // A null service is stored as an empty string.
        String service = getService();
        if (service == null)
        {
            service = "";
        }
        setService(service);
        // Runs last, after every setter call above, so the changed flag is reset after the whole
        // load.
        setChanged(false);
        
    }

    /**
     * Joins the properties into one options string. Value-only properties add "value ". Other
     * properties add " name<delimiter>value " only when the value is non-empty. For example, name
     * X, delimiter "=" and value 1 give " X=1 ". An empty list gives "".
     */
    protected static String processProperties(List lProps)
      throws java.rmi.RemoteException
    {
      String retStr = "";

      for (int i = 0; i < lProps.size(); i++)
      {
        Property iProp = (Property)lProps.get(i);
        // PROMPT and NOPROMPT are skipped whatever their value.
        if ((iProp.getPropertyName().equalsIgnoreCase("PROMPT")) || (iProp.getPropertyName().equalsIgnoreCase("NOPROMPT")))
          continue;
        if (iProp.getUseValueOnly() != 0)
          retStr = new StringBuffer().append(retStr).append(iProp.getDefaultValue()).append(" ").toString();
        else if ((iProp.getDefaultValue() != null) && (iProp.getDefaultValue().length() != 0))
          retStr = new StringBuffer().append(retStr).append(" ").append(iProp.getPropertyName()).append(iProp.getDelimiter()).append(iProp.getDefaultValue()).append(" ").toString();
      }
      return retStr;
    }
    
	/**
	 * genAccessCode
	 *
	 *
	 * @param codeSegment
	 *
	 * @return the code segment with the access code added
	 *
	 * @throws BadServerDefinitionException
	 */
    public ICodeSegment genAccessCode( com.ralnoro.etl.models.job.ICodeSegment codeSegment ) 
		throws BadServerDefinitionException 
    {
    	// The access code is built separately for the segment's environment and then appended to
    	// the given segment.
    	return codeSegment.addSourceCode(getAccessCode(codeSegment.getCodeGenerationEnvironment()));  	
    }
    
	public StringBuffer getAccessCode( com.ralnoro.etl.models.job.ICodeGenerationEnvironment environment)
		throws BadServerDefinitionException 
	{
		// Code is collected in a fresh segment whose text is returned; the caller's segment is not
		// touched here.
		ICodeSegment codeSegment = new CodeSegment(environment, this);
	
		// A missing host name stops generation with a localized message that names this
		// connection.
		if((getHostName() == null) || (getHostName().length() == 0))
		{
			throw new BadServerDefinitionException(
					MessageFormat.format(
							RB.getStringResource("BaseSASClientConnection.BadHostName.txt"),
							new Object[] {getName()}));
		}
		// Scripted mode is chosen only by a non-empty script file. It controls whether the service
		// or port and the credentials are written below.
		boolean bScripted = false;
		String scriptFile = getScriptFile();
		if((scriptFile != null) && (scriptFile.length() > 0))
		{
			bScripted = true;
		}

		String comamid = this.getCommunicationProtocol();

		// The comamid option is written only when a protocol is set.
		if((comamid != null) && (comamid.length() > 0))
		{
			codeSegment.addSourceCode(new StringBuffer()
			.append("options comamid=")
			.append(comamid)
			.append(";\n")
			.toString());
		}
		// Example: host h, address addr, not scripted, empty service and port 7551 give "%let h =
		// addr 7551;". The service wins over the port when both are present.
		codeSegment.addSourceCode("%let ").addSourceCode(getHostName()).addSourceCode(" = ").addSourceCode(getHostAddress());
		int port = getPort();
		if(!bScripted)
		{
			String service = getService();
			if((service != null) && (service.length() > 0))
				codeSegment.addSourceCode(" ").addSourceCode(service);
			else if(port > 0)
				codeSegment.addSourceCode(" ").addSourceCode(Integer.toString(port));
		}
		codeSegment.addSourceCode(";\n");
		
		// The filename statement comes before the signon, so the fileref that script= names is
		// already defined when the signon runs.
		if(bScripted)
			codeSegment.addSourceCode(getScriptFile()).addSourceCode(";\n");
		
		//  the signon is coded within a DATA step
		
		codeSegment.addSourceCode("data _null_; \n");
		// The signon statement lists the host name and then the stored signon options.
		codeSegment.indent().addSourceCode("signon ").addSourceCode(getHostName()).addSourceCode(" ").addSourceCode(getSignonOptions()).unIndent();
		
		String userId = getUserid();
		
		String tmpPwString;
		
		String password = getPassword();
		
		// Credentials are written only for a non-empty user id in unscripted mode. A scripted
		// signon gets no user or password.
		if(userId != null && 
				(userId.length() > 0) && 
				!bScripted)
		{
			
			try 
		    {
				// The password is encoded by the utility under a fixed scheme name. If encoding
				// throws, the plain password is written instead.
				tmpPwString = com.ralnoro.util.SasPasswordString.encode("sas002", password);
		    } 
		    catch (com.ralnoro.util.SasPasswordEncodingException enc) 
		    {
		    	// Error encoding
		    	tmpPwString = password;
		    }
		    
			codeSegment.addSourceCode(" user=\"").addSourceCode(userId).addSourceCode("\" password=\"").addSourceCode(tmpPwString).addSourceCode("\"");
				
		}
		// Trimming removes the trailing space added in loadFromOMR. An empty file ref produces
		// "noscript".
		String fileRef = getFileRef();
		if((fileRef != null) && (fileRef.length() > 0))
			codeSegment.addSourceCode(" script=").addSourceCode(fileRef.trim());
		else
			codeSegment.addSourceCode(" noscript");
		codeSegment.addSourceCode(";\n");

		codeSegment.addSourceCode("run; \n");
		
		//  end data _null_ code
		
		return codeSegment.getGeneratedCode();
	}
    
	/**
	 * genEndSubmit
	 *
	 */
    public ICodeSegment genEndSubmit( com.ralnoro.etl.models.job.ICodeSegment codeSegment )
    {
    		
    	// Closes the remote block, with this connection's name in a trailing comment.
    	codeSegment.addSourceCode(new StringBuffer()
    	   						.append("endrsubmit; /* ")
    	   						.append(getName())
    	   						.append(" */  \n\n")
    	   						.toString());
				
		// Relies on genStartSubmit having stored m_oldServer on this same object; then the
		// previous server is restored and the remote session is popped.
		com.ralnoro.etl.models.job.ICodeGenerationEnvironment enviroment = codeSegment.getCodeGenerationEnvironment();
		//  set the current server back to what is was prior to this rsubmit
		enviroment.setCurrentServer(m_oldServer);
		//  remove the session from the stack
		enviroment.removeRemoteSession();
    	
    	return codeSegment;
    }

	/**
	 * genStartSubmit
	 *
	 */
    public ICodeSegment genStartSubmit( String additionalRsubmitOptions, ICodeSegment codeSegment, boolean generateStatusMacros, boolean generatePerformanceStats, boolean generatePerformanceTableStats)
    {
		
		com.ralnoro.etl.models.job.ICodeGenerationEnvironment enviroment = codeSegment.getCodeGenerationEnvironment();
		
		codeSegment.addSourceCode("rsubmit ").addSourceCode(getHostName());
		
		if(additionalRsubmitOptions != null && additionalRsubmitOptions.length() > 0)
			codeSegment.addSourceCode(" ").addSourceCode(additionalRsubmitOptions);
		codeSegment.addSourceCode(" ; /* ").addSourceCode(getName()).addSourceCode(" */ \n");
	
		// Status macros and performance-statistics setup are written only the first time this
		// connection is submitted in the environment. Registering it in the cache afterwards makes
		// later submits skip them.
		if((enviroment == null) || !(enviroment.isOnRemoteSubmitCache(this)))
		{
			if(generateStatusMacros)
				codeSegment.indent().genRCSetMacro().unIndent();
			if(generatePerformanceStats || generatePerformanceTableStats)
				codeSegment.indent().genInitPerformanceStatistics(getServer().getServerContext(), generatePerformanceTableStats).unIndent();
				
			enviroment.addToRemoteSubmitCache(this);
			
		}
		
		//  Save off the current server before we push this one onto the stack of current 
		//  remote servers.
		m_oldServer = enviroment.getCurrentServer();

		//  Add this server as our remote session
		enviroment.addRemoteSession(getServer());

		// This connection's server stays current until genEndSubmit restores m_oldServer.
		enviroment.setCurrentServer(getServer());

    	return codeSegment;
    }
    
    //  -----------------------------------------------------------
    //  INNER CLASSES
	//  -----------------------------------------------------------
    
    /**
	 * Inner class for undo/redo support
	 * 
	 */
	private class ScriptFileUndoable extends AbstractUndoableEdit 
	{
		/**
		 * Both values are fixed when the edit is created, so undo and redo always restore these
		 * two values.
		 */
		private String m_ScriptFileOld, m_ScriptFileNew;
		
		public ScriptFileUndoable(String ScriptFileOld, String ScriptFileNew)
		{
			m_ScriptFileOld = ScriptFileOld;
			m_ScriptFileNew = ScriptFileNew;
		}
		
		public void undo()
		{
			// super.undo() runs first so that AbstractUndoableEdit throws CannotUndoException when
			// undo isn't allowed, before any value changes.
			super.undo();
			
			//  call back into the model mutator.  the model mutator 
			//  needs to turn around and send model events
			setScriptFile(m_ScriptFileOld);
			
		}

		public void redo()
		{
			// super.redo() likewise checks that redo is allowed before the setter runs.
			super.redo();
	
			//  call back into the model mutator.  the model mutator 
			//  needs to turn around and send model events
			setScriptFile(m_ScriptFileNew);
		}	
	}

    /**
	 * Inner class for undo/redo support
	 * 
	 */
	private class HostAddressUndoable extends AbstractUndoableEdit 
	{
		/**
		 * Host address values captured by setHostAddress just before it changes the field.
		 */
		private String m_HostAddressOld, m_HostAddressNew;
		
		public HostAddressUndoable(String HostAddressOld, String HostAddressNew)
		{
			m_HostAddressOld = HostAddressOld;
			m_HostAddressNew = HostAddressNew;
		}
		
		public void undo()
		{
			// The setter call here fires HostAddressChanged again, so listeners see the restored
			// value.
			super.undo();
			
			//  call back into the model mutator.  the model mutator 
			//  needs to turn around and send model events
			setHostAddress(m_HostAddressOld);
			
		}

		public void redo()
		{
			super.redo();
	
			//  call back into the model mutator.  the model mutator 
			//  needs to turn around and send model events
			setHostAddress(m_HostAddressNew);
		}	
	}
    
    /**
	 * Inner class for undo/redo support
	 * 
	 */
	private class SignonOptionsUndoable extends AbstractUndoableEdit 
	{
		/**
		 * Signon option strings captured by setSignonOptions before it changes the field.
		 */
		private String m_SignonOptionsOld, m_SignonOptionsNew;
		
		public SignonOptionsUndoable(String SignonOptionsOld, String SignonOptionsNew)
		{
			m_SignonOptionsOld = SignonOptionsOld;
			m_SignonOptionsNew = SignonOptionsNew;
		}
		
		public void undo()
		{
			// Restoring through setSignonOptions produces a new change event.
			super.undo();
			
			//  call back into the model mutator.  the model mutator 
			//  needs to turn around and send model events
			setSignonOptions(m_SignonOptionsOld);
			
		}

		public void redo()
		{
			super.redo();
	
			//  call back into the model mutator.  the model mutator 
			//  needs to turn around and send model events
			setSignonOptions(m_SignonOptionsNew);
		}	
	}

    /**
	 * Inner class for undo/redo support
	 * 
	 */
	private class FileRefUndoable extends AbstractUndoableEdit 
	{
		/**
		 * File ref values captured by setFileRef. Values set during loadFromOMR are captured only
		 * when undo is supported and the value differs.
		 */
		private String m_FileRefOld, m_FileRefNew;
		
		public FileRefUndoable(String FileRefOld, String FileRefNew)
		{
			m_FileRefOld = FileRefOld;
			m_FileRefNew = FileRefNew;
		}
		
		public void undo()
		{
			// Restoring through setFileRef produces a FileRefChanged event.
			super.undo();
			
			//  call back into the model mutator.  the model mutator 
			//  needs to turn around and send model events
			setFileRef(m_FileRefOld);
			
		}

		public void redo()
		{
			// Redo reapplies the newer file ref through the same setter.
			super.redo();
	
			//  call back into the model mutator.  the model mutator 
			//  needs to turn around and send model events
			setFileRef(m_FileRefNew);
		}	
	}

}
