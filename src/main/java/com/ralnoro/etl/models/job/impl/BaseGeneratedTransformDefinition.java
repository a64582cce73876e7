/*
 * Keeps the definition of a generated transform (its class id, source code, step XML, version,
 * delete-outputs flag and I/O template) and moves it to and from a metadata Prototype object.
 * Loading reads the Prototype's GetXML text and rebuilds a TransformationStep from that XML by
 * reflection, which yields the template and source code; the class id and version then come from
 * properties. Saving splices the current id and code back into the same text and raises the
 * version by one. The setters for source code and the delete-outputs flag record undoable edits
 * and fire a change event. A nested prompt model adds an update-metadata Yes/No option and keeps
 * it in step with the transform model in both directions.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.entities.GUID;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.impl.AbstractParametersContainer;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IGeneratedTransformDefinition;
import com.ralnoro.etl.models.job.IGeneratedTransformTemplate;
import com.ralnoro.etl.models.job.transforms.GeneratedTransformModel;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.storage.valueprovider.StaticValueProvider;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.util.ValueItem;
import com.ralnoro.workspace.Workspace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BaseGeneratedTransformDefinition extends AbstractParametersContainer
                                              implements IGeneratedTransformDefinition
{

/* OMR Support Section */

  private final static String PROPERTY_NAME_VERSION = "VERSION";

  /**
   * Prompt names looked up in the prompt model by getHelpProduct, getHelpId and getHelpClass; a
   * value is used only when it is a non-empty String.
   */
  private static String OPTION_NAME_HELPPRODUCT    = "DIS_HELP_PRODUCT";
  private static String OPTION_NAME_HELPID         = "DIS_HELP_ID";
  private static String OPTION_NAME_HELPCLASS      = "DIS_HELP_CLASS";
    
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

    public Map getOMRLoadTemplateMap()
    {
		// The inherited map must already hold a list under the Prototype key, and Properties is
		// added to it; a new Property entry asks for each property's StoredConfiguration. These
		// two associations are what getGetXMLTextStore and findGUIDProperty walk after loading.
		Map map =super.getOMRLoadTemplateMap();
		List lAssociations=(List)map.get(getOMRType());
		lAssociations.add("Properties");
		lAssociations = new ArrayList();
		lAssociations.add("StoredConfiguration");
		map.put("Property",lAssociations);
		return map;
   }


    public String getOMRType()
    {
        // loadFromOMR and saveToOMR cast the acquired object to Prototype, which matches this type
        // name.
        return "Prototype";
    }

    /* End OMR Support Section */

    public String getPublicType()
    {
        return "GeneratedTransform";
    }

    public UsageVersion getArchitectureVersionNumber()
    {
        return new UsageVersion(1, 0);
    }

    /**
     * Transform class id. loadGuid fills it from the Class property or from the first GUID in the
     * step XML, and saveTransformationStepXML writes it over every GUID in that XML.
     */
    private String m_strTransformClass = "";
    /**
     * Full GetXML stored text. It is the base that saving edits, so it must be loaded before a
     * save can rewrite anything.
     */
    private String m_strTransformationStepXML = "";
    private String m_strCode = "";
    private boolean m_bDeleteOutputs = true;
    /**
     * Starts at 1, the same default loadFromOMR uses when no VERSION property exists.
     */
    private int m_intTransformVersion = 1;
    /**
     * Supplies the data source and target limits; it is replaced during loading when the parsed
     * step names a using prototype.
     */
    private IGeneratedTransformTemplate m_template;
    private boolean m_bGenerateColumnMappings = false;

    public BaseGeneratedTransformDefinition(String sID, IModel model)
    {
        super(sID, model);
        // The template comes from the model's factory with this object's id, so the min/max count
        // getters work before anything is loaded.
        this.setTemplate(model.getObjectFactory().createNewGeneratedTransformTemplate(sID));
    }

    public String getTransformClass()
    {
        return m_strTransformClass;
    }
    
    public void setTransformClass(String newClass)
    {
        // The id is stored first. When the names helper finds it in the bundle, the bundle's name
        // and description replace the current ones; otherwise name and description stay as they
        // are.
        m_strTransformClass = newClass;
        
        GeneratedTransformNames names = new GeneratedTransformNames(newClass);
        if (names.isNameStoredInBundle())
        {
            setName(names.getName());
            setDescription(names.getDescription());
        }
        
    }

    public int getTransformVersion()
    {
        return m_intTransformVersion;
    }

    public void setTransformVersion(int version)
    {
        m_intTransformVersion = version;
    }

    public static String createNewTransformClassId()
    {
    // Returns a fresh id suitable for setTransformClass.
    return com.ralnoro.entities.GUID.newGUID();
    }

    public String getTransformationStepXML()
    {
        return m_strTransformationStepXML;
    }

    public void setTransformationStepXML(String transformationStepXML)
    {
        m_strTransformationStepXML = transformationStepXML;
    }

    public boolean isDeletingOutputs()
    {
        return m_bDeleteOutputs;
    }

    public void setDeletingOutputs(boolean bDeleteOutputs)
    {
        // A call with the current value returns here, so it produces no undo edit and no change
        // event.
        if (m_bDeleteOutputs == bDeleteOutputs)
            return;

        // The edit captures the old and new values before the field changes.
        if (isUndoSupported())
            undoableEditHappened(new SetDeletingOutputsUndoable(m_bDeleteOutputs, bDeleteOutputs));
        m_bDeleteOutputs = bDeleteOutputs;

        // The event type is the same one setSourceCode fires, so listeners see a delete-outputs
        // change as a code change.
        fireModelChangedEvent("IGeneratedTransformDefinition:CodeChanged", null);
    }

    /**
     * Undo and redo go back through setDeletingOutputs, so each restore fires the change event
     * again. super.undo and super.redo run first, so AbstractUndoableEdit throws if the edit is in
     * the wrong state.
     */
    private class SetDeletingOutputsUndoable extends AbstractUndoableEdit
    {
        private boolean m_oldDeletingOutputs;
        private boolean m_newDeletingOutputs;

        public SetDeletingOutputsUndoable(boolean oldDeletingOutputs, boolean newDeletingOutputs)
        {
            super();
            m_oldDeletingOutputs = oldDeletingOutputs;
            m_newDeletingOutputs = newDeletingOutputs;
        }

        public void undo()
        {
            super.undo();
            setDeletingOutputs(m_oldDeletingOutputs);
        }

        public void redo()
        {
            super.redo();
            setDeletingOutputs(m_newDeletingOutputs);
        }
    }

    /*
     * @see IGeneratedTransformDefinition#getSourceCode()
     */
    public String getSourceCode()
    {
        return m_strCode;
    }
 
    /*
     * @see IGeneratedTransformDefinition#setSourceCode(String)
     */
    public void setSourceCode(String code)
    {
        // Only the same code is ignored: a change of letter case (string literals, paths) is
        // kept. A null argument reaches the null check only because equals(null) returns false.
        if ( m_strCode.equals(code) )
            return;
                
        if ( code == null )
            throw new NullPointerException("code must not be null");

        // The edit keeps the previous text so that undo can restore it through this setter.
        if ( isUndoSupported() )    
            this.undoableEditHappened(new SetCodeUndoable(m_strCode, code));

        m_strCode = code;

        fireModelChangedEvent("IGeneratedTransformDefinition:CodeChanged", null);
    }
        
    /**
     * Follows the same pattern as SetDeletingOutputsUndoable: the stored old and new texts are
     * reapplied through setSourceCode, which fires the change event again.
     */
    private class SetCodeUndoable extends AbstractUndoableEdit
    {
        private String m_oldCode;
        private String m_newCode;
   
        public SetCodeUndoable(String oldCode, String newCode) 
        {
            super();
        m_oldCode=oldCode;
        m_newCode=newCode;
        }
   
        public void undo()
        {
            super.undo();
            setSourceCode(m_oldCode);
        }

        public void redo()
        {
            super.redo();
            setSourceCode(m_newCode);
        }
    }

    public void setPromptGroup(PromptGroupInterface promptGroup)
    {
        // The flag follows the group. A group holding an ADMIN.DONTDELETEOUTPUTS definition turns
        // output deletion off, and any other group or a null group turns it on. Both paths go
        // through setDeletingOutputs, so an undo edit and an event can result.
        super.setPromptGroup(promptGroup);
        if (promptGroup != null)
        {
            setDeletingOutputs( promptGroup.getPromptDefinition("ADMIN.DONTDELETEOUTPUTS",true)==null );
        }
        else
        {
            setDeletingOutputs( true );
        }
    }        

    public IPromptModel getOptionModel(IDataTransform transform) throws ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException, IOException
    {
        // The transform must be a GeneratedTransformModel; any other IDataTransform fails the cast
        // with ClassCastException.
        return new GeneratedTransformDefinitionPromptModel(transform.getModel(), (GeneratedTransformModel)transform);
    }

    /**
     * Prompt model for one generated transform. It shows the definition's own prompts together
     * with the base transform prompts, adds the ADMIN.UPDATEMETADATA option, and mirrors that
     * option to the model's update-table-metadata flag through the two listeners it creates.
     */
    private class GeneratedTransformDefinitionPromptModel extends BaseDataTransformPromptModel
    {
        public GeneratedTransformDefinitionPromptModel(IModel model, GeneratedTransformModel transform) throws IOException, ParserConfigurationException,SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
        {
            super(model, transform);
        }

        protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
        {
            PromptGroupInterface grp = super.getPromptGroup();
        
            // The Yes/No option goes into the subgroup behind the SystemOptions definition; if
            // either lookup fails, the option is not added.
            PromptDefinitionInterface system = grp.getPromptDefinition("SystemOptions", true);
            PromptGroupInterface subGrp = grp.findPromptSubgroup(system);
            if (system!=null && subGrp != null)
            {
                addCommonGeneratedOptions(subGrp);
            }
            // grp1 is the definition's own prompt group, reached through the owning transform, so
            // the move below changes that shared group.
            PromptGroupInterface grp1=((GeneratedTransformModel)getOwner()).getTransformDefinition().getPromptGroup();
            // The delete-outputs prompt is removed from its subgroup in the definition's group and
            // added to the base group before the two are combined.
            PromptDefinitionInterface updateDef = grp1.getPromptDefinition("ADMIN.DONTDELETEOUTPUTS",true);
            if(updateDef!=null){
                PromptGroupInterface g=grp1.findPromptSubgroup(updateDef);
                g.removePromptDefinition(updateDef );
                grp.addPromptDefinition(updateDef  );
            }

            

            // Both groups are handed to combinePromptGroups, definition group first, and its
            // result is the prompt group this model uses.
            return combinePromptGroups(grp1,grp);
        }

        protected void addCommonGeneratedOptions(PromptGroupInterface promptGroup)
        {
        	
        	// Builds a required selection prompt with exactly the values YES and NO, labelled from
        	// the resource bundle. User values are refused and NO is the default.
        	TextDefinition updateMetadata = new TextDefinition("ADMIN.UPDATEMETADATA");
        	updateMetadata.setPromptLabel(RB.getStringResource("BaseGeneratedTransformDefinition.UpdateMetadata.label.txt"), Locale.getDefault());
        	updateMetadata.setPromptDescription(RB.getStringResource("BaseGeneratedTransformDefinition.UpdateMetadata.desc.txt"), Locale.getDefault());
        	updateMetadata.setMinimumValueCount(1);
        	updateMetadata.setAllowUserValues(false);
        	List valueList1 = new ArrayList();
        	ValueItem vItem3 = new ValueItem(RB.getStringResource("Common.Yes.txt"), "YES");
			ValueItem vItem4 = new ValueItem(RB.getStringResource("Common.No.txt"), "NO");
			valueList1.add(vItem3);
			valueList1.add(vItem4);
			StaticValueProvider sp1 = new StaticValueProvider(valueList1, Locale.getDefault());
			updateMetadata.setValueProvider(sp1);
			updateMetadata.setDefaultValue("NO");
        	// Index 0 places the option first in the system options subgroup.
        	promptGroup.addPromptDefinition(updateMetadata, 0);
        }

        protected void setValuesFromModel() throws RemoteException, MdException, ServerConnectionException, ServiceException
        {
            super.setValuesFromModel();
            // After the base values are set, the option is filled from the model flag: true gives
            // YES and false gives NO.
            setOptionValue("ADMIN.UPDATEMETADATA", ((GeneratedTransformModel)getOwner()).isUpdateTableMetadata()? "YES":"NO");
            debugPromptXML();
        }

        public IPromptDefinitionValue[]  getPromptDefinitionsToCodeGen()
        {
            // Code generation and persistence both use the same filtered list.
            return this.getTransformPromptDefinitions();
        }

        public IPromptDefinitionValue[] getPromptDefinitionsToPersist()
        {
            return this.getTransformPromptDefinitions();
        }

        private IPromptDefinitionValue[] getTransformPromptDefinitions()
        {
            // Definition values are collected first so they can be excluded below; contains
            // compares the value objects with equals.
            List transformDefinitions = Arrays.asList(getTransformDefinitionValues());

            IPromptDefinitionValue[] values = super.getPromptDefinitionValues();
            List promptValues = new ArrayList();
            for (int i=0; i<values.length; i++)
            {
                String name = values[i].getName();
                // The delete-outputs prompt is skipped because setPromptGroup reads its effect
                // from the prompt group, not from a stored option value.
                if ("ADMIN.DONTDELETEOUTPUTS".equals(name))
                    continue;
                if (transformDefinitions.contains(values[i]))
                    continue;
                promptValues.add(values[i]);
            }
            // Example: with base values A, ADMIN.DONTDELETEOUTPUTS and B, where B is also a
            // definition value, only A is returned.
            return (IPromptDefinitionValue[])promptValues.toArray(new IPromptDefinitionValue[promptValues.size()]);
        }


        protected IModelListener createModelListener()
        {
            return new GeneratedTransformModelChangedListener((GeneratedTransformModel)getOwner(),this);
        }

        private class GeneratedTransformModelChangedListener extends BaseDataTransformModelListener
    	{
        public GeneratedTransformModelChangedListener(GeneratedTransformModel transform,IPromptModel model)
        {
            super(transform,model);
        }

       public void modelChanged(ModelEvent ev)
        {
            // Events for other model objects return before any work, so listening is never
            // switched off for them.
            if (ev.getModelObject() != getModelObject())
                return;
            super.modelChanged(ev);
            // Listening is paused while the option is rewritten, and the finally block turns it
            // back on even if setting the value throws.
            getPromptModel().setListeningForChanges(false);
            String type = ev.getType();
            
            try
            {            
            
            // Only the update-table-metadata change is mirrored here. Each checked exception from
            // setting the value is logged at debug level and not passed on.
            if( type.equals("GeneratedTransformModel:UpdateTableMetadataChanged"))
            {
                m_promptModel.setOptionValue("ADMIN.UPDATEMETADATA",((GeneratedTransformModel)ev.getModelObject()).isUpdateTableMetadata()==true? "YES":"NO");
            }
            }
            catch(RemoteException exc)
            {
                ModelLogger.getDefaultLogger().debug("RemoteException", exc);
            }
            catch(MdException exc)
            {
                ModelLogger.getDefaultLogger().debug("MdException", exc);
            }
            catch (ServerConnectionException exc)
            {
                ModelLogger.getDefaultLogger().debug("ServerConnectionException", exc);
            }
            catch (ServiceException exc)
            {
                ModelLogger.getDefaultLogger().debug("ServiceException", exc);
            }
            finally
            {
                getPromptModel().setListeningForChanges(true);
            }
        }
    	}

        public IPromptValueChangeListener createChangeListener()
        {
		return new GeneratedTransformValueChangedListener((GeneratedTransformModel)getOwner(),this);
        }

        private class GeneratedTransformValueChangedListener extends BaseDataTransformValueChangedListener
    	{
        public GeneratedTransformValueChangedListener(GeneratedTransformModel transformModel,IPromptModel promptModel)
        {
            super(transformModel,promptModel);
        }

        public void promptValueChanged(PromptValueChangeEventInterface event)
        {
            // Changes that arrive while listening is off are ignored.
            if (!isListeningForChanges())
                return;

            ((IPersistableObject)getOwner()).getModel().startCompoundUndoable();
            // The compound undoable opened just above groups the base handling and the flag update
            // into one undo step; the finally block always closes it.
            try
            {
                super.promptValueChanged(event);

                PromptDefinitionInterface def = event.getPromptDefinition();
            
                String optionName = def.getPromptName();
                // A missing option value becomes an empty string, which the YES test below reads
                // as false.
                Object value = m_model.getOptionValue(def.getPromptName());
                if(value==null)
                    value="";
                
                {
                  // YES in any letter case sets the update-table-metadata flag; every other value
                  // clears it.
                  if(optionName.equals("ADMIN.UPDATEMETADATA"))
                   {
                       ((GeneratedTransformModel)getOwner()).setUpdateTableMetadata("YES".equalsIgnoreCase(
                           value.toString()));
                   }
		}

            }
            finally
            {
                ((IPersistableObject)getOwner()).getModel().endCompoundUndoable();
            }
        }
    	}

    }

    public String getHelpClass()
    {
        // Returns null unless the HELPCLASS option has a non-empty String value; a missing prompt
        // model or prompt also gives null.
        String helpClass = null;
        IPromptModel optionModel = getPromptModel();
        if(optionModel !=null)
        {
            IPromptDefinitionValue helpDef = optionModel.getPromptDefinitionValue(OPTION_NAME_HELPCLASS);
            if (helpDef != null)
            {
		Object val = helpDef.getValue();
		if(val instanceof String)
                {
                    if(((String)val).length()>0)
                    {
                        helpClass = (String)val;
                    }
                }
            }

        }

        return helpClass;
    }

    public String getHelpProduct()
    {
        // Starts from the default wdb, which a non-empty String option value overrides. A
        // bundle-named class with a help id forces wdb again, whatever the option says.
        String helpProd = "wdb";
        IPromptModel optionModel = getPromptModel();
        if(optionModel !=null)
        {
            IPromptDefinitionValue helpDef = optionModel.getPromptDefinitionValue(OPTION_NAME_HELPPRODUCT);
            if (helpDef != null)
            {
		Object val = helpDef.getValue();
		if(val instanceof String){
                    if(((String)val).length()>0){
                        helpProd = (String)val;
                    }
                }

            }

        }
        // If it is one of ours, set to WDB no matter what the user said.
        GeneratedTransformNames names = new GeneratedTransformNames(getTransformClass());
        // Example: an option value of xyz, with a transform class whose bundle entry has help id
        // 42, returns wdb; with no bundle entry it returns xyz.
        if(names.isNameStoredInBundle()&& names.getHelpId()!=null && names.getHelpId().length()>0)
        {
                helpProd = "wdb";
        }
        

        return helpProd;
    }
    public String getHelpId()
    {
        // The default is the empty string, not null as in getHelpClass; the option value applies
        // only when it is a non-empty String.
        String helpId = "";
        IPromptModel optionModel = getPromptModel();
        if(optionModel !=null)
        {
            IPromptDefinitionValue helpDef = optionModel.getPromptDefinitionValue(OPTION_NAME_HELPID);
            if (helpDef != null)
            {
		Object val = helpDef.getValue();
		if(val instanceof String)
                {
                    if(((String)val).length()>0)
                    {
                        helpId = (String)val;
                    }
                }
            }

        }
        
        // If it is one of ours, take it from our string table instead.
        GeneratedTransformNames names = new GeneratedTransformNames(getTransformClass());
        // A non-empty bundle help id always replaces the option value; this is the same test
        // getHelpProduct uses.
        if(names.isNameStoredInBundle()&& names.getHelpId()!=null && names.getHelpId().length()>0)
        {
                helpId = names.getHelpId();
        }

        return helpId;
    }
    public void setTemplate(IGeneratedTransformTemplate template)
    {
        // Setting the same instance again does nothing; in neither case is an event or undo edit
        // produced.
        if ( m_template == template )
            return;

        m_template = template;
    }

    public IGeneratedTransformTemplate getTemplate()
    {
        return m_template;
    }

    public int getMaximumDataSourceCount()
    {
        // The four count getters read the template directly, so they need a non-null template,
        // which the constructor supplies.
        return m_template.getSourceMaximum();
    }
  
    public int getMaximumDataTargetCount()
    {
        return m_template.getTargetMaximum();
    }

    public int getMinimumDataSourceCount()
    {
        return m_template.getSourceMinimum();
    }

    public int getMinimumDataTargetCount()
    {
        return m_template.getTargetMinimum();
    }

    public void setGenerateMappingMacros(boolean generateMappings)
    {
        // Set on load from whether the ADMIN.GENERATE_MAPPING_MACROS property exists; saveToOMR
        // does not write it.
        m_bGenerateColumnMappings = generateMappings;
    }

    public boolean getGenerateMappingMacros()
    {
        return m_bGenerateColumnMappings;
    }
  
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // The base class loads first; then the Prototype is fetched for the steps that read its
        // GetXML text and properties.
        super.loadFromOMR(omr);

        Prototype mdoPrototype = (Prototype)omr.acquireOMRObject(this);

        // The step XML must load before loadGuid, whose fallback searches that text for a GUID
        // when no Class property exists.
        loadTransformationStepXML(omr.getOMRFactory(), mdoPrototype);
        loadGuid(mdoPrototype);

        // A missing VERSION property yields 1; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        setTransformVersion(Integer.parseInt(loadPropertyFromOMR(omr, "", PROPERTY_NAME_VERSION, "1", 1)));

        // Only whether the property exists matters; its value is not read.
        setGenerateMappingMacros(findProperty(omr, mdoPrototype, "ADMIN.GENERATE_MAPPING_MACROS", "ADMIN.GENERATE_MAPPING_MACROS", 1) != null);

        // Override super classes implementation of this. We are not going to 
        // change the properties and prototype's.
        setChanged(false);
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
    // An unchanged definition writes nothing, so a plain save does not raise the version.
    if(!isChanged())
        return;

	super.saveToOMR(omr);

        Prototype mdoPrototype = (Prototype)omr.acquireOMRObject(this);

        // The GetXML text and the Class property both receive the current class id.
        saveTransformationStepXML(omr, mdoPrototype);
        saveGuid(omr, mdoPrototype);

        // Example: a definition loaded with version 3 writes 4 and keeps 4, so its next changed
        // save writes 5.
        int newVersion = this.getTransformVersion() + 1;
        savePropertyToOMR(omr, "", PROPERTY_NAME_VERSION, PROPERTY_NAME_VERSION, PROPERTY_NAME_VERSION, Integer.toString(newVersion), 4, 1);
        setTransformVersion(newVersion);
    }

    private void loadGuid(Prototype proto) throws MdException, RemoteException
    {
        Property prop = this.findGUIDProperty(proto);
        // An existing Class property wins, and its default value becomes the class id.
        if (prop!=null)
            this.setTransformClass(prop.getDefaultValue());
        else
        {
            String sGetXML = getTransformationStepXML();
            // The field starts as an empty string, so null here comes only from a null passed to
            // setTransformationStepXML.
            if (sGetXML == null)
                throw new MdException("GetXML not found");

            // The pattern matches only lower-case hex in 8-4-4-4-12 groups. The first match is
            // used, and with no match null is passed to setTransformClass.
            Pattern pattern = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
            Matcher matcher = pattern.matcher(sGetXML);
            String strGUID = null;
            if ( matcher.find() )
                strGUID = matcher.group();
            this.setTransformClass(strGUID);
        }
    } 

    private Property findGUIDProperty(Prototype proto) throws MdException, RemoteException
    {
    // Returns the first property whose name is exactly Class, matched case-sensitively, or null
    // when there is none.
    java.util.List lstProps = proto.getProperties();
    int size = lstProps.size();
    for (int i=0; i<size; i++)
    {
        Property p = (Property)lstProps.get(i);
        if (p.getPropertyName().equals("Class"))
                return p;
    }
    return null;
    }

    private TextStore getGetXMLTextStore(Prototype mdoTransform) throws MdException, RemoteException
    {
    TextStore textStore = null;
    // A null prototype gives null. Otherwise the result is the store of the first GetXML property,
    // matched ignoring case, whose text contains PropertyName="Class"; other GetXML properties are
    // passed over.
    if (mdoTransform != null)
    {
        java.util.List lProperties = mdoTransform.getProperties();
        for (int iProperty = 0; iProperty < lProperties.size(); iProperty++)
        {
        Property property = (Property)lProperties.get(iProperty);
        if (property.getPropertyName().equalsIgnoreCase("GetXML"))
        {
            TextStore storedText = (TextStore)property.getStoredConfiguration();
            String sGetXML = storedText.getStoredText();
            if (sGetXML.indexOf("PropertyName=\"Class\"") > -1)
            {
                textStore = storedText;
                break;
            }
        }
        }
    }

    return textStore;
    }

    private void createGUIDProperty(OMRAdapter omr, Prototype proto) throws MdException, RemoteException
    {
        
        // Written as a new Class property through savePropertyToOMR, so loadGuid finds it on the
        // next load.
        savePropertyToOMR(omr, "", "Class", "Class", "ESMACRO", this.getTransformClass(), 12, 1);

    }

    private void saveGuid(OMRAdapter omr, Prototype proto) throws MdException, RemoteException
    {
    Property prop = this.findGUIDProperty(proto);
    // An existing Class property is updated in place; a new one is written only when none exists.
    if (prop != null)
        prop.setDefaultValue(this.getTransformClass());
    else
        this.createGUIDProperty(omr, proto);
    }


    private void saveTransformationStepXML(OMRAdapter omr, Prototype mdoTransform) throws MdException, RemoteException
    {
        // Nothing is written when the Prototype has no matching GetXML store or when no step XML
        // has been loaded.
        TextStore storedText = getGetXMLTextStore(mdoTransform);
        if (storedText != null)
        {
            String sGetXML = getTransformationStepXML();
            if (sGetXML != null)
            {
                // Replace all GUIDs with the transform class GUID
                Pattern pattern = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
                // Every GUID in the text becomes the current class id, not just the first, so the
                // step XML carries the same id as the Class property.
                Matcher matcher = pattern.matcher(sGetXML);
                String sNewStoredText = matcher.replaceAll(getTransformClass());

                // Normalize the code for inclusion in the XML...
                String strNormalizedSourceCode = omr.getOMRFactory().getOMIUtil().cleanStringForXML(getSourceCode());

                // Replace the StoredText value that follows SASCODE with the current source code
                int index = sNewStoredText.indexOf("SASCODE");
                // The search starts at SASCODE, so the first StoredText after it is edited and any
                // earlier ones are left alone.
                index = sNewStoredText.indexOf("StoredText", index);
                int index2 = sNewStoredText.indexOf("/StoredConfiguration", index);
                // Adding 12 moves past the ten letters of StoredText and the two characters that
                // follow them, to the first character of the value.
                index += 12;
                // Subtracting 4 keeps the four characters before /StoredConfiguration in the
                // suffix, so the text that closes the value survives the splice.
                index2 -= 4;
                String substr1 = sNewStoredText.substring(0, index);
                String substr2 = sNewStoredText.substring(index2);
                // Everything between the two offsets is dropped, and the source code, already
                // passed through cleanStringForXML, takes its place.
                sNewStoredText = substr1 + strNormalizedSourceCode + substr2;

                storedText.setStoredText(sNewStoredText);
            }
        }
    }

    private StringBuffer populateAssociationProperties(Prototype prototype)
    {
    // Builds an XML fragment from the template's source and target limits; -1 is tested as its own
    // case for both minimums and maximums.
    StringBuffer storedText = new StringBuffer();
    
    boolean fStartOfString = false;
    int inputLoopLength, outputLoopLength;
    int minInputs, maxInputs;
    int minOutputs, maxOutputs;

    
        minInputs = this.getMinimumDataSourceCount();
        maxInputs = this.getMaximumDataSourceCount();
        minOutputs = this.getMinimumDataTargetCount();
        maxOutputs = this.getMaximumDataTargetCount();

        java.util.List inputNames = null;
        java.util.List inputPrompts = null;
        java.util.List outputNames = null;
        java.util.List outputPrompts = null;

        /*Check for # Inputs/Outputs zero or negative*/
        if ( (minInputs > 0) || ( maxInputs > 0 ) ||
             ( minOutputs > 0 ) || (maxOutputs > 0 ) ||
             ( maxInputs == -1) || (maxOutputs == -1)
            )
            {
            // The wrapper opens only when some limit is positive or a maximum is -1. Example: all
            // four limits at 0 give an empty buffer.
            fStartOfString = true;
            storedText.append("<UsingPrototype>");
            storedText.append("<Prototype Name=\"PFDTEMPLATE\">");
            storedText.append("<PrototypeProperties>");
            }

            /*Matched to Create Inputs*/
            if ( ( minInputs == -1 ) || ( (minInputs == 0) && (maxInputs == -1) ) )
                {
                    
                        if ( inputPrompts == null )
                            inputLoopLength = 0;
                        else   
                            inputLoopLength = inputPrompts.size();                    
                        
                        for ( int i=0; i < inputLoopLength; i++ )
                        {
                         
                        }
                }
                /*Other Case*/
                else
                {
                    if ( (minInputs > 0 ) || (maxInputs > 0) )
                    {
                       
                        
                        if ( inputPrompts == null )
                            inputLoopLength = minInputs;
                        else
                            inputLoopLength = ( (minInputs < inputPrompts.size()) ? inputPrompts.size() : minInputs );
                        
                        for ( int i = 0; i < inputLoopLength; i++ )
                        {
                            
                        }

                        
                        if ( ( (inputPrompts == null) && ((maxInputs > 0) || (maxInputs == -1)) ) ||
                           ( inputPrompts == null ) ||
                           ( (maxInputs > inputPrompts.size() ) ||
                           ( maxInputs == -1 ) )
                           )
                        {
                            
                        }
                    }
                }
            
                /*Match to Create Outputs*/
                if ( ( minOutputs == -1 ) || ( (minOutputs == 0) && (maxOutputs == -1) ) )
                {
                    if ( outputPrompts == null )
                        outputLoopLength = 0;
                    else   
                        outputLoopLength = outputPrompts.size();                    

                    for ( int i=0; i < outputLoopLength; i++ )
                    {
                       
                    }
                }
                /*Other Case*/
                else
                {
                    if ( ( minOutputs > 0 ) || ( maxOutputs > 0 ) )
                    {
                       

                        if ( outputPrompts == null )
                            outputLoopLength = minOutputs;
                        else
                            outputLoopLength = ( (minOutputs < outputPrompts.size() ) ? outputPrompts.size() : minOutputs );
                        for ( int i = 0; i < outputLoopLength; i++ )
                        {
                            
                        }

                        
                        if ( ( (outputPrompts == null) && ((maxOutputs > 0) || (maxOutputs == -1)) ) ||
                           ( outputPrompts == null ) ||
                           ( (maxOutputs > outputPrompts.size() ) ||
                           ( maxOutputs == -1 ) )
                           )
                        {
                            
                        }
                    }
                } 
                 
            // The closing tags are added only when the opening ones were, so the fragment is
            // either empty or balanced.
            if (fStartOfString)
                {
                storedText.append("</PrototypeProperties></Prototype></UsingPrototype>");
                }
        
        return storedText;
            
    }

    // Loads the I/O for a transform
    private void loadTransformationStepXML(MdFactory mdFactory, Prototype protoFromRepository) throws MdException, RemoteException
    {
        // Without a GetXML store holding a Class property, this method leaves the step XML,
        // template and source code untouched.
        TextStore storedText = getGetXMLTextStore(protoFromRepository);
        if (storedText != null)
        {
            setTransformationStepXML(storedText.getStoredText());

            String strGetXML = this.getTransformationStepXML();
        
            // The parsed root's attributes and children drive the object build below.
            Document doc = mdFactory.getOMIUtil().parseXML(strGetXML);

            org.w3c.dom.Node firstNode = doc.getFirstChild();
            
            // A separate adapter holds the temporary objects and is disposed in the finally block
            // once the template and code have been read.
            OMRAdapter omr = new OMRAdapter(this.getModel(), mdFactory, "BaseGeneratedTransformDefinition: LoadPortInformation");

            // A new id derived from this object's id names the TransformationStep built from the
            // XML.
            String objectId = this.getModel().createIDForNewObject(getID());
            
            TransformationStep stepFromPrototype = (TransformationStep)omr.acquireOMRObject(objectId, "TransformationStep");
            try
            {
            ArrayList inputs = new ArrayList();
            ArrayList outputs = new ArrayList();
            // Populating by reflection fills the step's attributes and builds its associated
            // objects, so the using prototype and transformations read next come from the XML
            // text.
            stepFromPrototype = (TransformationStep)populateNewObjects(omr, (CMetadata)stepFromPrototype, firstNode.getAttributes(), firstNode.getChildNodes(), inputs, outputs);

            Prototype stepPrototypeFromPrototype = 
            (Prototype)stepFromPrototype.getUsingPrototype();
            if (stepPrototypeFromPrototype != null)
            {
                // A found using prototype replaces the template directly, without going through
                // setTemplate, and is loaded through the same adapter.
                m_template = this.getModel().getObjectFactory().createGeneratedTransformTemplate(stepPrototypeFromPrototype.getFQID());

                omr.populateFor(m_template);
                m_template.loadFromOMR(omr);
            }

            // The source code comes from the first transformation's prototype, from its first
            // property's stored text. setSourceCode fires a change event and can record an undo
            // edit; loadFromOMR clears the changed state afterwards.
            ClassifierMap mapFromPrototype = (ClassifierMap) stepFromPrototype.getTransformations().elementAt(0);

            Prototype mapPrototypeFromPrototype = (Prototype) mapFromPrototype.getUsingPrototype();

            // Get all of the properties of that prototype. There should be only one.
            Property prop = (Property) mapPrototypeFromPrototype.getProperties().get(0);

            TextStore sourceCodeStoreFromPrototype = (TextStore) prop.getStoredConfiguration();

            setSourceCode(sourceCodeStoreFromPrototype.getStoredText());
            }
            finally
            {
                omr.dispose();
            }
        } 

    }

    private CMetadata populateNewObjects(OMRAdapter omr, CMetadata metaObject, NamedNodeMap simpleNodeMap, 
														NodeList complexNodeList, ArrayList inputs, ArrayList outputs) throws RemoteException
	{
	// Attributes are applied first; then child elements become lists of new objects that are
	// attached as associations. inputs and outputs collect AssociationProperty objects according
	// to their MetadataType.
	metaObject = this.doSimple(metaObject, simpleNodeMap, inputs, outputs);
	ArrayList outComplexNames  = new ArrayList(); 
	// This one-slot array is only a placeholder; doComplex returns a new array sized to the number
	// of child elements.
	ArrayList[] outComplexObjects = new ArrayList[1];
	outComplexObjects = 
	doComplex(omr, metaObject, complexNodeList, outComplexNames, outComplexObjects, inputs, outputs);
	setComplex(metaObject, outComplexNames,  outComplexObjects);
	return metaObject;
	}

    // Class level variables
    private static java.lang.Class associationListClass;
    /**
     * Class objects cached on first use by setComplex and doSimple to build the parameter lists
     * for reflective lookups.
     */
    private static java.lang.Class stringClass;

    private static void setComplex(CMetadata metaObject, ArrayList outComplexNames, ArrayList[] outComplexObjects)
    {
    String AssocName;
    java.lang.reflect.Method method; 
    int length = outComplexNames.size();
    Object[] args;
    // Setters are looked up by name with a single AssociationList parameter.
    java.lang.Class[] classes = {associationListClass == null ? (associationListClass = classForName("com.ralnoro.metadata.remote.AssociationList")): associationListClass};
    for (int i=0; i < length; i++)
    {
        AssocName = (String)outComplexNames.get(i);
        // Each list is given state 4 before it is passed to the setter.
        AssociationList complexAssoc = new AssociationList(AssocName, outComplexObjects[i]);
        complexAssoc.setState(4);
    try
    {
        StringBuffer strTemp = new StringBuffer("set");
        strTemp.append(AssocName);
        
        // The setter name gets an s unless the element name already ends in s. Example: both
        // Transformation and Transformations map to setTransformations.
        if (!AssocName.endsWith("s"))
        strTemp.append("s");
        
        // A missing setter, or a setter that throws or is inaccessible, is logged, and the loop
        // goes on with the next association.
        method = metaObject.getClass().getMethod(strTemp.substring(0, strTemp.length()), classes);
    
        Object[] tempargs = {complexAssoc};
        args = tempargs;
    try { method.invoke(metaObject, args); }
    catch (java.lang.reflect.InvocationTargetException f) 
    { Workspace.getDefaultLogger().debug("PFDMetadataParsing::setComplex -> Can't call method: " + strTemp.substring(0, strTemp.length()) + ", Object not found"); }
    catch (IllegalAccessException f) 
    { Workspace.getDefaultLogger().debug("PFDMetadataParsing::setComplex -> Can't call method: " + strTemp.substring(0, strTemp.length()) + ", No Permission");}
    }
    catch (java.lang.NoSuchMethodException e) 
    { 
        try {
        // Building the log message calls remote getters, so a RemoteException here goes to the
        // workspace handler instead of escaping.
        Workspace.getDefaultLogger().debug("PFDMetadataParsing::setComplex -> Can't set association: " + AssocName + ", on object:"
                                        +metaObject.getCMetadataType() + ", ID: " + metaObject.getFQID());}
        catch (java.rmi.RemoteException re) { Workspace.handleRemoteException(re); }
    }
    }

    }

    private CMetadata doSimple(CMetadata thisObject, NamedNodeMap thisNodeMap, ArrayList inputs, ArrayList outputs) throws RemoteException
    {
        Method method; 
        Object[] args;
        // Each attribute Name=value becomes a call setName(value, 1) when a String,int method of
        // that name exists. Attributes with no such setter, and setters that fail, are skipped
        // silently.
        int iLengthinSimpleAttr = thisNodeMap.getLength();
        java.lang.Class[] classes = {stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, int.class};
        Integer state = new Integer(1);
    String value;
        boolean AssocProptype = false;

    // For an AssociationProperty, the MetadataType attribute also sorts the object: a value
    // containing INPUT goes to inputs, otherwise one containing OUTPUT goes to outputs; INPUT is
    // tested first.
    if (thisObject instanceof AssociationProperty)
        AssocProptype = true;
    
        for (int i=0; i < iLengthinSimpleAttr; i++)
        {
        try
        {
        StringBuffer strTemp = new StringBuffer("set");
                Object[] tempargs = null;
                if (AssocProptype && (thisNodeMap.item(i).getNodeName().equals("MetadataType")))
                {
                    value = thisNodeMap.item(i).getNodeValue();
                    if (value.indexOf("INPUT") > -1)
                        inputs.add(thisObject);
                    else if (value.indexOf("OUTPUT") > -1)
                        outputs.add(thisObject);
                }

        strTemp.append(thisNodeMap.item(i).getNodeName());
                
        tempargs = new Object[] {thisNodeMap.item(i).getNodeValue(), state};    
        args = tempargs;
        method = thisObject.getClass().getMethod(strTemp.substring(0, strTemp.length()), classes);
				try { method.invoke(thisObject, args); }
				catch (java.lang.reflect.InvocationTargetException g) 
        		{ 
                		// property could not be set; ignored
        		}
				catch (IllegalAccessException f) 
        		{ 
                		// property could not be set; ignored
        		}
		}
        catch (java.lang.NoSuchMethodException e) { /* property may not exist */ }
        } 
    return thisObject;
    }

    private ArrayList[] doComplex(OMRAdapter omr, CMetadata thisObject, NodeList thisNodeList, ArrayList outComplexNames, ArrayList[] outComplexObjects,
                                  ArrayList inputs, ArrayList outputs) throws RemoteException 
    {
	int numChildLists = thisNodeList.getLength();
	NodeList myChildNodeList;
        NamedNodeMap childNodeMap2;
        String name = "";
	MdStore thisStore = thisObject.getObjectStore();
	// One list per child element. outComplexNames gets that element's name at the same index, and
	// setComplex relies on this to pair names with lists.
	outComplexObjects = new ArrayList[numChildLists];	
	for (int k=0; k < numChildLists; k++)
	{	
		myChildNodeList = thisNodeList.item(k).getChildNodes();
		int length = myChildNodeList.getLength();
        outComplexObjects[k] = new ArrayList(length);	
		outComplexNames.add(k, thisNodeList.item(k).getNodeName());
		for (int i=0; i < length; i++)
		{
			childNodeMap2 = myChildNodeList.item(i).getAttributes();
			String strType = myChildNodeList.item(i).getNodeName();
			Node nameNode = childNodeMap2.getNamedItem("Name");
			if (nameNode != null)
				name = nameNode.getNodeValue();
			// Each grandchild element becomes a new metadata object whose type is the element
			// name, named after its Name attribute, with a fresh id derived from this definition's
			// id.
			CMetadata complexObject = omr.getOMRFactory().createComplexMetadataObject ( (MdObjectStore) thisStore, null, name, strType, this.getModel().createIDForNewObject(getID()), null);				
			// The new object is registered on the parent's change list and then filled
			// recursively, so nesting in the XML becomes nesting of associations.
			thisObject.addElementToChangeList(complexObject);
			complexObject = this.populateNewObjects(omr, complexObject, childNodeMap2, myChildNodeList.item(i).getChildNodes(), inputs, outputs);	
			outComplexObjects[k].add(complexObject);	
		}
	}
	return outComplexObjects;
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is rethrown as NoClassDefFoundError with the original exception as
            // its cause, so callers need no checked-exception handling.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
