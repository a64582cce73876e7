/*
 * Keeps a generated transform's ports in two ordered lists, source then target, plus a minimum and
 * maximum port count for each side. Every add or remove goes through addPort or removePort, which
 * keep the port's input flag, owning template, listener and deletion-queue state in step with the
 * list it sits in. A port's position in its list is its index from getPortIndex, which ports use
 * to build their macros and option display names. updateTemplate and getPortToBeAdded match this
 * template's ports to a full template's ports by position. loadFromOMR rebuilds the lists from the
 * stored ports, and saveToOMR writes them back in getPorts order.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IGeneratedTransformPort;
import com.ralnoro.etl.models.job.IGeneratedTransformTemplate;
import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Prototype;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ports of a user-defined (generated) transform: its source and target ports, each
 * holding at most one table, with the minimum and maximum number of each. The definition of
 * the transform holds the full template; each transform step holds a copy with the ports it
 * shows. Stored as a Prototype whose prototype properties are the ports.
 */
public class BaseGeneratedTransformTemplate extends AbstractPersistableObject implements IGeneratedTransformTemplate
{
    /**
     * These keys name the int options that saveToOMR writes and loadFromOMR reads for the side
     * limits; a renamed key no longer matches values already stored under the old one.
     */
    private static final String SOURCE_MINIMUM = "SourceMinimum";
    private static final String SOURCE_MAXIMUM = "SourceMaximum";
    private static final String TARGET_MINIMUM = "TargetMinimum";
    private static final String TARGET_MAXIMUM = "TargetMaximum";

    /**
     * Order matters here: a port's list position is what getPortIndex returns, so it decides
     * default macros such as "_INPUT0", and it is the order ports are saved in.
     */
    private List m_lSourcePorts = new ArrayList();
    private List m_lTargetPorts = new ArrayList();

    /**
     * 0 and Integer.MAX_VALUE put no limit on a side; loadFromOMR falls back to the same values.
     */
    private int m_sourceMinimum = 0;
    private int m_sourceMaximum = Integer.MAX_VALUE;
    private int m_targetMinimum = 0;
    private int m_targetMaximum = Integer.MAX_VALUE;

    public BaseGeneratedTransformTemplate(String sID, IModel model)
    {
        super(sID, model);
    }

    public String getOMRType()
    {
        return "Prototype";
    }

    /**
     * PrototypeProperties makes a load bring in the ports, and UsingPrototype on
     * AssociationProperty brings in each port's table, which the port's loadFromOMR reads.
     */
    public Map getOMRLoadTemplateMap()
    {
        Map map = super.getOMRLoadTemplateMap();
        List lAssociations = (List) map.get("Prototype");
        if (lAssociations == null)
        {
            lAssociations = new ArrayList();
        }
        lAssociations.add("PrototypeProperties");
        map.put("Prototype", lAssociations);

        lAssociations = new ArrayList();
        lAssociations.add("UsingPrototype");
        map.put("AssociationProperty", lAssociations);
        return map;
    }

    // ------------------------------------------------------------------ ports

    private static IGeneratedTransformPort[] toArray(List lPorts)
    {
        // A new array is built each call, so changing it does not change the lists, though the
        // ports in it are the live objects.
        return (IGeneratedTransformPort[]) lPorts.toArray(new IGeneratedTransformPort[lPorts.size()]);
    }

    public IGeneratedTransformPort[] getSourcePorts()
    {
        return toArray(m_lSourcePorts);
    }

    public IGeneratedTransformPort[] getTargetPorts()
    {
        return toArray(m_lTargetPorts);
    }

    /** Source ports first, then target ports. */
    public IGeneratedTransformPort[] getPorts()
    {
        List lPorts = new ArrayList(m_lSourcePorts);
        lPorts.addAll(m_lTargetPorts);
        return toArray(lPorts);
    }

    public int getSourcePortCount()
    {
        return m_lSourcePorts.size();
    }

    public int getTargetPortCount()
    {
        return m_lTargetPorts.size();
    }

    public void addSourcePort(IGeneratedTransformPort port)
    {
        addSourcePort(m_lSourcePorts.size(), port);
    }

    public void addSourcePort(int index, IGeneratedTransformPort port)
    {
        addPort(m_lSourcePorts, index, port, true, SOURCE_PORT_ADDED);
    }

    public void addTargetPort(IGeneratedTransformPort port)
    {
        addTargetPort(m_lTargetPorts.size(), port);
    }

    public void addTargetPort(int index, IGeneratedTransformPort port)
    {
        addPort(m_lTargetPorts, index, port, false, TARGET_PORT_ADDED);
    }

    private void addPort(List lPorts, int index, IGeneratedTransformPort port, boolean bSource, String sEvent)
    {
        // A null port, or one already in this side's list, is ignored; the other side's list is
        // not checked.
        if (port == null || lPorts.contains(port))
        {
            return;
        }
        // The edits the port setters record below fall into one compound edit.
        startCompoundUndoable();
        try
        {
            // index must be from 0 to the list size, or List.add throws IndexOutOfBoundsException;
            // ports after it shift up one, so their getPortIndex values change.
            lPorts.add(index, port);
            // The side decides the flag: source ports are inputs and target ports outputs.
            // getPortIndex relies on this flag to pick the list.
            port.setAsInputTemplate(bSource);
            // This runs after the insert and the flag so the port's refreshed option display name
            // uses its new position, e.g. a default source port added at index 0 gets "_INPUT0".
            port.setOwningTemplate(this);
            // A port removed earlier and added again comes off the deletion queue, so the next
            // save does not delete it.
            removeFromDeletedObjects(port);
            port.addNotifyListener(this);
            // The insert position travels with the event as an Integer.
            fireModelChangedEvent(sEvent, port, new Integer(index));
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    public void removeSourcePort(IGeneratedTransformPort port)
    {
        removePort(m_lSourcePorts, port, SOURCE_PORT_REMOVED);
    }

    public void removeTargetPort(IGeneratedTransformPort port)
    {
        removePort(m_lTargetPorts, port, TARGET_PORT_REMOVED);
    }

    private void removePort(List lPorts, IGeneratedTransformPort port, String sEvent)
    {
        // A port that is not on this side is left alone.
        if (!lPorts.contains(port))
        {
            return;
        }
        startCompoundUndoable();
        try
        {
            lPorts.remove(port);
            // The port is only queued for deletion; it is neither deleted nor disposed here.
            addToDeletedObjects(port);
            port.removeNotifyListener(this);
            fireModelChangedEvent(sEvent, port);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** The port's place among the ports of its side. */
    public int getPortIndex(IGeneratedTransformPort port)
    {
        // The list comes from the port's input flag, so a port not in that list gives -1; the
        // second target port gives 1.
        return port.isInputTemplate() ? m_lSourcePorts.indexOf(port) : m_lTargetPorts.indexOf(port);
    }

    /** The first source port holding the table, or -1. */
    public int findInSourcePorts(IPhysicalTable dataObj)
    {
        return findInPorts(m_lSourcePorts, dataObj);
    }

    /** The first target port holding the table, or -1. */
    public int findInTargetPorts(IPhysicalTable dataObj)
    {
        return findInPorts(m_lTargetPorts, dataObj);
    }

    private static int findInPorts(List lPorts, IPhysicalTable dataObj)
    {
        for (int i = 0; i < lPorts.size(); i++)
        {
            // Tables are compared by identity; a null table finds the first port holding no table.
            if (((IGeneratedTransformPort) lPorts.get(i)).getTable() == dataObj)
            {
                return i;
            }
        }
        return -1;
    }

    public int getNumberTimesTableUsedInSources(IPhysicalTable tab)
    {
        return countTable(m_lSourcePorts, tab);
    }

    public int getNumberTimesTableUsedInTargets(IPhysicalTable tab)
    {
        return countTable(m_lTargetPorts, tab);
    }

    private static int countTable(List lPorts, IPhysicalTable tab)
    {
        int count = 0;
        // A null table counts as 0, unlike findInPorts, which matches empty ports.
        for (int i = 0; tab != null && i < lPorts.size(); i++)
        {
            if (((IGeneratedTransformPort) lPorts.get(i)).getTable() == tab)
            {
                count++;
            }
        }
        return count;
    }

    /** The first port of the side that holds no table, or null. */
    public IGeneratedTransformPort getNextAvailablePort(boolean sourceFlag)
    {
        List lPorts = sourceFlag ? m_lSourcePorts : m_lTargetPorts;
        for (int i = 0; i < lPorts.size(); i++)
        {
            IGeneratedTransformPort port = (IGeneratedTransformPort) lPorts.get(i);
            if (port.getTable() == null)
            {
                return port;
            }
        }
        return null;
    }

    public int getOptionalPortCount(boolean checkSource)
    {
        List lPorts = checkSource ? m_lSourcePorts : m_lTargetPorts;
        int count = 0;
        for (int i = 0; i < lPorts.size(); i++)
        {
            if (((IGeneratedTransformPort) lPorts.get(i)).isOptional())
            {
                count++;
            }
        }
        return count;
    }

    /** The last optional port of the side, the one removed first; null when none is optional. */
    public IGeneratedTransformPort getPortToRemove(boolean checkSource)
    {
        List lPorts = checkSource ? m_lSourcePorts : m_lTargetPorts;
        // Scanning from the end picks the last optional port.
        for (int i = lPorts.size() - 1; i >= 0; i--)
        {
            IGeneratedTransformPort port = (IGeneratedTransformPort) lPorts.get(i);
            if (port.isOptional())
            {
                return port;
            }
        }
        return null;
    }

    public boolean canPortBeRemoved(boolean checkSource)
    {
        return getPortToRemove(checkSource) != null;
    }

    public boolean canPortBeAdded(boolean checkSource)
    {
        // Only the current count is compared with the side maximum; with the default
        // Integer.MAX_VALUE this is true in practice.
        return checkSource ? m_lSourcePorts.size() < getSourceMaximum() : m_lTargetPorts.size() < getTargetMaximum();
    }

    /**
     * A copy, for this template, of the full template's port that follows the ports shown here;
     * null when the full template has no further port.
     */
    public IGeneratedTransformPort getPortToBeAdded(IGeneratedTransformTemplate formulatedTemplate, boolean checkSource)
    {
        if (formulatedTemplate == null || !canPortBeAdded(checkSource))
        {
            return null;
        }
        IGeneratedTransformPort[] aFull = checkSource ? formulatedTemplate.getSourcePorts() : formulatedTemplate.getTargetPorts();
        // The count shown here is the index of the next full-template port: with 2 source ports
        // here and 4 in the full template, the port at index 2 is copied.
        int next = checkSource ? getSourcePortCount() : getTargetPortCount();
        if (next >= aFull.length)
        {
            return null;
        }
        // The copy is made with this template's ID as container and is not added here; clearing
        // its table also drops the option set that copy created.
        IGeneratedTransformPort port = aFull[next].copy(getID());
        port.setTable(null);
        return port;
    }

    // ------------------------------------------------------------------ minimum and maximum

    public void setSourceMinimum(int min)
    {
        // The limit setters record no undoable edit; they only fire an event.
        if (m_sourceMinimum != min)
        {
            m_sourceMinimum = min;
            fireModelChangedEvent(SOURCE_MINIMUM_CHANGED, null);
        }
    }

    public int getSourceMinimum()
    {
        return m_sourceMinimum;
    }

    public void setSourceMaximum(int max)
    {
        if (m_sourceMaximum != max)
        {
            m_sourceMaximum = max;
            fireModelChangedEvent(SOURCE_MAXIMUM_CHANGED, null);
        }
    }

    public int getSourceMaximum()
    {
        return m_sourceMaximum;
    }

    public void setTargetMinimum(int min)
    {
        if (m_targetMinimum != min)
        {
            m_targetMinimum = min;
            fireModelChangedEvent(TARGET_MINIMUM_CHANGED, null);
        }
    }

    public int getTargetMinimum()
    {
        return m_targetMinimum;
    }

    public void setTargetMaximum(int max)
    {
        if (m_targetMaximum != max)
        {
            m_targetMaximum = max;
            fireModelChangedEvent(TARGET_MAXIMUM_CHANGED, null);
        }
    }

    public int getTargetMaximum()
    {
        return m_targetMaximum;
    }

    // ------------------------------------------------------------------ copies and updates

    /** A new template, under the given container, with copies of the ports and the same limits. */
    public IGeneratedTransformTemplate copy(String role)
    {
        IGeneratedTransformTemplate newTemplate = getModel().getObjectFactory().createNewGeneratedTransformTemplate(role);
        startCompoundUndoable();
        try
        {
            for (int i = 0; i < m_lSourcePorts.size(); i++)
            {
                // Ports are copied in order, so each copy keeps its index and its default macro.
                newTemplate.addSourcePort(((IGeneratedTransformPort) m_lSourcePorts.get(i)).copy(newTemplate.getID()));
            }
            for (int i = 0; i < m_lTargetPorts.size(); i++)
            {
                newTemplate.addTargetPort(((IGeneratedTransformPort) m_lTargetPorts.get(i)).copy(newTemplate.getID()));
            }
            newTemplate.setSourceMinimum(getSourceMinimum());
            newTemplate.setSourceMaximum(getSourceMaximum());
            newTemplate.setTargetMinimum(getTargetMinimum());
            newTemplate.setTargetMaximum(getTargetMaximum());
            return newTemplate;
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** Removes the ports beyond the maximum of each side. */
    public IGeneratedTransformTemplate cleanPorts()
    {
        startCompoundUndoable();
        try
        {
            // Ports are removed from the end whether or not they are optional or hold a table;
            // with a maximum of 2 and 3 source ports, only the third goes.
            while (m_lSourcePorts.size() > getSourceMaximum())
            {
                removeSourcePort((IGeneratedTransformPort) m_lSourcePorts.get(m_lSourcePorts.size() - 1));
            }
            while (m_lTargetPorts.size() > getTargetMaximum())
            {
                removeTargetPort((IGeneratedTransformPort) m_lTargetPorts.get(m_lTargetPorts.size() - 1));
            }
        }
        finally
        {
            endCompoundUndoable();
        }
        return this;
    }

    /** Removes the optional ports that hold no table; they are shown when a table is added. */
    public IGeneratedTransformTemplate updateDisplayedPorts()
    {
        startCompoundUndoable();
        try
        {
            // A snapshot is iterated, so removing ports inside the loop skips none of them.
            IGeneratedTransformPort[] aPorts = getPorts();
            for (int i = 0; i < aPorts.length; i++)
            {
                if (aPorts[i].isOptional() && aPorts[i].getTable() == null)
                {
                    // The input flag chooses which list the port is removed from.
                    if (aPorts[i].isInputTemplate())
                        removeSourcePort(aPorts[i]);
                    else
                        removeTargetPort(aPorts[i]);
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
        return this;
    }

    /**
     * Brings this template up to a newer full template: its limits, the attributes of the ports
     * both have (the tables stay), its required ports this one lacks, and no ports beyond its
     * maximum.
     */
    public IGeneratedTransformTemplate updateTemplate(IGeneratedTransformTemplate ruleTemplate)
    {
        startCompoundUndoable();
        try
        {
            // The limits are set first so cleanPorts, run last, trims against the new maxima.
            setSourceMinimum(ruleTemplate.getSourceMinimum());
            setSourceMaximum(ruleTemplate.getSourceMaximum());
            setTargetMinimum(ruleTemplate.getTargetMinimum());
            setTargetMaximum(ruleTemplate.getTargetMaximum());
            updatePorts(m_lSourcePorts, ruleTemplate.getSourcePorts(), true);
            updatePorts(m_lTargetPorts, ruleTemplate.getTargetPorts(), false);
            cleanPorts();
        }
        finally
        {
            endCompoundUndoable();
        }
        return this;
    }

    private void updatePorts(List lPorts, IGeneratedTransformPort[] aRulePorts, boolean bSource)
    {
        for (int i = 0; i < aRulePorts.length; i++)
        {
            IGeneratedTransformPort rule = aRulePorts[i];
            // Ports are matched by position, not name: port i takes rule i's name, partner name,
            // limits and optional flag, while its table, input flag and description stay.
            if (i < lPorts.size())
            {
                IGeneratedTransformPort port = (IGeneratedTransformPort) lPorts.get(i);
                port.setName(rule.getName());
                port.setPartnerName(rule.getPartnerName());
                port.setMinimum(rule.getMinimum());
                port.setMaximum(rule.getMaximum());
                port.setOptional(rule.isOptional());
            }
            else if (!rule.isOptional())
            {
                // Rule ports beyond this side's count are added only when required; the copy's
                // table is cleared so it starts empty.
                IGeneratedTransformPort port = rule.copy(getID());
                port.setTable(null);
                if (bSource)
                    addSourcePort(port);
                else
                    addTargetPort(port);
            }
        }
    }

    // ------------------------------------------------------------------ state

    public boolean isChanged()
    {
        // The ports' own isChanged also covers their option sets, so any port or option edit lets
        // saveToOMR run.
        if (super.isChanged())
        {
            return true;
        }
        IGeneratedTransformPort[] aPorts = getPorts();
        for (int i = 0; i < aPorts.length; i++)
        {
            if (aPorts[i].isChanged())
            {
                return true;
            }
        }
        return false;
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // The template is deleted first, then each port with its option set.
        super.deleteFromOMR(omr);
        IGeneratedTransformPort[] aPorts = getPorts();
        for (int i = 0; i < aPorts.length; i++)
        {
            aPorts[i].deleteFromOMR(omr);
        }
    }

    public void updateIDs(Map mapIDs)
    {
        // New IDs pass on to each port, which passes them to its option set.
        super.updateIDs(mapIDs);
        IGeneratedTransformPort[] aPorts = getPorts();
        for (int i = 0; i < aPorts.length; i++)
        {
            aPorts[i].updateIDs(mapIDs);
        }
    }

    // ------------------------------------------------------------------ persistence

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        Prototype proto = (Prototype) omr.acquireOMRObject(this);
        // The fallbacks match the field defaults, so a template without stored limits is
        // unbounded.
        setSourceMinimum(loadIntOptionFromOMR(omr, SOURCE_MINIMUM, 0));
        setSourceMaximum(loadIntOptionFromOMR(omr, SOURCE_MAXIMUM, Integer.MAX_VALUE));
        setTargetMinimum(loadIntOptionFromOMR(omr, TARGET_MINIMUM, 0));
        setTargetMaximum(loadIntOptionFromOMR(omr, TARGET_MAXIMUM, Integer.MAX_VALUE));

        List props = proto.getPrototypeProperties();
        for (int i = 0; i < props.size(); i++)
        {
            // Only AssociationProperty entries become ports; other prototype properties are
            // skipped.
            if (props.get(i) instanceof AssociationProperty)
            {
                AssociationProperty mdoPort = (AssociationProperty) props.get(i);
                IGeneratedTransformPort port = getModel().getObjectFactory().createGeneratedTransformPort(mdoPort.getFQID());
                // The template is set before the port loads because the port's option display name
                // reads its macro; getPortIndex still gives -1 at this point.
                port.setOwningTemplate(this);
                port.loadFromOMR(omr);
                // The stored metadata type picks the side; addPort then refreshes the display name
                // with the real index.
                if (port.isInputTemplate())
                    addSourcePort(port);
                else
                    addTargetPort(port);
            }
        }
        // This clears the flag the setters and adds raised, though isChanged still reports true if
        // a port discarded stale option sets.
        setChanged(false);
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        if (!isChanged())
        {
            return;
        }
        super.saveToOMR(omr);
        Prototype proto = (Prototype) omr.acquireOMRObject(this);
        saveIntOptionToOMR(omr, SOURCE_MINIMUM, getSourceMinimum());
        saveIntOptionToOMR(omr, SOURCE_MAXIMUM, getSourceMaximum());
        saveIntOptionToOMR(omr, TARGET_MINIMUM, getTargetMinimum());
        saveIntOptionToOMR(omr, TARGET_MAXIMUM, getTargetMaximum());

        // The property list is rebuilt from the current ports, source first, so removed ports drop
        // out of the prototype.
        List props = proto.getPrototypeProperties(false);
        props.clear();
        IGeneratedTransformPort[] aPorts = getPorts();
        for (int i = 0; i < aPorts.length; i++)
        {
            // Each port saves itself first, skipping the write if unchanged, before its repository
            // object is listed.
            aPorts[i].saveToOMR(omr);
            props.add(omr.acquireOMRObject(aPorts[i]));
        }
        setChanged(false);
    }
}
