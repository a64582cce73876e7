/*
 * Models a data transform that runs a business rule flow over one input table and fills the rule's
 * output tables. Choosing a rule selects its default version, and setting a version builds or
 * refreshes the template's source and target ports from that version's input and output tables.
 * Source columns are matched to the rule's input columns in a separate rule-mapping list, which
 * mirrors each add and remove into the parent's mapping list. Every setter records an undoable
 * edit and fires a model event; an option model copies these values into prompts, and a prompt
 * listener writes user edits back. saveToOMR and loadFromOMR persist rule, version, options and
 * mappings, and getCodeForTransform emits macro code that fills a mapping table and calls the
 * decision flow macro.
 */
package com.ralnoro.etl.models.job.transforms.businessrules;

import com.ralnoro.etl.models.IFilter;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IGeneratedTable;
import com.ralnoro.etl.models.data.IGeneratedTableColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlow;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowColumn;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowTable;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowVersion;
import com.ralnoro.etl.models.data.businessrule.impl.BaseBusinessRuleFlow;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingRule;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractMultiplePortTransformModel;
import com.ralnoro.etl.models.job.impl.AbstractMultiplePortTransformOptionModel;
import com.ralnoro.etl.models.job.impl.AbstractMultiplePortTransformOptionModelListener;
import com.ralnoro.etl.models.job.impl.AbstractMultiplePortTransformOptionValueChangeListener;
import com.ralnoro.etl.models.job.impl.BaseMapping;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.impl.DefaultMappingRules;
import com.ralnoro.etl.models.job.transforms.businessrules.mapping.IBusinessRuleMapping;
import com.ralnoro.etl.models.job.transforms.businessrules.mapping.IBusinessRuleMappingsContainer;
import com.ralnoro.etl.models.job.transforms.businessrules.mapping.impl.BusinessRuleMapping;
import com.ralnoro.etl.models.job.transforms.common.ITransformPort;
import com.ralnoro.etl.models.job.transforms.common.ITransformTemplate;
import com.ralnoro.etl.models.job.transforms.common.impl.BaseTransformPort;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.models.FileLocation;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

public class BusinessRuleTransformModel extends AbstractMultiplePortTransformModel implements IBusinessRuleMappingsContainer {
  /**
   * Name, role and default value of the property attached to each newly created output port; the
   * default is the output table's type from the rule version.
   */
  private static final String PROPERTY_NAME_TYPE = "OUTPUT_TYPE";
  
  /**
   * The same string serves as transform class and transform role; getTransformClass,
   * getTransformRole and getTransformTypeID all return it.
   */
  public static final String TRANSFORMATION_CLASS = "com.ralnoro.etl.models.job.transforms.businessrules.BusinessRulesTransformModel";
  public static final String TRANSFORMATION_ROLE = "com.ralnoro.etl.models.job.transforms.businessrules.BusinessRulesTransformModel";
  
  /**
   * Returned by getAbsoluteName and also passed as the mapping type when mapColumns creates rule
   * mappings.
   */
  private static final String ARM_DISPLAY_NAME = "BusinessRule";
  
  /**
   * Class identifier handed to the generated metadata lookup, which uses it to find the software
   * component that holds the macro location property.
   */
  private static final String RULE_STUDIO_CLASSIDENTIFIER = "brlstwebapp";
  
  public static final String BUSINESS_RULE_CHANGED = "BusinessRuleTransformModel:BusinessRuleChanged";
  public static final String BUSINESS_RULE_VERSION_CHANGED = "BusinessRuleTransformModel:BusinessRuleVersionChanged";
  
  public static final String DEBUG_CODE_LOCATION_CHANGED = "BusinessRuleTransformModel:DebugCodeLocationChanged";
  /**
   * Shared by the option prompt and the OMR option, so prompt values and stored values use one
   * key.
   */
  public final static String OPTION_NAME_DEBUG_CODE_LOCATION = "DEBUGCODEFILE";
  
  /**
   * Set as the classifier map's transform role on save; feature maps with this role are loaded
   * into the rule-mapping list, and loadMappingsFromOMR skips them so they are not loaded twice.
   */
  private static final String CM_NAME = "BusinessRule";
  /**
   * Key of the OMR option that stores the selected version as a string, empty when no version is
   * set.
   */
  private static final String PROPERTY_NAME_BUSINESSRULE_VERSION = "BusinessRuleVersion";
  /**
   * These three keys name both the option prompts and the stored OMR options for the rule XML file
   * reference, its options and its record length.
   */
  private static final String PROPERTY_BR_FILE_REF = "BR_XML_FILE_REF";
  private static final String PROPERTY_BR_FILE_OPTS = "BR_FILE_OPTS";
  private static final String PROPERTY_BR_FILE_LRECL = "BR_FILE_LRECL";
  public static final String BR_FILE_REF_CHANGED = "BusinessRuleTransformModel:FileRefChanged"; 
  public static final String BR_FILE_REF_LRECL_CHANGED = "BusinessRuleTransformModel:FileRefLreclChanged"; 
  public static final String BR_FILE_REF_OPTS_CHANGED = "BusinessRuleTransformModel:FileRefOptionsChanged"; 
  
  /**
   * Record length used by the constructor and as the load default when no LRECL option is stored.
   */
  private static final String DEFAULT_LRECL = "32767";
  
  private static final String OPTION_NAME_GENERATE_RULE_FIRED_TABLE = "GENERATE_RULE_FIRED_TABLE";
  public static final String GENERATE_RULE_FIRED_TABLE_CHANGED = "BusinessRuleTransformModel:GenerateRuleFiredTableChanged";
  
  /**
   * Selected rule flow; null until one is chosen, and isComplete requires it.
   */
  private IBusinessRuleFlow m_br;
  
  public static final String PORT_NAME_MAPPING_TABLE = "MAPPING_TABLE";
  /**
   * Selected version of m_br; its input and output tables drive the ports, the rule mappings and
   * code generation.
   */
  private IBusinessRuleFlowVersion _version;
  
  /**
   * Macro variable names written by getCodeForTransform; the output names append the port's
   * partner name, so a port with partner MAPPING_TABLE gives OUTPUTMAPPING_TABLE and
   * OUTOPTIONSMAPPING_TABLE.
   */
  private static final String INPUTTABLEOPTIONS = "INPUTTABLEOPTIONS";
  private static final String OUTPUT_TABLE_OPTIONS_PREFIX = "OUTOPTIONS";
  private static final String OUTPUT_PREFIX = "OUTPUT";
  
  /**
   * Holds only rule mappings; its postAdd and postRemove hooks copy each change into the parent's
   * mapping list.
   */
  private RuleMappingList m_businessRuleMappings;
  
  private String m_debugCodeLocation;
  private String m_brfileRef;
  private String m_brfileRefOpts;
  private String m_brfileRefLrecl;
  /**
   * Defaults to true here and also when loading finds no stored value.
   */
  private boolean m_bIsGenerateRuleFiredTable = true;
  
  /**
   * Set only by loadFromOMR when a stored version could not be found; any setChanged call clears
   * it, and while it is set hasWarnings returns true and getWarnings includes it.
   */
  private String _ruleChangedMessage;
  
  /**
   * Creates a business rule transform.
   * 
   * @param sID
   * @param model
   */
  public BusinessRuleTransformModel(String sID, IModel model) {
    // The mapping list must exist before anything that could reach getBusinessRuleMappings runs.
    super(sID, model);
    m_businessRuleMappings = new RuleMappingList(this);
    // The defaults go through the setters, so the usual equality check, undo edit and change event
    // apply to them.
    setFileRef(CodeGenerationEnvironment.createWorkTableName(2));
    setFileRefLrecl(DEFAULT_LRECL);
  }
  
  /**
   * Adds nothing; ports come from the selected rule version instead.
   */
  @Override
  public void addDefaultSettings() throws MdException, RemoteException {
  }

  @SuppressWarnings({"unchecked"})
  @Override
  public ITransformPort<IDataObject> createPort(IModel model, String id, String partnerName) {
    // Returns a mapping-table port for partner MAPPING_TABLE, a target-table port bound to the
    // version's output table when the partner names one, and a plain port otherwise; with no
    // version every port is plain.
    ITransformPort<IDataObject> port = null;
    IBusinessRuleFlowVersion version = getBusinessRuleVersion();
    if (version != null) {
      if (PORT_NAME_MAPPING_TABLE.equals(partnerName)) {
        port = new BusinessRuleMappingTablePort(id, model);
      }
      else {
        IBusinessRuleFlowTable table = version.findOutputTable(partnerName);
        if (table != null) {
          port = new BusinessRuleTargetTablePort(id, model);
          // Binds the new port to the version's output table description, which
          // createPortGeneratedTable later turns into a physical table.
          updateGeneratedTable(partnerName, port);
        }
      }
    }
    if (port == null) {
      port = new BaseTransformPort<IDataObject>(id, getModel());
    }
    port.setPartnerName(partnerName);
    return port;
  }
  
  /**
   * Precondition: any port passed with a partner other than MAPPING_TABLE must be a
   * BusinessRuleTargetTablePort, or the cast fails; with no version the port's rule table is set
   * to null.
   */
  private void updateGeneratedTable(String partnerName, ITransformPort<?> port) {
    if (!PORT_NAME_MAPPING_TABLE.equals(partnerName)) {
      IBusinessRuleFlowVersion version = getBusinessRuleVersion();
      IBusinessRuleFlowTable table = version != null ? version.findOutputTable(partnerName) : null;
      ((BusinessRuleTargetTablePort)port).setBusinessRuleTable(table);
    }
  }
  
  @SuppressWarnings({"unchecked"})
  private ITransformTemplate updateTemplateForVersion(boolean createTemplate, IBusinessRuleFlowVersion version, IPhysicalTable sourceTable, String containerId, IModel model, ITransformTemplate template) {
    if (version == null) {
      return template;
    }
    // A template is created only when the caller asks for it and none exists; without one and
    // without that request nothing is changed.
    if (template == null && createTemplate) {
      template = createTemplate(model.createIDForNewObject(containerId), model);
      setTemplate(template);
    }
    else if (template == null) {
      return template;
    }
    for (IBusinessRuleFlowTable input : version.getInputs()) {
      ITransformPort<IDataObject> inT = (ITransformPort<IDataObject>)template.findSourcePort(input.getID());
      if (inT == null) {
        inT = createPort(getModel(), model.createIDForNewObject(containerId), input.getID());
        template.addSourcePort(inT);
      }
      inT.setName(input.getName());
      inT.setDescription(input.getDescription());
      // A source port keeps its current object when no source table is given.
      if (sourceTable != null) {
        inT.setObject(sourceTable);
      }
    }
    for (IBusinessRuleFlowTable output : version.getOutputs()) {
      ITransformPort<IDataObject> inT = (ITransformPort<IDataObject>)template.findTargetPort(output.getID());
      // Only newly created target ports receive the OUTPUT_TYPE property, so a repeated call does
      // not add it twice.
      if (inT == null) {
        inT = createPort(getModel(), model.createIDForNewObject(containerId), output.getID());
        template.addTargetPort(inT);
        IProperty type = model.getObjectFactory().createNewProperty(containerId);
        type.setPropertyName(PROPERTY_NAME_TYPE);
        type.setName(PROPERTY_NAME_TYPE);
        type.setDefaultValue(output.getType());
        type.setPropertyRole(PROPERTY_NAME_TYPE);
        inT.addProperty(type);
      }
      // Runs for existing ports too, so switching versions rebinds every output port to the new
      // version's table description.
      updateGeneratedTable(output.getID(), inT);
      inT.setName(output.getName());
      inT.setDescription(output.getDescription());
      // A physical table is created only for ports without one, so a table already attached
      // survives a version change.
      if (inT.getObject() == null) {
        inT.setObject(output.createNewTable(sourceTable, model, containerId));
      }
    }
    return template;
  }
  
  public String getDisplayType() {
    return RB.getStringResource("BusinessRulesTransformModel.Name.txt");
  }
  
  @Override
  protected boolean doesNoSourcesMeanIncomplete() {
    return false;
  }
  
  @Override
  protected boolean doesNoTargetsMeanIncomplete() {
    return false;
  }
  
  @Override
  protected String getDefaultName() {
    return RB.getStringResource("BusinessRulesTransformModel.Name.txt");
  }
  
  public String getAbsoluteName() {
    return ARM_DISPLAY_NAME;
  }
  
  @Override
  protected String getTransformRole() {
    return TRANSFORMATION_ROLE;
  }
  
  @Override
  protected String getTransformClass() {
    return TRANSFORMATION_CLASS;
  }

  public static String getTransformTypeID() {
    return TRANSFORMATION_ROLE;
  }
  
  @Override
  protected void addDefaultTemplate() throws MdException, RemoteException {
  }
  
  @Override
  public void addDataSource(ITransformPort port, IDataObject source) {
    // Column copying and automatic mapping happen inside one compound edit, so a single undo
    // reverts them together with the source addition.
    startCompoundUndoable();
    try {
      super.addDataSource(port, source);
      
      if (source != null) {
        // For each source column, every target table column with a matching name takes its type,
        // length, description, format and informat; a source column AMOUNT of type numeric, length
        // 8 updates an AMOUNT column in each output table to the same.
        for (IColumn sourceColumn : ((IPhysicalTable) source).getColumns()) {
          for (IPhysicalTable target : getTargetTables()) {
            IColumn matchingTarget = target.getColumnWithMatchingName(sourceColumn.getName());
            if (matchingTarget != null) {
              matchingTarget.setType(sourceColumn.getType());
              matchingTarget.setLength(sourceColumn.getLength());
              matchingTarget.setDescription(sourceColumn.getDescription());
              // copy format and informat
              matchingTarget.setFormat(sourceColumn.getFormat());
              matchingTarget.setInformat(sourceColumn.getInformat());
            }
          }
        }
        
        // The source ports don't exist yet, so get the source from the rule
        IBusinessRuleFlowTable brmSource = getSourceBusinessRuleTable();
        // Only columns of the version's first input table are considered; a rule column with no
        // same-named source column stays unmapped.
        if (brmSource != null) {
          IPhysicalTable src = (IPhysicalTable) source;
          // Map the business rules we can
          for (IBusinessRuleFlowColumn c : brmSource.getColumns()) {
            IColumn sourceColumn = src.getColumnWithMatchingName(c.getName());
            if (sourceColumn != null) {
              // mapColumns skips rule columns that already have a mapping, so adding the same
              // source twice creates no duplicates.
              mapColumns(new IColumn[] { sourceColumn }, new IBusinessRuleFlowColumn[] { c });
            }
          }
        }
      }
    }
    finally {
      endCompoundUndoable();
    }
  }
  
  @Override
  public void removeDataSource(IDataObject source) {
    // Every rule mapping is removed, not only those fed by this source; the loop runs over an
    // array copy, so removals do not disturb it.
    startCompoundUndoable();
    try {
      // Remove the rule mappings first.
      for (IBusinessRuleMapping m : getBusinessRuleMappings()) {
        removeMapping(m);
      }
      super.removeDataSource(source);
    }
    finally {
      endCompoundUndoable();
    }
  }
  
  @Override
  protected boolean canSetTemplate(ITransformTemplate newTemplate) {
    // Only allowed while no template is set.
    return getTemplate() == null;
  }
  
  @SuppressWarnings({"unchecked"})
  @Override
  protected void templateChangedRequested(ITransformTemplate newTemplate) {
    // A null template is ignored; otherwise a mapping-table port is inserted first if the new
    // template lacks one.
    if (newTemplate == null) {
      return;
    }
    ITransformTemplate oldTemplate = getTemplate();
    // The mapping table port is added as the first target port.
    if (newTemplate.findTargetPort(PORT_NAME_MAPPING_TABLE) == null) {
      createMappingPortAndTable(newTemplate);
    }
    // First template: ports are filled from the current version without creating another template,
    // then the method ends.
    if (oldTemplate == null) {
      updateTemplateForVersion(false, getBusinessRuleVersion(), getSourceTable(), getID(), getModel(), newTemplate);
      return;
    }
    // With an existing template, target ports of the new template whose partner name is missing
    // from the old one are moved into the old template.
    for (ITransformPort<?> p : newTemplate.getTargetPorts()) {
      if (oldTemplate.findTargetPort(p.getPartnerName()) == null) {
        oldTemplate.addTargetPort(p);
      }
    }
    if (oldTemplate.findTargetPort(PORT_NAME_MAPPING_TABLE) == null) {
      createMappingPortAndTable(oldTemplate);
    }
  }
  
  private void createMappingPortAndTable(final ITransformTemplate template) {
    // The port goes to index 0, so the mapping table is the first target port; createPort returns
    // a mapping-table port only while a version is set.
    ITransformPort<IDataObject> port = createPort(getModel(), createIDForNewObject(),
        PORT_NAME_MAPPING_TABLE);
    template.addTargetPort(0, port);
  }
  
  public boolean isAddWorkTableAvailable() {
    // Both add actions are unavailable, so target ports come only from the rule version and the
    // mapping-table port.
    return false;
  }

  public boolean isAddOutputAvailable() {
    return false;
  }
  
  public void createPortGeneratedTable(ITransformPort<IPhysicalTable> port) {
    // Builds a physical table from the port's generated table description using the current source
    // table; nothing happens for a null port or description, and the port keeps its old object if
    // no table is created.
    if (port != null) {
      IGeneratedTable<? extends IGeneratedTableColumn> table = port.getGeneratedTable();
      if (table != null) {
        startCompoundUndoable();
        try {
          IPhysicalTable pt = table.createNewTable(getSourceTable(), getModel(), getID());
          if (pt != null) {
            port.setObject(pt);
          }
        }
        finally {
          endCompoundUndoable();
        }
      }
    }
  }
  
  @Override
  public boolean hasWarnings() {
    // True when the parent has warnings or the rule-changed message is set; otherwise true only if
    // some rule mapping reports warnings, matching what getWarnings collects.
    if (!super.hasWarnings() && _ruleChangedMessage == null) {
      for (IBusinessRuleMapping brMapping : getBusinessRuleMappingList()) {
        if (brMapping.hasWarnings()) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
  
  @Override
  public List getWarnings() {
    // Appends to the list returned by the parent: first each rule mapping's warnings, then the
    // rule-changed message.
    List warns = super.getWarnings();
    for (IBusinessRuleMapping brMapping : getBusinessRuleMappingList()) {
      warns.addAll(brMapping.getWarnings());
    }
    if (_ruleChangedMessage != null) {
      warns.add(_ruleChangedMessage);
    }
    return warns;
  }
  
  @Override
  public boolean isComplete() {
    // Needs the parent's checks, a rule, a version, and a mapping for every input column of the
    // rule.
    return super.isComplete() &&
      m_br != null &&
      _version != null &&
      isBusinessRuleMappingsComplete();
  }
  
  public boolean isBusinessRuleMappingsComplete() {
    // With no version or no input table there is nothing to map, so the result is true; with input
    // columns A and B where only A has a single-target mapping, the result is false.
    IBusinessRuleFlowTable source = getSourceBusinessRuleTable();
    if (source != null) {
      for (IBusinessRuleFlowColumn c : source.getColumns()) {
        if (findTargetMapping(c) == null) {
          return false;
        }
      }
    }
    return true;
  }
  
  @Override
  public List getReasonsIncomplete() {
    // At most one of the first two reasons appears, and mapping reasons are added only once both
    // rule and version are set, following the order of the checks in isComplete.
    List lReasons = super.getReasonsIncomplete();
    if (m_br == null) {
      lReasons.add(RB.getStringResource("BusinessRulesTransformModel.ReasonIncomplete.NoBusinessRulesSelected.txt"));
    }
    if (m_br != null && _version == null) {
      lReasons.add(RB.getStringResource("BusinessRulesTransformModel.ReasonIncomplete.NoVersionSelected.txt"));
    }
    if (m_br != null && _version != null) {
      lReasons.addAll(getReasonsBRMappingsIncomplete());
    }
    return lReasons;
  }
  
  public List getReasonsBRMappingsIncomplete() {
    // Uses the same test as isBusinessRuleMappingsComplete, so the list is empty exactly when that
    // method returns true; each unmapped rule column yields one formatted message with its name.
    List reasons = new ArrayList();
      
    IBusinessRuleFlowTable source = getSourceBusinessRuleTable();
    if (source != null) {
      for (IBusinessRuleFlowColumn c : source.getColumns()) {
        if (findTargetMapping(c) == null) {
          reasons.add(MessageFormat.format(RB.getStringResource("BusinessRulesTransformModel.TermMissingMaping.txt"), c.getName()));
        }
      }
    }
    return reasons;
  }
  
  public String getFileRef() {
    return m_brfileRef;
  }

  public void setFileRef(String ref) {
    // An unchanged value returns early, so no undo edit or change event is produced; the same
    // pattern holds for the options and LRECL setters below.
    if (ObjectComparator.isEqual(m_brfileRef, ref, false)) {
      return;
    }
    String old = m_brfileRef;
    if (isUndoSupported()) {
      // This undo edit takes the new value first and the old one second, the reverse of the
      // version and debug-location edits.
      undoableEditHappened(new SetBusinessRuleFileRefUndoable(ref, old));
    }
    m_brfileRef = ref;
    fireModelChangedEvent(BR_FILE_REF_CHANGED, m_brfileRef, old);
  }
  
  public String getFileRefOptions() {
    return m_brfileRefOpts;
  }

  public void setFileRefOptions(String opts) {
    if (ObjectComparator.isEqual(m_brfileRefOpts, opts, false)) {
      return;
    }
    String old = m_brfileRefOpts;
    if (isUndoSupported()) {
      undoableEditHappened(new SetBusinessRuleFileRefOptionsUndoable(opts, old));
    }
    m_brfileRefOpts = opts;
    fireModelChangedEvent(BR_FILE_REF_OPTS_CHANGED, m_brfileRefOpts, old);
  }
  
  public String getFileRefLrecl() {
    return m_brfileRefLrecl;
  }

  public void setFileRefLrecl(String lrecl) {
    if (ObjectComparator.isEqual(m_brfileRefLrecl, lrecl, false)) {
      return;
    }
    String old = m_brfileRefLrecl;
    if (isUndoSupported()) {
      undoableEditHappened(new SetBusinessRuleFileRefLreclUndoable(lrecl, old));
    }
    m_brfileRefLrecl = lrecl;
    fireModelChangedEvent(BR_FILE_REF_LRECL_CHANGED, m_brfileRefLrecl, old);
  }
  
  public IBusinessRuleFlowVersion getBusinessRuleVersion() {
    return _version;
  }
  
  public void setBusinessRuleVersion(IBusinessRuleFlowVersion version) {
    // The public path allows template creation and uses the current source table for new output
    // tables.
    setBusinessRuleVersion(version, true, getSourceTable());
  }

  private void setBusinessRuleVersion(IBusinessRuleFlowVersion version,
    boolean setTemplate,
    IPhysicalTable sourceTable) {
    
    // Versions are compared by identity, so an equal but distinct version object still counts as a
    // change.
    if (_version == version) {
      return;
    }
    // The undo edit, the template update and the mapping update are grouped so one undo reverts
    // them all; the change event is fired only after the group closes.
    startCompoundUndoable();
    IBusinessRuleFlowVersion old = _version;
    try {
      if (isUndoSupported()) {
        undoableEditHappened(new SetBusinessRuleVersionUndoable(_version, version));
      }
      _version = version;
      updateTemplateForVersion(setTemplate, _version, sourceTable, getID(), getModel(), getTemplate());
      // Every existing rule mapping is pointed at the new version's first input table, or at null
      // when the version has none.
      m_businessRuleMappings.setSourceBusinessRuleTable(getSourceBusinessRuleTable());
    }
    finally {
      endCompoundUndoable();
    }
    fireModelChangedEvent(BUSINESS_RULE_VERSION_CHANGED, _version, old);
  }
  
  public String getDebugCodeLocation() {
    return m_debugCodeLocation;
  }
        
  public void setDebugCodeLocation(String location) {
    // Unlike the file reference setters, this comparison uses the two-argument isEqual.
    if (ObjectComparator.isEqual(m_debugCodeLocation, location)) {
      return;
    }
    String old = m_debugCodeLocation;
    if (isUndoSupported()) {
      undoableEditHappened(new SetDebugCodeLocationUndoable(m_debugCodeLocation, location));
    }
    m_debugCodeLocation = location;
    fireModelChangedEvent(DEBUG_CODE_LOCATION_CHANGED, location, old);
  }
  
  public IBusinessRuleFlow getBusinessRule() {
    return m_br;
  }
  
  /**
   * Set the SAS Business Rule object used for this transform and its template and
   * ports associative properties. A null value can be passed for this parameter.
   * 
   * @param br the business rule flow or null
   */
  public void setBusinessRule(IBusinessRuleFlow br) {
    setBusinessRule(br, true);
  }
  
  private void setBusinessRule(IBusinessRuleFlow br, boolean setDefaultVersion) {
    // Rules are compared by identity; setting the same rule again changes nothing.
    if (m_br == br) {
      return;
    }
    startCompoundUndoable();
    IBusinessRuleFlow old = m_br;
    try {
      if (isUndoSupported()) {
        undoableEditHappened(new SetBusinessRuleUndoable(m_br, br));
      }
      m_br = br;
      // The rule event is fired before the version is changed, so listeners see the new rule while
      // the old version is still set.
      fireModelChangedEvent(BUSINESS_RULE_CHANGED, m_br, old);
      if (setDefaultVersion) {
        // setDefaultVersion is false during load and undo, so a stored or restored version can be
        // applied instead of the default.
        setBusinessRuleVersion(m_br != null ? m_br.getDefaultVersion() : null);
      }
    }
    finally {
      endCompoundUndoable();
    }
  }
  
  /**
   * Redo goes through the public setter, which also applies the rule's default version. Undo does
   * not, so the version restored by the version undo of the same compound edit stays.
   */
  private class SetBusinessRuleUndoable extends AbstractUndoableEdit {
    private IBusinessRuleFlow m_brOld;
    private IBusinessRuleFlow m_brNew;
    
    public SetBusinessRuleUndoable(final IBusinessRuleFlow brOld, final IBusinessRuleFlow brNew) {
      m_brOld = brOld;
      m_brNew = brNew;
    }
    
    @Override
    public void undo() {
      super.undo();
      setBusinessRule(m_brOld, false);
    }
    
    @Override
    public void redo() {
      super.redo();
      setBusinessRule(m_brNew);
    }
  }
  
  /**
   * Undo and redo both use the public version setter, so template creation is allowed and the
   * current source table is used; if the version already equals the stored value, the replay does
   * nothing.
   */
  private class SetBusinessRuleVersionUndoable extends AbstractUndoableEdit {
    private IBusinessRuleFlowVersion m_brOld;
    private IBusinessRuleFlowVersion m_brNew;
    
    public SetBusinessRuleVersionUndoable(final IBusinessRuleFlowVersion brOld, final IBusinessRuleFlowVersion brNew) {
      m_brOld = brOld;
      m_brNew = brNew;
    }
    
    @Override
    public void undo() {
      super.undo();
      setBusinessRuleVersion(m_brOld);
    }
    
    @Override
    public void redo() {
      super.redo();
      setBusinessRuleVersion(m_brNew);
    }
  }
  
  /**
   * Unlike the file reference edits, this one takes the old value first.
   */
  private class SetDebugCodeLocationUndoable extends AbstractUndoableEdit {
    private String m_brOld;
    private String m_brNew;
    
    public SetDebugCodeLocationUndoable(final String brOld, final String brNew) {
      m_brOld = brOld;
      m_brNew = brNew;
    }
    
    @Override
    public void undo() {
      super.undo();
      setDebugCodeLocation(m_brOld);
    }
    
    @Override
    public void redo() {
      super.redo();
      setDebugCodeLocation(m_brNew);
    }
  }
  
  /**
   * Constructor arguments are new value then old value, matching the call in setFileRef.
   */
  private class SetBusinessRuleFileRefUndoable extends AbstractUndoableEdit {
    private String m_brOld;
    private String m_brNew;
    
    public SetBusinessRuleFileRefUndoable(final String brNew, final String brOld) {
      m_brOld = brOld;
      m_brNew = brNew;
    }
    
    @Override
    public void undo() {
      super.undo();
      setFileRef(m_brOld);
    }
    
    @Override
    public void redo() {
      super.redo();
      setFileRef(m_brNew);
    }
  }
  
  private class SetBusinessRuleFileRefOptionsUndoable extends AbstractUndoableEdit {
    private String m_brOld;
    private String m_brNew;
    
    public SetBusinessRuleFileRefOptionsUndoable(final String brNew, final String brOld) {
      m_brOld = brOld;
      m_brNew = brNew;
    }
    
    @Override
    public void undo() {
      super.undo();
      setFileRefOptions(m_brOld);
    }
    
    @Override
    public void redo() {
      super.redo();
      setFileRefOptions(m_brNew);
    }
  }
  
  private class SetBusinessRuleFileRefLreclUndoable extends AbstractUndoableEdit {
    private String m_brOld;
    private String m_brNew;
    
    public SetBusinessRuleFileRefLreclUndoable(final String brNew, final String brOld) {
      m_brOld = brOld;
      m_brNew = brNew;
    }
    
    @Override
    public void undo() {
      super.undo();
      setFileRefLrecl(m_brOld);
    }
    
    @Override
    public void redo() {
      super.redo();
      setFileRefLrecl(m_brNew);
    }
  }
  
  /**
   * @return the value for the flag whether to generate rule fired or not
   */
  public boolean isGenerateRuleFiredTable() {
    return m_bIsGenerateRuleFiredTable;
  }
  
  /**
   * @param bValue the new value for the generate rule fired or not
   */
  public void setGenerateRuleFiredTable(final boolean bValue) {
    // Returns early on an unchanged value; the change event carries no value, so listeners read
    // the flag back through isGenerateRuleFiredTable.
    if (bValue == m_bIsGenerateRuleFiredTable) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetIsGenerateRuleFiredTableUndoable(m_bIsGenerateRuleFiredTable, bValue));
    }
    m_bIsGenerateRuleFiredTable = bValue;
    fireModelChangedEvent(GENERATE_RULE_FIRED_TABLE_CHANGED, null);
  }
  
  private class SetIsGenerateRuleFiredTableUndoable extends AbstractUndoableEdit {
    private boolean m_oldValue;
    private boolean m_newValue;
    
    public SetIsGenerateRuleFiredTableUndoable(final boolean oldValue, final boolean newValue) {
      m_oldValue = oldValue;
      m_newValue = newValue;
    }
    
    @Override
    public void undo() {
      super.undo();
      setGenerateRuleFiredTable(m_oldValue);
    }
    
    @Override
    public void redo() {
      super.redo();
      setGenerateRuleFiredTable(m_newValue);
    }
  }
  
  protected String booleanToYesNo(boolean bool) {
    // Option prompts store this flag as YES or NO strings.
    return bool ? "YES" : "NO";
  }
  
  protected boolean yesNoToBoolean(String YesNo) {
    // Matching ignores case; any other text, including an empty string, gives false, and null is
    // not accepted.
    return YesNo.equalsIgnoreCase("YES");
  }
  
  @Override
  protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException {
    // Option prompts are backed by the inner option model below, bound to this transform.
    return new cBusinessRulesOptionModel(getModel(), this);
  }
  
  /**
   * Connects the transform to its option prompts: values flow out through setValuesFromModel and
   * the model listener, and back in through the prompt value listener.
   */
  private class cBusinessRulesOptionModel extends AbstractMultiplePortTransformOptionModel {
    public cBusinessRulesOptionModel(final IModel model, final BusinessRuleTransformModel owner) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException {
      super(model, owner);
    }
    
    @Override
    protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException {
      // Options from the business rule template resource are combined with the parent's prompt
      // group, the business rule group passed first.
      PromptGroupInterface grp = super.getPromptGroup();
      PromptGroupInterface grp1 = createPromptGroup(cBusinessRulesOptionModel.class.getResource("res/Options_BusinessRules_Template.xml"));
      return combinePromptGroups(grp1, grp);
    }
    
    @Override
    protected void setValuesFromModel() throws RemoteException, MdException, ServerConnectionException, ServiceException {
      // Copies each transform field into its prompt: the debug location is wrapped as a
      // FileLocation or left null, and the rule-fired flag is stored as YES or NO.
      super.setValuesFromModel();
      BusinessRuleTransformModel tl = (BusinessRuleTransformModel)getOwner();
      String v = getDebugCodeLocation();
      setOptionValue(OPTION_NAME_DEBUG_CODE_LOCATION, v != null ? new FileLocation(v) : null);
      setOptionValue(PROPERTY_BR_FILE_LRECL, tl.getFileRefLrecl());
      setOptionValue(PROPERTY_BR_FILE_REF, tl.getFileRef());
      setOptionValue(PROPERTY_BR_FILE_OPTS, tl.getFileRefOptions());
      setOptionValue(OPTION_NAME_GENERATE_RULE_FIRED_TABLE, ((BusinessRuleTransformModel)getOwner()).booleanToYesNo(tl.isGenerateRuleFiredTable()));
      
      // The file reference prompt's default is set to a work table name generated with argument 0,
      // independent of the value already copied into it.
      IPromptDefinitionValue config = getPromptDefinitionValue(PROPERTY_BR_FILE_REF);
      if(config != null){
      	config.setDefaultValue(CodeGenerationEnvironment.createWorkTableName(0));
      }
      
    }
    
    @Override
    protected IModelListener createModelListener() {
      return new  cBusinessRulesModelListener((BusinessRuleTransformModel)getOwner());
    }
    
  @Override
    protected IPromptValueChangeListener createChangeListener() {
      return new BusinessRuleTransformValueChangedListener((BusinessRuleTransformModel)getOwner(), this);
    }
  
    /**
     * Mirrors transform changes into the prompts for events from this transform only; other
     * objects' events are ignored.
     */
    private class cBusinessRulesModelListener extends AbstractMultiplePortTransformOptionModelListener {
      public cBusinessRulesModelListener(final BusinessRuleTransformModel transform) {
        super(transform, cBusinessRulesOptionModel.this);
      }
      
      @Override
      public void modelChanged(final ModelEvent ev) {
        if (ev.getModelObject() != getModelObject()) {
          return;
        }
        super.modelChanged(ev);
        
        // Listening is switched off while values are pushed, so these writes are not sent back to
        // the model as user edits; the finally block turns it on again even after a logged
        // failure.
        getPromptModel().setListeningForChanges(false);
        // Only these five event types are mirrored here; rule and version changes reach only the
        // parent handler.
        String type = ev.getType();
        try {
          if (type.equals(DEBUG_CODE_LOCATION_CHANGED)) {
            String v = getDebugCodeLocation();
            cBusinessRulesOptionModel.this.setOptionValue(OPTION_NAME_DEBUG_CODE_LOCATION, v != null ? new FileLocation(v) : null);
          }
          else if (BR_FILE_REF_CHANGED.equals(type)) {
            cBusinessRulesOptionModel.this.setOptionValue(PROPERTY_BR_FILE_REF, getFileRef());
          }
          else if (BR_FILE_REF_LRECL_CHANGED.equals(type)) {
            cBusinessRulesOptionModel.this.setOptionValue(PROPERTY_BR_FILE_LRECL, getFileRefLrecl());
          }
          else if (BR_FILE_REF_OPTS_CHANGED.equals(type)) {
            cBusinessRulesOptionModel.this.setOptionValue(PROPERTY_BR_FILE_OPTS, getFileRefOptions());
          }
          else if (type.equals(GENERATE_RULE_FIRED_TABLE_CHANGED)) {
            cBusinessRulesOptionModel.this.setOptionValue(OPTION_NAME_GENERATE_RULE_FIRED_TABLE, booleanToYesNo(isGenerateRuleFiredTable()));
          }
        }
        catch (RemoteException exc) {
          ModelLogger.getDefaultLogger().error("RemoteException", exc);
        }
        catch (MdException exc) {
          ModelLogger.getDefaultLogger().error("MdException", exc);
        }
        catch (ServerConnectionException exc) {
          ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
        }
        catch (ServiceException exc) {
          ModelLogger.getDefaultLogger().error("ServiceException", exc);
        }
        finally {
          getPromptModel().setListeningForChanges(true);
        }
      }
    }

    /**
     * Writes prompt edits back into the transform through the undoable setters.
     */
    private class BusinessRuleTransformValueChangedListener extends AbstractMultiplePortTransformOptionValueChangeListener {
          public BusinessRuleTransformValueChangedListener(final BusinessRuleTransformModel transformModel, final IPromptModel promptModel) {
            super(transformModel, promptModel);
          }
          
          @Override
          public void promptValueChanged(final PromptValueChangeEventInterface event) {
            if (!isListeningForChanges()) {
              return;
            }
            // The parent's handling and the setter call form one compound edit, so a single undo
            // reverts the whole prompt change.
            getOwner().getModel().startCompoundUndoable();
            try {
              super.promptValueChanged(event);
              PromptDefinitionInterface def = event.getPromptDefinition();
              String optionName = def.getPromptName();
              Object value = m_model.getOptionValue(def.getPromptName());
              // A cleared prompt becomes an empty string, so toString is defined and the file
              // settings are stored as empty text rather than null; yesNoToBoolean turns it into
              // false.
              if (value == null) {
                value = "";
              }
              if (OPTION_NAME_DEBUG_CODE_LOCATION.equals(optionName)) {
                // Any value that is not a FileLocation, including the empty string from a cleared
                // prompt, clears the debug location.
                FileLocation l = value instanceof FileLocation ? (FileLocation)value : null;
                ((BusinessRuleTransformModel)getOwner()).setDebugCodeLocation(l != null ? l.getFileLocation() : null);
              }
              else if (PROPERTY_BR_FILE_LRECL.equals(optionName)) {
                setFileRefLrecl(value.toString());
              }
              else if (PROPERTY_BR_FILE_OPTS.equals(optionName)) {
                setFileRefOptions(value.toString());
              }
              else if (PROPERTY_BR_FILE_REF.equals(optionName)) {
                setFileRef(value.toString());
              }
              else if (OPTION_NAME_GENERATE_RULE_FIRED_TABLE.equals(optionName)) {
                setGenerateRuleFiredTable(yesNoToBoolean(value.toString()));
              }
            }
            finally {
              getOwner().getModel().endCompoundUndoable();
            }
          }
        }
  
  }
  
  @Override
  public void saveToOMR(final OMRAdapter omr) throws MdException, RemoteException {
    // Nothing is written for an unchanged transform.
    if (!isChanged()) {
      return;
    }
    super.saveToOMR(omr);
    ClassifierMap mdoCM = getClassifierMapObject(omr);
    mdoCM.setTransformRole(CM_NAME);
    // The source specifications are cleared and receive only the selected rule's Transformation
    // object, so deselecting the rule removes the stored reference.
    List lSourceSpecifications = mdoCM.getSourceSpecifications();
    lSourceSpecifications.clear();
    
    IBusinessRuleFlow flow = getBusinessRule();
    if (flow != null) {
      Transformation mdoFlow = (Transformation)omr.acquireOMRObject(flow);
      lSourceSpecifications.add(mdoFlow);
    }
    
    IBusinessRuleFlowVersion version = getBusinessRuleVersion();
    // The version is stored as text, empty when none is selected; loadFromOMR converts it back
    // with convertToUsageVersion.
    String strVersion = version == null ? "" : version.getVersion().toString();
    saveStringOptionToOMR(omr, PROPERTY_NAME_BUSINESSRULE_VERSION, strVersion);

    String debugLoc = getDebugCodeLocation();
    // Null strings are stored as empty text; loadFromOMR turns an empty debug location back into
    // null.
    saveStringOptionToOMR(omr, OPTION_NAME_DEBUG_CODE_LOCATION, debugLoc != null ? debugLoc : "");
    
    saveBooleanOptionToOMR(omr, OPTION_NAME_GENERATE_RULE_FIRED_TABLE, isGenerateRuleFiredTable());
    
    saveStringOptionToOMR(omr, PROPERTY_BR_FILE_REF, getFileRef() != null ? getFileRef() : "");
    saveStringOptionToOMR(omr, PROPERTY_BR_FILE_LRECL, getFileRefLrecl() != null ? getFileRefLrecl() : "");
    saveStringOptionToOMR(omr, PROPERTY_BR_FILE_OPTS, getFileRefOptions() != null ? getFileRefOptions() : "");
    
    
    // Rule mappings go into the classifier map's feature maps; setChanged(false) then also clears
    // the rule-changed warning through the override.
    m_businessRuleMappings.saveToOMR(omr, mdoCM.getFeatureMaps());
    setChanged(false);
  }

  @Override
  protected void clearListsBeforeLoad() {
  }
  
  @Override
  public void loadFromOMR(final OMRAdapter omr) throws MdException, RemoteException {
    // The order below matters: rule first without a default version, then the version, then the
    // parent load, and the rule mappings only after the version, because preLoad hands each
    // mapping the version's first input table.
    super.clearListsBeforeLoad();
    
    TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject(this);
    List lTransformations = mdoStep.getTransformations();
    // The classifier map ID is taken from the first transformation of the step, when there is one.
    if (!lTransformations.isEmpty()) {
      ClassifierMap mdoCM = (ClassifierMap)lTransformations.get(0);
      setClassifierMapId(mdoCM.getFQID());
    }
    
    ClassifierMap mdoCM = getClassifierMapObject(omr);
    AssociationList lSourceSpecs = mdoCM.getSourceSpecifications();
    IBusinessRuleFlow rule = null;
    
    for (int iSource = 0; iSource < lSourceSpecs.size(); iSource++) {
      Object mdObject = lSourceSpecs.get(iSource);
      if (mdObject instanceof Transformation) {
        // Each source specification whose public type is BusinessRuleFlow is restored without
        // applying its default version, so the stored version can be set next.
        if ("BusinessRuleFlow".equals(((Transformation)mdObject).getPublicType())) {
          try {
            rule = (IBusinessRuleFlow)omr.acquireObject((Root)mdObject);
            setBusinessRule(rule, false);
          }
          catch (MdException e) {
            // Object is dead so just dump exception.
            setBusinessRule(null, false);
          }
        }
      }
    }
    
    boolean changed = false;
    String ruleChangeMsg = null;
    // Null means no version option was stored.
    String v = loadStringOptionFromOMR(omr, PROPERTY_NAME_BUSINESSRULE_VERSION, null);
    IBusinessRuleFlowVersion version = null;
    
    // Three cases: a stored version that still exists is loaded and applied without creating a
    // template; a stored version that is gone falls back to the rule's default version; without a
    // stored version or rule, the version is cleared.
    if (v != null && rule != null) {
      version = rule.findVersion(BaseBusinessRuleFlow.convertToUsageVersion(v));
      try {
        if (version != null) {
          version.loadFromOMR();
        }
      }
      catch (ServiceException e) {
        throw new MdException(e);
      }
      
      if (version != null) {
        // The existing template is kept, since the stored ports already belong to this version.
        setBusinessRuleVersion(version, false, getSourceTable());  
      }
      else if (getBusinessRule() != null) {
        // Clear template/ports as they will be repopulated by new version as it differs from the version created when
        // transform was created.
        setTemplate(null);
        mdoStep.setUsingPrototype(null);
        
        // The first classifier source, when present, supplies the column layout for the output
        // tables the default version will create.
        IPhysicalTable sourceTable = null;
        if (mdoCM != null) {
          List cmSrc = mdoCM.getClassifierSources();
          if (cmSrc != null && cmSrc.size() > 0) {
            sourceTable =  (IPhysicalTable)omr.acquireObject((Root)cmSrc.get(0));
          }
        }
        try {
          m_br.getDefaultVersion().loadFromOMR();
        }
        catch (ServiceException e) {
          throw new MdException(e);
        }
        // Template creation is allowed here because the template was cleared just above.
        setBusinessRuleVersion(m_br.getDefaultVersion(), true, sourceTable);
        ModelLogger.getDefaultLogger().warn("Rule version " + v + " was not found. Using default version of rule.");
        
        // mark model as changed to be saved when a version is not found and set rule changed warning.
        changed = true;
        ruleChangeMsg = MessageFormat.format(RB.getStringResource("BusinessRulesTransformModel.ReasonIncomplete.VersionNotFound.fmt"), v);
      }
    }
    else {
      setBusinessRuleVersion(null);
    }
    // The parent load runs after the version is applied, so it sees the rule's template and ports.
    super.loadFromOMR(omr);
    
    m_businessRuleMappings.loadFromOMR(omr, mdoCM.getFeatureMaps());
    
    // saved empty when there is none (saveToOMR)
    setDebugCodeLocation(StringUtils.defaultIfEmpty(loadStringOptionFromOMR(omr, OPTION_NAME_DEBUG_CODE_LOCATION, null), null));

    setGenerateRuleFiredTable(loadBooleanOptionFromOMR(omr, OPTION_NAME_GENERATE_RULE_FIRED_TABLE, true));
    
    // Defaults apply when the options were never stored: a work table name from
    // createWorkTableName(2), LRECL 32767, and no file options.
    setFileRef(loadStringOptionFromOMR(omr, PROPERTY_BR_FILE_REF, CodeGenerationEnvironment.createWorkTableName(2)));
    setFileRefLrecl(loadStringOptionFromOMR(omr, PROPERTY_BR_FILE_LRECL, DEFAULT_LRECL));
    setFileRefOptions(loadStringOptionFromOMR(omr, PROPERTY_BR_FILE_OPTS, null));
    // changed is true only when a missing version was replaced by the default, so the replacement
    // is written on the next save.
    setChanged(changed);
    
    // Set after setChanged, which clears the rule changed warning.
    setRuleChanged(ruleChangeMsg);
  }
  
  public void setChanged(boolean changed) {
    // Every call clears the rule-changed warning, so it lasts only until the model is next marked
    // changed or unchanged, for example after a save.
    super.setChanged(changed);
    setRuleChanged(null);
  }
  
  private void setRuleChanged(String msg) {
    _ruleChangedMessage = msg;
  }
  
  /**
   * Loads every feature map whose role differs from CM_NAME as an ordinary mapping; maps with
   * CM_NAME belong to the rule-mapping list, whose load filter accepts exactly those.
   */
  protected void loadMappingsFromOMR(OMRAdapter omr, ClassifierMap mdoCM) throws MdException, RemoteException {
    List lFMs = mdoCM.getFeatureMaps();
    for (int iFM = 0; iFM < lFMs.size(); iFM++) {
      FeatureMap mdoFM = (FeatureMap)lFMs.get(iFM);
      if (!CM_NAME.equals(mdoFM.getTransformRole())) {
        IMapping mapping = createMapping(omr, mdoFM);
        // Dead mappings are kept as deleted objects so they can be removed during save.
        if (mapping.isDead()) {
          addToDeletedObjects(mapping);
        }
        else {
          addMapping(mapping);
        }
      }
    }
  }

  /**
   * Builds the length, format and informat statements for a column.
   * 
   * @param codeSegment
   * @param port
   * @param column
   * @return the statements, or an empty string if column is null
   * @throws CodegenException
   */
  private String getColumnAttributeStatement(final ICodeSegment codeSegment, final ITransformPort<?> port, final IColumn column) throws CodegenException, MdException,
      RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
    // Builds length, format and informat statements in that order; format and informat appear only
    // when a valid one is set, and a null column gives an empty string.
    StringBuffer sb = new StringBuffer();
    String outputTableLength = "";
    // length
    if (column != null) {
      StringBuffer len = new StringBuffer();
      len.append(" ").append(column.getColumnName(codeSegment)).append(" ").append(column.getLengthStatement(true, false));
      // Inserting the keyword at position 0 puts it before the leading space; for column AMT whose
      // length statement is 8 this yields length AMT 8; followed by a space.
      len.insert(0, "length").append("; ");
      outputTableLength = len.toString();
    }
    sb.append(outputTableLength);
    String outputTableFormat = "";
    // Format
    if (column != null) {
      StringBuffer len = new StringBuffer();
      String format = column.getValidFormat();
      if (format != null && format.length() > 0) {
        len.append(" ").append(column.getColumnName(codeSegment)).append(" ").append(format);
      }
      // The keyword is added only when a format was appended, so an empty format adds nothing at
      // all.
      if (len.length() > 0) {
        len.insert(0, "format").append("; ");
      }
      outputTableFormat = len.toString();
    }
    sb.append(outputTableFormat);
    // Informat
    outputTableFormat = "";
    if (column != null) {
      StringBuffer len = new StringBuffer();
      String format = column.getValidInformat();
      if (format != null && format.length() > 0) {
        len.append(" ").append(column.getColumnName(codeSegment)).append(" ").append(format);
      }
      if (len.length() > 0) {
        len.insert(0, "informat").append("; ");
      }
      outputTableFormat = len.toString();
    }
    sb.append(outputTableFormat);
    
    return sb.toString();
  }

  /**
   * Writes comment lines naming the flow or a none value, the flow's ID and folder URL, the
   * version or a none value, and each flow property as key and value.
   */
  public ICodeSegment getAdditionalTransformationComment(final ICodeSegment codeSegment) throws CodegenException, BadLibraryDefinitionException {
    IBusinessRuleFlow flow = getBusinessRule();
    codeSegment.genCommentLine("", "", "");
    codeSegment.addSourceCode(codeSegment.getCommentLine(RB.getStringResource("BusinessRulesTransformModel.BusinessFlowComment.label.txt"), "", ""));
    String flowValue = RB.getStringResource("BusinessRulesTransformModel.BusinessFlowCommentValue.None.txt");
    if (flow != null) {
      flowValue = flow.getName();
    }
    codeSegment.addSourceCode(codeSegment.getCommentLine("   ", flowValue, flow != null ? flow.getID() : ""));
    if (flow != null) {
      // The folder line is written only when a flow is set, and it needs that flow's folder.
      codeSegment.addSourceCode(codeSegment.getCommentLine("      " + flow.getFolder().getURLtoFolder(), "", ""));
    }
    IBusinessRuleFlowVersion version = getBusinessRuleVersion();
    String versionName = version != null ? version.getVersion().toString() : RB.getStringResource("BusinessRulesTransformModel.BusinessFlowCommentValue.None.txt");
    codeSegment.addSourceCode(codeSegment.getCommentLine("   " + RB.getStringResource("BusinessRulesTransformModel.BusinessFlowVersionComment.label.txt"), "   " + versionName, ""));
    
    if (flow != null) {
      codeSegment.addSourceCode(codeSegment.getCommentLine("   " + RB.getStringResource("BusinessRulesTransformModel.BusinessFlowCommentProperties.label.txt"), "", ""));
      for (Map.Entry<String, String> prop :flow.getProperties().entrySet()) {
        codeSegment.addSourceCode(codeSegment.getCommentLine("      " + prop.getKey(), "   " + prop.getValue(),""));
      }
    }    
    return codeSegment;
  }  
  
  protected ICodeSegment getCodeForTransform(final ICodeSegment codeSegment, final boolean validateCode) throws CodegenException, MdException,
      RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
    // Preconditions for generation: a version must be set, there must be a source port with a
    // physical table, and a MAPPING_TABLE target port with a table must exist.
    genTableDelete(codeSegment, Arrays.asList(getTargetTables()));
    IBusinessRuleFlowVersion flowVersion = getBusinessRuleVersion();
    StringBuffer fileOpts = new StringBuffer(getFileRefOptions() != null ? getFileRefOptions() : "");
    String lrecl = getFileRefLrecl();
    // LRECL is appended to the file options; with options RECFM=V and LRECL 32767 the result is
    // RECFM=V LRECL = 32767, and with no options it is just the LRECL part.
    if (lrecl != null && lrecl.length() > 0) {
      fileOpts.append(" LRECL = ").append(lrecl);
    }
    // The version's XML is written through the file reference so the decision flow macro can read
    // it from filelocation.
    codeSegment.addSourceCode(CodeSegment.getTempFilenameAndDSCode(this, getFileRef(), flowVersion.getXML(), fileOpts.toString(), false));

    // wrap the generated code in a macro
    codeSegment.addSourceCode("%macro etls_businessRuleFlow;\n").indent();
    
    // Only the first source port is used; its table is the rule's input table.
    ITransformPort<? extends IDataObject> sourcePort = (ITransformPort) getSourcePorts().get(0);
    
    IPhysicalTable source = (IPhysicalTable)sourcePort.getObject();
    ITransformTableOptions sourceOpts = getTableOptionObject(source, true);
    String tableOptions = "";
    if (sourceOpts != null) {
      tableOptions = sourceOpts.getTableOptions(false, null);
    }
    // %let INPUTTABLEOPTIONS = %nrquote(<table options>);
    codeSegment.addSourceCode("%let ").addSourceCode(INPUTTABLEOPTIONS).addSourceCode(" = %nrquote(").addSourceCode(codeSegment.getEscapedMacroValue(tableOptions)).addSourceCode(");\n");
    
    // macro variables for each output table and its options
    for (ITransformPort<? extends IDataObject> port : getTargetPorts()) {
      codeSegment.addCommentLine("Output for " + port.getName());
      IPhysicalTable table = (IPhysicalTable)port.getObject();
      codeSegment.addSourceCode("%let ").addSourceCode(OUTPUT_PREFIX).addSourceCode(port.getPartnerName()).addSourceCode(" = ");
      if (table != null) {
        codeSegment.addSourceCode(table.getFullNameQuotedAsNeeded(codeSegment));
      }
      codeSegment.addSourceCode(";\n");
      codeSegment.addSourceCode("%let ").addSourceCode(OUTPUT_TABLE_OPTIONS_PREFIX).addSourceCode(port.getPartnerName()).addSourceCode(" = ");
      String outputTableOptions = "";
      if (table != null) {
        ITransformTableOptions targetOpts = getTableOptionObject(table, false);
        if (targetOpts != null) {
          outputTableOptions = targetOpts.getTableOptions(false, null);
        }
      }
      codeSegment.addSourceCode(outputTableOptions).addSourceCode(";\n");
    }
    codeSegment.addSourceCode("\n");
    
    // Create and fill the mapping table
    ITransformPort<? extends IDataObject> mappingPort = findPortByPartnerName(PORT_NAME_MAPPING_TABLE, getTargetPorts());
    IPhysicalTable mappingTable = (IPhysicalTable)mappingPort.getObject();
    mappingTable.getDBMSType().create(codeSegment, mappingTable, false, true, true, false, "", this);  
    codeSegment.addSourceCode("proc sql;\n").indent();
    
    codeSegment.addSourceCode("insert into ").addSourceCode(mappingTable.getFullNameQuotedAsNeeded(codeSegment, false)).indent();
    
    String inputTableName = source.getFullNameQuotedAsNeeded(codeSegment, false);
    
    codeSegment.addSourceCode("\n");
    // One input row per rule mapping: input table, source column or empty, rule column, input
    // marker, source port partner name, and blank attributes.
    for (IBusinessRuleMapping mapping : getBusinessRuleMappings()) {
      // values 
      //    ( <input table>, <input column>, <rule column>, 'input', <port name>, <attributes> )
      codeSegment.addSourceCode("values \n(");
      // input table name
      codeSegment.addSourceCode("'").addSourceCode(inputTableName).addSourceCode("',");
      // input column name
      IColumn sourceColumn = mapping.getSource();
      // A mapping without a source column writes an empty name instead of failing.
      codeSegment.addSourceCode("'").addSourceCode(sourceColumn != null ? sourceColumn.getColumnName(codeSegment.isQuoting(), false) : "").addSourceCode("',");
      // rule column name
      codeSegment.addSourceCode("'").addSourceCode(mapping.getTargetOfBusinessRuleColumn().getName()).addSourceCode("',");
      // Source type for column
      codeSegment.addSourceCode("'").addSourceCode("input',");
      // input/source port name
      codeSegment.addSourceCode("'").addSourceCode(sourcePort.getPartnerName()).addSourceCode("',\n");
      // column attributes (input blank)
      codeSegment.addSourceCode("'").addSourceCode("").addSourceCode("')\n"); 
    }
    
    // rows for the columns of the output tables
    for (ITransformPort<? extends IDataObject> targetPort : getTargetPorts()) {
      // Rows are written for every column of every bound output table except the mapping table,
      // using the column name as the rule column and adding its length, format and informat.
      if ((targetPort.getObject() != null) && (!PORT_NAME_MAPPING_TABLE.equals(targetPort.getPartnerName()))) {
        IPhysicalTable target = (IPhysicalTable)targetPort.getObject();
        String targetName = target.getFullNameQuotedAsNeeded(codeSegment, false);
  
        for (IColumn c : target.getColumns()) {
          // values 
          //    ( <output table>, <column name>, <rule column>, 'output', <port name>, <attributes> )
          codeSegment.addSourceCode("values \n(");
          // output table name 
          codeSegment.addSourceCode("\"").addSourceCode(targetName).addSourceCode("\",");
          // output column name
          String columnName = c.getColumnName(codeSegment.isQuoting(), false);
          codeSegment.addSourceCode("'").addSourceCode(columnName).addSourceCode("',");
          // rule column name
          codeSegment.addSourceCode("'").addSourceCode(columnName).addSourceCode("',");
          // type for column
          codeSegment.addSourceCode("'").addSourceCode("output',");
          // output port name
          codeSegment.addSourceCode("'").addSourceCode(targetPort.getPartnerName()).addSourceCode("',\n");
          // Now add calculations for length/format/informat;
          codeSegment.addSourceCode("'").addSourceCode(getColumnAttributeStatement(codeSegment, targetPort, c)).addSourceCode("')\n");
        }
      }
    }
    // The rows form consecutive values clauses of one insert statement, ended by this single
    // semicolon.
    codeSegment.unIndent().addSourceCode(";\n");
    codeSegment.unIndent().addSourceCode("quit;\n\n");
    
    // Emits a metadata lookup that stores the macro location in etls_brmMacroLocation and a status
    // code in etls_brmMacroSearchRC at run time.
    codeSegment.addSourceCode(getOMIBRMMacroLocation("etls_brmMacroLocation", "etls_brmMacroSearchRC", RULE_STUDIO_CLASSIDENTIFIER));
    
    // include the decision flow macro from the configured macro location
    codeSegment.addSourceCode("%include \"&etls_brmMacroLocation.brs_decision_flow.sas\";\n\n");
    
    // call the decision flow macro
    codeSegment.addSourceCode("%brs_decision_flow").addSourceCode("(\n").indent();
    codeSegment.addSourceCode("inputtable=").addSourceCode(source.getFullNameQuotedAsNeeded(codeSegment, false)).addSourceCode(",\n");
    codeSegment.addSourceCode("mapping=").addSourceCode(mappingTable.getFullNameQuotedAsNeeded(codeSegment, false)).addSourceCode(",\n");
    codeSegment.addSourceCode("filelocation=").addSourceCode(getFileRef()).addSourceCode(",\n");
    // Y or N follows the generate-rule-fired flag.
    codeSegment.addSourceCode("RuleFire=").addSourceCode(m_bIsGenerateRuleFiredTable ? "Y" : "N");
    // generate debugcodeloc parameter if supplied
    String debugCodeLocation = getDebugCodeLocation();
    // debugcodeloc is passed only when a location is set; otherwise the newline ends the argument
    // list.
    if(debugCodeLocation != null) {
        codeSegment.addSourceCode(",\n");
        codeSegment.addSourceCode("debugcodeloc=").addSourceCode(debugCodeLocation).addSourceCode("\n");
    }
    else {
        codeSegment.addSourceCode("\n");
    }
    codeSegment.unIndent().addSourceCode(");\n\n");
    
    // The macro is closed and invoked right away, so all of the generated code runs in its local
    // scope.
    codeSegment.unIndent().addSourceCode("%mend etls_businessRuleFlow;\n\n").addSourceCode("%etls_businessRuleFlow;\n\n");
    return codeSegment;
  }

  public IBusinessRuleMapping getOrdinaryMappingsForTargetColumn(IBusinessRuleFlowColumn target) {
    // Searches the parent's mapping list, which also holds rule mappings copied in by postAdd, and
    // returns the first ordinary mapping that contains the target, or null.
    List lMappings = getMappingsList();
    for (int iMapping = 0; iMapping < lMappings.size(); iMapping++) {
      IBusinessRuleMapping mapping = (IBusinessRuleMapping)lMappings.get(iMapping);
      if (mapping.isOrdinary() && mapping.containsInTargets(target)) {
        return mapping;
      }
    }
    return null;
  }

  /**
   * Determine if a business rule mapping is allowed. It is allowed if the user hasn't 
   * already mapped this particular rule column.
   * 
   * @param aSources the source table/columns
   * @param aTargets the target rule column(s)
   * @return boolean does this map make sense if all is normal? 
   */
  public boolean isBusinessRuleMappingAllowed(IColumn[] aSources, IBusinessRuleFlowColumn[] aTargets) {
    // Sources are ignored; an empty target array is refused, and otherwise only the first target
    // is checked for an existing mapping.
    if (aTargets.length == 0) {
      return false;
    }
    else {
    	return !isTargetColumnMapped(aTargets[0]);
    }
  }
  
  /**
   * Determine why a BusinessRuleMapping is not allowed 
   * 
   * @param aSources the source table/columns
   * @param aTargets the target rule column(s)
   * @return description as to why not allowed or null if allowed 
   */
  public String getReasonMappingIsNotAllowed(IColumn[] aSources, IBusinessRuleFlowColumn[] aTargets) {
    // Precondition: aTargets has at least one element, since only the first one is read.
    if (isTargetColumnMapped(aTargets[0])) {
      return RB.getStringResource("BusinessRuleTransformModel.TargetAlreadyMapped.txt");
    }
    return null;
  }

  
  /**
   * Uses equals on each mapping's rule column, while findTargetMapping compares identity and needs
   * exactly one target.
   */
  private boolean isTargetColumnMapped(IBusinessRuleFlowColumn target ) {
	  // This assumes source columns can be mapped to more than one target. ie can one field go to many outputs yes.
	  for (IBusinessRuleMapping mapping : m_businessRuleMappings.getMappings()) {
		  if (target.equals(mapping.getTargetOfBusinessRuleColumn())) {
			  return true;
		  }
	  }
	  return false;
  }
  
  /**
   * Builds a mapping from aSourceColumns to aTargetColumns to perform a BusinessRule.
   * 
   */
  public IBusinessRuleMapping addMapping(IColumn[] aSourceColumns, IBusinessRuleFlowColumn[] aTargetColumns) {
    // Mappings made this way have type ONETOONE and no expression.
    String sType = "ONETOONE";
    return addMapping(aSourceColumns, aTargetColumns, sType, null);
  }
  
  public IBusinessRuleMapping[] getBusinessRuleMappings() {
    // Each call returns a new array, so callers can remove mappings while looping over it.
    List<IBusinessRuleMapping> lMappings = getBusinessRuleMappingList();
    return lMappings.toArray(new IBusinessRuleMapping[lMappings.size()]);
  }
  
  public List<IBusinessRuleMapping> getBusinessRuleMappingList() {
    // A fixed-size list view over a fresh array; adding to it or removing from it throws.
    return Arrays.asList(m_businessRuleMappings.getMappings());
  }
  
  public int getSourceBusinessRuleTableCount() {
    return getSourceBusinessRuleTables().length;
  }

  /** 
   * Returns the input tables of the selected BusinessRule version.
   * 
   * @return the input tables, empty if no version is set
   */
  public IBusinessRuleFlowTable[] getSourceBusinessRuleTables() {
    // Returns a copy of the version's input tables, or an empty array when no version is set.
    List<IBusinessRuleFlowTable> lst = new ArrayList<IBusinessRuleFlowTable>();
    IBusinessRuleFlowVersion version = getBusinessRuleVersion();
    if (version != null) {
      lst = Arrays.asList(version.getInputs());
    }
    return lst.toArray(new IBusinessRuleFlowTable[lst.size()]);
  }
  
  public IBusinessRuleFlowTable getSourceBusinessRuleTable() {
    // The first input table is the one used for rule mappings, completeness checks and automatic
    // mapping.
    return getSourceBusinessRuleTableCount() > 0 ? getSourceBusinessRuleTables()[0] : null;
  }
  
  protected IBusinessRuleMapping createNewBusinessRuleMapping() {
    return new BusinessRuleMapping(createIDForNewObject(), getModel());
  }
  
  /**
   * Business rule mappings go to the rule mapping list; all other mappings go to the parent.
   */
  public void addMapping(int iMapping, IMapping mapping) {
    // Nothing is done while the model is undoing.
    if (!getModel().isUndoing()) {
      // A rule mapping not yet in the rule list goes there, and the transform starts listening to
      // it; all other mappings, including a rule mapping already listed, go to the parent.
      if (!m_businessRuleMappings.contains(mapping) && mapping instanceof IBusinessRuleMapping) {
        m_businessRuleMappings.add(mapping);
        mapping.addNotifyListener(this);
      }
      else {
        super.addMapping(iMapping, mapping);
      }
    }
  }
  
  protected boolean areExpressionsAllowed() {
    return false;
  }
  
  /**
   * Build a mapping from existing source columns to target business rule columns.
   * 
   * @param aSourceColumns
   * @param aTargetColumns
   * @param sType
   * @param oExpression
   */
  public IBusinessRuleMapping addMapping(IColumn[] aSourceColumns, IBusinessRuleFlowColumn[] aTargetColumns, String sType, IExpression oExpression) {
    // The mapping is created, filled and added in one compound edit, so a single undo removes it.
    startCompoundUndoable();
    try {
      IBusinessRuleMapping mapping = createNewBusinessRuleMapping();
      // The name is taken from the rule column when there is exactly one target, otherwise a fixed
      // name is used.
      mapping.setName(aTargetColumns.length == 1 ? aTargetColumns[0].getName() : "BusinessRuleMapping");
      mapping.setType(sType);
      mapping.setExpression(oExpression);
      for (int iSourceColumn = 0; iSourceColumn < aSourceColumns.length; iSourceColumn++) {
        mapping.addSource(aSourceColumns[iSourceColumn]);
      }
      for (int iTargetColumn = 0; iTargetColumn < aTargetColumns.length; iTargetColumn++) {
        mapping.addTargetBusinessRuleColumn(aTargetColumns[iTargetColumn]);
      }
      // Ordinary base mappings get automatic typing, and expressions are switched off because
      // areExpressionsAllowed returns false.
      if (mapping.isOrdinary() && mapping instanceof BaseMapping) {
        BaseMapping ordinary = (BaseMapping)mapping;
        ordinary.setAutoType(true);
        ordinary.setExpressionAllowed(areExpressionsAllowed());
      }
      addMapping(mapping);
      return mapping;
    }
    finally {
      endCompoundUndoable();
    }
  }
  
  @Override
  public void removeMapping(IMapping mapping) {
    // Mirrors addMapping: nothing happens during undo, listed rule mappings leave the rule list
    // and stop notifying this transform, and others go to the parent.
    if (!getModel().isUndoing()) {
      // Business rule mappings are removed from the rule mapping list, others from the parent.
      if (m_businessRuleMappings.contains(mapping) && mapping instanceof IBusinessRuleMapping) {
        m_businessRuleMappings.remove(mapping);
        mapping.removeNotifyListener(this);
      }
      else {
        super.removeMapping(mapping);
      }
    }
  }
  
  /**
   * 
   * @param sourceTable     - source table mapping specifies
   * @param inputTable      - the source table defined for the Business rule
   */
  public void mapAllBusinessRuleColumnsByName(ITable sourceTable, IBusinessRuleFlowTable inputTable) {
    // Case sensitivity follows the source table, so a source column amount matches rule column
    // AMOUNT only when the table is not case sensitive.
    boolean caseSensitive = sourceTable.isCaseSensitive();
    for (IColumn column : sourceTable.getColumns()) {
      for (IBusinessRuleFlowColumn brfColumn : inputTable.getColumns()) {
        boolean toMap = false;
        if (caseSensitive) {
          toMap = column.getName().equals(brfColumn.getName());
        }
        else {
          toMap = column.getName().equalsIgnoreCase(brfColumn.getName());
        }
        if (toMap) {
          // Each match goes through mapColumns, which leaves rule columns that already have a
          // mapping untouched.
          mapColumns(new IColumn[] {column}, new IBusinessRuleFlowColumn[] {brfColumn});
        }
      }
    }
  }
  
  public void mapColumns(IColumn[] aSources, IBusinessRuleFlowColumn[] aTargets) {
    // Uses the default mapping rules.
    mapColumns(aSources,  aTargets, DefaultMappingRules.getRules());
  }
  
  public void mapColumns(IColumn[] aSources, IBusinessRuleFlowColumn[] aTargets, IMappingRule[] aRules) {
    // All new mappings are one compound edit; excluded target columns are skipped and excluded
    // source columns are dropped from the pool first.
    startCompoundUndoable();
    try {
      IColumn[] aOneSource = new IColumn[1];
      IBusinessRuleFlowColumn[] aOneTarget = new IBusinessRuleFlowColumn[1];
      List lExcludedTargetColumns = getListOfColumnsExcludedFromMapping();
      List lSources = new ArrayList(Arrays.asList(aSources));
      lSources.removeAll(getSourceColumnsExcludedFromMapping());
      
      for (int iTarget = 0; iTarget < aTargets.length; iTarget++) {
        IBusinessRuleFlowColumn tgt = aTargets[iTarget];
        if (!lExcludedTargetColumns.contains(tgt)) {
          // A rule column that already has a single-target mapping is skipped; otherwise the first
          // allowed source is mapped and removed from the pool, so each source is used once per
          // call: sources A and B with targets X and Y give X from A and Y from B.
          IBusinessRuleMapping mapping = findTargetMapping(tgt);
          aOneTarget[0] = tgt;
          boolean bUnmapped = mapping == null;
          for (int iSource = 0; iSource < lSources.size() && bUnmapped; iSource++) {
            IColumn src = (IColumn)lSources.get(iSource);
            aOneSource[0] = src; 
            if (isBusinessRuleMappingAllowed(aOneSource, aOneTarget)) {
              addMapping(aOneSource, aOneTarget, BusinessRuleTransformModel.ARM_DISPLAY_NAME, null);
              bUnmapped = false;
              lSources.remove(src);
            }
          }
        }
      }
    }
    finally {
      endCompoundUndoable();
    }
  }
  
  @Override
  protected void addSourceTable(int portIndex, IDataObject table) {
    // Once the table is added, its columns are mapped by name to the version's first input table,
    // when there is one.
    super.addSourceTable(portIndex, table);
    
    IBusinessRuleFlowTable brTable = getSourceBusinessRuleTable();
    if (brTable != null) {
      mapAllBusinessRuleColumnsByName((ITable)table, brTable);
    }
  }
  
  /**
   * Search for a business rule mapping whose only target is colTarget.
   * @param colTarget a business rule column
   * @return the business rule mapping or null if colTarget is not mapped that way
   */
  private IBusinessRuleMapping findTargetMapping(IBusinessRuleFlowColumn colTarget) {
    // Only mappings with exactly one target count, and the target is compared by identity.
    for (IBusinessRuleMapping brMapping : getBusinessRuleMappingList()) {
      IBusinessRuleFlowColumn[] aTargets = brMapping.getTargetsOfBusinessRuleColumn();
      if (aTargets.length == 1 && aTargets[0] == colTarget) {
        return brMapping;
      }
    }
    return null;
  }
  
  /**
   * @return false
   */
  protected boolean validateBusinessRuleMapping() {
    return false;
  }
  
  protected boolean doesMappingExistOnAllTargetTables() {
    return true;
  }

  /**
   * Called from RuleMappingList.postAdd to reach the parent's addMapping directly, since this
   * class's override would send a rule mapping back to the rule list.
   */
  void parentAddMapping(int iMapping, IMapping mapping) {
    super.addMapping(iMapping, mapping);
  }

  void parentRemoveMapping(IMapping mapping) {
    super.removeMapping(mapping);
  }
  
  
  /**
   * Generates sas macro that returns the location of BusinessRuleMacros via 
   * the input parameters.
   * @param locationMac
   * @param rcMac
   * @param classidentifier
   * 
   * @return the generated code
   */
  private StringBuffer getOMIBRMMacroLocation(String locationMac, String rcMac, String classidentifier) {
    // Builds a macro that finds the software component with the given class identifier, searches
    // its PropertySets for ApplicationConfiguration, then its SetProperties for the named
    // property, and returns that property's DefaultValue.
    StringBuffer sb = new StringBuffer();
    
    sb.append("%macro etls_get_app_property_value(classidentifier=, property=,\n");
    sb.append("      output_property_value=, output_status=);\n");
    sb.append("data _null_;\n");
    sb.append("error = 0;\n");
    sb.append("length property_value $256;\n");
    sb.append("property_value = '';\n");
    sb.append("length uri_software_component $256;\n");
    sb.append("uri_software_component='';\n");
    sb.append("software_component_found = metadata_getnobj(\"omsobj:SoftwareComponent?@ClassIdentifier='&classidentifier'\",\n");
    sb.append("                         1, uri_software_component);\n");
    // Verify that the given SoftwareComponent was found and
    // loop through the PropertySets to find the Application Configuration PropertySet
    sb.append("if software_component_found = 1 then do;\n");
    sb.append("application_configuration_found = 0;    /*Application Configuration PropertySet found*/\n");
    sb.append("property_sets_rc = 1;\n");
    sb.append("property_sets_count = 1;\n");
    sb.append("length uri_application_configuration $256;\n");
    sb.append("uri_application_configuration = '';\n");
    sb.append("do while (property_sets_rc > 0);\n");
    sb.append("property_sets_rc = metadata_getnasn(uri_software_component, \"PropertySets\",\n");
    sb.append("                      property_sets_count, uri_application_configuration);\n");
    sb.append("if property_sets_rc > 0 then do;\n");
    sb.append("length property_set_name $256;\n");
    sb.append("property_set_name = '';\n");
    sb.append("rc2 = metadata_getattr(uri_application_configuration, \"PropertySetName\", property_set_name);\n");
    sb.append("if (compress(property_set_name) = 'ApplicationConfiguration') then do;\n");
    sb.append("application_configuration_found=1;\n");
    sb.append("property_sets_rc = 0;  /*don't need to keep searching through PropertySets*/\n");
    // Loop through the SetProperties to find the given property
    sb.append("set_properties_rc = 1;\n");
    sb.append("set_properties_count = 1;\n");
    sb.append("length uri_property $256;\n");
    sb.append("uri_property = '';\n");
    sb.append("property_found = 0;\n");
    sb.append("do while (set_properties_rc > 0);\n");
    sb.append("set_properties_rc = metadata_getnasn(uri_application_configuration, \"SetProperties\",\n");
    sb.append("                      set_properties_count, uri_property);\n");
    sb.append("if set_properties_rc > 0 then do;\n");
    sb.append("length property_name $256;\n");
    sb.append("property_name = '';\n");
    sb.append("rc2 = metadata_getattr(uri_property, \"PropertyName\", property_name);\n");
    sb.append("if property_name = \"&property\" then do;\n");
    sb.append("property_found = 1;\n");
    sb.append("set_properties_rc = 0;  /*don't need to keep searching through SetProperties*/\n");
    sb.append("rc2 = metadata_getattr(uri_property, \"DefaultValue\", property_value);\n");
    sb.append("*put property_value;\n");
    sb.append("end;\n");    // if property_name = "&property" then do
    sb.append("end;\n");    //if set_properties_rc > 0 then do
    // A return code of -4 on the first index means the association is missing, which sets error 4
    // and stops the search; on later indexes the loop simply ends because the code is not
    // positive.
    sb.append("else if set_properties_rc eq -4 and set_properties_count eq 1 then do;\n");
    sb.append("put 'SetProperties Association not found.';\n");
    sb.append("error = 4;\n");
    sb.append("leave;\n");
    sb.append("end;\n");
    sb.append("set_properties_count = set_properties_count + 1;\n");
    sb.append("end;   /* going through SetProperties*/\n");
    sb.append("if property_found eq 0 then do;\n");
    sb.append("put 'Property not found.';\n");
    // Earlier codes are kept: when SetProperties is missing the status stays 4 rather than
    // becoming 5; 0 means found, 1 no component, 2 no PropertySets, 3 no ApplicationConfiguration
    // set.
    sb.append("if error eq 0 then error = 5;\n");
    sb.append("end;\n");
    sb.append("end;   /* if Application Configuration PropertySet found */\n");
    sb.append("end;\n");
    sb.append("else if property_sets_rc eq -4 and property_sets_count eq 1 then do;\n");
    sb.append("put 'PropertySets Association not found.';\n");
    sb.append("error = 2;\n");
    sb.append("leave;\n");
    sb.append("end;\n"); 
    sb.append("property_sets_count = property_sets_count + 1;\n");
    sb.append("end;   /* going through the PropertySets */\n");
    sb.append("if application_configuration_found eq 0 then do;\n");
    sb.append("put 'Application Configuration PropertySet not found.';\n");
    sb.append("if error eq 0 then error = 3;\n");
    sb.append("end;\n");
    sb.append("end;\n");
    sb.append("else do;\n");
    sb.append("put \"ClassIdentifier = &classidentifier SoftwareComponent not found.\";\n");
    sb.append("put 'No metadata extracted.';\n");
    sb.append("error = 1;\n");
    sb.append("end;\n");
    // The ampersand resolves output_status and output_property_value to the names the caller
    // passed, so the caller's macro variables receive the status and the trimmed value.
    sb.append("call symput(\"&" + "output_status\",trim(left(put(error,3.))));\n");
    sb.append("call symput(\"&" + "output_property_value\",trim(left(property_value)));\n");
    sb.append("run;\n");
    sb.append("%mend etls_get_app_property_value;\n\n");
    
    // Both variables are declared local to etls_businessRuleFlow before the lookup, so the values
    // written by call symput land in that scope.
    sb.append("%local ").append(locationMac).append(";\n");
    sb.append("%local ").append(rcMac).append(";\n\n");
    
    sb.append("%etls_get_app_property_value(classidentifier=").append(classidentifier).append(",\n")
    .append("property=brm.macrolocation,\n")
    .append("output_property_value=").append(locationMac)
    .append(", output_status=")
    .append(rcMac).append(");\n\n");
    
    return sb;
  }
  
  
  /**
   * Stores only rule mappings; its add filter accepts only BusinessRuleMapping objects, and its
   * load filter accepts only feature maps whose role is CM_NAME.
   */
  private class RuleMappingList extends ModelList {
    private IFilter m_addFilter = new ListFilter();
    public RuleMappingList(final AbstractPersistableObject owner) {
      super(owner, new String[] {"MappingsContainer:BusinessRuleMappingAdded", "MappingsContainer:BusinessRuleMappingRemoved", "MappingsContainer:BusinessRuleMappingChanged"}, 2);
      setAssociationItemFilter(new LoadFilter());
    }
    
    private IDataTransform getTransform() {
      return (IDataTransform)getOwner();
    }
    
    protected IPersistableObject createObjectFromOMRObject(OMRAdapter omr, final Root mdoObject) throws MdException, RemoteException {
      // Every accepted feature map becomes a BusinessRuleMapping with that map's FQID, filled
      // afterwards by the list's load.
      return new BusinessRuleMapping(mdoObject.getFQID(), BusinessRuleTransformModel.this.getModel());
    }
    
    public IBusinessRuleMapping[] getMappings() {
      List<IBusinessRuleMapping> lst = new ArrayList<IBusinessRuleMapping>();
      // Collects only elements that are rule mappings into a new array.
      for (Object obj : toArray(new IBusinessRuleMapping[size()])) {
        if (obj instanceof IBusinessRuleMapping) {
          lst.add((IBusinessRuleMapping)obj);
        }
      }
      return lst.toArray(new IBusinessRuleMapping[lst.size()]);
    }

    /**
     * Each mapping receives the current version's first input table before it loads, which is why
     * loadFromOMR sets the version before loading mappings.
     */
    protected void preLoad(final Object obj) {
      ((IBusinessRuleMapping)obj).setBusinessRuleFlowTable(getSourceBusinessRuleTable());
    }
    
    /**
     * Adds and removes are copied into the parent's mapping list, keeping both lists in step.
     */
    protected void postAdd(final int i, final Object obj) {
      parentAddMapping(i, (IBusinessRuleMapping)obj);
    }

    protected void postRemove(final Object obj) {
      parentRemoveMapping((IBusinessRuleMapping)obj);
    }
    
    public void setSourceBusinessRuleTable(IBusinessRuleFlowTable table) {
      for (IBusinessRuleMapping mapping : getMappings()) {
        mapping.setBusinessRuleFlowTable(table);
      }
    }
    
    @Override
    public void add(int iObj, Object obj) {
      // Objects that are not BusinessRuleMapping instances are dropped without an error.
      if (!m_addFilter.pass(obj)) {
        return;
      }
      super.add(iObj, obj);
    }

    private class ListFilter implements IFilter {
      public boolean pass(final Object obj) {
        return obj instanceof BusinessRuleMapping;
      }
    }

    /**
     * Loads only feature maps whose transform role is the business rule role. 
     */
    private class LoadFilter implements IFilter {
      public boolean pass(final Object obj) {
        // A RemoteException while reading the role is logged at debug level and the feature map is
        // skipped.
        if (!(obj instanceof FeatureMap)) {
          return false;
        }
        FeatureMap mapping = (FeatureMap)obj;
        try {
          if (!CM_NAME.equals(mapping.getTransformRole())) {
            return false; 
          }
          return true;
        }
        catch(RemoteException e) {
          ModelLogger.getDefaultLogger().debug(e);
          return false;
        }
      }
    }
    
  }
  
}
