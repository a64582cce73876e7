package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IMessageQueue;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.services.information.metadata.OMRMessageQueue;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Message queue stored in OMR as a Transformation, with type, manager and qualified queue name
 * derived from its first deployed component.
 */
public class BaseMessageQueue extends AbstractDataObject implements IMessageQueue 
{
    /**
     * The type defaults to MESSAGEQUEUE_TYPE_OTHER. It stays at that value when the deployed
     * component's class identifier is neither recognised value.
     */
    private int     m_iMQType          = 0;
    private String  m_sMQManagerName   = null;  
    private String  m_sQueueName       = null;

    // Enum for Message Queue Types
    public static final int MESSAGEQUEUE_TYPE_OTHER = 0;
    /**
     * The class identifier comparisons are case-insensitive, so any casing of these identifiers
     * selects the type.
     */
    public static final int MESSAGEQUEUE_TYPE_WSMQ  = 1;
    public static final int MESSAGEQUEUE_TYPE_MSMQ  = 2;

	public BaseMessageQueue(String sID, IModel model)
	{
		super(sID, model);
	}

	public String getOMRType()
	{
		return "Transformation";
	}

    public String getPublicType()
    {
        return "MessageQueue";
    }

    public UsageVersion getArchitectureVersionNumber()
    {
        return OMRMessageQueue.CURRENT_VERSION;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);

        // Type, manager and queue name are derived on load rather than read from stored fields.
        Transformation mdoQueue = (Transformation) omr.acquireOMRObject(this);
        
        loadMQType(mdoQueue);
        
        setChanged(false);
    }

    /**
     * Loads the queue type, the name of the queue and the queue manager
     * from the queue's deployed component.
     * 
     * @param mdoQueue
     */
    private void loadMQType(Transformation mdoQueue) throws MdException, RemoteException
    {
        // get deployed components belonging to this queue
        List lDCs = mdoQueue.getDeployedComponents();
        // When there are no deployed components, type, manager and queue name keep their current
        // values.
        DeployedComponent deployedComponent = null;
        if (lDCs != null && lDCs.size() > 0)
        {       
            // just use the first deployed component           
            deployedComponent = (DeployedComponent) lDCs.get(0);
        }
          
        if (deployedComponent != null)
        {
            if (deployedComponent.getClassIdentifier().compareToIgnoreCase("MessageQueue.Websphere") == 0)  //$NON-NLS-1$
            {
                setMessageQueueType(BaseMessageQueue.MESSAGEQUEUE_TYPE_WSMQ);
                setMQManagerName(deployedComponent.getName());
                // just set the name of the queue itself
                setMessageQueueName(mdoQueue.getName());
            }
            else if (deployedComponent.getClassIdentifier().compareToIgnoreCase("MessageQueue.MSMQ") == 0)  //$NON-NLS-1$
            {
                setMessageQueueType(BaseMessageQueue.MESSAGEQUEUE_TYPE_MSMQ);
                setMQManagerName(deployedComponent.getName());  
                // Need to check if the queue is public or private.  If private, the queue name is qualified as 
                // <machine>\private$\<queue name>.  If public, the machine name is prepended when known.
                boolean bPrivate = false;
                AssociationList lProperties = mdoQueue.getProperties();
                for (int iProperty = 0; iProperty < lProperties.size(); iProperty++)
                {
                	Property property = (Property)lProperties.get(iProperty);
                	// Only an IsPublicQueue property with the value "0" marks the queue private. A
                	// missing property leaves it public.
                	if (property.getPropertyName().compareToIgnoreCase("IsPublicQueue") == 0 && property.getDefaultValue().compareTo("0") == 0) //$NON-NLS-1$
                	{
                		bPrivate = true;
                	}
                }
                
                // The deployed component's associated machine name is used to qualify the queue name
                // unless the queue name is already in the form MACHINE\Queue name.
                Machine machine = deployedComponent.getAssociatedMachine();
                String sMachineName = ""; //$NON-NLS-1$
                if (machine != null)
                {
                	sMachineName = machine.getName();
                }

                // A name containing a backslash after its first character counts as qualified and
                // is kept. For example, private "ORDERS" on machine "HOST1" becomes
                // "HOST1\private$\ORDERS". Public "ORDERS" becomes "HOST1\ORDERS", or stays
                // "ORDERS" when no machine name is known.
                String sQueueName = mdoQueue.getName();
                // if queue name is not fully qualified, we will need to create the qualified name.  
                if (sQueueName.indexOf("\\") <= 0) //$NON-NLS-1$
                {
                	if (bPrivate)
                	{
                		sQueueName = sMachineName + "\\" + "private$" + "\\" + sQueueName; //$NON-NLS-1$ //$NON-NLS-2$
                	}
                	else
                	{
                		if (sMachineName != null && sMachineName.length() > 0)
                		{
                			sQueueName = sMachineName + "\\" + sQueueName;	                			 //$NON-NLS-1$
                		}
                	}
                }
                setMessageQueueName(sQueueName);
            }
        }
    
    }
    
    /**
     * These setters neither mark the object changed nor fire events.
     */
    public void setMessageQueueType(int queueType)
    {
        this.m_iMQType = queueType;
    }
    
    public int getMessageQueueType()
    {
        return m_iMQType;
    }

    public void setMQManagerName(String sMQManagerName)
    {
        this.m_sMQManagerName = sMQManagerName;
    }
    
    public String getMQManagerName()
    {
        return m_sMQManagerName;
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        if (!isChanged())
            return;

        super.saveToOMR(omr);
        
        // Only the name is written back. Type, manager and qualified queue name are rebuilt from
        // OMR on load.
        Transformation mdoQueue = (Transformation) omr.acquireOMRObject(this);
        
        // Set the name of the Queue
        mdoQueue.setName(getName());
    }

    

    /**
     * Adds the queue's associations to the load template map.
     */
    public Map getOMRLoadTemplateMap()
    {
        // The map entry is keyed by getOMRType(), "Transformation", not by the public type. These
        // associations supply the components and properties read by loadMQType.
        Map map = super.getOMRLoadTemplateMap();
        List lAssociations = (List) map.get(getOMRType());

        // adds these association lists to the map
        lAssociations.add("DeployedComponents"); //$NON-NLS-1$
        lAssociations.add("Properties"); //$NON-NLS-1$
        lAssociations.add("PropertySets"); //$NON-NLS-1$
        lAssociations.add("CustomAssociations"); //$NON-NLS-1$

        return map;
    }
    
    public String getMessageQueueName()
    {
        return m_sQueueName;
    }

    public void setMessageQueueName(String sQueueName)
    {
    	this.m_sQueueName = sQueueName;
    }

}
