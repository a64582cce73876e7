package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.metadata.remote.Condition;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * <code>Condition</code> provides the base implementation for all Condition definitions.  It provides the basic
 * capabilities of saving and restoring Condition definitions.
 */
public abstract class AbstractCondition extends AbstractPersistableObject implements ICondition
{
    /**
     * sUniqueIdentifier holds the unique ID to the class, such as dis-bulkInsert.  It is set during construction of
     * the condition.
     */
    protected String        m_sUniqueIdentifier     = "";

    /**
     * owningSet refers to the IConditionActionSet object that owns (or contains) this condition object.
     */
    protected IConditionActionSet     m_owningSet             = null;
    
    /**
     * iInstanceVersion provides the version of the condition instance.  A more recent condition supercedes all older
     * conditions with the same unique ID.  A value of 1 is the most recent Condition instance and contains all of
     * the most up-to-date capabilities.
     */
    protected int           m_iInstanceVersion      = 1;

    /**
     * sConditionType holds the String that represents the Condition unique ID.  The conditionType should match the
     * condition unique ID. The condition type is typically matched against a long-lived valid condition type list.
     * Example of some valid and invalid uses:
     * 
     * Id: disconnect-onError    Type: disconnect          Valid
     * Id: dis-bulkLoadHive      Type: disconnect          Valid
     * Id: dis-bulkLoadHive      Type: none                Valid
     * Id: dis-bulkLoadHive      Type: abc_disconnect      Not Valid
     */
    protected String        m_sConditionType        = "";

    /**
     * Constructor for model ID.
     * @param sID an object ID.
     */
    public AbstractCondition(String sID, IModel model, String sUniqueIdentifier)
    {
        // The identifier must be stored before setName(getName()), because getName derives the
        // name from it. In the reverse order the condition would be named with the "NoNameYet"
        // resource.
        super(sID, model);
        m_sUniqueIdentifier = sUniqueIdentifier;
        setName(getName());
        
        return;
    }

    public AbstractCondition(String sID, IModel model)
    {
        super(sID, model);
        // No identifier is given here, so it stays "" and the initial name is always the
        // "NoNameYet" resource.
        setName(getName());
        
        return;
    }

    public String getOMRType()
    {
        return "Condition";
    }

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

    public String getPublicType()
    {
        return "Embedded:Condition";
    }

    public UsageVersion getArchitectureVersionNumber()
    {
        return new UsageVersion(1, 0);
    }

    /**
     * Metadata loading is left to the base class.
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        String sUniqueIdentifier = ((Condition) omr.acquireOMRObject(this)).getUniqueIdentifier();
        if (sUniqueIdentifier != null && sUniqueIdentifier.length() > 0)
            setUniqueIdentifier(sUniqueIdentifier);
        // The state just loaded is marked unchanged so it is not saved straight back.
        setChanged(false);
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.saveToOMR(omr);
        ((Condition) omr.acquireOMRObject(this)).setUniqueIdentifier(m_sUniqueIdentifier);
    }
    
    public IConditionActionSet getOwningSet()
    {
        return m_owningSet;
    }

    /**
     * getUniqueIdentifier returns the value of UniqueIdentifier from the condition.
     */
    public String getUniqueIdentifier()
    {
        return m_sUniqueIdentifier;
    }

    /**
     * setUniqueIdentifier sets the value of UniqueIdentifier in a condition.
     */
    public void setUniqueIdentifier(String sValue)
    {
        // Null and empty values are rejected. An equal value returns early, and the stored name is
        // not refreshed by this setter.
        if (sValue == null || sValue.length() == 0)
        {
            throw new IllegalArgumentException("Value may not be null or empty");
        }

        if (sValue.equals(m_sUniqueIdentifier)) return;

        m_sUniqueIdentifier = sValue;
    }

    /**
     * setInstanceVersion sets the value of the Condition Instance Version in a condition.
     */
    protected void setInstanceVersion(int iVersion)
    {
        // Any int is accepted here, including 0 and negatives.
        if (iVersion == m_iInstanceVersion)
        {
            return;
        }

        m_iInstanceVersion = iVersion;
    }

    /**
     * getConditionType  returns the ConditionType value from a condition.
     */
    public String getConditionType()
    {
        return m_sConditionType;
    }

    /**
     * getConditionInstance  returns the Condition Instance Version value from a condition.
     */
    public int getConditionInstance()
    {
        return m_iInstanceVersion;
    }

    protected void setConditionType(String sType)
    {
        if (sType == null)
        {
            throw new IllegalArgumentException("Value may not be null");
        }

        // This is a reference comparison. An equal but distinct string is simply reassigned, with
        // the same result.
        if (sType == m_sConditionType)
        {
            return;
        }

        m_sConditionType = sType;
    }

    /**
     * getName returns the name of the member condition
     */
    public String getName()
    {
        // The fallback name is read first. An empty or null identifier returns it directly, and a
        // missing "<id>.Name.txt" resource also falls back to it. For example, identifier
        // "dis-bulkInsert" looks up "dis-bulkInsert.Name.txt".
        String sName = RB.getStringResource("NoNameYet.txt");
        if (m_sUniqueIdentifier == null || m_sUniqueIdentifier.length() == 0) 
        {
            return sName;
        } 

        try 
        {
            sName = RB.getStringResource(m_sUniqueIdentifier + ".Name.txt");
        }
        catch (MissingResourceException ex)
        {
            sName = RB.getStringResource("NoNameYet.txt");
        }

        return sName;
    }

    /**
     * getDesc returns the description of the member condition
     */
    public String getDesc()
    {
        // A missing "<id>.Description.txt" resource yields "". With an empty identifier the key
        // looked up is ".Description.txt".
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

    public IConditionActionSet getConditionActionSet()
    {
        return m_owningSet;
    }

    public void setConditionActionSet(IConditionActionSet set)
    {
        m_owningSet = set;
    }

    /**
     * getConditionMacroCall creates the code segment necessary to satisfy the condition.
     *
     * @param sMacroVar - Macro variable which holds value for return codes
     * @return returns a String which contains the logic call, or an empty String
     */
    public String getConditionMacroCall(String sMacroVar)
    {
        // Identifiers are matched ignoring case. Each branch returns only the opening "%if (...)
        // %then" of a macro condition, and the caller supplies what follows. Unknown identifiers
        // return "".
        String sReturnString = "";

        if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CSUCCESSFUL"))
        {
            sReturnString = "%if (&" + sMacroVar +" eq 0) %then";
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CWARNINGS"))
        {
            // The range is 3 inclusive to 5 exclusive. For sMacroVar "rc" this yields "%if (&rc ge
            // 3 and &rc lt 5 ) %then", which is true for 3 and 4. It overlaps DIS_CRC3 at 3.
            sReturnString = "%if (&" + sMacroVar + " ge " + "3" + " and &" + sMacroVar + " lt " + "5" + 
                    " ) %then";
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CRC1"))
        {
            sReturnString = "%if (&" + sMacroVar + " eq 1) %then";
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CRC2"))
        {
            sReturnString = "%if (&" + sMacroVar + " eq 2) %then";
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CRC3"))
        {
            sReturnString = "%if (&" + sMacroVar + " eq " + "3" + ") %then";
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CERRORS"))
        {
            // Any value of 5 or more counts as errors. The warnings range stops just below 5, so
            // the two never overlap.
            sReturnString = "%if (&" + sMacroVar + " ge " + "5" + ") %then";
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CDATAMODIFIED"))
        {
            // From here on the branches ignore sMacroVar and test fixed macro variables.
            sReturnString = "%if (&send gt 0 and &syserr = 0 and &sqlrc = 0) %then";
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CTABLECREATED"))
        {
            sReturnString = "%if (&syserr eq 0) %then";
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CTABLEDROPPED"))
        {
            sReturnString = "%if (&syserr eq 0) %then";
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CTABLETRUNCATED"))
        {
            sReturnString = "%if (&sqlrc eq 0) %then";
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CTABLEDOESNOTEXIST"))
        {
            sReturnString = "%if (&dbxrc eq 0) %then";
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CTABLENOMATCHMETADATA"))
        {
            sReturnString = "%if (&sqlrc ne 0) %then";
        }
        else if (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CDATAEXCEPTION"))
        {
            sReturnString = "%if (&m_excp eq 1) %then";
        }
        // do nothing here
        else if ((m_sUniqueIdentifier.equalsIgnoreCase("DIS_CJOBSTATUS")) ||
                (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CLOOKUPMISSING")) ||
                (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CNOLOOKUPROWS")) ||
                (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CLOOKUPFAILED")) ||
                (m_sUniqueIdentifier.equalsIgnoreCase("DIS_CERRORINPROCESS")))
        {

        }
        
        return sReturnString;
    }

}
