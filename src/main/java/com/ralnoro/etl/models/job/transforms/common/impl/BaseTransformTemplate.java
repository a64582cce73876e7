/*
 * Models a transform template that keeps two ordered lists of ports, source and target, along with
 * minimum and maximum counts for each side, and checks whether those ports are bound and complete.
 * Adding a port, removing one or changing a limit records an undoable edit when undo is supported
 * and fires a model-changed event. loadFromOMR rebuilds the ports from the prototype's association
 * properties and then trims each list to its maximum. saveToOMR writes the four limits and every
 * port, source ports first, back to the repository. Ports register this template as a notify
 * listener while they are in a list and unregister when they are removed.
 */
package com.ralnoro.etl.models.job.transforms.common.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.transforms.common.IPortFactory;
import com.ralnoro.etl.models.job.transforms.common.ITransformPort;
import com.ralnoro.etl.models.job.transforms.common.ITransformTemplate;
import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Prototype;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

import org.apache.commons.lang.ArrayUtils;

/**
 * Port lists and limits are only changed through the add, remove and set methods below, which
 * record an undoable edit first when isUndoSupported is true, so undo and redo can replay them.
 */
public class BaseTransformTemplate extends AbstractPersistableObject implements ITransformTemplate {

  private static final String SOURCE_MINIMUM = "SourceMinimum";
  private static final String SOURCE_MAXIMUM = "SourceMaximum";
  private static final String TARGET_MINIMUM = "TargetMinimum";
  private static final String TARGET_MAXIMUM = "TargetMaximum";

  /**
   * These lists are live and are handed out directly by getSourcePorts and getTargetPorts; order
   * matters because indices appear in events, findIn results and getPortIndex.
   */
  private List<ITransformPort<?>> m_lstSourcePorts = new ArrayList<ITransformPort<?>>();
  private List<ITransformPort<?>> m_lstTargetPorts = new ArrayList<ITransformPort<?>>();

  /**
   * The minimums default to 0, meaning no bound ports are required; the maximums default to
   * Integer.MAX_VALUE, meaning no limit.
   */
  private int m_sourceMinimum = 0;
  private int m_sourceMaximum = Integer.MAX_VALUE;
  private int m_targetMinimum = 0;
  private int m_targetMaximum = Integer.MAX_VALUE;

  /**
   * Stays null until setPortFactory is called.
   */
  private IPortFactory m_factory;

  private static final String DEFAULT_NAME = "PFDTEMPLATE";

  public BaseTransformTemplate(final String sID, final IModel model) {
    super(sID, model);
  }

  @Override
  public void setPortFactory(final IPortFactory factory) {
    m_factory = factory;
  }

  @Override
  public IPortFactory getPortFactory() {
    // With no factory set, a new DefaultPortFactory is created on every call and is not stored, so
    // repeated calls return different instances.
    if (m_factory == null) {
      return new DefaultPortFactory();
    }
    return m_factory;
  }

  @Override
  public String getDefaultName() {
    return DEFAULT_NAME;
  }

  /**
   * Extends the parent's map: "PrototypeProperties" is appended to any existing "Prototype" list
   * (or to a new one), and the "AssociationProperty" entry is replaced outright by a list holding
   * only "UsingPrototype".
   */
  @Override
  public Map getOMRLoadTemplateMap() {
    final Map map = super.getOMRLoadTemplateMap();
    List lAssociations = (List) map.get("Prototype");

    if (lAssociations == null) {
      lAssociations = new ArrayList();
    }

    lAssociations.add("PrototypeProperties");
    map.put("Prototype", lAssociations);

    lAssociations = new ArrayList();
    lAssociations.add("UsingPrototype");
    map.put("AssociationProperty", lAssociations);

    return map;
  }

  @Override
  public int getSourcePortCount() {
    return m_lstSourcePorts.size();
  }

  /**
   * Counts ports that have an object bound, not ports that exist; with three source ports and one
   * bound, this returns 1 while getSourcePortCount returns 3.
   */
  @Override
  public int getSourceCount() {
    int i = 0;

    for (final ITransformPort<?> port : getSourcePorts()) {
      if (port.getObject() != null) {
        i++;
      }
    }

    return i;
  }

  @Override
  public int getTargetCount() {
    int i = 0;

    for (final ITransformPort<?> port : getTargetPorts()) {
      if (port.getObject() != null) {
        i++;
      }
    }

    return i;
  }

  @Override
  public int getTargetPortCount() {
    return m_lstTargetPorts.size();
  }

  @Override
  public Map getOMRCheckOutTemplateMap() {
    return null;
  }

  @Override
  public Map getOMRCopyTemplateMap() {
    return null;
  }

  @Override
  public Map getOMRExportTemplateMap() {
    return null;
  }

  @Override
  public String getOMRType() {
    return "Prototype";
  }

  /**
   * The minimums are compared with bound-object counts, so a template with two empty source ports
   * and a source minimum of 1 is incomplete even though both ports exist.
   */
  @Override
  public boolean isComplete() {
    return super.isComplete() && isSourcePortsComplete() && isTargetPortsComplete() && getSourceCount() >= getSourceMinimum() && getTargetCount() >= getTargetMinimum();
  }

  @Override
  public boolean isSourcePortsComplete() {
    for (final ITransformPort<?> port : getSourcePorts()) {
      if (!port.isComplete()) {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns the columns of all tables attached to the source ports.
   */
  private IColumn[] getAllSourceColumns() {
    // iterate the source ports and build a list of all columns from each port

    final List<IColumn> cs = new ArrayList<IColumn>();

    // Only ports bound to an ITable add columns; unbound ports and other object types add nothing,
    // so the result can be an empty array.
    for (final ITransformPort<?> p : getSourcePorts()) {
      if (p.getObject() instanceof ITable) {
        cs.addAll(Arrays.asList(((ITable) p.getObject()).getColumns()));
      }
    }

    return cs.toArray(new IColumn[cs.size()]);
  }

  /**
   * Each target port is checked against the columns of all source tables, recomputed for each
   * port; the first incomplete port stops the loop.
   */
  @Override
  public boolean isTargetPortsComplete() {
    for (final ITransformPort<?> port : getTargetPorts()) {
      if (!port.isComplete(getAllSourceColumns())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds on the parent's list and appends reasons in order: source ports, target ports, then the
   * two minimum-count messages, each formatted with the required minimum.
   */
  @Override
  public List getReasonsIncomplete() {
    final List lst = super.getReasonsIncomplete();

    for (final ITransformPort<?> port : getSourcePorts()) {
      lst.addAll(port.getReasonsIncomplete());
    }

    for (final ITransformPort<?> port : getTargetPorts()) {
      lst.addAll(port.getReasonsIncomplete(getAllSourceColumns()));
    }

    if (getSourceCount() < getSourceMinimum()) {
      lst.add(MessageFormat.format(RB.getStringResource("BaseTransformTemplate.MinSource.error.txt"), new Integer(getSourceMinimum())));
    }

    if (getTargetCount() < getTargetMinimum()) {
      lst.add(MessageFormat.format(RB.getStringResource("BaseTransformTemplate.MinTarget.error.txt"), new Integer(getTargetMinimum())));
    }

    return lst;
  }

  /**
   * True if the template itself or any of its ports reports a change, so editing a single port
   * makes the template count as changed for saveToOMR.
   */
  @Override
  public boolean isChanged() {
    if (super.isChanged()) {
      return true;
    }

    for (final ITransformPort<?> port : getAllPorts()) {
      if (port.isChanged()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Ports are deleted before the template, sources first and then targets.
   */
  @Override
  public void delete() {
    for (final ITransformPort<?> port : getAllPorts()) {
      port.delete();
    }
    super.delete();
  }

  /**
   * Unlike delete, the template's repository object is removed first and its ports afterwards.
   */
  @Override
  public void deleteFromOMR(final OMRAdapter omr) throws MdException, RemoteException {
    super.deleteFromOMR(omr);

    for (final ITransformPort<?> port : getAllPorts()) {
      port.deleteFromOMR(omr);
    }

  }

  /**
   * Matches by reference (==), not equals, and returns every matching index in ascending order;
   * for ports bound to [A, B, A], looking up A gives {0, 2}, and an object with no match gives an
   * empty array.
   */
  @Override
  public int[] findInSourcePorts(final IObject obj) {
    final List<Integer> ind = new ArrayList<Integer>();
    final List<ITransformPort<?>> ports = getSourcePorts();
    for (int i = 0; i < ports.size(); i++) {
      if (ports.get(i).getObject() == obj) {
        ind.add(new Integer(i));
      }
    }
    return ArrayUtils.toPrimitive(ind.toArray(new Integer[ind.size()]));
  }

  @Override
  public int[] findInTargetPorts(final IObject obj) {
    final List<Integer> ind = new ArrayList<Integer>();
    final List<ITransformPort<?>> ports = getTargetPorts();
    for (int i = 0; i < ports.size(); i++) {
      if (ports.get(i).getObject() == obj) {
        ind.add(new Integer(i));
      }
    }
    return ArrayUtils.toPrimitive(ind.toArray(new Integer[ind.size()]));
  }

  /**
   * A null object always gives 0 here, whereas findInTargetPorts(null) returns the indices of
   * unbound ports.
   */
  @Override
  public int getNumberTimesObjectUsedInTargets(final IObject object) {
    int cnt = 0;
    if (object != null) {
      final List<ITransformPort<?>> ports = getTargetPorts();
      for (int i = 0; i < ports.size(); i++) {
        if (ports.get(i).getObject() == object) {
          cnt++;
        }
      }
    }
    return cnt;
  }

  @Override
  public int getNumberTimesObjectUsedInSources(final IObject object) {
    int cnt = 0;
    if (object != null) {
      final List<ITransformPort<?>> ports = getSourcePorts();
      for (int i = 0; i < ports.size(); i++) {
        if (ports.get(i).getObject() == object) {
          cnt++;
        }
      }
    }
    return cnt;
  }

  @Override
  public void addSourcePort(final ITransformPort<?> port) {
    addSourcePort(m_lstSourcePorts.size(), port);
  }

  /**
   * Ignores a port the list already contains, as judged by equals; otherwise index must be between
   * 0 and the current size or List.add throws IndexOutOfBoundsException.
   */
  @Override
  public void addSourcePort(final int index, final ITransformPort<?> port) {
    if (m_lstSourcePorts.contains(port)) {
      return;
    }

    // The steps run between startCompoundUndoable and endCompoundUndoable, and the end sits in
    // finally so the bracket is closed even if a step throws.
    startCompoundUndoable();
    try {
      if (isUndoSupported()) {
        undoableEditHappened(new AddSourcePortUndoable(port));
      }

      m_lstSourcePorts.add(index, port);

      // a port maximum of 0 means unlimited
      int max = port.getMaximum();
      // For example, a port whose maximum is 0 raises the template's source maximum to
      // Integer.MAX_VALUE, while a port whose maximum is 2 sets it to 2.
      if (max == 0) {
        max = Integer.MAX_VALUE;
      }

      port.setAsInputTemplate(true);
      // Each added source port overwrites the template's source maximum and minimum with its own
      // values, so the last port added decides both limits rather than any combination of them.
      setSourceMaximum(max);
      setSourceMinimum(port.getMinimum());

      port.setOwningTemplate(this);

      // Clearing the port from the deleted-objects set means a port that was removed and then
      // added back is not treated as deleted.
      removeFromDeletedObjects(port);
      port.addNotifyListener(this);

      fireModelChangedEvent("ITransformTemplate:SourcePortAdded", port, new Integer(index));
    } finally {
      endCompoundUndoable();
    }

  }

  /**
   * Ports not in the list are ignored; a removed port goes into the deleted-objects set and stops
   * sending notifications to this template.
   */
  @Override
  public void removeSourcePort(final ITransformPort<?> port) {
    if (!m_lstSourcePorts.contains(port)) {
      return;
    }

    startCompoundUndoable();
    try {
      if (isUndoSupported()) {
        undoableEditHappened(new RemoveSourcePortUndoable(port));
      }

      fireModelChangedEvent("ITransformTemplate:SourcePortRemoved", port);
      m_lstSourcePorts.remove(port);

      addToDeletedObjects(port);
      port.removeNotifyListener(this);

      fireModelChangedEvent("ITransformTemplate:SourcePortRemoved", port);
    } finally {
      endCompoundUndoable();
    }
  }

  @Override
  public List<ITransformPort<?>> getSourcePorts() {
    return m_lstSourcePorts;
  }

  @Override
  public ITransformPort<?> findSourcePort(final String partnerName) {
    for (final ITransformPort<?> p : getSourcePorts()) {
      if (ObjectComparator.isEqual(p.getPartnerName(), partnerName)) {
        return p;
      }
    }
    return null;
  }

  @Override
  public void addTargetPort(final ITransformPort<?> port) {
    addTargetPort(m_lstTargetPorts.size(), port);
  }

  /**
   * Same flow as addSourcePort, except that the target limits are left unchanged and the port is
   * marked as not being an input template.
   */
  @Override
  public void addTargetPort(final int index, final ITransformPort<?> port) {
    if (m_lstTargetPorts.contains(port)) {
      return;
    }

    startCompoundUndoable();
    try {
      if (isUndoSupported()) {
        undoableEditHappened(new AddTargetPortUndoable(port));
      }
      m_lstTargetPorts.add(index, port);
      port.setAsInputTemplate(false);

      port.setOwningTemplate(this);

      removeFromDeletedObjects(port);
      port.addNotifyListener(this);

      fireModelChangedEvent("ITransformTemplate:TargetPortAdded", port, new Integer(index));
    } finally {
      endCompoundUndoable();
    }

  }

  /**
   * Uses the port's own input-template flag to choose which list to search; a port in neither list
   * gives -1 from indexOf.
   */
  @Override
  public int getPortIndex(final ITransformPort<?> port) {
    if (port.isInputTemplate()) {
      return m_lstSourcePorts.indexOf(port);
    }
    return m_lstTargetPorts.indexOf(port);
  }

  /**
   * The undoable edit is recorded after the port has left the list, whereas removeSourcePort
   * records it before.
   */
  @Override
  public void removeTargetPort(final ITransformPort<?> port) {
    if (!m_lstTargetPorts.contains(port)) {
      return;
    }

    startCompoundUndoable();

    try {
      fireModelChangedEvent("ITransformTemplate:TargetPortRemoved", port);
      m_lstTargetPorts.remove(port);
      if (isUndoSupported()) {
        undoableEditHappened(new RemoveTargetPortUndoable(port));
      }
      addToDeletedObjects(port);
      port.removeNotifyListener(this);

      fireModelChangedEvent("ITransformTemplate:TargetPortRemoved", port);
    } finally {
      endCompoundUndoable();
    }

  }

  @Override
  public List<ITransformPort<?>> getTargetPorts() {
    return m_lstTargetPorts;
  }

  @Override
  public ITransformPort<?> findTargetPort(final String partnerName) {
    for (final ITransformPort<?> p : getTargetPorts()) {
      if (ObjectComparator.isEqual(p.getPartnerName(), partnerName)) {
        return p;
      }
    }
    return null;
  }

  /**
   * Setting the current value does nothing, so no undo entry and no event; otherwise the old value
   * is captured for undo before it is overwritten.
   */
  @Override
  public void setSourceMinimum(final int min) {
    if (m_sourceMinimum == min) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetSourceMinimumUndoable(m_sourceMinimum, min));
    }
    m_sourceMinimum = min;
    fireModelChangedEvent("ITransformTemplate:SourceMinimumChanged", null);
  }

  @Override
  public int getSourceMinimum() {
    return m_sourceMinimum;
  }

  @Override
  public void setSourceMaximum(final int max) {
    if (m_sourceMaximum == max) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetSourceMaximumUndoable(m_sourceMaximum, max));
    }
    m_sourceMaximum = max;
    fireModelChangedEvent("ITransformTemplate:SourceMaximumChanged", null);
  }

  @Override
  public int getSourceMaximum() {
    return m_sourceMaximum;
  }

  @Override
  public void setTargetMinimum(final int min) {
    if (m_targetMinimum == min) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetTargetMinimumUndoable(m_targetMinimum, min));
    }
    m_targetMinimum = min;
    fireModelChangedEvent("ITransformTemplate:TargetMinimumChanged", null);
  }

  @Override
  public int getTargetMinimum() {
    return m_targetMinimum;
  }

  @Override
  public void setTargetMaximum(final int max) {
    if (m_targetMaximum == max) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetTargetMaximumUndoable(m_targetMaximum, max));
    }
    m_targetMaximum = max;
    fireModelChangedEvent("ITransformTemplate:TargetMaximumChanged", null);
  }

  @Override
  public int getTargetMaximum() {
    return m_targetMaximum;
  }

  /**
   * Returns a new list with source ports followed by target ports, so callers may change it
   * without touching the template's own lists.
   */
  private List<ITransformPort<?>> getAllPorts() {
    final List<ITransformPort<?>> templates = new ArrayList<ITransformPort<?>>();
    templates.addAll(getSourcePorts());
    templates.addAll(getTargetPorts());
    return templates;
  }

  @Override
  public List<ITransformPort<?>> getPorts() {
    return getAllPorts();
  }

  /**
   * Each port is copied using the new template's ID and added on the side matching its input flag.
   */
  @Override
  public ITransformTemplate copy(final ITransformTemplate newTemplate) {
    startCompoundUndoable();
    try {
      for (final ITransformPort<?> port : getAllPorts()) {

        if (port.isInputTemplate()) {
          newTemplate.addSourcePort(port.copy(newTemplate.getID()));
        } else {
          newTemplate.addTargetPort(port.copy(newTemplate.getID()));
        }
      }
      // The limits are set after the ports because each addSourcePort on newTemplate overwrites
      // its source limits with that port's values; setting them last gives the copy this
      // template's limits.
      newTemplate.setSourceMaximum(getSourceMaximum());
      newTemplate.setSourceMinimum(getSourceMinimum());
      newTemplate.setTargetMaximum(getTargetMaximum());
      newTemplate.setTargetMinimum(getTargetMinimum());

      return newTemplate;
    } finally {
      endCompoundUndoable();
    }
  }

  /**
   * Counts optional ports on the chosen side, whether or not they are bound.
   */
  @Override
  public int getOptionalPortCount(final boolean sourcePorts) {
    int cnt = 0;
    for (final ITransformPort<?> port : sourcePorts ? getSourcePorts() : getTargetPorts()) {
      if (port.isOptional()) {
        cnt++;
      }
    }
    return cnt;
  }

  @Override
  public boolean canPortBeRemoved(final boolean sourcePorts) {
    return getPortToRemove(sourcePorts) != null;
  }

  /**
   * Returns the first optional port in list order, or null when the side has no optional port;
   * canPortBeRemoved depends on this.
   */
  @Override
  public ITransformPort<?> getPortToRemove(final boolean sourcePorts) {
    for (final ITransformPort<?> port : sourcePorts ? getSourcePorts() : getTargetPorts()) {
      if (port.isOptional()) {
        return port;
      }
    }
    return null;
  }

  /**
   * Compares the number of ports, bound or not, with the side's maximum; for example, 2 ports with
   * a maximum of 2 gives false.
   */
  @Override
  public boolean canPortBeAdded(final boolean sourcePorts) {
    final List<ITransformPort<?>> ports = sourcePorts ? getSourcePorts() : getTargetPorts();
    final int max = sourcePorts ? getSourceMaximum() : getTargetMaximum();
    return ports.size() < max;
  }

  @Override
  public ITransformTemplate updateDisplayedPorts() {
    return updateDisplayedPorts(false);

  }

  /**
   * With useTableCheck false every optional port is removed; with it true only optional ports with
   * no bound object are removed, so bound optional ports stay.
   */
  @Override
  public ITransformTemplate updateDisplayedPorts(final boolean useTableCheck) {
    startCompoundUndoable();
    try {
      // iterate over copies, the remove methods change the port lists
      for (final ITransformPort<?> sourcePort : new ArrayList<ITransformPort<?>>(getSourcePorts())) {
        if (sourcePort.isOptional()) {
          if (useTableCheck && sourcePort.getObject() == null) {
            removeSourcePort(sourcePort);
          } else if (!useTableCheck) {
            removeSourcePort(sourcePort);
          }
        }
      }
      for (final ITransformPort<?> targetPort : new ArrayList<ITransformPort<?>>(getTargetPorts())) {
        if (targetPort.isOptional()) {
          if (useTableCheck && targetPort.getObject() == null) {
            removeTargetPort(targetPort);
          } else if (!useTableCheck) {
            removeTargetPort(targetPort);
          }
        }
      }
    } finally {
      endCompoundUndoable();
    }
    return this;
  }

  /**
   * Trims each list from the end until its size is at most the side's maximum; with 5 source ports
   * and a maximum of 3, the ports at indices 4 and then 3 are removed and the loop stops at i = 3.
   */
  @Override
  public ITransformTemplate cleanPorts() {
    startCompoundUndoable();
    try {
      final int srcMax = getSourceMaximum();
      final List<ITransformPort<?>> sourcePorts = getSourcePorts();
      // The list is live and shrinks with each removal, so get(i - 1) is always its current last
      // element.
      for (int i = sourcePorts.size(); i > srcMax; i--) {
        removeSourcePort(sourcePorts.get(i - 1));
      }
      final int tarMax = getTargetMaximum();
      final List<ITransformPort<?>> targetPorts = getTargetPorts();
      for (int i = targetPorts.size(); i > tarMax; i--) {
        removeTargetPort(targetPorts.get(i - 1));
      }
    } finally {
      endCompoundUndoable();
    }

    return this;
  }

  @Override
  public void loadFromOMR(final OMRAdapter omr) throws MdException, RemoteException {
    super.loadFromOMR(omr);

    final Prototype proto = (Prototype) omr.acquireOMRObject(this);
    // Missing options fall back to the same defaults the fields start with; these values can later
    // be overwritten by addSourcePort as ports are loaded.
    setSourceMinimum(loadIntOptionFromOMR(omr, SOURCE_MINIMUM, 0));
    setSourceMaximum(loadIntOptionFromOMR(omr, SOURCE_MAXIMUM, Integer.MAX_VALUE));
    setTargetMinimum(loadIntOptionFromOMR(omr, TARGET_MINIMUM, 0));
    setTargetMaximum(loadIntOptionFromOMR(omr, TARGET_MAXIMUM, Integer.MAX_VALUE));

    final List props = proto.getPrototypeProperties();
    final int size = props.size();

    // load a port for each association property of the prototype
    for (int i = 0; i < size; i++) {
      final Object t = props.get(i);
      if (t instanceof AssociationProperty) {
        final AssociationProperty associationProp = (AssociationProperty) props.get(i);
        // Each association property becomes a port created by the port factory from its FQID and
        // partner name, with the owner set before the port loads itself.
        final ITransformPort<?> port = getPortFactory().createPort(getModel(), associationProp.getFQID(), associationProp.getPartnerName());
        port.setOwningTemplate(this);
        port.loadFromOMR(omr);

        // The side is decided by the port's input-template flag as loaded from the repository, not
        // by its position in the property list.
        if (port.isInputTemplate()) {
          addSourcePort(port);
        } else {
          addTargetPort(port);
        }
      }
    }
    // Drops ports beyond each side's final maximum, which for source ports is the limit set by the
    // last loaded port.
    cleanPorts();

    // Setting up the object through the setters and add methods marks it as changed, so the flag
    // is reset to show that the loaded state matches the repository.
    setChanged(false);
  }

  /**
   * Returns the first port on the chosen side with no bound object, or null when every port is
   * bound or the list is empty.
   */
  @Override
  public ITransformPort<?> getNextAvailablePort(final boolean isSource) {
    for (final ITransformPort<?> port : (isSource) ? getSourcePorts() : getTargetPorts()) {
      if (port.getObject() == null) {
        return port;
      }
    }
    return null;
  }

  @Override
  public void saveToOMR(final OMRAdapter omr) throws MdException, RemoteException {
    // An unchanged template, including every port, writes nothing.
    if (!isChanged()) {
      return;
    }
    super.saveToOMR(omr);

    final Prototype proto = (Prototype) omr.acquireOMRObject(this);
    saveIntOptionToOMR(omr, SOURCE_MINIMUM, getSourceMinimum());
    saveIntOptionToOMR(omr, SOURCE_MAXIMUM, getSourceMaximum());
    saveIntOptionToOMR(omr, TARGET_MINIMUM, getTargetMinimum());
    saveIntOptionToOMR(omr, TARGET_MAXIMUM, getTargetMaximum());

    final List props = proto.getPrototypeProperties(false);

    // The property list is emptied and rebuilt from the current ports, so removed ports disappear
    // from it and the stored order is source ports followed by target ports.
    props.clear();

    for (final ITransformPort<?> port : getAllPorts()) {
      port.saveToOMR(omr);
      props.add(omr.acquireOMRObject(port));
    }

    // Ports are saved before their repository objects are added, so each added object reflects the
    // port's current state.
    setChanged(false);
  }

  /**
   * Holds both limit values; undo and redo apply them through the setter, so the usual change
   * event fires, after AbstractUndoableEdit has checked and switched its own undo/redo state.
   */
  private class SetSourceMaximumUndoable extends AbstractUndoableEdit {

    private int m_oldSourceMaximum;
    private int m_newSourceMaximum;

    public SetSourceMaximumUndoable(final int oldSourceMaximum, final int newSourceMaximum) {
      m_oldSourceMaximum = oldSourceMaximum;
      m_newSourceMaximum = newSourceMaximum;
    }

    @Override
    public void undo() {
      super.undo();
      setSourceMaximum(m_oldSourceMaximum);
    }

    @Override
    public void redo() {
      super.redo();
      setSourceMaximum(m_newSourceMaximum);
    }

  }

  private class SetSourceMinimumUndoable extends AbstractUndoableEdit {

    private int m_oldSourceMinimum;
    private int m_newSourceMinimum;

    public SetSourceMinimumUndoable(final int oldSourceMinimum, final int newSourceMinimum) {
      m_oldSourceMinimum = oldSourceMinimum;
      m_newSourceMinimum = newSourceMinimum;
    }

    @Override
    public void undo() {
      super.undo();
      setSourceMinimum(m_oldSourceMinimum);
    }

    @Override
    public void redo() {
      super.redo();
      setSourceMinimum(m_newSourceMinimum);
    }

  }

  private class SetTargetMaximumUndoable extends AbstractUndoableEdit {

    private int m_oldTargetMaximum;
    private int m_newTargetMaximum;

    public SetTargetMaximumUndoable(final int oldTargetMaximum, final int newTargetMaximum) {
      m_oldTargetMaximum = oldTargetMaximum;
      m_newTargetMaximum = newTargetMaximum;
    }

    @Override
    public void undo() {
      super.undo();
      setTargetMaximum(m_oldTargetMaximum);
    }

    @Override
    public void redo() {
      super.redo();
      setTargetMaximum(m_newTargetMaximum);
    }

  }

  private class SetTargetMinimumUndoable extends AbstractUndoableEdit {

    private int m_oldTargetMinimum;
    private int m_newTargetMinimum;

    public SetTargetMinimumUndoable(final int oldTargetMinimum, final int newTargetMinimum) {
      m_oldTargetMinimum = oldTargetMinimum;
      m_newTargetMinimum = newTargetMinimum;
    }

    @Override
    public void undo() {
      super.undo();
      setTargetMinimum(m_oldTargetMinimum);
    }

    @Override
    public void redo() {
      super.redo();
      setTargetMinimum(m_newTargetMinimum);
    }

  }

  /**
   * Undoing removes the port again through removeSourcePort and redoing adds it back at the end of
   * the list, which can differ from its original index.
   */
  private class AddSourcePortUndoable extends AbstractUndoableEdit {

    private ITransformPort<?> m_port;

    public AddSourcePortUndoable(final ITransformPort<?> port) {
      m_port = port;
    }

    @Override
    public void undo() {
      super.undo();
      removeSourcePort(m_port);
    }

    @Override
    public void redo() {
      super.redo();
      addSourcePort(m_port);
    }

  }

  private class AddTargetPortUndoable extends AbstractUndoableEdit {

    private ITransformPort<?> m_port;

    public AddTargetPortUndoable(final ITransformPort<?> port) {
      m_port = port;
    }

    @Override
    public void undo() {
      super.undo();
      removeTargetPort(m_port);
    }

    @Override
    public void redo() {
      super.redo();
      addTargetPort(m_port);
    }

  }

  /**
   * Undoing adds the port back at the end of the source list through addSourcePort, which also
   * resets the source limits from that port's own values.
   */
  private class RemoveSourcePortUndoable extends AbstractUndoableEdit {

    private ITransformPort<?> m_port;

    public RemoveSourcePortUndoable(final ITransformPort<?> port) {
      m_port = port;
    }

    @Override
    public void undo() {
      super.undo();
      addSourcePort(m_port);
    }

    @Override
    public void redo() {
      super.redo();
      removeSourcePort(m_port);
    }

  }

  private class RemoveTargetPortUndoable extends AbstractUndoableEdit {

    private ITransformPort<?> m_port;

    public RemoveTargetPortUndoable(final ITransformPort<?> port) {
      m_port = port;
    }

    @Override
    public void undo() {
      super.undo();
      addTargetPort(m_port);
    }

    @Override
    public void redo() {
      super.redo();
      removeTargetPort(m_port);
    }

  }

}
