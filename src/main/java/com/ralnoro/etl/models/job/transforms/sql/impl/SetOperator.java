package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSetOperatorsTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISetOperator;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * SetOperator is the main model holding the FirstQuery, SecondQuery, and the
 * SetOperator type, i.e. UNION, EXCEPT, INTERSECT.
 * <p>
 * The SetOperator may be deleted if the parent ISQLSetOperatorsTransform is
 * being deleted.
 */
public class SetOperator extends AbstractPersistableObject implements ISetOperator
{
  /**
   * Default name role.
   */
  private static final String SET_OPERATOR_TRANSFORM_NAME = "SQLSetOperator";

	private IQuery      m_oFirstQuery;
	private IQuery      m_oSecondQuery;
	/**
	 * Always one of "Union", "Intersect", "Except" or "Outer Union". setType rejects any other
	 * value.
	 */
	private String      m_sType = "Union";
	private boolean     m_bIncludeDuplicates;
	private boolean     m_bMatchByName;
	private boolean     m_bHasParenthesis;
	/**
	 * Null when the operator has no transform owner. The setters then use this object's own
	 * deleted list.
	 */
	private ISQLSetOperatorsTransform m_owner;

  /**
   * Creates a SetOperator model object.
   * 
   * @param sId
   *          A String field that specifies the id of the new model object.
   * @param model
   *          An IModel field that specifies the model that the new object will
   *          reside in.
   */
  public SetOperator(String sId, IModel model)
	{
		super(sId, model);
		setDescription(RB.getStringResource("SetOperator.UnionDescription.txt")); //$NON-NLS-1$
		m_bIncludeDuplicates = true;
		m_bMatchByName       = false;
		m_bHasParenthesis    = false;
	}

  /**
   * Reports if the object, or one of its children, has changed.
   * 
   * @return True if this object or one of its children has changed.
   */
  public boolean isChanged()
	{
		if (!super.isChanged() 
        && (m_oFirstQuery == null || !m_oFirstQuery.isChanged())
        && (m_oSecondQuery == null || !m_oSecondQuery.isChanged()))
			return false;
		return true;
	}

  /**
   * Reports if the object is complete. It is complete when either the
   * FirstQuery or the SecondQuery exists and is complete.
   * 
   * @return True if the FirstQuery or the SecondQuery is complete.
   */
  public boolean isComplete()
	{
      // One complete query is enough to make the object complete, even though getReasonsIncomplete
      // still reports a missing query on the other side.
      return (m_oFirstQuery != null && m_oFirstQuery.isComplete())
          || (m_oSecondQuery != null && m_oSecondQuery.isComplete());
	}
	
	/**
	 * Prepares and returns a list that contains all of the reasons that make this object incomplete.
	 *
	 * @return A list that contains all of the reasons that make this object incomplete.
	 */
	public List getReasonsIncomplete()
	{
    // Reasons from both sides are combined in order: first query, then second. An empty list means
    // neither side reported a problem.
    List reasons = new ArrayList();
    
		if (m_oFirstQuery == null)
			// Missing the FirstQuery
      reasons.add(RB.getStringResource("SetOperator.ReasonIncomplete.MissingFirstQuery.txt")); //$NON-NLS-1$
		else
			// Aggregate the reasons from the FirstQuery
			reasons.addAll(m_oFirstQuery.getReasonsIncomplete());

		if (m_oSecondQuery == null)
			// Missing the SecondQuery
      reasons.add(RB.getStringResource("SetOperator.ReasonIncomplete.MissingSecondQuery.txt")); //$NON-NLS-1$
		else
			// Aggregate the reasons from the SecondQuery
			reasons.addAll(m_oSecondQuery.getReasonsIncomplete());

		return reasons;
	}

  /**
   * Gets the default name role.
   * 
   * @return A String field that contains the default name role.
   */
  public String getDefaultName()
	{
    return SET_OPERATOR_TRANSFORM_NAME;
	}

  /**
   * Gets the SetOperator's transform role.
   * 
   * @return The string "SetOperator".
   */
  public static String getTransformRole()
	{
    return "SetOperator";
	}

	/**
	 * The owner decides where detached queries are queued for deletion. While it is null, this
	 * object's own deleted list is used.
	 */
	public void setOwner(ISQLSetOperatorsTransform owner) {
		m_owner = owner;
	}
	
  /**
   * Gets the FirstQuery model.
   * 
   * @return An IQuery reference to the FirstQuery.
   */
  public IQuery getFirstQuery()
	{
		return m_oFirstQuery;
	}


  /**
   * Sets the FirstQuery of the SetOperator.
   * 
   * @param query
   *          An IQuery to attach to the SetOperator as its FirstQuery. It may
   *          be null, which indicates that the query is detached.
   */
  public void setFirstQuery(IQuery query)
	{
	  // Detaching when nothing is attached records no undo and fires no event.
	  if (m_oFirstQuery == null && query == null) {
	    return;
	  }
		if (m_oFirstQuery != null)
		{
			if (m_oFirstQuery == query)
				return;
			m_oFirstQuery.removeNotifyListener(this);
			// A replaced query is queued for deletion on the owner's list when there is an owner,
			// otherwise on this object's own list.
			if (m_owner != null)
				m_owner.addToTransformsDeletedObjects(m_oFirstQuery);
			else
				this.addToDeletedObjects(m_oFirstQuery);
		}
		if (query != null)
		{
			// A query being attached is taken off the deleted list, so reattaching a previously
			// detached query does not delete it on the next save.
			if (m_owner != null)
				m_owner.removeFromTransformsDeletedObjects(query);
			else
				this.removeFromDeletedObjects(query);
		}
		// The edit is created before the field is assigned, so it captures the old query.
		if(isUndoSupported())
		  undoableEditHappened(new SetFirstQueryUndoable(m_oFirstQuery, query));
		m_oFirstQuery = query;
		if(m_oFirstQuery != null) {
		  m_oFirstQuery.addNotifyListener(this);
		}
		fireModelChangedEvent("SetOperators:FirstQueryChanged", query);
	}

  /**
   * Gets the source table for the FirstQuery, which is used as the incoming "metadata"
   * to the SetOperator.
   * 
   * @return First source table of the FirstQuery
   */
  public ISourceTable getFirstQueryTable()
	{
		if (m_oFirstQuery != null)
		{
			ISourceTable[] aoTables = m_oFirstQuery.getQuerySourceTables();
			// Only the first source table is used. The result is null when there is no query or
			// the query has no source tables.
			if (aoTables.length > 0)
				return aoTables[0];
		}
		return null;
	}
	
  /**
   * Gets the second query.
   * 
   * @return The SecondQuery referenced by this SetOperator.
   */
  public IQuery getSecondQuery()
	{
		return m_oSecondQuery;
	}

  /**
   * Sets the second query.
   * 
   * @param query
   *          The SecondQuery referenced by this SetOperator.
   */
  public void setSecondQuery(IQuery query)
	{
		if (m_oSecondQuery == query)
			return;
		if (m_oSecondQuery != null)
		{
      if (m_oSecondQuery == query)
        return;
      m_oSecondQuery.removeNotifyListener(this);
      if (m_owner != null)
        m_owner.addToTransformsDeletedObjects(m_oSecondQuery);
      else
        this.addToDeletedObjects(m_oSecondQuery);
		}
		if (query != null)
		{
      if (m_owner != null)
        m_owner.removeFromTransformsDeletedObjects(query);
      else
        this.removeFromDeletedObjects(query);
		}
		if(isUndoSupported())
		  undoableEditHappened(new SetSecondQueryUndoable(m_oSecondQuery, query));
		m_oSecondQuery = query;
	  if(m_oSecondQuery != null) {
	    m_oSecondQuery.addNotifyListener(this);
	  }
		fireModelChangedEvent("SetOperators:SecondQueryChanged", query);
	}

  /**
   * Gets the source table for the SecondQuery. Used as the incoming "metadata"
   * for the SecondQuery for mapping purposes.
   * 
   * @return The first source table of the SecondQuery
   */
  public ISourceTable getSecondQueryTable()
	{
		if (m_oSecondQuery != null)
		{
			// Same rule as getFirstQueryTable: the first source table, or null.
			ISourceTable[] aoTables = m_oSecondQuery.getQuerySourceTables();
			if (aoTables.length > 0)
				return aoTables[0];
		}
		return null;
	}

  /**
   * Gets the type of this SetOperator.
   * 
   * @return Type of this SetOperator.
   */
  public String getType()
	{
		return m_sType;
	}

  /**
   * Sets the type of this SetOperator.
   * 
   * @param sType
   *          A String field that specifies the type of this SetOperator. Must
   *          be "Union", "Except", "Intersect", or "Outer Union".
   */
  public void setType(String sType)
	{
      if (sType == null)
          throw new NullPointerException("Set operator type must not be null");
		// The comparison is case-sensitive, and setting the current type returns before validation
		// with no undo or event.
		if (m_sType.equals(sType))
			return;

		// Only these four exact spellings are accepted. Anything else throws without changing
		// state.
		if (   !sType.equals("Union")
		    && !sType.equals("Intersect")
        && !sType.equals("Except")
        && !sType.equals("Outer Union"))
        throw new UnsupportedOperationException("InvalidType" 
            + ":  Does not support the type, " + sType);
		// Grouped into one compound edit so that a single undo reverts both the type and the
		// forced duplicates change for "Outer Union".
		startCompoundUndoable();
		try {
			if (sType.equals("Outer Union"))
				setIncludeDuplicates(false);
			setTypeImpl(sType);
			setDescriptionImpl(sType);
		} finally
		{
	    endCompoundUndoable();
		}
	}

  /**
   * Sets the type of this SetOperator.
   * 
   * @param sType
   *          A String field that specifies the type of this SetOperator. Must
   *          be "Union", "Except", "Intersect", or "Outer Union".
   */
  private void setTypeImpl(String sType)
	{
		if(isUndoSupported())
		  undoableEditHappened(new SetOperatorTypeUndoable(m_sType, sType));
		m_sType = sType;
		fireModelChangedEvent("SetOperators:TypeChanged", null);
	}

	private void setDescriptionImpl(String sType)
	{
		if (sType.equalsIgnoreCase("Union"))
			this.setDescription(RB.getStringResource("SetOperator.UnionDescription.txt")); //$NON-NLS-1$
		else if (sType.equalsIgnoreCase("Except"))
			this.setDescription(RB.getStringResource("SetOperator.ExceptDescription.txt")); //$NON-NLS-1$
		else if (sType.equalsIgnoreCase("Intersect"))
			this.setDescription(RB.getStringResource("SetOperator.IntersectDescription.txt")); //$NON-NLS-1$
		else if (sType.equalsIgnoreCase("Outer Union"))
			this.setDescription(RB.getStringResource("SetOperator.OuterUnionDescription.txt")); //$NON-NLS-1$
	}

  /**
   * Reports if this SetOperator is configured to include duplicates.
   * 
   * @return True if this SQLSetOperator is configured to include duplicates.
   */
  public boolean useIncludeDuplicates()
	{
		return m_bIncludeDuplicates;
	}

  /**
   * Sets if this SetOperator should include duplicates.
   * 
   * @param includeDuplicates
   *          A boolean field that specifies if this SetOperator should include
   *          duplicates. True specifies that this SetOperator will include
   *          duplicates and false not.
   */
  public void setIncludeDuplicates(boolean includeDuplicates)
	{
		if (m_bIncludeDuplicates == includeDuplicates)
			return;
		// The undoable stores only the new value, and undo restores its negation. This is correct
		// only because an edit is recorded when the value actually flips, which the early return
		// above guarantees.
		m_bIncludeDuplicates = includeDuplicates;
		if(isUndoSupported())
		  undoableEditHappened(new SetIncludeDuplicatesUndoable(m_bIncludeDuplicates));
		fireModelChangedEvent("SetOperators:IncludeDuplicatesChanged", null);
	}
	
  /**
   * Reports if this SetOperator is configured to match columns by name.
   * 
   * @return True if this SetOperator is configured to match columns by name;
   *         false it not.
   */
  public boolean useMatchColumnsByName()
	{
		return m_bMatchByName;
	}

  /**
   * Sets if this SetOperator is configured to match columns by name.
   * 
   * @param bMatchByName
   *          A boolean field that specifies if this SetOperator is to match
   *          columns by name. True specifies that this SetOperator is to match
   *          columns by name. False specifies that this SetOperator is not to
   *          match columns by name.
   */
  public void setMatchColumnsByName(boolean bMatchByName)
	{
		if (m_bMatchByName == bMatchByName)
			return;
		m_bMatchByName = bMatchByName;
		if(isUndoSupported())
		  undoableEditHappened(new SetMatchColumnsByNameUndoable(m_bMatchByName));
		fireModelChangedEvent("SetOperators:MatchByNameChanged", null);
	}
	
  /**
   * Set if this SetOperator is configured to include open and close parenthesis
   * around the Query statements.
   * 
   * @param bHasParenthesis
   *          A boolean field that specifies if this SetOperator is configured
   *          to include open and close parenthesis around the Query statements.
   *          True specifies that this SetOperator is configured to include
   *          open and close parenthesis around the Query statements and false
   *          not.
   */
  public void setHasParenthesis(boolean bHasParenthesis)
	{
    if (m_bHasParenthesis == bHasParenthesis)
      return;
    m_bHasParenthesis = bHasParenthesis;
    if(isUndoSupported())
      undoableEditHappened(new SetHasParenthesisUndoable(m_bHasParenthesis));
    fireModelChangedEvent("SetOperators:ParenthesisChanged", null);
	}
	
  /**
   * Reports if this SetOperator is configured to include open and close
   * parenthesis around the Query statements.
   * 
   * @return True if this SetOperator is configured to include open and close
   *         parenthesis around the Query statements and false if not.
   */
  public boolean hasParenthesis()
	{
	  return m_bHasParenthesis;
	}
	
    /**
     * Returns the OMR type of the SetOperator object.
     * 
     * @return The SetOperator classifier map OMR type.
     */
    public String getOMRType() {
        return "ClassifierMap";
    }
	
  public void notify(NotifyEvent ev)
	{
		int iType = ev.getType();
		// forward change notifications from the queries
		if (iType == 1) 
		{
			fireModelChangedEvent("SetOperators:QueryObjectHasChanged", this);
		} else
		{
			super.notify(ev);
		}
	}
	
    /**
     * Saves this instance of the SetOperator object to OMR.
     * 
     * @param omr
     *          The OMR adapter that should be used to perform the save.
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
    	// isChanged also reports changed queries, so a changed query alone is enough to make this
    	// object save.
    	if (!isChanged())
    		return;
    	super.saveToOMR(omr);
        ClassifierMap mdoCM = (ClassifierMap)omr.acquireOMRObject(this);
        mdoCM.setTransformRole(getTransformRole());
        // Both association lists are cleared and rebuilt on every save, so a detached query leaves
        // no stale link. The first query is stored as the only source and the second as the only
        // target, and loadFromOMR reads index 0 of each back.
        AssociationList lTranSrcs = mdoCM.getTransformationSources(false);
        lTranSrcs.clear();
        
        AssociationList lTranTgts = mdoCM.getTransformationTargets(false);
        lTranTgts.clear();
		if (m_oFirstQuery != null)
		{
			m_oFirstQuery.saveToOMR(omr);
			lTranSrcs.add(omr.acquireOMRObject(m_oFirstQuery));
		}
		if (m_oSecondQuery != null)
		{
			m_oSecondQuery.saveToOMR(omr);
			lTranTgts.add(omr.acquireOMRObject(m_oSecondQuery));
		}
		saveBooleanOptionToOMR(omr,  "IncludeDuplicates", m_bIncludeDuplicates);
		saveBooleanOptionToOMR(omr,  "MatchColumnsByName", m_bMatchByName);
		saveBooleanOptionToOMR(omr,  "HasParenthesis", m_bHasParenthesis);
		saveStringOptionToOMR(omr,   "SetOperatorType", m_sType);
        

        // Cleared only after both queries and all options are written.
        setChanged(false);
    }

    /**
     * Loads this object's properties from the OMR and connects the object to
     * its first and second queries.
     * 
     * @param omr
     *          The OMR adapter that should be used to perform the load.
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
    	// The setters below move queries off the deleted lists and fire change events. The changed
    	// flag is reset last, after all of them have run.
    	super.loadFromOMR(omr);
        ClassifierMap mdoCM = (ClassifierMap)omr.acquireOMRObject(this);
        AssociationList lTranSrcs = mdoCM.getTransformationSources();
        if (lTranSrcs.size() > 0) 
        {
        	Root root = (Root)lTranSrcs.get(0);
       
        	if (root != null) 
        	{
        		IOMRPersistable obj = omr.acquireObject(root);
        		if (obj instanceof IQuery)
        			setFirstQuery((IQuery)obj);
        	}
        }
        AssociationList lTranTgts = mdoCM.getTransformationTargets();
        if (lTranTgts.size() > 0) 
        {
        	Root root = (Root)lTranTgts.get(0);
        
        	if (root != null) 
        	{
        		IOMRPersistable obj = omr.acquireObject(root);
        		if (obj instanceof IQuery)
        			setSecondQuery((IQuery)obj);
        	}
        }
	    // The type is loaded before the duplicates flag. Loading "Outer Union" forces duplicates
	    // off, and the stored flag then overrides that. Note that a missing IncludeDuplicates
	    // option loads as false, while the constructor defaults it to true.
	    setType(loadStringOptionFromOMR(omr,   "SetOperatorType", "Union"));
	    setIncludeDuplicates(loadBooleanOptionFromOMR(omr,  "IncludeDuplicates", false));
	    setMatchColumnsByName(loadBooleanOptionFromOMR(omr,  "MatchColumnsByName", false));
	    setHasParenthesis(loadBooleanOptionFromOMR(omr,  "HasParenthesis", false));

	    setChanged(false);
    }

		/**
		 * Updates the specified IDs for this object and its children from the specified map.
     * This method should be overridden by instances of this interface that use IDs internally.
     * 
     * @param mapIDs
     *          A Map field that specifies a map of old ID to new ID.
     */
    public void updateIDs(Map mapIDs)
		{
			// Both queries are remapped with the same map so their IDs stay consistent with this
			// object.
			super.updateIDs(mapIDs);
			if (m_oFirstQuery != null)
				m_oFirstQuery.updateIDs(mapIDs);
			if (m_oSecondQuery != null)
				m_oSecondQuery.updateIDs(mapIDs);
		}

	  /**
	   * Deletes this model object and all of its children from the model
	   */
    public void delete()
		{		  
			// The queries are deleted before this object, while the references are still held.
			if (m_oFirstQuery != null)
				m_oFirstQuery.delete();
			
			if (m_oSecondQuery != null)
				m_oSecondQuery.delete();
			
			super.delete();
		}

    /**
     * Deletes this IOMRPersistable object from the OMR and also deletes all of
     * its children's data in the OMR. Note that the object and all of it's
     * children will remain in memory. Use delete() for that.
     * 
     * @param omr
     *          The OMR adapter that should be used to perform the delete.
     */
    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
    	// An object never saved has nothing in OMR to remove, including its queries.
    	if (isNew())
    		return;
		// Queries are removed from OMR before this object.
		if (m_oFirstQuery != null)
			m_oFirstQuery.deleteFromOMR(omr);
		if (m_oSecondQuery != null)
			m_oSecondQuery.deleteFromOMR(omr);
    	super.deleteFromOMR(omr);
    }
    
    /**
     * Generates the Code segment for this set_operator_node node.
     * 
     * @param parentSegment
     *          The current code segment that you are working on.
     * @param isPassThru
     *          Flag indicating whether this is being called as part of a pass-through code generation
     * @param isFirstSetOperator
     *          Indicates if this is the first set operator in a series of linked set operators
     * @param doesNextOneHaveParenthesis
     *          Indicates if next set operator following this in a series of linked set operators has parenthesis
     * @param bOnlyOne
     *          Indicates if this being generated by itself vs. following another
     * @return codeSegment
     *          The code segment with generated code that includes set_operator_node node.
     */
    public ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean isPassThru, boolean isFirstSetOperator, 
    		boolean doesNextOneHaveParenthesis,	boolean bOnlyOne) throws CodegenException, MdException, RemoteException,
				BadServerDefinitionException, BadLibraryDefinitionException, ServerException 
    {    	
			ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);
			String desc = getDescription();
			// The description is written as a comment line only when it is non-empty.
			if (desc.length() > 0)
				codeSegment.addCommentLine(desc);
			// Only the first operator in a chain writes its first query. Later operators write
			// just the keyword and their second query, so a chain of N operators lists N+1
			// queries.
			if (isFirstSetOperator && m_oFirstQuery != null)
			{
				if (hasParenthesis())
					codeSegment.addSourceCode("(");
				((BaseQuery)m_oFirstQuery).getGeneratedQuery(codeSegment, isPassThru);
			}
			// A lone operator with no second query ends after the first query. No keyword is
			// written, so no dangling UNION/EXCEPT is left in the code.
			if (bOnlyOne && m_oSecondQuery == null)
				return codeSegment;
			// Emits the keyword, then the options, then a line break. For example, "Outer Union"
			// with match by name and duplicates on gives "outer union corr all  \n".
			codeSegment.addSourceCode(getType().toLowerCase()).addSourceCode(" ");
			if (useMatchColumnsByName())
				codeSegment.addSourceCode("corr").addSourceCode(" ");
			if (useIncludeDuplicates())
				codeSegment.addSourceCode("all").addSourceCode(" ");
			codeSegment.addSourceCode(" \n");
			// The "(" for the next operator's group is written here, before this operator's second
			// query. The ")" that closes it comes from that next operator at its end, because its
			// own "(" at the top is only written when it is first.
			if (doesNextOneHaveParenthesis)
				codeSegment.addSourceCode("(");
			if (m_oSecondQuery != null)
				((BaseQuery)m_oSecondQuery).getGeneratedQuery(codeSegment, isPassThru);
			if (hasParenthesis())
				codeSegment.addSourceCode(")");
			return codeSegment;			
    }

  private class SetFirstQueryUndoable extends AbstractUndoableEdit
  {

    private IQuery m_newQuery;
    private IQuery m_oldQuery;

    public SetFirstQueryUndoable(IQuery oldQuery, IQuery newQuery)
    {
      m_oldQuery = oldQuery;
      m_newQuery = newQuery;
    }
    
    public void undo()
    {
      super.undo();
      setFirstQuery(m_oldQuery);
    }
    
    public void redo()
    {
      super.redo();
      setFirstQuery(m_newQuery);
    }
    
    /**
     * Drops the query references when the edit is discarded.
     */
    public void die()
    {
      super.die();
      m_oldQuery = null;
      m_newQuery = null;
    }

  }

  private class SetSecondQueryUndoable extends AbstractUndoableEdit
  {

    private IQuery m_newQuery;
    private IQuery m_oldQuery;

    public SetSecondQueryUndoable(IQuery oldQuery, IQuery newQuery)
    {
      m_oldQuery = oldQuery;
      m_newQuery = newQuery;
    }
    
    public void undo()
    {
      super.undo();
      setSecondQuery(m_oldQuery);
    }
    
    public void redo()
    {
      super.redo();
      setSecondQuery(m_newQuery);
    }
    
    public void die()
    {
      super.die();
      m_oldQuery = null;
      m_newQuery = null;
    }

  }
  
  private class SetOperatorTypeUndoable extends AbstractUndoableEdit
  {
    private String m_newType;
    private String m_oldType;

    public SetOperatorTypeUndoable(String oldType, String newType)
    {
      m_oldType = oldType;
      m_newType = newType;
    }

    public void undo()
    {
      super.undo();
      // Undo goes through setTypeImpl, so it skips validation and does not rerun
      // setDescriptionImpl or the Outer Union duplicates rule.
      setTypeImpl(m_oldType);
    }

    public void redo()
    {
      super.redo();
      setTypeImpl(m_newType);
    }
  }

  /**
   * Relies on setIncludeDuplicates recording an edit only on a real change, so the old value is
   * always the negation of the new one.
   */
  private class SetIncludeDuplicatesUndoable extends AbstractUndoableEdit
  {

    private boolean m_bNewValue;

    public SetIncludeDuplicatesUndoable(boolean bNewValue)
    {
      m_bNewValue = bNewValue;
    }

    public void undo()
    {
      super.undo();
      setIncludeDuplicates(!m_bNewValue);
    }

    public void redo()
    {
      super.redo();
      setIncludeDuplicates(m_bNewValue);
    }

  }

  private class SetMatchColumnsByNameUndoable extends AbstractUndoableEdit
  {

    private boolean m_bNewValue;

    public SetMatchColumnsByNameUndoable(boolean bNewValue)
    {
      m_bNewValue = bNewValue;
    }

    public void undo()
    {
      super.undo();
      setMatchColumnsByName(!m_bNewValue);
    }

    public void redo()
    {
      super.redo();
      setMatchColumnsByName(m_bNewValue);
    }

  }

  private class SetHasParenthesisUndoable extends AbstractUndoableEdit
  {

    private boolean m_bNewValue;

    public SetHasParenthesisUndoable(boolean bNewValue)
    {
      m_bNewValue = bNewValue;
    }
    
    public void undo()
    {
      super.undo();
      setHasParenthesis(!m_bNewValue);
    }
    
    public void redo()
    {
      super.redo();
      setHasParenthesis(m_bNewValue);
    }
  }
}
