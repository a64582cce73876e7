package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: <br>
 *   Abstract implementation of boolean expression container object.<br>
 *
 */
public abstract class AbstractBooleanExpressionContainer extends AbstractPersistableObject implements IBooleanExpressionContainer {

	// Holds all boolean expressions in this container
    private ModelList m_lBooleanExpressions = new ModelList(this, new String [] { "Object:BooleanExpressionAdded", "Object:BooleanExpressionRemoved" }, 0, booleanExpressionClass == null ?
                booleanExpressionClass = classForName("com.ralnoro.etl.models.job.IBooleanExpression") : booleanExpressionClass);
    
    // Holds all incomplete boolean expressions in this container
    private List m_lIncompleteBooleanExpressionPositions;
    
	// Holds user written code
	private IUserWrittenCodeContainer m_userWrittenContainer;
	
	// Indicate how the syntax appears
	private boolean m_bUseSQLSyntax;
    
    /**
     * Creates a new abstract boolean expression container with the given ID and associates it with the given model.<br>
     * 
     * @param 	sID the ID to use for the new container
     * @param 	model the model this container is attached to
     * 
     */
    public AbstractBooleanExpressionContainer(String sID, IModel model) {
    	
        super(sID, model);
        m_userWrittenContainer = model.getObjectFactory().createUserWrittenHelper(this);
        // This is called from the constructor, so it takes whatever getOMRType returns at that
        // point; here that is "ClassifierMap".
        m_userWrittenContainer.setContainerOMRType(getOMRType());
        m_userWrittenContainer.setContainerId(sID);
        m_userWrittenContainer.setActiveEventName("Object:UserWrittenIndicatorChanged");
        m_userWrittenContainer.setCodeChangeEventName("Object:UserWrittenCodeChanged");
        m_userWrittenContainer.setActiveFlagLocation(2);
        m_lIncompleteBooleanExpressionPositions = new ArrayList();
        m_bUseSQLSyntax = false;
    }

    // Related to the IBooleanExpressionContainer interface specification
    public List getBooleanExpressionsList() {
    	
       return m_lBooleanExpressions;
    }
    
    // Related to the IBooleanExpressionContainer interface specification
    public IBooleanExpression[] getBooleanExpressions() {
    	
        return (IBooleanExpression [])m_lBooleanExpressions.toArray(new IBooleanExpression[m_lBooleanExpressions.size()]);
    }
    
    // Related to the IBooleanExpressionContainer interface specification
    public Integer [] getIncompleteExpressionPositions() {
    	
    	if(m_lIncompleteBooleanExpressionPositions == null) {
    		return new Integer[0];
    	}
    	
        return (Integer [])m_lIncompleteBooleanExpressionPositions.toArray(new Integer[m_lIncompleteBooleanExpressionPositions.size()]);
    }
    
    // Related to the IBooleanExpressionContainer interface specification
    public boolean isUseSQLSyntax() {
        
        return m_bUseSQLSyntax;
     }
     
	// Related to the IBooleanExpressionContainer interface specification
    public void setUseSQLSyntax(boolean useSQLSyntax) {
    	
    	// Returning early when the flag is unchanged avoids pushing the same value to every
    	// expression.
    	if(m_bUseSQLSyntax == useSQLSyntax) {
    		return;
    	}
    	
    	m_bUseSQLSyntax = useSQLSyntax;
        
        updateSQLSyntax();
    }
    
    /**
     * Update the syntax.<br>
     * 
     */
    private void updateSQLSyntax() {
    	
        IBooleanExpression[] aExpressions = getBooleanExpressions();

        boolean useSQLSyntax = isUseSQLSyntax();

        for(int i = 0; i < aExpressions.length; i++) {
        	aExpressions[i].setUseSQLSyntax(useSQLSyntax);
        }
    }
    
    // Related to the IBooleanExpressionContainer interface specification
    public void notify(NotifyEvent ev) {
        
    	IObject object = (IObject)ev.getSource();
        int iType = ev.getType();

        // Type 1 notifications from contained expressions are re-fired as a container-level
        // change. All other events go to the superclass.
        if(object instanceof IBooleanExpression && iType == 1) {       
        	fireModelChangedEvent("Object:BooleanExpressionChanged", ev.getSource());
        }
        else {
        	super.notify(ev);
        }
    }
    
    // Related to the IBooleanExpressionContainer interface specification
	public IUserWrittenCodeContainer getUserWrittenCode() {
		
		return m_userWrittenContainer;
	}
	
	// Related to the IBooleanExpressionContainer interface specification
	public boolean isUsingUserWrittenCode() {
		
		return m_userWrittenContainer.isActive();
	}
	
	// Related to the IBooleanExpressionContainer interface specification
	public void setUserWrittenExpression(String sExpression) {
		
		m_userWrittenContainer.setUserWrittenCode(sExpression);
	}
	
	// Related to the IBooleanExpressionContainer interface specification
	public void setUserWrittenCode(ICodeSource sources) {
		
		m_userWrittenContainer.setUserWrittenSourceCode(sources);
	}	
	
	// Related to the IBooleanExpressionContainer interface specification
	public void setUseUserWrittenCode(boolean bUseUserWrittenCode) {
		
        // The active flag change and the code fill-in are grouped into one undoable step. The
        // finally block closes the group even if an unchecked exception escapes.
        startCompoundUndoable();

        try {
            m_userWrittenContainer.setIsActive(bUseUserWrittenCode);

            // If we're switching to user-written code, fill it in with current expression

            if(bUseUserWrittenCode) {

                try {
                    // If generating the current text fails, the error is only logged. The
                    // container stays switched to user-written code with whatever code it held
                    // before.
                    m_userWrittenContainer.setUserWrittenCode(getText(null, false, false));
                }
                catch(RemoteException rxcp) {
                	ModelLogger.getDefaultLogger().error("Exception", rxcp);
                }
                catch(CodegenException cgxcp) {
                	ModelLogger.getDefaultLogger().error("Exception", cgxcp);
                }
                catch(MdException mdxcp) {
                	ModelLogger.getDefaultLogger().error("Exception", mdxcp);
                } 
                catch(BadServerDefinitionException bsdxcp) {
                	ModelLogger.getDefaultLogger().error("Exception", bsdxcp);
                }
                catch(BadLibraryDefinitionException bldxcp) {
                	ModelLogger.getDefaultLogger().error("Exception", bldxcp);
                }
                catch(ServerException sxcp) {
                	ModelLogger.getDefaultLogger().error("Exception", sxcp);
                }
            }
        }
        finally {
            endCompoundUndoable();
        }
	}
	
	// Related to the IBooleanExpressionContainer interface specification
	public boolean isChanged() {
	
		// The container counts as changed when its own state, any expression, or the user-written
		// code has changed.
		return super.isChanged() || hasBooleanExpressionChanged() || m_userWrittenContainer.isChanged();
	}
	
    /**
     * Indicates if one of the contained expressions has been modified.<br>
     * 
     * @return <code>true</code> if one of the contained expressions has been modified, otherwise <code>false</code>
     * 
     */
    private boolean hasBooleanExpressionChanged() {

    	for(int index = 0; index < m_lBooleanExpressions.size(); index++) {
    		
    		IBooleanExpression expression = (IBooleanExpression)m_lBooleanExpressions.get(index);
    		
    		if(expression.isChanged()) {
    			return true;
    		}
       	}
    		
        return false;
    }
    
	// Related to the IBooleanExpressionContainer interface specification
    public boolean isComplete() {
        
        // If using user-written code and it's incomplete, then the container is incomplete

        if(isUsingUserWrittenCode() && !m_userWrittenContainer.isComplete()) {
        	return false;
        }
        
        // If there are no boolean expressions then this is incomplete
        
        if(!isUsingUserWrittenCode()) {

        	// An empty container is incomplete unless user-written code is active.
        	if(m_lBooleanExpressions.size() == 0) {
        		return false;
        	}
            
        	// Each call rebuilds the position list from scratch, so isComplete has a side effect
        	// that getReasonsIncomplete later reads.
        	m_lIncompleteBooleanExpressionPositions = new ArrayList();
        	
        	for(int iObject = 0; iObject < m_lBooleanExpressions.size(); iObject++) {

        		IBooleanExpression expression = (IBooleanExpression)m_lBooleanExpressions.get(iObject);
                
        		if(0 == iObject) {
                    
                    String logicalOperator = expression.getLogicalOperator();
                    
                    // The first expression may only carry a blank or "not" operator. Any other
                    // operator, such as "and", flags position 0 even when the expression is
                    // complete; "not" flags it only if the expression is incomplete. The operator
                    // must not be null.
                    if(!logicalOperator.equalsIgnoreCase("") && 
                       (!logicalOperator.equalsIgnoreCase("not") || !expression.isComplete())) {
                            m_lIncompleteBooleanExpressionPositions.add(new Integer(iObject));                      
                    }
                    else if(!expression.isComplete()) {
                        m_lIncompleteBooleanExpressionPositions.add(new Integer(iObject));   
                     }                 
                }
                else if(!expression.isComplete()) {
                    m_lIncompleteBooleanExpressionPositions.add(new Integer(iObject));                      
                }	                              
            }
                            
            // If we have incomplete boolean expressions
            
            if(m_lIncompleteBooleanExpressionPositions.size() > 0) {
                return false;	
            }
        }
		
        return true;
    }
    
	// Related to the IBooleanExpressionContainer interface specification
    public List getReasonsIncomplete() {
    	
        List reasons = super.getReasonsIncomplete();

        // With user-written code active, only its reasons are added. If that code is complete,
        // nothing beyond the superclass reasons is reported.
        if(isUsingUserWrittenCode() && !m_userWrittenContainer.isComplete()) {
        	reasons.addAll(m_userWrittenContainer.getReasonsIncomplete());
        }
        else if(!isUsingUserWrittenCode()) {
        	        	
        	// Flag condition of missing all expressions 
        	
        	if(m_lBooleanExpressions.size() == 0) {
        		reasons.add(RB.getStringResource("AbstractBooleanExpressionContainer.ReasonsIncomplete.MissingExpr.txt"));
        	}
        	
        	// Flag condition of missing boolean expression
        	
            if(!m_lIncompleteBooleanExpressionPositions.isEmpty()) {
            	// This uses the positions left by the most recent isComplete call, so isComplete
            	// should run first for this reason to be reported.
            	reasons.add(RB.getStringResource("AbstractBooleanExpressionContainer.ReasonsIncomplete.InvalidExpr.txt"));
            }
        
            // The list is emptied after reporting, so a second call without isComplete in between
            // no longer adds the invalid-expression reason.
            m_lIncompleteBooleanExpressionPositions = new ArrayList();

            for(int iObject = 0; iObject < m_lBooleanExpressions.size(); iObject++) {
            	IBooleanExpression expression = (IBooleanExpression)m_lBooleanExpressions.get(iObject);
            	reasons.addAll(expression.getReasonsIncomplete());
        	}
        }
        
        return reasons;
    }
    
	// Related to the IBooleanExpressionContainer interface specification
    public IBooleanExpression createNewBooleanExpression() {

    	return getModel().getObjectFactory().createNewBooleanExpression(getID());
    }
    
	// Related to the IBooleanExpressionContainer interface specification
    public boolean containsRememberedColumn(IColumn column) {
        
        IBooleanExpression []aExpressions = getBooleanExpressions();

        for(int index = 0; index < aExpressions.length; index++) {

        	boolean bContainsColumn = aExpressions[index].containsRememberedColumn(column);
        	
        	if(bContainsColumn) {
        		return true;
        	}
        }
        
        return false;
    }
    
	// Related to the IBooleanExpressionContainer interface specification
    public void replaceTableColumns(ITable oldTable, ITable newTable) {
        
        startCompoundUndoable();

        try {
            // Each replaceColumn call opens its own compound undoable inside this one, so the
            // whole table swap undoes as one step.
            IColumn[] oldColumns = oldTable.getColumns();
            IColumn[] newColumns = null;

            if(newTable != null) {	
            	newColumns = newTable.getColumns();
            }

            for(int i = 0; i < oldColumns.length; i++) {

                boolean isFound = false;
                IColumn oldColumn = oldColumns[i];
                IColumn newColumn = null;
                
                if(newColumns != null) {
                 
                	for(int j = 0; j < newColumns.length; j++) {
                        
                	    newColumn = newColumns[j];

	                    // Columns are matched by exact, case-sensitive name equality and the first
	                    // match wins. An old column with no match is replaced by null.
	                    if(newColumn.getColumnName(true).equals(oldColumn.getColumnName(true))) {
	                        
	                	    isFound = true;
	                        replaceColumn(oldColumn, newColumn);
	                        break;
                	    }
                    }
                
	                if(!isFound) {
	                	replaceColumn(oldColumn, null);
	                }
                }
                else {
                    // With no new table, newColumn is still null here, so every old column is
                    // replaced by null. oldTable itself must not be null.
                    replaceColumn(oldColumn, newColumn);
                }
            }
        }
        finally {
            endCompoundUndoable();
        }
    }

	// Related to the IBooleanExpressionContainer interface specification
    public void replaceColumn(IColumn oldColumn, IColumn newColumn) {
        
        startCompoundUndoable();

        try {
        	
            IBooleanExpression []aExpressions = getBooleanExpressions();

            for(int index = 0; index < aExpressions.length; index++) {
            	aExpressions[index].replaceColumn(oldColumn, newColumn);
            }
        }
        finally {
            endCompoundUndoable();
        }
    }
    
    // Overriding all functions relating to metadata serialization and de-serialization now
    
    public String getOMRType() {
    	
    	return "ClassifierMap";
    }
    
    // Related to the IOMRPersistable interface specification
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
    	
    	// isChanged also covers contained expressions and user-written code, so a change in any of
    	// them triggers a save.
    	if(!isChanged()) {
    		return;
    	}
   
        // Start with save of our parent
    	
        super.saveToOMR(omr);
                
        // Get our MdObject
        
        ClassifierMap mdo = (ClassifierMap) omr.acquireOMRObject(this);
        
        // Save the context
 		
        m_userWrittenContainer.setContainer(mdo);
        // The metadata object and role are set on the helper before it saves, because it stores
        // its code against this container.
        m_userWrittenContainer.setContainerRole(getRole());
        m_userWrittenContainer.saveToOMR(omr);
        
        // Add all expressions to the MD object

		List lFeatureMaps = mdo.getFeatureMaps(false);
		// The association is rebuilt from scratch so the stored feature maps follow the current
		// list order and membership.
		lFeatureMaps.clear();
		
		for(int i = 0; i < m_lBooleanExpressions.size(); i++) {

			IBooleanExpression expr = (IBooleanExpression)m_lBooleanExpressions.get(i);
            // Each expression is saved before its metadata object is acquired and linked to the
            // container.
            expr.saveToOMR(omr);

            FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(expr);
            lFeatureMaps.add(mdoFM);
		}
		
		// This clears only the container's own flag after its parts are written.
		setChanged(false);
    }
    
    // Related to the IOMRPersistable interface specification
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
    
    	// Start with load of our parent
		
    	super.loadFromOMR(omr);   
    	// The list is cleared first so repeated loads do not duplicate expressions.
    	m_lBooleanExpressions.clear();
    	
    	// Get our MdObject
		
    	ClassifierMap mdo = (ClassifierMap)omr.acquireOMRObject(this);
      
		
        // Load the context
 		
        m_userWrittenContainer.setContainer(mdo);
        m_userWrittenContainer.setContainerRole(getRole());
        m_userWrittenContainer.loadFromOMR(omr);
        
		// Load in all expressions
            
        List lFeatureMaps = mdo.getFeatureMaps();
            
        for(int i = 0; i < lFeatureMaps.size(); i++) {
        	
        	FeatureMap mdoFM = (FeatureMap)lFeatureMaps.get(i);
            IBooleanExpression expr = createBooleanExpression(omr, mdoFM);
                
            expr.addNotifyListener(this);
            m_lBooleanExpressions.add(expr);
        }
        
        // Loaded expressions receive the container's current SQL syntax flag, since they are not
        // passed through addBooleanExpression.
        updateSQLSyntax();
        
        // A freshly loaded container starts out unchanged.
        setChanged(false);
    }
    
    /**
     * Factory method to create boolean expressions.<br>
     * 
     * @param 	omr the adapter used to load the expression
     * @param 	mdo the metadata object of the expression
     * @return	the existing or newly-created expression
     * @throws 	MdException if an error occurs retrieving the metadata
     * @throws 	RemoteException if an error occurs communicating with the metadata server
     * 
     */
    protected IBooleanExpression createBooleanExpression(OMRAdapter omr, FeatureMap mdo) throws MdException, RemoteException {
     	
        IBooleanExpression object;

        String sID = mdo.getFQID();
    
        // An object already registered in the model under the same ID is reused as is and is not
        // reloaded.
        object = (IBooleanExpression)getModel().getObject(sID);

        if(object != null) {
            return object;
        }

        object = getModel().getObjectFactory().createBooleanExpression(sID);
          	
        object.loadFromOMR(omr);
    	
        return object;
    }
    
    // Related to the IOMRPersistable interface specification
    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException {
    
    	// Only delete if not new

    	if(isNew()) {
    		// A new object has never been stored, so there is nothing to delete.
    		return;
    	}
        
        // Delete all expressions from our list
        
        IBooleanExpression[] alExpressions = getBooleanExpressions();

        for (int i = 0; i < alExpressions.length; i++) {
            // Contained expressions and user-written code are deleted before the container itself.
            alExpressions[i].deleteFromOMR(omr);
        }
        
		m_userWrittenContainer.deleteFromOMR(omr);
        
        // And make super-call for us
            
        super.deleteFromOMR(omr);
    }
    
    /**
     * Used to update all of our IDs.<br>
     * 
     * @param       mapIDs the map containing the swaps previous -> new ID
     * 
     */
    public void updateIDs(Map mapIDs) {
        
    	super.updateIDs(mapIDs);

        for(int index = 0; index < m_lBooleanExpressions.size(); index++) {
        	((IBooleanExpression)m_lBooleanExpressions.get(index)).updateIDs(mapIDs);
        }
    	
		m_userWrittenContainer.updateIds(mapIDs);
    }
    
    // Related to the IOMRPersistable interface specification
    public Map getOMRLoadTemplateMap() {
    	
    	Map map = super.getOMRLoadTemplateMap();
    	
    	// Add FeatureMaps to the existing list of template properties
        
    	List lAssociations = (List)map.get(getOMRType());
                
        lAssociations.add("FeatureMaps");
        
        // Add in SourceCode
		
        lAssociations.add("SourceCode");

        map.put(getOMRType(), lAssociations);
        
        return map;
    }

	public void addBooleanExpression(IBooleanExpression expression) {
		
		// The expression is appended at the end.
		addBooleanExpression(m_lBooleanExpressions.size(), expression);
	}
	
	public void addBooleanExpression(int index, IBooleanExpression expression) {
		
        // The listener and syntax flag are applied before insertion, so the expression is already
        // configured when it joins the list.
        expression.addNotifyListener(this);
        expression.setUseSQLSyntax(isUseSQLSyntax());
		m_lBooleanExpressions.add(index, expression);
	}

	public void removeBooleanExpression(IBooleanExpression expression) {
		
		// Detaching the listener stops the container from re-firing events for an expression it no
		// longer holds.
		expression.removeNotifyListener(this);
		m_lBooleanExpressions.remove(expression);
	}

	
	public int indexOfExpression(IBooleanExpression expression) {
		
		return m_lBooleanExpressions.indexOf(expression);
	}

	
	public boolean containsExpression(IBooleanExpression expression) {
		
		return m_lBooleanExpressions.contains(expression);
	}

	
	public int size() {
		
		return m_lBooleanExpressions.size();
	}
	
    /**
     * Auto-corrects the logical operator of the first expression in the container.<br> 
     * 
     */
    public void autoCorrectFirstExpressionsLogicalOperator() {
        
        // "and not" / "or not" become "not", any other operator becomes blank
        
        if(!m_lBooleanExpressions.isEmpty()) {
        	
            IBooleanExpression expr = (IBooleanExpression)m_lBooleanExpressions.get(0);
            String sLogicalOperator = expr.getLogicalOperator();
          
            // The comparison ignores case. For example, "OR NOT" becomes "not", while "and"
            // becomes blank.
            if(sLogicalOperator.equalsIgnoreCase("and not") || sLogicalOperator.equalsIgnoreCase("or not")) {
                expr.setLogicalOperator("not");
            }
            else {
                expr.setLogicalOperator("");
            }
        }
    }
    
    /**
     * This is filled lazily by the first instance's field initializer and shared by all later
     * instances.
     */
    static Class booleanExpressionClass;

    /**
     * Wrapper for {@link Class#forName(String)}.<br>
     * 
     * @param	className the fully-qualified name of the class to load
     * @return	the class just loaded
     * @throws 	NoClassDefFoundError if the named class cannot be found
     * 
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The error is rethrown unchecked with the original cause, which lets the lookup run
            // inside a field initializer.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
