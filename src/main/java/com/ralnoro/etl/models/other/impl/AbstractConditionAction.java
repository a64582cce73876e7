/*
 * Models one action in a condition/action set. It holds the action's type, an identifier that
 * selects both its display text and its generated code, and an ordered list of IProperty options,
 * and it moves these to and from a repository Action object through an OMRAdapter.
 * getActionMacroCall turns the options into a comma-separated macro argument list. It then uses
 * the identifier to wrap that list in a generated macro definition and call, an abort snippet or
 * an event-server call. loadEventPropertyTemplateFromOMR reads the event broker service from the
 * repository to fill the event property templates, the host and port, and the options tagged with
 * known roles. In this class, host and port are set only there, and the send-event code reads them
 * from the send-event action of the set that owns this action's set.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.metadata.remote.Action;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServiceComponent;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import org.apache.commons.lang.StringUtils;

/**
 * This is BASE non visual action implementation.  This class furnishes a base
 * definition for the other extending action classes.
 */
public abstract class AbstractConditionAction
    extends AbstractPersistableObject
    implements IConditionAction
{
    /**
     * Event ID for when an Action's property value changes.
     */
    public static final String ACTIONOPTIONVALUE_CHANGED = "BaseConditionAction:ActionValueChanged";

    /**
     * Compared with each transformation source's set role to pick the listener whose owning
     * connection supplies host and port.
     */
    private static final String LISTENER_TYPE_HTTP = "HTTP";
    /**
     * Prefix of every event template's default value; getEventActionMacroCall finds the event
     * option by searching default values for this same "evntname" text.
     */
    private static final String EVENT_NAME = "evntname=";

    /**
     * Set directly by the typed constructor without the empty check that setActionType applies.
     */
    protected String m_sActionType = "";
    /**
     * Drives the resource keys in getName and getDesc and chooses the code branch in
     * getActionMacroCall; setUniqueIdentifier never stores null or an empty string.
     */
    protected String m_sUniqueIdentifier = "";

    /**
     * Starts at 1; setInstanceVersion rejects only 0, so negative versions are accepted.
     */
    protected int m_iInstanceVersion = 1;

    protected ITextOperand m_oSetTargetColumnToValueOperand;
    /**
     * Needed by getEventActionMacroCall, which walks from this set to its owning set to find the
     * send-event template action.
     */
    protected IConditionActionSet m_owningSet;
    /**
     * Filled by loadEventPropertyTemplateFromOMR with one property per registered event; exposed
     * live by getEventPropertyTemplatesList.
     */
    private List m_lEvents;
    /**
     * Null and 0 until loadEventPropertyTemplateFromOMR finds an HTTP listener or a subclass calls
     * the setters.
     */
    private String m_sHostName;
    private int m_iPort;

    
    /**
     * Construct the abstract class
     * @param sID An ID to use
     * @param model The model the owns this defintion.
     */
    public AbstractConditionAction(String sID, IModel model)
    {
        // The field initializers of this class run after this call returns, so m_sUniqueIdentifier
        // is "" again by the time the name is computed below.
        super(sID, model);

        m_actionProperties = new ArrayList();
        m_lEvents = new ArrayList();

        // With no identifier set, getName returns the NoNameYet.txt entry, so this constructor
        // always stores that default name.
        setName(getName());
    }
    
    /**
     * Construct the abstract class
     * @param sID An ID to use
     * @param model The model the owns this defintion.
     */
    public AbstractConditionAction(String sID, IModel model, String sType)
    {
        // Field initializers run after super, so the assignments below are not overwritten.
        super(sID, model);

        m_sActionType = sType;
        // Throws IllegalArgumentException when sType is null or empty, so this constructor and the
        // four-argument one cannot build a typeless action.
        setUniqueIdentifier(sType);

        m_actionProperties = new ArrayList();
        m_lEvents = new ArrayList();

        // Runs after the identifier is stored, so the stored name comes from the "<type>.Name.txt"
        // key when that key exists.
        setName(getName());
    }

    
    /**
     * Construct the abstract class
     * @param sID An ID to use
     * @param model The model the owns this defintion.
     */
    public AbstractConditionAction(String sID, IModel model, String sType, IConditionActionSet owningSet)
    {
        this(sID, model, sType);
        // Set after construction finishes; the send-event code generation fails on a null owning
        // set.
        setConditionActionSet(owningSet);
    }

    /**
     * Declared without an initializer, so the list each constructor assigns is not replaced;
     * loadFromOMR clears and refills this same list instance.
     */
    protected List m_actionProperties;
    
    /**
     * Action name.
     * @return String.
     */
    public String getName()
    {
        // Computed first so that the early return below has a value without trying the
        // identifier-based key.
        String sName = RB.getStringResource("NoNameYet.txt");
        if (m_sUniqueIdentifier == null || m_sUniqueIdentifier.length() == 0)
        {
            return sName;
        }

        try
        {
            // For identifier "DIS_ABORT" the key is "DIS_ABORT.Name.txt"; if it throws
            // MissingResourceException, the catch falls back to the default entry.
            sName = RB.getStringResource(m_sUniqueIdentifier + ".Name.txt");
        }
        catch (MissingResourceException ex)
        {
            sName = RB.getStringResource("NoNameYet.txt");            
        }
                
        return sName;
    }
    
    /**
     * Action description
     * @return String
     */
    public String getDesc()
    {
        // Unlike getName there is no empty-identifier check, so an empty identifier looks up
        // ".Description.txt" and yields "" if that key is missing.
        String sDesc = "";

        try
        {
            sDesc = RB.getStringResource(m_sUniqueIdentifier + ".Description.txt");
        }
        catch (MissingResourceException ex)
        {
            sDesc = "";
        }
        
        return sDesc;
    }

    /**
     * Returns null from all three OMR template-map methods, so this class supplies no map of its
     * own for check-out, copy or export.
     */
    public Map getOMRCheckOutTemplateMap()
    {
        return null;
    }
    
    public Map getOMRCopyTemplateMap()
    {
        return null;
    }
    
    public Map getOMRExportTemplateMap()
    {
        return null;
    }
    
    public String getOMRType()
    {
        return "Action";
    }

    public String getPublicType()
    {
        return "Embedded:Action";
    }

    public UsageVersion getArchitectureVersionNumber()
    {
        return new UsageVersion(1, 0);
    }

    /**
     * Reads the event broker service in two repository queries: first the software component, then
     * the service component with its init processes, transformation sources and registered events.
     * If either query returns nothing, the method returns before any host, port, template or
     * property is touched. Otherwise every HTTP listener source overwrites the host, port and
     * listener, so the last one found wins. Each registered event is appended to the event
     * template list, and options with the roles SoftwareComponent, ServiceComponent or
     * ListenerType take their text from the matching repository object.
     */
    protected void loadEventPropertyTemplateFromOMR(OMRAdapter omr)
        throws MdException, RemoteException
    {
        SoftwareComponent oSoftware = null;
        ServiceComponent oService = null;

        PropertySet oListenerType = null;
        
        String sOptions = "<XMLSELECT Search=\"SoftwareComponent[@Name='" + "Remote Services" + "']\"/><TEMPLATES><SoftwareComponent Id=\"\" Name=\"\" Desc=\"\"/></TEMPLATES>";

        // Only the first match is used; the name filter and template in sOptions limit the
        // attributes returned to those listed.
        List objects = omr.getOMRFactory().getOMIUtil().getMetadataObjectsSubset(omr.getOMRStore(), Workspace.getMdFactory().getOMIUtil().getFoundationReposID(), "SoftwareComponent", 8588, sOptions);

        if (objects.isEmpty())
        {
            return;
        }
            
        oSoftware = (SoftwareComponent)objects.get(0);
        sOptions = "<XMLSELECT Search=\"ServiceComponent[@Name='" + "Event Broker Service" + "']\"/><TEMPLATES><ServiceComponent Id=\"\" Name=\"\" Desc=\"\"><InitProcesses><Transformation><TransformationSources/></Transformation></InitProcesses><RegisteredEvents/></ServiceComponent></TEMPLATES>";
        // The list is cleared before the reference is replaced by the second query's result.
        objects.clear();

        objects = omr.getOMRFactory().getOMIUtil().getMetadataObjectsSubset(omr.getOMRStore(), Workspace.getMdFactory().getOMIUtil().getFoundationReposID(), "ServiceComponent", 8588, sOptions);
        
        if (objects.isEmpty())
        {
            return;
        }
        
        oService = (ServiceComponent)objects.get(0);

        List lInitProcesses = oService.getInitProcesses();
        for (int iInitProcess = 0; iInitProcess < lInitProcesses.size(); ++iInitProcess)
        {
            Transformation oProcess = (Transformation)lInitProcesses.get(iInitProcess);

            List lTransformationSources = oProcess.getTransformationSources();
            for (int iTransformation = 0; iTransformation < lTransformationSources.size(); ++iTransformation)
            {
                PropertySet oPropertySet = (PropertySet)lTransformationSources.get(iTransformation);
                // The owning object is cast to TCPIPConnection here, so an HTTP source owned by
                // any other type throws ClassCastException.
                if (oPropertySet.getSetRole().equals(LISTENER_TYPE_HTTP))
                {
                    oListenerType = oPropertySet;
                    // host and port come from the connection that owns the HTTP listener
                    TCPIPConnection oListenerOwner = (TCPIPConnection)oPropertySet.getOwningObject();
                    setHostName(oListenerOwner.getHostName());
                    setPort(oListenerOwner.getPort());
                }
            }
        }


        List lRegisteredEvents = oService.getRegisteredEvents();

        for (int iEvent = 0; iEvent < lRegisteredEvents.size(); ++iEvent)
        {
            Event event = (Event)lRegisteredEvents.get(iEvent);
            // The new property takes the event's repository ID and is populated and loaded from
            // the repository before its text fields are overwritten below.
            IProperty oEventProperty = getModel().getObjectFactory().createNewActionProperty(event.getId());
            
            omr.populateFor(oEventProperty);
            oEventProperty.loadFromOMR(omr);
            
            oEventProperty.setPropertyName(event.getName());

            oEventProperty.setName(event.getName());
            oEventProperty.setDescription(event.getDesc());
            // For an event named E the default value becomes "evntname=E", which is the text that
            // getEventActionMacroCall later places in the send-event call.
            oEventProperty.setDefaultValue(EVENT_NAME + event.getName());
            oEventProperty.setTranslateName(false);
            
            // The list is not cleared in this method, so each call adds the registered events
            // again after any already present.
            getEventPropertyTemplatesList().add(oEventProperty);
        }
        
        for (int iProperty = 0; iProperty < getActionPropertiesList().size(); ++iProperty)
        {
            IProperty property = (IProperty)getActionPropertiesList().get(iProperty);

            // Only the first matching role applies to each option; an option with the role Event
            // keeps its text and only has translation turned off.
            if (oSoftware != null && property.getPropertyRole().equals("SoftwareComponent"))
            {
                property.setPropertyName(oSoftware.getName());

                property.setName(oSoftware.getName());
                property.setDescription(oSoftware.getDesc());
                property.setDefaultValue(oSoftware.getName());
                property.setTranslateName(false);
            }
            else if (oService != null && property.getPropertyRole().equals("ServiceComponent"))
            {
                property.setPropertyName(oService.getName());

                property.setName(oService.getName());
                property.setDescription(oService.getDesc());
                property.setDefaultValue(oService.getName());
                property.setTranslateName(false);
            }
            else if (oListenerType != null && property.getPropertyRole().equals("ListenerType"))
            {
                property.setPropertyName(oListenerType.getSetRole());

                property.setName(oListenerType.getSetRole());
                property.setDescription(oListenerType.getSetRole());
                property.setDefaultValue(oListenerType.getSetRole());
                property.setTranslateName(false);
            }
            else if (property.getPropertyRole().equals("Event"))
            {
                property.setTranslateName(false);
            }
        }
    }
    /**
     * Load from OMR
     * @param omr OMR Adapter
     * @throws MdException, RemoteException
     */
    public void loadFromOMR(OMRAdapter omr)
        throws MdException, RemoteException
    {
        // The base state is loaded first; after that the in-memory option list is rebuilt from the
        // repository Action's properties, replacing whatever it held.
        super.loadFromOMR(omr);
        // The action's options are the properties of its repository object.
        Action mdoAction = (Action) omr.acquireOMRObject(this);
        m_actionProperties.clear();
        List lProperties = mdoAction.getProperties();
        for (int i = 0; i < lProperties.size(); i++)
            m_actionProperties.add(omr.acquireObject((Root) lProperties.get(i)));

        // Cleared last so that rebuilding the options during the load does not leave the action
        // marked as changed.
        setChanged(false);
    }
    
    /**
     * Save to OMR
     * @param omr OMR Adapter
     * @throws MdException, RemoteException
     */
    public void saveToOMR(OMRAdapter omr)
        throws MdException, RemoteException
    {
        // The base object is saved first, then the repository property list is rebuilt from the
        // in-memory options so that the saved order and membership match exactly.
        super.saveToOMR(omr);
        Action mdoAction = (Action) omr.acquireOMRObject(this);
        mdoAction.setUniqueIdentifier(m_sUniqueIdentifier);
        List lProperties = mdoAction.getProperties();
        lProperties.clear();
        for (int i = 0; i < m_actionProperties.size(); i++)
        {
            IProperty property = (IProperty) m_actionProperties.get(i);
            // Each option is saved before its repository object is fetched and linked, so the
            // linked object reflects the current option values.
            property.saveToOMR(omr);
            lProperties.add(omr.acquireOMRObject(property));
        }
     
        // Cleared after all options are saved; isChanged also checks each option's own flag.
        setChanged(false);
    }

    /**
     * Find a option by this property name
     * @param sPropertyName Property name
     * @return String " " if property isnt found
     */
    public String getPropertyValueByPropertyName(String sPropertyName)
    {
        // Compares names without regard to case and returns the first match, so a later option
        // with the same name is never reached.
        for (int i = 0; i < m_actionProperties.size(); i++)
        {
            IProperty oProperty = (IProperty)m_actionProperties.get(i);
            if (oProperty.getPropertyName().equalsIgnoreCase(sPropertyName))
            {
                return oProperty.getDefaultValue();
            }
        }
        
        // A missing name yields a single space, not null or an empty string, so callers cannot
        // tell it apart from an option whose value is " ".
        return " ";
    }
    
    /**
     * Get the unique identifier for this action.
     * @return String
     */
    public String getUniqueIdentifier()
    {
        return m_sUniqueIdentifier;
    }

    /**
     * Set the unique identifier for this action.
     * @param sValue Unique id for class
     */
    public void setUniqueIdentifier(String sValue)
    {
        //May NEVEr be null!
        if (sValue == null || sValue.length() == 0)
        {
            throw new IllegalArgumentException("Value may not be null or empty");
        }

        // Setting the current value again returns without assigning.
        if (sValue.equals(m_sUniqueIdentifier))
        {
            return;
        }

        m_sUniqueIdentifier = sValue;
    }
    
    /**
     * Set the instance version
     * @param iVersion iVersion
     * @throws IllegalArgumentException Cant be zero
     */
    protected void setInstanceVersion(int iVersion)
    {
        // Only zero is rejected; any other value, negative ones included, replaces the version.
        if (iVersion == 0)
        {
            throw new IllegalArgumentException("Value may not be 0");
        }

        if (iVersion == m_iInstanceVersion)
        {
            return;
        }

        m_iInstanceVersion = iVersion;
    }

    /**
     * Set owning condition action set
     * @param set IConditionActionSet
     */
    public void setConditionActionSet(IConditionActionSet set)
    {
        m_owningSet = set;
    }
    
    /**
     * Get the owning condition action
     * @return IConditionActionSet set
     */
    public IConditionActionSet getConditionActionSet()
    {
        return m_owningSet;
    }
    
    /**
     * Set the action type
     * @param sValue Action type
     */
    public void setActionType(String sValue)
    {
        //May NEVEr be null!
        if (sValue == null || sValue.length() == 0)
        {
            throw new IllegalArgumentException("Value may not be null or empty");
        }

        // Same rule as setUniqueIdentifier: null and empty values throw, and an unchanged value is
        // ignored.
        if (sValue.equals(m_sActionType))
        {
            return;
        }

        m_sActionType = sValue;
    }
    
    /**
     * Get the action options that may be modifiers
     * @return IProperty[] May be null
     */
    public IProperty[] getActionProperties()
    {
        // An empty list gives null here rather than a zero-length array, whereas
        // getEventPropertyTemplates returns an empty array.
        if (m_actionProperties.size() == 0)
        {
            return null;
        }

        return (IProperty[])m_actionProperties.toArray(new IProperty[m_actionProperties.size()]);
    }

    /**
     * Get the action options that may be modifiers
     * @return List
     */
    public List getActionPropertiesList()
    {
        // Returns the live list, so callers that add or remove options change what saveToOMR
        // writes and what getActionMacroCall emits.
        return m_actionProperties;
    }
    
    /**
     * Return ActionOption of the specified index
     * @param index int
     * @return IProperty May be null
     */
    public IProperty getActionProperty(int index)
    {
        // Only the upper bound is checked; a negative index reaches List.get and throws instead of
        // returning null.
        if (index >= m_actionProperties.size())
        {
            Workspace.getDefaultLogger().debug("Index out of bounds trying to retreive property");
            return null;
        }
        
        return (IProperty)m_actionProperties.get(index);
    }

    
    /**
     * Return IProperty which has the matching property name
     * @param sPropertyName String
     * @return IProperty May be null
     */
    public IProperty getActionProperty(String sPropertyName)
    {
        // Case-insensitive, first-match lookup, the same as getPropertyValueByPropertyName but
        // returning the option itself, or null if none matches.
        for (int i = 0; i < m_actionProperties.size(); i++)
        {
            IProperty oProperty = (IProperty)m_actionProperties.get(i);
            if (oProperty.getPropertyName().equalsIgnoreCase(sPropertyName))
            {
                return oProperty;
            }
        }

        return null;
    }

    /**
     * Get the type of action this class handles.
     * @return String
     */
    public String getActionType()
    {
        return m_sActionType;
    }
    
    /**
     * Return the number of modifiable properties are associated with this Action.
     * @return int
     */
    public int getPropertyCount()
    {
        return m_actionProperties.size();
    }

    /**
     * Get the macro call this action maps to.
     * @param bUseNLSFormat boolen
     * @return StringBuffer
     */
    public StringBuffer getActionMacroCall(boolean bUseNLSFormat, ICodeSegment codeSegment)
    {
        // Passes no table or library, so a send-event action built this way uses the empty
        // props/vals form.
        return getActionMacroCall(bUseNLSFormat, codeSegment, null, null);
    }
    
    
    /**
     * Get the macro call this action maps to.
     * @param bUseNLSFormat boolen
     * @return StringBuffer
     */
    public StringBuffer getActionMacroCall(boolean bUseNLSFormat, ICodeSegment codeSegment, ITable table, ILibrary library)
    {
        // Stays empty for DIS_SENDEVENT, whose branch below builds its own argument text from the
        // event option.
        StringBuffer sbActionOptions = new StringBuffer();

        if (!(getUniqueIdentifier().equalsIgnoreCase("DIS_SENDEVENT")))
        {
            String sLibref    = "libref = ";
            String sAddress   = "address = ";
            String sFileName  = "filename = ";
            String sDataSet   = "dataset = ";
            String sReturnCode = "returnCode = ";
                
            // Each option becomes "name = value", with a few names mapped to the target macro's
            // parameter names. Entries are separated by ", \n" and every entry after the first is
            // preceded by four spaces. For example, options Libref=work and Dataset=log give
            // "libref = %str(work), \n    dataset = %str(log)", given that escaping leaves those
            // values as they are.
            for (int iAction = 0; iAction < m_actionProperties.size(); iAction++)
            {
                IProperty oActionOption = (IProperty)m_actionProperties.get(iAction);

                String sPropertyName = oActionOption.getPropertyName();

                if (sbActionOptions.length() > 0)
                {
                    sbActionOptions.append("    ");    
                }

                String actionValue = "";
                // Values that are not numbers are quoted with %str(), so commas and semicolons in
                // them stay inside the macro parameter.
                boolean addStr = !StringUtils.isNumeric(oActionOption.getDefaultValue());
                if(addStr)
                    actionValue = "%str(";
                actionValue += codeSegment.getEscapedMacroValue(oActionOption.getDefaultValue());
                if(addStr)
                    actionValue += ")";

                if (sPropertyName.equals("Libref"))
                {
                    sbActionOptions.append(sLibref).append(actionValue);
                }
                else if (sPropertyName.equals("Address") && !sPropertyName.equalsIgnoreCase("Email_Address"))
                {
                    sbActionOptions.append(sAddress).append(actionValue);
                }
                else if(sPropertyName.equals("Path_and_Filename"))
                {
                    // Both this name and Table_Name map to filename=, the parameter of the
                    // generated send-file macro.
                    sbActionOptions.append(sFileName).append(actionValue);
                }
                else if(sPropertyName.equals("Dataset"))
                {
                    sbActionOptions.append(sDataSet).append(actionValue);
                }
                else if(sPropertyName.equals("ReturnCode"))
                {
                    sbActionOptions.append(sReturnCode).append(actionValue);
                }
                else if(sPropertyName.equals("Table_Name"))
                {
                    sbActionOptions.append(sFileName).append(actionValue);
                }
                else if(sPropertyName.equals("Custom"))
                {	//This replaces the entire etl_macro with the text the user inputs
                	// Appended raw, without escaping or %str quoting, so the user's text is
                	// emitted exactly as entered.
                	sbActionOptions.append(oActionOption.getDefaultValue());
                }
                else
                {
                    sbActionOptions.append(sPropertyName).append(" = ").append(actionValue);
                }
                    
                if (iAction != m_actionProperties.size() - 1)
                {
                    sbActionOptions.append( ", \n");
                }
            }//End for
        }


        // Identifiers are matched without regard to case; an identifier matching none of these
        // branches gets an empty buffer.
        if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_SEND_EMAIL"))
        {
            return getSendEmailActionMacroCall(bUseNLSFormat, codeSegment, sbActionOptions);
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_SENDTEXTFILE"))
        {
            return getSendTextFileActionMacroCall(bUseNLSFormat, codeSegment, sbActionOptions);
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_SENDDATASET"))
        {
            return getSendDatasetActionMacroCall(bUseNLSFormat, codeSegment, sbActionOptions);
        }
        else if(m_sUniqueIdentifier.equalsIgnoreCase("DIS_CUSTOM"))
        {
        	return getCustomActionMacroCall(codeSegment, sbActionOptions);
        }	
        else if(m_sUniqueIdentifier.equalsIgnoreCase("DIS_SENDJOBSTATUS"))
        {
            return getJobStatusActionMacroCall(bUseNLSFormat, codeSegment, sbActionOptions);
        }
        else if(m_sUniqueIdentifier.equalsIgnoreCase("DIS_SENDEVENT"))
        {
        	String strTableName=null;
        	// The table name and libref become event properties only when both objects are given;
        	// otherwise nulls are passed on.
        	if(table!=null)
        		strTableName=table.getTableName(false);
        	String strLibref=null;
        	if(library!=null)
        		strLibref=library.getLibref();
        	 return getEventActionMacroCall(bUseNLSFormat, codeSegment, sbActionOptions,strTableName,strLibref);
        } else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_ABORT")
            || m_sUniqueIdentifier.equalsIgnoreCase("DIS_ABORTALL")
            || m_sUniqueIdentifier.equalsIgnoreCase("DIS_ABORTAFTERLOOP")) {
            // All three abort identifiers share one generator, which reads only the first option's
            // value.
            return getAbortActionMacroCall(codeSegment, sbActionOptions);
        }
        
        return new StringBuffer();
    }
    
    /**
     * Emits a macro that writes one line, the current datetime in the code segment's format
     * followed by the message, to an email fileref addressed to the address argument, then calls
     * it with the option list. The syntax-check guard from the code segment wraps the DATA step
     * and is reset before %mend.
     */
    public StringBuffer getSendEmailActionMacroCall(boolean bUseNLSFormat, ICodeSegment codeSegment, StringBuffer sbActionOptions)
    {
        String dateFormat = codeSegment.getDateTimeFormat(bUseNLSFormat);

        StringBuffer code = new StringBuffer();

        String indent = "   ";
        String indent2 = indent + indent;
        
        code.append("%macro etls_sendEmail(address=, message=); \n\n")
        .append(indent).append("filename sendMail email \"&address\" subject='ETL Process Status'; \n\n")
        .append(codeSegment.getNoSyntaxCheck(indent)).append("\n")
        .append(indent).append("data _null_; \n")
        .append(indent2).append("file sendMail; \n")
        .append(indent2).append("dttm = put(datetime(),")
        .append(dateFormat).append("); \n")
        .append(indent2).append("put dttm \"&message.\"; \n")
        .append(indent).append("run; \n\n")
        .append(codeSegment.getResetSyntaxCheck(indent))
        .append("%mend etls_sendEmail; \n")
        .append("%etls_sendEmail \n").append("   (").append(sbActionOptions).append("); \n");
        
        return code;

    }

    
    /**
     * Same shape as the email macro but writes to a file named by concatenating the directory and
     * filename arguments; options named Path_and_Filename or Table_Name supply filename=.
     */
    public StringBuffer getSendTextFileActionMacroCall(boolean bUseNLSFormat, ICodeSegment codeSegment, StringBuffer sbActionOptions)
    {

        String dateFormat = codeSegment.getDateTimeFormat(bUseNLSFormat);
        StringBuffer code = new StringBuffer();

        String indent = "   ";
        String indent2 = indent + indent;

        code.append("%macro etls_sendFile(directory=, filename=, message=); \n\n")
        .append(indent).append("filename sendfile \"&directory.&filename\"; \n\n")
        .append(codeSegment.getNoSyntaxCheck(indent)).append("\n")
        .append(indent).append("data _null_; \n")
        .append(indent2).append("file sendFile; \n")
        .append(indent2).append("dttm = put(datetime(),")
        .append(dateFormat).append("); \n")
        .append(indent2).append("put dttm \"&message.\"; \n")
        .append(indent).append("run; \n\n")
        .append(codeSegment.getResetSyntaxCheck(indent)).append("%mend etls_sendFile; \n")
        .append("%etls_sendFile \n").append("   (").append(sbActionOptions).append("); \n");
        
        return code;
    }

    /**
     * Emits a macro that builds a one-row work dataset holding the message and the formatted
     * datetime, appends it to libref.dataset with force, and then deletes the work dataset. The
     * append is wrapped by the code segment's obs-max set and reset, and the whole body by the
     * syntax-check guard.
     */
    public StringBuffer getSendDatasetActionMacroCall(boolean bUseNLSFormat, ICodeSegment codeSegment, StringBuffer sbActionOptions)
    {
        String dateFormat = codeSegment.getDateTimeFormat(bUseNLSFormat);

        StringBuffer code = new StringBuffer();
        String indent = "   ";
        String indent2 = indent+indent;

        code.append("%macro etls_sendData(libref=, dataset=, message=); \n\n")
        .append(codeSegment.getNoSyntaxCheck(indent)).append("\n")
        .append(indent).append("data work.etls_tempData; \n")
        .append(indent2).append("length message $80; \n")
        .append(indent2).append("message = \"&message.\"; \n")
        .append(indent2).append("datetime = put(datetime(),")
        .append(dateFormat).append("); \n")
        .append(indent).append("run; \n\n")
        .append(codeSegment.getObsMaxSet(indent)).append("\n")
        .append(indent).append("proc append base=&libref..&dataset. data=work.etls_tempData force;")
        .append(indent).append("run; \n\n")
        .append(codeSegment.getResetObs(indent)).append("\n")
        .append(indent).append("proc datasets lib = work nolist; \n")
        .append(indent2).append("delete etls_tempData; \n")
        .append(indent).append("quit;\n\n")
        .append(codeSegment.getResetSyntaxCheck(indent)).append("%mend etls_sendData; \n")
        .append("%etls_sendData \n").append("   (").append(sbActionOptions).append("); \n\n");
        
        return code;
    }

    /**
     * Used for DIS_CUSTOM: the emitted code is just the option text plus a newline, so a Custom
     * option's raw text stands in place of a generated macro.
     */
    public StringBuffer getCustomActionMacroCall(ICodeSegment codeSegment, StringBuffer sbActionOptions)
    {	//This method introduces the Custom Event Type
    	
    	StringBuffer code = new StringBuffer();
    	
    	if(null != sbActionOptions)
    		code.append(sbActionOptions);
        code.append("\n");

        return code;
    }
    
    public int getInstanceVersion()
    {
        return m_iInstanceVersion;
    }
    
    /**
     * Emits a macro that appends one job-status row to libref.dataset. It first opens that dataset
     * to copy the formats of its STTIME and ENDTIME columns, so the new row's times match the
     * existing ones, and uses dtFormat when a column or its format is missing. The row reads the
     * macro variables etls_recordsBefore, etls_recordsAfter, etls_table, etls_lib, etls_jobName,
     * job_rc, etls_startTime and etls_endTime, which must exist when the macro runs.
     */
    public StringBuffer getJobStatusActionMacroCall(boolean bUseNLSFormat, ICodeSegment codeSegment, StringBuffer sbActionOptions)
    {
        String dtFormat = null;
        // The second argument is passed through to the code segment: empty for the NLS case and
        // "18" otherwise.
        if(bUseNLSFormat)
            dtFormat = codeSegment.getDateTimeFormat(bUseNLSFormat, "");//NLS specific - do not specify a format
        else
            dtFormat = codeSegment.getDateTimeFormat(bUseNLSFormat, "18");//old specific format
            
        StringBuffer code = new StringBuffer();     
        String indent  = "   ";
        String indent2 = indent + indent;
        String indent3 = indent2 + indent;
        
        code.append("%macro etls_sendJobStatus(libref=, dataset=, metauser=); \n\n")
            .append(codeSegment.getNoSyntaxCheck(indent)).append("\n")
            .append(indent).append("%local dsid etls_etvarnum etls_stvarnum etls_stfmt etls_etfmt; \n")
            .append(indent).append("%let dsid=%sysfunc(open(&libref..&dataset,i)); \n")
            .append(indent).append("%if &dsid %then \n")
            .append(indent).append("%do; \n")
            .append(indent2).append("%let etls_stvarnum=%sysfunc(varnum(&dsid,STTIME)); \n")
            .append(indent2).append("%if (&etls_stvarnum gt 0) %then \n")
            .append(indent3).append("%let etls_stfmt=%sysfunc(varfmt(&dsid,&etls_stvarnum)); \n\n")
            .append(indent2).append("%let etls_etvarnum=%sysfunc(varnum(&dsid,ENDTIME)); \n")
            .append(indent2).append("%if (&etls_etvarnum gt 0) %then \n")
            .append(indent3).append("%let etls_etfmt=%sysfunc(varfmt(&dsid,&etls_etvarnum)); \n\n")
            .append(indent2).append("%let rc=%sysfunc(close(&dsid)); \n")
            .append(indent).append("%end; \n\n")
            .append(indent).append("%if (\"&etls_stfmt\" eq \"\") %then \n ")
            .append(indent2).append("%let etls_stfmt = ").append(dtFormat).append("; \n")
            .append(indent).append("%if (\"&etls_etfmt\" eq \"\") %then \n")
            .append(indent2).append("%let etls_etfmt = ").append(dtFormat).append("; \n\n")
            .append(indent).append("data work.etls_tempData; \n\n")

            .append(indent2).append("attrib user length = $32 \n")
            .append(indent2).append("            label = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.UserID.label.txt")).append("\"; \n")
            .append(indent2).append("attrib rbefore length = 8 \n")
            .append(indent2).append("               label = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.RBefore.label.txt")).append("\"; \n")
            .append(indent2).append("attrib rafter length = 8 \n")
            .append(indent2).append("            label = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.RAfter.label.txt")).append("\"; \n")
            .append(indent2).append("attrib etl_table length = $32 \n")
            .append(indent2).append("             label = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.TableName.label.txt")).append("\"; \n")
            .append(indent2).append("attrib lib length = $32 \n")
            .append(indent2).append("           label = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.Library.label.txt")).append("\"; \n")
            .append(indent2).append("attrib jobname length = $80 \n")
            .append(indent2).append("               label = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.JobName.label.txt")).append("\"; \n")
            .append(indent2).append("attrib jobstat length = $80 \n")
            .append(indent2).append("            label = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.JobStatus.label.txt")).append("\"; \n")
            .append(indent2).append("attrib job_rc length = 8 \n")
            .append(indent2).append("              label = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.JobReturnCode.label.txt")).append("\"; \n")
            .append(indent2).append("attrib sttime length = 8 format = &etls_stfmt. \n")
            .append(indent2).append("              label = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.JobStartTime.label.txt")).append("\"; \n")
            .append(indent2).append("attrib endtime length = 8 format = &etls_etfmt. \n")
            .append(indent2).append("               label = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.JobEndTime.label.txt")).append("\"; \n\n")

            .append(indent2).append("user = \"&sysuserid\"; \n")
            .append(indent2).append("rbefore = &etls_recordsBefore; \n")
            .append(indent2).append("rafter = &etls_recordsAfter; \n")
            .append(indent2).append("etl_table = \"&etls_table\"; \n")
            .append(indent2).append("lib = \"&etls_lib\"; \n")
            .append(indent2).append("jobname = \"&etls_jobName\"; \n")
            .append(indent2).append("job_rc = &job_rc; \n\n")
            .append(indent2).append("if job_rc = 0 then \n")
            .append(indent2).append(indent).append("jobstat = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.Successful.txt")).append("\"; \n")
            .append(indent2).append("else if job_rc = 4 then \n")
            .append(indent2).append(indent).append("jobstat = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.Warning.txt")).append("\"; \n")
            .append(indent2).append("else if job_rc > 4 then \n")
            .append(indent2).append(indent).append("jobstat = \"").append(RB.getStringResource("AbstractConditionAction.JobStatus.Error.txt")).append("\"; \n\n")
            .append(indent2).append("sttime = \"&etls_startTime\"dt; \n")
            .append(indent2).append("endtime = \"&etls_endTime\"dt; \n\n")
            .append(indent).append("run; \n\n")
            .append(codeSegment.getObsMaxSet(indent)).append("\n")
            .append(indent).append("proc append base=&libref..&dataset data=work.etls_tempData force; \n")
            .append(indent).append("run; \n\n")
            .append(codeSegment.getResetObs(indent)).append("\n")
            .append(indent).append("proc datasets lib = work nolist; \n")
            .append(indent2).append("delete etls_tempData; \n")
            .append(indent).append("quit;\n\n")
            .append(codeSegment.getResetSyntaxCheck(indent)).append("%mend etls_sendJobStatus; \n")
            .append("%etls_sendJobStatus \n").append("   (").append(sbActionOptions).append("); \n\n");

        return code;

    }

    /**
     * @param sTableName can be null if it is an unconditional action that is not called by a condition at the table level
     * @param sLibname can be null if it is an unconditional action that is not called by a condition at the table level
     */
    public StringBuffer getEventActionMacroCall(boolean bUseNLSFormat, ICodeSegment codeSegment, StringBuffer sbActionOptions, String sTableName, String sLibname)
    {
        String dateFormat = codeSegment.getDateTimeFormat(bUseNLSFormat);        
        String sDate = "";

        List properties = getActionPropertiesList();
        IProperty foundProperty = null;
        for (int i = 0; i < properties.size(); ++i)
        {
            IProperty property = (IProperty)properties.get(i);
            if (property.getDefaultValue().indexOf("evntname") > -1)
            {
                foundProperty = property;                
                break;
            }
        }
        
        // host and port are taken from the send event action of the owning template set
        IConditionActionSet owningSet = getConditionActionSet();
        // Both this action's set and that set's owner must be non-null, or a NullPointerException
        // is thrown here.
        IConditionActionSet templateSet = owningSet.getOwningConditionActionSet();
        List lTemplateActions = templateSet.getActionList();
        
        IConditionAction templateAction = null;
        for (int i = 0; i < lTemplateActions.size(); ++i)
        {
            IConditionAction action = (IConditionAction)lTemplateActions.get(i);
            if (action.getUniqueIdentifier().equalsIgnoreCase("DIS_SENDEVENT"))
            {
                templateAction = action;
                break;
            }
        }
        
        String sHost = "";
        String sPort = "";
        if(templateAction!=null)
        {
        	sHost = templateAction.getHostName();
            sPort = String.valueOf(templateAction.getPort());
        }
        

        if (foundProperty != null)
        {
            // The caller's buffer is appended to in place; from getActionMacroCall it is empty, so
            // the event option starts the argument list.
            sbActionOptions.append(foundProperty.getDefaultValue());        
        }
        String sEventServer = "%let etls_eventserver = http://" + sHost + ":" + sPort + ";\n";

        sbActionOptions.append(", \n").append("sentby = etlprocess, \n").append("eventserver = &etls_eventserver");
        if (sTableName != null)
        {
        	// The four props names are matched positionally by the ##-separated vals: table name,
        	// libref, the fixed repository name FOUNDATION and the change date macro variable.
        	sbActionOptions.append(", \n").append("props=dataset lib repos chgdate , \n").append("vals=");
        	sbActionOptions.append(sTableName + "##");//table name
        	sbActionOptions.append(sLibname + "##");
        	sbActionOptions.append("FOUNDATION##");//repository
        	sbActionOptions.append("&etls_chgdate." + "##");

        	// Only the table form defines etls_chgdate, and the definition is placed ahead of the
        	// call that references it.
        	sDate = "%let etls_chgdate = %sysfunc(datetime()," + dateFormat + ");\n";
        }
        else
        {
        	sbActionOptions.append(", props= ," + "\n  vals=");
        }

        StringBuffer code =
            new StringBuffer(
                    sDate+
                    sEventServer +
                    "%sendEvnt(" + sbActionOptions + "); \n");
        
        return code;

    }
    
    public StringBuffer getAbortActionMacroCall(ICodeSegment codeSegment, StringBuffer sbActionOptions)
    {
        // Everything after the first '=' is taken as the return code: "returnCode = 4" gives " 4"
        // and "returnCode = %str(x)" gives " %str(x)". With no '=' the index is -1 and the whole
        // text is used.
        int index = sbActionOptions.indexOf("=");
        String returnCode = sbActionOptions.substring(index+1);
        
        String abortCode = codeSegment.getAbortJobCode(returnCode);
        
        return new StringBuffer(abortCode);
    }
    
    /**
     * Is dirty?
     * @return boolean
     */
    public boolean isChanged()
    {
        // Dirty if the base object is dirty or any option reports a change; options are checked in
        // list order and the first changed one ends the search.
        if (super.isChanged())
        {
            return true;
        }

        //walk and check options
        for (int iOption = 0; iOption < m_actionProperties.size(); iOption++)
        {
            IProperty property = (IProperty)m_actionProperties.get(iOption);
            if (property.isChanged())
            {
                return true;
            }
        }
        
        return false;
    }
    
    public void updateIDs(Map mapIDs)
    {
        // The base object is remapped first, then each option so that the option references follow
        // the same ID map.
        super.updateIDs(mapIDs);

        for (int t = 0 ; t < m_actionProperties.size(); t++)
        {
            IProperty property = (IProperty)m_actionProperties.get(t);
            property.updateIDs(mapIDs);
        }
    }

    public String getHostName()
    {
        // Read by getEventActionMacroCall through the template action, so the value that matters
        // is the one held by that action, not by this one.
        return m_sHostName;
    }

    protected void setHostName(String hostName)
    {
        m_sHostName = hostName;
    }

    public int getPort()
    {
        // 0 until set, which would emit ":0" in the event server URL.
        return m_iPort;
    }

    protected void setPort(int port)
    {
        m_iPort = port;
    }
    
    public List getEventPropertyTemplatesList()
    {
        return m_lEvents;
    }
    
    public IProperty[] getEventPropertyTemplates()
    {
        // Returns a new array on each call, empty when no templates have been loaded.
        return (IProperty[])m_lEvents.toArray(new IProperty[m_lEvents.size()]);
    }
}
