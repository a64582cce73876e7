/*
 * Models a transform whose sources and targets sit in the ports of a template, and keeps the port
 * contents and the transform's own source and target lists in step. Adding a data object fills a
 * given port, or the template's next free port, then lists the object with the superclass.
 * Removing empties the port and unlists the object once no port of that side holds it. Template
 * and port edits are grouped in compound undoables so one action undoes as a unit. The template
 * and the work tables in target ports are saved, loaded and deleted with the transform, beside an
 * update-table-metadata option.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMultiplePortTransformModel;
import com.ralnoro.etl.models.job.transforms.common.ITransformPort;
import com.ralnoro.etl.models.job.transforms.common.ITransformTemplate;
import com.ralnoro.etl.models.job.transforms.common.impl.BaseTransformTemplate;
import com.ralnoro.etl.models.job.transforms.common.impl.DefaultPortFactory;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base of the transforms whose sources and targets sit in named ports of a template (a business
 * rule flow's inputs and outputs, say). Each port holds at most one data object; adding a source
 * or target fills the port, removing it empties the port. The template is kept in the repository
 * with the transform.
 */
public abstract class AbstractMultiplePortTransformModel extends AbstractDataTransform implements IMultiplePortTransformModel
{
    /**
     * Name of the custom association that links the saved template to this transform; saveToOMR
     * writes it and loadFromOMR reads it.
     */
    private static final String TEMPLATE_LIST_NAME = "TransformTemplate";
    private static final String PORT_KIND = "port";

    /**
     * May be null. The port methods check for it and then answer empty lists, empty arrays or
     * false, or do nothing, while isComplete counts a null template as complete.
     */
    private ITransformTemplate m_template;
    private boolean m_bUpdateTableMetadata;
    /**
     * Builds each port; createPort then has it set the port's object types and name.
     */
    private final DefaultPortFactory m_portFactory = new DefaultPortFactory();

    public AbstractMultiplePortTransformModel(String sID, IModel model)
    {
        super(sID, model);
        // A failure to build the template is logged, not thrown, so the transform still exists but
        // its template stays null.
        try
        {
            addDefaultTemplate();
        }
        catch (MdException ex)
        {
            ModelLogger.getDefaultLogger().error("The port template of " + sID + " could not be created", ex);
        }
        catch (RemoteException ex)
        {
            ModelLogger.getDefaultLogger().error("The port template of " + sID + " could not be created", ex);
        }
    }

    // ------------------------------------------------------------------ template

    /** Creates the template a new transform starts with: one source port and one target port. */
    protected void addDefaultTemplate() throws MdException, RemoteException
    {
        ITransformTemplate template = createTemplate(createIDForNewObject(), getModel());
        // Each port's id is made by the model with this transform's id as the kind (see
        // createNewPort), and no role is given.
        template.addSourcePort(createNewPort(getModel(), getID(), null));
        template.addTargetPort(createNewPort(getModel(), getID(), null));
        // Going through setTemplate fires the change event and, when undo is supported, records
        // the change.
        setTemplate(template);
    }

    /** A new empty template whose ports this transform creates. */
    protected ITransformTemplate createTemplate(String sID, IModel model)
    {
        BaseTransformTemplate template = new BaseTransformTemplate(sID, model);
        // The transform is set as the template's port factory, so ports the template asks for can
        // come through createPort.
        template.setPortFactory(this);
        return template;
    }

    public ITransformPort<?> createPort(IModel parent, String sID, String sPortRole)
    {
        ITransformPort<?> port = m_portFactory.createPort(parent, sID, sPortRole);
        m_portFactory.setPortObjectTypes(port);
        m_portFactory.setPortObjectName(port);
        return port;
    }

    public ITransformPort<?> createNewPort(IModel parent, String sPortKind, String sPortRole)
    {
        // The id comes from the parent model with sPortKind as the kind; the callers here pass
        // this transform's id.
        return createPort(parent, parent.createIDForNewObject(sPortKind), sPortRole);
    }

    public ITransformTemplate getTemplate()
    {
        return m_template;
    }

    /** Whether the template may be replaced by the new one. */
    protected boolean canSetTemplate(ITransformTemplate newTemplate)
    {
        // Subclasses override this to veto a template; false makes setTemplate return without an
        // event or edit.
        return true;
    }

    /** Hook run before a new template is set. */
    protected void templateChangedRequested(ITransformTemplate newTemplate)
    {
    }

    public void setTemplate(ITransformTemplate template)
    {
        // Setting the same template again does nothing.
        if (template == m_template || !canSetTemplate(template))
        {
            return;
        }
        // The compound undoable groups any edits the hook makes with the template change, so one
        // undo reverts both; finally closes it even when a step throws.
        startCompoundUndoable();
        try
        {
            // The hook runs while the old template is still in the field.
            templateChangedRequested(template);
            ITransformTemplate old = m_template;
            m_template = template;
            // The event carries the new template first, then the old one.
            fireModelChangedEvent(TEMPLATE_CHANGED, template, old);
            if (isUndoSupported())
            {
                undoableEditHappened(new SetTemplateUndoable(old, template));
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    // ------------------------------------------------------------------ ports

    public List<ITransformPort<? extends IDataObject>> getSourcePorts()
    {
        return portsOf(true);
    }

    public List<ITransformPort<? extends IDataObject>> getTargetPorts()
    {
        return portsOf(false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<ITransformPort<? extends IDataObject>> portsOf(boolean bSource)
    {
        if (m_template == null)
        {
            return Collections.emptyList();
        }
        // The raw cast only widens the generic type of the template's own port list.
        return (List) (bSource ? m_template.getSourcePorts() : m_template.getTargetPorts());
    }

    public List<ITransformPort<? extends IDataObject>> getSourcePortsMissingObjects()
    {
        return missingObjects(getSourcePorts());
    }

    public List<ITransformPort<? extends IDataObject>> getTargetPortsMissingObjects()
    {
        return missingObjects(getTargetPorts());
    }

    /**
     * Keeps list order; an empty input gives an empty list.
     */
    private static List<ITransformPort<? extends IDataObject>> missingObjects(List<ITransformPort<? extends IDataObject>> lPorts)
    {
        List<ITransformPort<? extends IDataObject>> lMissing = new ArrayList<ITransformPort<? extends IDataObject>>();
        for (ITransformPort<? extends IDataObject> port : lPorts)
        {
            if (port.getObject() == null)
            {
                lMissing.add(port);
            }
        }
        return lMissing;
    }

    public ITransformPort<? extends IDataObject> findPortByName(String sName, List<ITransformPort<? extends IDataObject>> lPorts)
    {
        for (ITransformPort<? extends IDataObject> port : lPorts)
        {
            // A null name matches no port, so the result is null; the first match in list order
            // wins.
            if (sName != null && sName.equals(port.getName()))
            {
                return port;
            }
        }
        return null;
    }

    public ITransformPort<? extends IDataObject> findPortByPartnerName(String sPartnerName,
        List<ITransformPort<? extends IDataObject>> lPorts)
    {
        for (ITransformPort<? extends IDataObject> port : lPorts)
        {
            // Same rule as findPortByName, on the partner name: null matches nothing and the first
            // match wins.
            if (sPartnerName != null && sPartnerName.equals(port.getPartnerName()))
            {
                return port;
            }
        }
        return null;
    }

    public int[] getSourcePortIndexWithObject(IDataObject object)
    {
        // Without a template the empty array means no port holds the object.
        return m_template == null ? new int[0] : m_template.findInSourcePorts(object);
    }

    public int[] getTargetPortIndexWithObject(IDataObject object)
    {
        return m_template == null ? new int[0] : m_template.findInTargetPorts(object);
    }

    public ITransformPort<?>[] getSourcePortsWithObject(IDataObject object)
    {
        return portsWithObject(getSourcePorts(), object);
    }

    public ITransformPort<?>[] getTargetPortsWithObject(IDataObject object)
    {
        return portsWithObject(getTargetPorts(), object);
    }

    public ITransformPort<?> getTargetPortWithObject(IDataObject object)
    {
        ITransformPort<?>[] aPorts = getTargetPortsWithObject(object);
        // The first target port holding the object, in port order, or null when none does.
        return aPorts.length == 0 ? null : aPorts[0];
    }

    private static ITransformPort<?>[] portsWithObject(List<ITransformPort<? extends IDataObject>> lPorts, IDataObject object)
    {
        List<ITransformPort<?>> lFound = new ArrayList<ITransformPort<?>>();
        for (ITransformPort<? extends IDataObject> port : lPorts)
        {
            // Compares by identity, not equals; a null object therefore matches every empty port.
            if (port.getObject() == object)
            {
                lFound.add(port);
            }
        }
        return lFound.toArray(new ITransformPort<?>[lFound.size()]);
    }

    public void addPort(boolean bSource, ITransformPort port)
    {
        // Without a template the port is dropped silently.
        if (m_template == null)
        {
            return;
        }
        if (bSource)
        {
            m_template.addSourcePort(port);
        }
        else
        {
            m_template.addTargetPort(port);
        }
        // Fired after the port is in the template, so listeners see the new port list.
        fireModelChangedEvent(TEMPLATE_CHANGED, m_template);
    }

    public void removePort(boolean bSource, ITransformPort port)
    {
        if (m_template == null)
        {
            return;
        }
        // One compound undoable covers emptying the port and removing it.
        startCompoundUndoable();
        try
        {
            IDataObject object = (IDataObject) port.getObject();
            // A filled port is emptied first through removeDataSource or removeDataTarget, which
            // also unlist the object when no other port of that side holds it; only then is the
            // port itself taken out.
            if (object != null)
            {
                if (bSource)
                {
                    removeDataSource(port, object);
                }
                else
                {
                    removeDataTarget(port, object);
                }
            }
            if (bSource)
            {
                m_template.removeSourcePort(port);
            }
            else
            {
                m_template.removeTargetPort(port);
            }
            fireModelChangedEvent(TEMPLATE_CHANGED, m_template);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    public boolean isAddInputAvailable()
    {
        // The template decides whether a port may be added; with no template none can be.
        return m_template != null && m_template.canPortBeAdded(true);
    }

    public boolean isAddOutputAvailable()
    {
        return m_template != null && m_template.canPortBeAdded(false);
    }

    public boolean isDeleteInputAvailable()
    {
        return m_template != null && m_template.canPortBeRemoved(true);
    }

    public boolean isDeleteOutputAvailable()
    {
        return m_template != null && m_template.canPortBeRemoved(false);
    }

    public void addInput()
    {
        if (isAddInputAvailable())
        {
            // The new port gets no role, like the ports of the default template.
            addPort(true, createNewPort(getModel(), getID(), null));
        }
    }

    public void addOutput()
    {
        if (isAddOutputAvailable())
        {
            addPort(false, createNewPort(getModel(), getID(), null));
        }
    }

    public void deleteInput()
    {
        if (isDeleteInputAvailable())
        {
            // The template picks which port goes; removePort empties it before removing it.
            removePort(true, m_template.getPortToRemove(true));
        }
    }

    public void deleteOutput()
    {
        if (isDeleteOutputAvailable())
        {
            removePort(false, m_template.getPortToRemove(false));
        }
    }

    // ------------------------------------------------------------------ sources and targets through ports

    /** The table of the first source port; null when it holds none. */
    public IPhysicalTable getSourceTable()
    {
        List<ITransformPort<? extends IDataObject>> lPorts = getSourcePorts();
        // Only the first source port counts: if it is empty or holds something other than a
        // physical table, the result is null even when later ports hold tables.
        if (lPorts.isEmpty() || !(lPorts.get(0).getObject() instanceof IPhysicalTable))
        {
            return null;
        }
        return (IPhysicalTable) lPorts.get(0).getObject();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addDataSource(ITransformPort port, IDataObject source)
    {
        startCompoundUndoable();
        try
        {
            // A null port only skips filling a port; the source is still added to the transform's
            // list.
            if (port != null)
            {
                port.setObject(source);
            }
            // A super call, so the superclass's one-argument method runs, not this class's
            // override, and no second port is looked for.
            super.addDataSource(source);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addDataTarget(ITransformPort port, IDataObject target)
    {
        startCompoundUndoable();
        try
        {
            if (port != null)
            {
                port.setObject(target);
            }
            super.addDataTarget(target);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** A source without a port goes into the first source port that holds none. */
    public void addDataSource(IDataObject source)
    {
        // A source already listed is skipped, so adding it twice fills no second port.
        if (containsInDataSources(source))
        {
            return;
        }
        // With no template the port is null and the source only goes into the transform's list.
        addDataSource(m_template == null ? null : m_template.getNextAvailablePort(true), source);
    }

    public void addDataTarget(IDataObject target)
    {
        if (containsInDataTargets(target))
        {
            return;
        }
        addDataTarget(m_template == null ? null : m_template.getNextAvailablePort(false), target);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void removeDataSource(ITransformPort<? extends IDataObject> port, IDataObject source)
    {
        startCompoundUndoable();
        try
        {
            // The port is emptied only if it holds this very object; a port holding something else
            // is left as it is.
            if (port != null && port.getObject() == source)
            {
                ((ITransformPort) port).setObject(null);
            }
            // The object is unlisted only when no source port still holds it: an object in ports 0
            // and 2, removed through port 0, stays listed because port 2 still holds it.
            if (getSourcePortsWithObject(source).length == 0)
            {
                super.removeDataSource(source);
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void removeDataTarget(ITransformPort<? extends IDataObject> port, IDataObject target)
    {
        startCompoundUndoable();
        try
        {
            if (port != null && port.getObject() == target)
            {
                ((ITransformPort) port).setObject(null);
            }
            // Same rule as for sources: the target stays listed while any target port still holds
            // it.
            if (getTargetPortsWithObject(target).length == 0)
            {
                super.removeDataTarget(target);
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** The source leaves every port that holds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void removeDataSource(IDataObject source)
    {
        startCompoundUndoable();
        try
        {
            // Unlike the port form, this one empties every source port holding the object and
            // always unlists it.
            ITransformPort<?>[] aPorts = getSourcePortsWithObject(source);
            for (int i = 0; i < aPorts.length; i++)
            {
                ((ITransformPort) aPorts[i]).setObject(null);
            }
            super.removeDataSource(source);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void removeDataTarget(IDataObject target)
    {
        startCompoundUndoable();
        try
        {
            // Empties every target port holding the target, then always unlists it.
            ITransformPort<?>[] aPorts = getTargetPortsWithObject(target);
            for (int i = 0; i < aPorts.length; i++)
            {
                ((ITransformPort) aPorts[i]).setObject(null);
            }
            super.removeDataTarget(target);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    // ------------------------------------------------------------------ options and state

    public boolean isUpdateTableMetadata()
    {
        return m_bUpdateTableMetadata;
    }

    public void setUpdateTableMetadata(boolean bEnabled)
    {
        // An unchanged value fires nothing.
        if (bEnabled == m_bUpdateTableMetadata)
        {
            return;
        }
        m_bUpdateTableMetadata = bEnabled;
        // The option model listener reacts to this event by writing YES or NO into the prompt.
        fireModelChangedEvent(UPDATE_TABLE_METADATA_CHANGED, Boolean.valueOf(bEnabled));
    }

    /** Complete when the required ports hold their tables. */
    public boolean isComplete()
    {
        // Without a template only the superclass's checks count; with one, both port sides must
        // also be complete as the template judges them.
        return super.isComplete()
            && (m_template == null || (m_template.isSourcePortsComplete() && m_template.isTargetPortsComplete()));
    }

    public List getReasonsIncomplete()
    {
        // One reason is added for each incomplete port side, so at most two are added to the
        // superclass's list.
        List lReasons = super.getReasonsIncomplete();
        if (m_template != null && !m_template.isSourcePortsComplete())
        {
            lReasons.add(RB.getStringResource("AbstractMultiplePortTransformModel.SourcePortsIncomplete.txt"));
        }
        if (m_template != null && !m_template.isTargetPortsComplete())
        {
            lReasons.add(RB.getStringResource("AbstractMultiplePortTransformModel.TargetPortsIncomplete.txt"));
        }
        return lReasons;
    }

    /** Hook run before the lists of the transform are loaded from the repository. */
    protected void clearListsBeforeLoad()
    {
    }

    /** Puts a table into the source port of the index (adding ports up to it when needed). */
    @SuppressWarnings({"rawtypes"})
    protected void addSourceTable(int iPortIndex, IDataObject table)
    {
        List<ITransformPort<? extends IDataObject>> lPorts = getSourcePorts();
        // Ports are appended until the index exists: index 2 with one port adds two ports, giving
        // three, and the table goes into the third. The list is read again after each add.
        while (m_template != null && lPorts.size() <= iPortIndex)
        {
            m_template.addSourcePort(createNewPort(getModel(), getID(), null));
            lPorts = getSourcePorts();
        }
        // With no template the loop never runs, so for any index the port is null and the table
        // only joins the sources.
        addDataSource(iPortIndex < lPorts.size() ? (ITransformPort) lPorts.get(iPortIndex) : null, table);
    }

    // ------------------------------------------------------------------ persistence

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.saveToOMR(omr);
        if (m_template != null)
        {
            // The template is saved before the association that points to it is written below.
            m_template.saveToOMR(omr);
        }
        // a work table a port holds (one the step made for an output) is the step's own: saved with it
        for (ITransformPort<? extends IDataObject> port : getTargetPorts())
        {
            if (port.getObject() instanceof IWorkTable)
            {
                ((IPersistableObject) port.getObject()).saveToOMR(omr);
            }
        }
        // The list holds the template alone, or nothing when there is none; loadFromOMR reads only
        // its first entry.
        saveCustomListToOMR(omr, TEMPLATE_LIST_NAME,
            m_template == null ? new IPersistableObject[0] : new IPersistableObject[] { m_template });
        saveBooleanOptionToOMR(omr, UPDATE_TABLE_METADATA_PROMPT_NAME, m_bUpdateTableMetadata);
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // The hook runs before the superclass load, so a subclass can clear lists that the load
        // fills again.
        clearListsBeforeLoad();
        super.loadFromOMR(omr);
        // The template is saved as a prototype, which the object factory makes as a user-defined
        // transform's definition: it is made here, this transform creating its ports.
        List lTemplates = findAllCustomAssociations(omr, omr.acquireOMRObject(this), TEMPLATE_LIST_NAME);
        List lAssociated = lTemplates.isEmpty() ? Collections.EMPTY_LIST
            : ((CustomAssociation) lTemplates.get(0)).getAssociatedObjects();
        if (!lAssociated.isEmpty())
        {
            Root mdoTemplate = (Root) lAssociated.get(0);
            // A template already in the model under that id is reused; only when none is found is
            // a new one made and loaded.
            ITransformTemplate template = (ITransformTemplate) getModel().getObject(mdoTemplate.getFQID());
            if (template == null)
            {
                template = createTemplate(mdoTemplate.getFQID(), getModel());
                template.loadFromOMR(omr);
            }
            // Assigned directly, not through setTemplate, so loading fires no change event and
            // records no undo edit. With nothing saved, the template from the constructor stays.
            m_template = template;
        }
        // A missing option loads as false.
        m_bUpdateTableMetadata = loadBooleanOptionFromOMR(omr, UPDATE_TABLE_METADATA_PROMPT_NAME, false);
        // Marks the transform as unchanged after loading; isChanged still reports a template that
        // says it has changed.
        setChanged(false);
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // The template is deleted before the transform, and only when isNew() is false.
        if (m_template != null && !isNew())
        {
            m_template.deleteFromOMR(omr);
        }
        super.deleteFromOMR(omr);
    }

    public boolean isChanged()
    {
        // A change inside the template also counts as a change of the transform.
        return super.isChanged() || (m_template != null && m_template.isChanged());
    }

    public void updateIDs(Map mapIDs)
    {
        super.updateIDs(mapIDs);
        if (m_template != null)
        {
            // The template's ids are remapped with the same map as the transform's.
            m_template.updateIDs(mapIDs);
        }
    }

    /** The step's setup, then the code the transform writes for its ports (getCodeForTransform). */
    public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean bValidateCode) throws CodegenException,
        MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // The superclass writes into the segment first; its return value is dropped and the same
        // segment goes on to getCodeForTransform.
        super.getGeneratedCode(codeSegment, bValidateCode);
        return getCodeForTransform(codeSegment, bValidateCode);
    }

    /** The transform's own code; none here. */
    protected ICodeSegment getCodeForTransform(ICodeSegment codeSegment, boolean bValidateCode) throws CodegenException,
        MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // Subclasses override this to append their code; here the segment comes back unchanged.
        return codeSegment;
    }

    private class SetTemplateUndoable extends AbstractUndoableEdit
    {
        private ITransformTemplate m_old;
        private ITransformTemplate m_new;

        SetTemplateUndoable(ITransformTemplate old, ITransformTemplate newTemplate)
        {
            m_old = old;
            m_new = newTemplate;
        }

        public void undo()
        {
            super.undo();
            // Undo and redo set the field directly, not through setTemplate, so neither runs the
            // veto or the hook nor records a new edit; the event names the restored template
            // first.
            m_template = m_old;
            fireModelChangedEvent(TEMPLATE_CHANGED, m_old, m_new);
        }

        public void redo()
        {
            super.redo();
            m_template = m_new;
            fireModelChangedEvent(TEMPLATE_CHANGED, m_new, m_old);
        }
    }
}
