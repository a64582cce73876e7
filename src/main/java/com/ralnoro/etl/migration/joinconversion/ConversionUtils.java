package com.ralnoro.etl.migration.joinconversion;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStoreUtil;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.metadata.remote.Text;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.query.QueryException;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.FilterNetwork;
import com.ralnoro.query.models.FilterNetworkAtomExpression;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.FilterTree;
import com.ralnoro.query.models.GroupItem;
import com.ralnoro.query.models.GroupItemList;
import com.ralnoro.query.models.JoinList;
import com.ralnoro.query.models.JoinRelationship;
import com.ralnoro.query.models.JoinRelationshipList;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.OrderItemList;
import com.ralnoro.query.models.PhysicalColumn;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;
import com.ralnoro.query.models.UnparsedExpression;
import com.ralnoro.query.wa.WAQuery;
import com.ralnoro.query.wa.WAdminDataSource;
import com.ralnoro.wadmin.pfd.PFDMetadataParsing;
import com.ralnoro.wadmin.pfd.PFDUtil;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.transforms.sql.model.AbstractExpression;
import com.ralnoro.wadmin.transforms.sql.model.AbstractTable;
import com.ralnoro.wadmin.transforms.sql.model.ClauseInterface;
import com.ralnoro.wadmin.transforms.sql.model.ClauseType;
import com.ralnoro.wadmin.transforms.sql.model.CreateSelect;
import com.ralnoro.wadmin.transforms.sql.model.From;
import com.ralnoro.wadmin.transforms.sql.model.GroupBy;
import com.ralnoro.wadmin.transforms.sql.model.GroupByColumn;
import com.ralnoro.wadmin.transforms.sql.model.Having;
import com.ralnoro.wadmin.transforms.sql.model.Join;
import com.ralnoro.wadmin.transforms.sql.model.OrderBy;
import com.ralnoro.wadmin.transforms.sql.model.OrderByColumn;
import com.ralnoro.wadmin.transforms.sql.model.Query;
import com.ralnoro.wadmin.transforms.sql.model.SQLStatementInterface;
import com.ralnoro.wadmin.transforms.sql.model.SelectResults;
import com.ralnoro.wadmin.transforms.sql.model.SourceTable;
import com.ralnoro.wadmin.transforms.sql.model.SourceTableInterface;
import com.ralnoro.wadmin.transforms.sql.model.TableColumn;
import com.ralnoro.wadmin.transforms.sql.model.TargetTable;
import com.ralnoro.wadmin.transforms.sql.model.TextOperand;
import com.ralnoro.wadmin.transforms.sql.model.Where;
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.PluginUtil;
import com.ralnoro.workspace.PropertyHandler;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Provides utility methods for converting Join Transformations into SQL Join Transformations
 *  
 */
public class ConversionUtils {

	private static final WAdminResource bundle = WAdminResource.getBundle(ConversionUtils.class);

	// Old join constants
	/** 
	 *  The '=' operator
	 */
	private static final String EQUALS_OPERATOR  = "="; 
	 /** 
	  *  The '<>' operator
	  */
	private static final String NOT_EQUALS_OPERATOR = "<>"; 
	 /** 
	  *  The 'IN' operator
	  */
	private static final String IN_OPERATOR  = "IN"; 
	 /** 
	  *  The 'NOT IN' operator
	  */
	private static final String NOT_IN_OPERATOR = "NOT IN"; 
	 /** 
	  *  The '>' operator
	  */
	private static final String GREATER_THAN_OPERATOR  = ">"; 
	 /** 
	  *  The '>=' operator
	  */
	private static final String GREATER_THAN_EQUALS_OPERATOR = ">="; 
	 /** 
	  *  The '<' operator
	  */
	private static final String LESS_THAN_OPERATOR = "<"; 
	 /** 
	  *  The '<=' operator
	  */
	private static final String LESS_THAN_EQUALS_OPERATOR = "<="; 
	 /** 
	  *  The 'BETWEEN' operator
	  */
	private static final String BETWEEN_OPERATOR  = "BETWEEN"; 
	 /** 
	  *  The 'NOT BETWEEN' operator
	  */
	private static final String NOT_BETWEEN_OPERATOR = "NOT BETWEEN"; 
	 /** 
	  *  The 'EXISTS' operator
	  */
	private static final String EXISTS_OPERATOR  = "EXISTS"; 
	 /** 
	  *  The 'NOT EXISTS' operator
	  */
	private static final String NOT_EXISTS_OPERATOR = "NOT EXISTS"; 
	 /** 
	  *  The 'IS MISSING' operator
	  */
	private static final String MISSING_OPERATOR = "IS MISSING"; 
	 /** 
	  *  The 'NOT IS MISSING' operator
	  */
	private static final String NOT_MISSING_OPERATOR = "NOT IS MISSING"; 
	 /** 
	  *  The 'IS NULL' operator
	  */
	private static final String NULL_OPERATOR  = "IS NULL"; 
	 /** 
	  *  The 'NOT IS NULL' operator
	  */
	private static final String NOT_NULL_OPERATOR = "NOT IS NULL";
	/** 
	  *  The 'CONTAINS' operator
	  */
	private static final String CONTAINS_OPERATOR = "CONTAINS"; 
	 /** 
	  *  The 'NOT CONTAINS' operator
	  */
	private static final String NOT_CONTAINS_OPERATOR = "NOT CONTAINS"; 
	 /** 
	  *  The 'LIKE' operator
	  */
	private static final String LIKE_OPERATOR  = "LIKE"; 
	 /** 
	  *  The 'NOT LIKE' operator
	  */
	private static final String NOT_LIKE_OPERATOR = "NOT LIKE"; 
	 /** 
	  *  The 'SOUNDS LIKE' operator
	  */
	private static final String SOUNDS_LIKE_OPERATOR  = "=%"; 
	 /** 
	  *  The 'NOT SOUNDS LIKE' operator
	  */
	private static final String NOT_SOUNDS_LIKE_OPERATOR = "NOT =%"; 

	/**
	 * The template of the objects removed together with the old TransformationStep
	 */
	private static final String OLD_SQL_REMOVE_XML = "<TransformationStep><Extensions/><UsingPrototype><Prototype><PrototypeProperties/></Prototype></UsingPrototype><SourceCode/><SuccessorDependencies/><PredecessorDependencies/><Properties/><PropertySets><PropertySet><Properties/></PropertySet></PropertySets><Transformations><Select><ClassifierTargets><WorkTable><Columns><Column><SourceFeatureMaps/></Column></Columns></WorkTable></ClassifierTargets><SourceCode/><SourceSpecifications/><SubstitutionVariables/><OrderByForSelect/><GroupByForSelect/><FeatureMaps><FeatureMap><SourceCode/><SubstitutionVariables/></FeatureMap></FeatureMaps></Select> </Transformations><PropertySets/></TransformationStep>";
	
	/**
	 * The getOperators method returns a List of operators (String objects).
	 * @return a List of operators (String objects).
	 */
	public static List getOperators()
	{
		List m_operators = new ArrayList();
		
		// Every operator here comes before any shorter operator it contains: "NOT IN" before "IN",
		// ">=" before ">", and "=" last because it occurs inside ">=", "<=" and "=%". Keep this
		// order when adding operators.
		m_operators.add(NOT_EQUALS_OPERATOR);
		m_operators.add(NOT_IN_OPERATOR);
		m_operators.add(IN_OPERATOR);
		
		m_operators.add(GREATER_THAN_EQUALS_OPERATOR);
		m_operators.add(GREATER_THAN_OPERATOR);
		
		m_operators.add(LESS_THAN_EQUALS_OPERATOR);
		m_operators.add(LESS_THAN_OPERATOR);
		
		m_operators.add(NOT_BETWEEN_OPERATOR);
		m_operators.add(BETWEEN_OPERATOR);
		
		m_operators.add(NOT_EXISTS_OPERATOR);
		m_operators.add(EXISTS_OPERATOR);

		m_operators.add(NOT_MISSING_OPERATOR);
		m_operators.add(MISSING_OPERATOR);
		
		m_operators.add(NOT_NULL_OPERATOR);
		m_operators.add(NULL_OPERATOR);
		
		m_operators.add(NOT_CONTAINS_OPERATOR);
		m_operators.add(CONTAINS_OPERATOR);
		
		m_operators.add(NOT_LIKE_OPERATOR);
		m_operators.add(LIKE_OPERATOR);
		
		m_operators.add(NOT_SOUNDS_LIKE_OPERATOR);
		m_operators.add(SOUNDS_LIKE_OPERATOR);

		m_operators.add(EQUALS_OPERATOR);
			

	    return m_operators;
	}

	/**
	 * Adds a new expression, which corresponds to the old join expression.
	 * @param sqlExpression the sqlExpression 
	 * @param oldExpression the oldExpression
	 * @param oldSQLModel the oldSQLModel
	 * @param openParenCnt the openParenCnt
	 * @param closeParenCnt the closeParenCnt
	 * @param logicalOp The logicalOp
	 */	
	public static void addExpression(AbstractExpression sqlExpression, Expression oldExpression, WAQuery oldSQLModel, int openParenCnt, int closeParenCnt, String logicalOp)
	{
		String leftSt = null;
		String rightSt = null;
		ParsedExpression pExp = null;
		
		// process all expressions in the where clause
		if (oldExpression instanceof com.ralnoro.query.models.CompoundExpression)
		{
			// Compound and simple expressions are both parsed from their whole generated SQL text.
			// This branch returns after adding one expression.
			CompoundExpression cExp = (CompoundExpression)oldExpression;
			
			// get expression value (generateSQL())
			//    This will return "(expression1) AND (expression2)"
			pExp = new ParsedExpression(cExp.generateSQL(oldSQLModel.getSqlLogic(),0), getOperators());
			leftSt = pExp.getLeftString();
			rightSt = pExp.getRightString();
           
			// add translated compound expression
			com.ralnoro.wadmin.transforms.sql.model.Expression newExp = 
			  new com.ralnoro.wadmin.transforms.sql.model.Expression(logicalOp, 
					  null,
					  pExp.getOperator(),
					  null,
					  openParenCnt,
					  closeParenCnt, 
					  sqlExpression);
			TextOperand leftOp = new TextOperand(newExp, leftSt);
			TextOperand rightOp = new TextOperand(newExp, rightSt);
			newExp.setLeftOperand(leftOp);
			newExp.setRightOperand(rightOp);
			sqlExpression.addExpression(newExp);
			return;
		}
		else
		{
			
			// The text comes from the old model's SQL logic with an indent of 0. It is split into
			// a left string, an operator and a right string, and both sides are kept as text
			// operands.
			pExp = new ParsedExpression(oldExpression.generateSQL(oldSQLModel.getSqlLogic(),0), getOperators());
			
			com.ralnoro.wadmin.transforms.sql.model.Expression newExp = 
			  new com.ralnoro.wadmin.transforms.sql.model.Expression(logicalOp, 
					  null,
					  pExp.getOperator(),
					  null,
					  openParenCnt,
					  closeParenCnt, 
					  sqlExpression);
			TextOperand leftOp = new TextOperand(newExp, pExp.getLeftString());
			TextOperand rightOp = new TextOperand(newExp, pExp.getRightString());
			newExp.setLeftOperand(leftOp);
			newExp.setRightOperand(rightOp);
			sqlExpression.addExpression(newExp);
		}

	}

	/**
	 * Converts an old filter tree into expressions of the new SQL model.
	 * @param oldSQLModel the old query model
	 * @param tree the filter tree to convert
	 * @param sqlExpression the expression that receives the converted expressions
	 */
	public static void convertFilterTree(WAQuery oldSQLModel, FilterTree tree, AbstractExpression sqlExpression)
	{
		// The target is cleared first, so converting into a clause that already holds expressions
		// replaces them instead of appending.
		sqlExpression.getExpressions().clear();
		FilterNetwork fn = new FilterNetwork();
		FilterNetworkAtomExpression expression = fn.generateOptimizedFilterClause(oldSQLModel, tree, null);
		int openParenCnt = 0;
		int closeParenCnt = 0;
		String logicalOp = "";
		
		// the optimized clause holds parentheses and logical operators as Strings
		//   and the conditions as FilterNodes
		for (int index = 0; index < ((Vector)expression).size(); index++)
		{
			Object item = ((Vector)expression).elementAt(index);
			if (item instanceof String)
			{
				// "(" is compared untrimmed, while AND and OR are compared after trimming.
				if (item.toString().equals("("))
					openParenCnt++;
				else if (item.toString().trim().equals("AND"))
					logicalOp = "AND";
				else if (item.toString().trim().equals("OR"))
					logicalOp = "OR";
			}
			else if (item instanceof FilterNode)
			{
				// count the closing parentheses that follow the node
				for (int ind2 = index + 1; ind2 < ((Vector)expression).size(); ind2++)
				{
					Object item2 = ((Vector)expression).elementAt(ind2);
					if (!(item2 instanceof String) || !item2.toString().equals(")"))
						break;
					closeParenCnt++;
				}
				
				FilterNode node = (FilterNode)item;
				Expression nodeExpression = node.getNodeData();
				if (nodeExpression != null)
				{
					addExpression(sqlExpression, nodeExpression, oldSQLModel, openParenCnt, closeParenCnt, logicalOp);
					// Counters reset only after an expression is added. A node with no data passes
					// its parentheses and operator on to the next node.
					openParenCnt = 0;
					closeParenCnt = 0;
					logicalOp = "";
				}
			}
		}
	}
	
	/**
	 * The doTheFind method retrieves the Join Transformations and returns a 
	 * List object.
	 *
	 * @param mdoJob The mdoJob
	 * @param transformRole The transformRole
	 *
	 * @return A List of Join Transformations TransformationSteps.
	 *
	 *  @throws RemoteException
	 *  @throws MdException
	 */
	public static List doTheFind(Job mdoJob, String transformRole) throws RemoteException, MdException{
		TransformationStep oStep = null;
		int j; 
		List lSteps = new ArrayList();
		java.util.List lJobActivities = mdoJob.getJobActivities();
		if (lJobActivities != null && lJobActivities.size() > 0) {
			// Only the first job activity is searched. A null or empty activity list gives an
			// empty result.
			TransformationActivity oTA = (TransformationActivity)lJobActivities.get(0);
			java.util.List jSteps = oTA.getSteps();
			Iterator iterSteps = jSteps.iterator();

			Property prop = null;
			while (iterSteps.hasNext()) {
				oStep = (TransformationStep)iterSteps.next();
				java.util.List properties = oStep.getProperties();
				for (j=0; j<properties.size(); j++) {
					prop = (Property)properties.get(j);
					// A step is added once for each "Class" property whose default value equals
					// transformRole.
					if ("Class".equals(prop.getPropertyName())) {
						String classname = prop.getDefaultValue();
						if (classname.equals(transformRole)) {
							 lSteps.add(oStep);
						}
					}				
				}
			}
		}
		return lSteps;
	}
	
	/** 
	 * The doTheUpdate method replaces each selected step with a step of
	 * the new transformation type.
	 *
	 * @param selectedSteps The selectedSteps
	 * @param newTransform The newTransform
	 * @param dFormat The dFormat
	 *
	 * @return A boolean that indicates if the update was successful.
	 *
	 * @throws RemoteException
	 * @throws MdException
	 */
	public static boolean doTheUpdate(List selectedSteps, TransformationType newTransform, DateFormat dFormat) throws RemoteException, MdException 
	{
		int i, size;
		
		MdFactory  factory = Workspace.getWorkspace().getMdObjectFactory();
		size = selectedSteps.size();
		List convertedSteps = new ArrayList();
		Node firstNode;
		TransformInterface transform;
		Class transformClass;
		String classId, transformXMLString;
		Document doc;
		
		try {
			classId = newTransform.getTypeID();
			transformClass = Class.forName(classId);
			// The class named by the type id is instantiated by reflection, so it needs a public
			// no-argument constructor. Its XML is parsed once and its root node is used as the
			// template for every step.
			transform = (TransformInterface)transformClass.newInstance();
			transformXMLString = transform.getXML();
			doc = factory.getOMIUtil().parseXML(transformXMLString);
			firstNode = doc.getFirstChild();
		
		for (i=0; i<size; i++)
			{
				TransformationStep oStep = (TransformationStep)selectedSteps.get(i);
				MdObjectStore store = (MdObjectStore)oStep.getObjectStore();
				TransformationStep originalStep = oStep;
				// The repository id is the first 8 characters of the FQID. A shorter FQID makes
				// substring throw.
				String reposId = originalStep.getFQID().substring(0, 8);
				WAdminDataSource waDS = null;
				try {
					waDS = new WAdminDataSource();
				} catch (QueryException exc) {
					throw new MdException(exc);
				}
				// The old model is loaded from the step before anything is changed. If loading
				// fails, the step is reported with a timestamp and its FQID, and the call stops.
				WAQuery oldSQLModel = new WAQuery(waDS, originalStep);
				
				if (!oldSQLModel.loadModelFromMetadata())
				{
					StringBuffer statusText = new StringBuffer();
					statusText
					  .append(dFormat.format(new Date()))
					  .append(" - ")
					  .append(bundle.getString("JoinConversion.TransformFailed.txt"))
					  .append(" - ")
					  .append(oStep.toString())
					  .append(" (")
					  .append(oStep.getFQID())
					  .append(")\n");
					throw new MdException( statusText.toString());
				}	
				
				try
				{
					// The first transformation must be a Select; any other type fails the cast and
					// is wrapped in an MdException.
					Select originalCM = 
						(Select)originalStep.getTransformations().get(0);

					// Get the FeatureMaps and put them in an auxiliary list
					AssociationList origFMs = originalCM.getFeatureMaps();
					// The feature maps are copied out before origFMs is cleared. The removal
					// template at the end deletes the FeatureMaps of the old Select, so maps still
					// attached there would be deleted after being moved to the new map.
					List fms = new ArrayList(origFMs);
					
					originalCM.setName(originalCM.getName());
					
					// Remove them from the original source.  This allows
					// the data to be copied in terms of the target
					origFMs.clear();

					// get the TransformationActivity
					TransformationActivity ta = 
						(TransformationActivity)originalStep.getActivities().get(0);
					
					// create a new TransformationStep
					TransformationStep newStep = 
						(TransformationStep)factory.createComplexMetadataObject(
								store,
								null,
								originalStep.getName(),
								"TransformationStep",
								reposId);

					// copy everything we can from the "template" to new TS
					newStep = (TransformationStep) PFDMetadataParsing.populateNewObjects(
					        newStep,
					        firstNode.getAttributes(),
					        firstNode.getChildNodes(),
					        reposId,
					        new ArrayList(),
					        new ArrayList());
					
					// add this TS to the original activity list
					ta.getSteps().add(newStep);

					// copy the compute locations of the old step to the new step
					newStep.getComputeLocations().addAll(
							originalStep.getComputeLocations());
							
					// Get the first CM
					ClassifierMap newCM = 
						(ClassifierMap)newStep.getTransformations().get(0);
					
					int fmSize = fms.size();

					// copy over the FeatureMaps
					for (int j = 0; j < fmSize; j++) {
						FeatureMap fm = (FeatureMap)fms.get(j);
						
						// We want to skip the FeatureMap if the TransformRole is
						// the "SQLGROUPBYINTEGER" version
						if (! fm.getTransformRole().equalsIgnoreCase(
								"SQLGROUPBYINTEGER")) {
								
							// For a DERIVED map, its source text and substitution variables move
							// to a new TextOperand map, which becomes a transformation target of
							// the original map.
							if (fm.getTransformRole().equalsIgnoreCase("DERIVED")) {

								// Create a new FeatureMap
								FeatureMap textOperand = 
									(FeatureMap)factory.createComplexMetadataObject(
											store,
											null,
											"TextOperand",
											"FeatureMap",
											reposId);

								// Give it the 'TextOperand' TransformRole
								textOperand.setTransformRole("TextOperand");

								// Get the Text objects associated with the FeatureMap
								List lSourceCodes = fm.getSourceCodes();

								// Iterate through the Source Code, and reassociate the
								// Text object with the new FeatureMap - textOperand
								int srcSize = lSourceCodes.size();
								// The loop runs from the end, so indices stay valid if removing
								// the association also shrinks lSourceCodes.
								for (int k=srcSize-1; k>=0; k--) {
									Text src = (Text)lSourceCodes.get(k);
									src.getAssociatedTransformations().remove(fm);
									src.getAssociatedTransformations().add(textOperand);
								}

								// Get the SubstitutionVariables from the original FeatureMap
								List lVariables = fm.getSubstitutionVariables();
								
								// and add them to the new TextOperand FeatureMap
								textOperand.getSubstitutionVariables().addAll(lVariables);
								
								// Add the new FeatureMap as a TransformationTarget of the original FeatureMap
								fm.getTransformationTargets().add(textOperand);
								
								// Remove the SubstitutionVariables from the original FeatureMap
								lVariables.clear();
							}
							
							// Add the FeatureMap to the CM
							newCM.getFeatureMaps().add(fm);
						}
					}

					// Remove the default ClassifierTarget
					store.removeObjectsFromStore(newCM.getClassifierTargets());
					
					// copy attributes from old step to the new one
					newStep.setName(originalStep.getName());
					newStep.setIsActive(originalStep.getIsActive());
					newStep.setIsUserDefined(originalStep.getIsUserDefined());
					newStep.setDesc(originalStep.getDesc());

					// copy attributes from old CM to the new one
					newCM.setName(originalCM.getName());
					newCM.setIsActive(originalCM.getIsActive());
					newCM.setIsUserDefined(originalCM.getIsUserDefined());
					newCM.setDesc(originalCM.getDesc());
					
					//
					// Iterate through the Source Code, and reassociate the
					// Text object with the new ClassifierMap
					//
						List lstSourceCode = originalCM.getSourceCodes();
						int srcSize = lstSourceCode.size();
					for (int j = srcSize - 1; j >= 0; j--) {
					    Text src = (Text)lstSourceCode.get(j);
					    src.getAssociatedTransformations().remove(originalCM);
					    src.getAssociatedTransformations().add(newCM);
					}

					// Remove the Responsible Parties from the old TS...
					//    They will be added to the new one
					AssociationList lstRespParty = originalStep.getResponsibleParties();
					// Responsible parties, notes and documents are moved: added to the new step,
					// then cleared from the old one.
					newStep.getResponsibleParties().addAll(lstRespParty);
					lstRespParty.clear();

					// Remove the Notes from the old TS...
					//    They will be added to the new one
					AssociationList lstNotes = originalStep.getNotes();
					newStep.getNotes().addAll(lstNotes);
					lstNotes.clear();

					// Remove the Documents from the old TS...
					//    They will be added to the new one
					AssociationList lstDocs = originalStep.getDocuments();
					newStep.getDocuments().addAll(lstDocs);
					lstDocs.clear();
					
					// Copy the Extensions to the new TS..
					AssociationList lstExt = originalStep.getExtensions();
					int extSize = lstExt.size();
					// Extensions are copied as new objects owned by the new step. The originals
					// stay on the old step and are removed with it through the template's
					// Extensions entry.
					for (int j = extSize - 1; j >= 0; j--) {
					    Extension ext = (Extension)lstExt.get(j);
					    Extension newExt = (Extension)factory.createComplexMetadataObject(
								store,
								null,
								ext.getName(),
								"Extension",
								reposId);
					    newExt.setOwningObject(newStep);			
					    MdStoreUtil.copyObjectAttributes(ext, newExt, 1);
								
					}			

					// Place the predecessor/successor dependencies
					// into a list
					List preds = new ArrayList();
					// The dependencies are copied into lists first, because the loops below change
					// the associations they come from.
					preds.addAll(
						originalStep.getPredecessorDependencies(true));
					List succs = new ArrayList();
					succs.addAll(
						originalStep.getSuccessorDependencies(true));

					int pSize = preds.size();
					// Iterate through the predecessors and replace the old TransformationStep
					//   with the new TransformationStep
					for (int j = 0; j < pSize; j++) {
					    StepPrecedence sp = (StepPrecedence)preds.get(j);
					    sp.getPredecessors().removeElement(originalStep);
					    sp.getPredecessors().addElement(newStep);
					}
					int sSize = succs.size();
					// Iterate through the successors and replace the old TransformationStep
					//   with the new TransformationStep
					for (int j = 0; j < sSize; j++) {
					    // Only the successor loop also moves the StepPrecedence between the two
					    // steps' dependency lists.
					    StepPrecedence sp = (StepPrecedence)succs.get(j);
					    sp.getSuccessors().removeElement(originalStep);
					    sp.getSuccessors().addElement(newStep);
					    // The old step has been removed from the predecessors
					    //  and successors, so remove it from the old TS
					    originalStep.getSuccessorDependencies().removeElement(sp);
					    // Place the new TransformationStep to the appropriate position
					    //  in the StepPrecedence relationship.
					    newStep.getSuccessorDependencies().addElement(sp);
					}						

					// Move the classifier sources and targets to the new CM
					AssociationList targets = originalCM.getClassifierTargets();
					AssociationList sources = originalCM.getClassifierSources();
					newCM.getClassifierSources().addAll(sources);
					newCM.getClassifierTargets().addAll(targets);

					// Get the options of the old step
					PropertyHandler optionSet = new PropertyHandler(originalStep,true);
					// Options are read from the old step and applied to the new model at line
					// 1022, after the query is built.
					optionSet.setSetRole("OPTIONS");

					// Create a new CreateSelect transformation
					Select newSelect = (Select)factory.createComplexMetadataObject(
							store, 
							null,
							"CreateSelect",
							"Select",
							reposId);
					newSelect.setTransformRole("CreateSelect");
					newCM.getTransformationSources().add(newSelect);

					// Add the ClassifierSources to the newSelect
					newSelect.getClassifierSources().addAll(sources);

					// Set the SQLModel
					SQLModel2 sqlModel = new SQLModel2(newStep);
					CodegenRequest cgReq = sqlModel.createNewCodegenRequest();
					
					sqlModel.setCodegenRequest(cgReq);

					// turn off event-firing from the SQL model
					sqlModel.setFireEventsEnabled(false);

					// move the data from the step to the model
					sqlModel.moveDataToModel();

					// grab the internal sql model information
					SQLStatementInterface sqlSt = sqlModel.getStatement();
					
					// if we have created a "create select" query, then 
					//   set some information and move on
					if (sqlSt instanceof CreateSelect)
					{	
						CreateSelect select = (CreateSelect)sqlSt;
						// Aliases, joins and clauses are filled only for a CreateSelect statement.
						// Other statement types receive only the options below.
						Query query = select.getQuery();
						TargetTable sqlTarget = select.getTargetTable();
						DataTable targetDT = sqlTarget.getDataTable();
						
						if (targetDT instanceof PhysicalTable) {
							PhysicalTable pTarget = (PhysicalTable)targetDT;
							OptionsPropertyHandler op = new OptionsPropertyHandler(originalStep);
							String viewPropertyName = "WORKVIEW";
							boolean createView = false;

							// When WORKVIEW is not set on the old step, a view is made only if the
							// target's member type is the empty string. When it is set, its value
							// decides.
							if (op.getSpecificProperty(viewPropertyName) == null) {
								if (pTarget.getMemberType().equals("")) {
									createView = true;
								}
							} else {
								createView = op.stringToBoolean(op.getSpecificOptionValue(viewPropertyName));
							}
							PFDUtil.setTableMemberType(pTarget, createView);
						}	

						// copy alias values to query source tables from old query tables
						List qrySources = query.getAllSourceTables();
						// Each new source takes the alias of the first old table with the same
						// FQID. A null correlation name leaves the alias unchanged, and a table
						// used twice gets the first match's alias for both.
						int srcIndex = 0;
						while (srcIndex < qrySources.size())
						{
							SourceTable source = (SourceTable)qrySources.get(srcIndex);
							TableList oldSources = oldSQLModel.getTables();
							int oldIndex = 0;
							while (oldIndex < oldSQLModel.getTableCount())
							{
								Table oldSource = (Table)oldSources.elementAt(oldIndex);
								// if they have the same FQID
								if (((DataTable)(oldSource.getDataSourceTable().getUnderlyingTable())).getFQID().equals(source.getDataTable().getFQID()))
								{
									// alias is not null, set it
									if (oldSource.getCorrelationName() != null)
									{
										source.setAlias(oldSource.getCorrelationName());
									}
									break;
								}
								oldIndex++;
							}
							srcIndex++;
						}					
						
						// Get the SelectResults object from the new query
						SelectResults selResults = 
							(SelectResults)query.getClause(ClauseType.SELECT);
						
						// duplicate rows rule 0 of the old query maps to a distinct select
						if (oldSQLModel.getDuplicateRowsRule() == 0) {
							selResults.setUseDistinct(true);
						}
				
						// Get the from clause
						String fromClause = oldSQLModel.getFromString();
						 
						// the join clause was generated, let's do some work
						if (fromClause != null && fromClause.length() > 0)
						{
							// get the from clause
							From from = query.getFrom();
							
							Join previousJoin = null;
	
							// for deferred processing of join and filter items
							List joinMatches = new ArrayList();
						
							// go through all joins and set correct type							
							JoinList joins = oldSQLModel.getJoins();
							
							JoinList jrjClone = new JoinList();
	
							// keep only the joins that have relationships
							int j = 0;
							// Only joins with at least one relationship are kept. This is what
							// lets line 819 read element 0 without a size check.
							while (j < joins.size())
							{
								com.ralnoro.query.models.Join oldJoin = (com.ralnoro.query.models.Join)joins.elementAt(j);
								JoinRelationshipList conditions = oldJoin.getRelationships();
								if (conditions != null && conditions.size() > 0)
								{
									jrjClone.addElement((com.ralnoro.query.models.Join)joins.elementAt(j));
								} 
								j++;
							}
							
							// The relational joins are walked from last to first, and each new
							// join becomes the left side of the join created just before it. For
							// old joins J0, J1, J2 this gives N2(N1(N0, r), r), and N2, the first
							// entry of joinMatches, is the outermost join placed in the FROM
							// clause.
							for (j=jrjClone.size() - 1; j>=0; j--)
							{		
								// get the old join at the index
								com.ralnoro.query.models.Join oldJoin = (com.ralnoro.query.models.Join)jrjClone.elementAt(j);
		
								// get the type
								int type = oldJoin.getJoinType();
								// Old type codes map as 1 Left, 2 Right, 3 Full, 4 Cross, 5 Union.
								// Any other code stays Inner.
								String joinType = "Inner";
								
								// set the correct join type
								if (type == 4)
									joinType = "Cross";
								else if (type == 1)
									joinType = "Left";
								else if (type == 3)
									joinType = "Full";
								else if (type == 2)
									joinType = "Right";
								else if (type == 5)
									joinType = "Union";
		
								// get conditions list (which relationship (e.g. T1.FieldName = T2.FieldName)
								JoinRelationshipList conditions = oldJoin.getRelationships();

								
								// add join
								Join newJoin = (Join) query.addJoin(null, null, joinType);
								
								// clear out the default expression
								newJoin.getExpressions().clear();
								
								// if previous join was set
								if (previousJoin != null) {
									previousJoin.setLeftSide(newJoin);
								}
								
								// reset previousJoin
								previousJoin = newJoin;
								
								JoinRelationship jr = (JoinRelationship)conditions.elementAt(0);
	
								// set the sides from the tables of the first relationship
								if (j >= 0)
									newJoin.setLeftSide(getSourceTable(jr.getLeftTable(), newJoin.getParentQuery()));
								newJoin.setRightSide(getSourceTable(jr.getRightTable(), newJoin.getParentQuery()));
								newJoin.setUseImplicit(false);
								
								// add to the joinMatches
								joinMatches.add(new JoinMatch(newJoin, oldJoin, oldSQLModel));
							}
							
							// we have joins, let's set the first join in the From clause
							if (joinMatches.isEmpty() == false)
							{
								// remove the current source if it is a clause
								SourceTableInterface src = (SourceTableInterface)from.getSource();
								// The existing FROM source is removed from the query when it is a
								// clause, so it is not left behind once the outermost join takes
								// its place.
								if(src instanceof ClauseInterface)
									query.removeClause((ClauseInterface)src);
								
								from.setSource(((JoinMatch)joinMatches.get(0)).getNewJoin());
							}
							
	
							// build the expressions
							for (int z=0; z<joinMatches.size(); z++)
							{
								((JoinMatch)joinMatches.get(z)).buildExpressions();
	
							}
						
							// now, let's create the having clause
							FilterTree havingTree = oldSQLModel.getHavingFilterTree();
							if (havingTree != null && havingTree.getRoot() != null)
							{
								// here is where we start building our filter tree
								Having sqlHaving = (Having)query.addClause(ClauseType.HAVING);
						
								// the old "2 level" filter tree needs to get its information grouped			
								convertFilterTree(oldSQLModel, havingTree, sqlHaving);
		
							}
	
							// now, let's create the where clause
							FilterTree whereTree = oldSQLModel.getWhereFilterTree();
							if (whereTree != null && whereTree.getRoot() != null)
							{
								// here is where we start building our filter tree
								Where sqlWhere = (Where)query.addClause(ClauseType.WHERE);
						
								// the old "2 level" filter tree needs to get its information grouped			
								convertFilterTree(oldSQLModel, whereTree, sqlWhere);
					
							}
	
							/**
							 * Add Group By Clause (if applicable)
							 */					
							if (oldSQLModel.getGroupItemCount() > 0)
							{
								GroupItemList groupList = oldSQLModel.getGroupItems();
								GroupBy sqlGroupBy = (GroupBy)query.addClause(ClauseType.GROUPBY);
								
								int cSize = groupList.size();
								for (int n=0; n< cSize; n++)
								{
								    GroupItem groupItem = groupList.elementAt(n);
	
								    Expression exp = groupItem.getExpression();
									boolean displayInt = false;
									TableColumn tColumn = null;
								    
								    // if it is a column expression
								    if (exp instanceof ColumnExpression)
								    {
										ColumnExpression colExp = (ColumnExpression)exp;
										if (colExp.getColumn() instanceof PhysicalColumn)
										{
											PhysicalColumn pCol = (PhysicalColumn)colExp.getColumn();
											
											Object colObject = pCol.getDataSourceColumn().getUnderlyingColumn();
											
											if (colObject instanceof Column)
											{
												Column metaCol = (Column)colObject;
												DataTable metaTable = metaCol.getTable();
												
												// getSQLTable returns null when no source or target
												// table has this table's FQID.
												AbstractTable tInt = getSQLTable(metaTable, query);
												
												tColumn = tInt.findTableColumn(metaCol);
											}
										}
								    }
			
								    // if it is an unparsed expression
								    else if (exp instanceof UnparsedExpression)
								    {
								    	String val = exp.getDisplayString();
								    	try
								    	{
								    		// let's see if the display string is an integer
								    		Integer intVal = Integer.valueOf(val);
								    		// An integer display string is a 1-based position in
								    		// the target columns, so "2" selects the second column
								    		// and displayInt marks it positional. A value of 0 or
								    		// one past the last column makes get throw, and the
								    		// outer catch wraps it. Non-integer text is ignored.
								    		tColumn = (TableColumn)sqlTarget.getTableColumns().get(intVal.intValue() - 1);
								    		displayInt = true;
								    	}
								    	catch (NumberFormatException exc)
								    	{
								    	}
								    	
								    }
								    
								    // create a group by column
								    if (tColumn != null)
								    {
										GroupByColumn gColumn = 
										  new GroupByColumn(
											tColumn, 
											tColumn.getParent(), 
											displayInt, 
											sqlGroupBy);
								    	sqlGroupBy.addGroupByColumn(gColumn);
	
								    }
								}
	
							}
	
	
							/**
							 * Add Order By Clause (if applicable)
							 */					
							if (oldSQLModel.getOrderItemCount() > 0)
							{
								OrderBy sqlOrderBy = (OrderBy)query.addClause(ClauseType.ORDERBY);
								OrderItemList orderList = oldSQLModel.getOrderItems();
								
								int cSize = orderList.size();
								for (int n=0; n< cSize; n++)
								{
								    OrderItem orderItem = orderList.elementAt(n);
								    Expression exp = orderItem.getExpression();
									boolean displayInt = false;
									// Direction 2 becomes "desc"; every other value becomes "asc".
									String sortOrder = orderItem.getSortingDirection() == 2 ? "desc" : "asc";
									TableColumn tColumn = null;
								    
								    // if it is a column expression
								    if (exp instanceof ColumnExpression)
								    {
										ColumnExpression colExp = (ColumnExpression)exp;
										if (colExp.getColumn() instanceof PhysicalColumn)
										{
											PhysicalColumn pCol = (PhysicalColumn)colExp.getColumn();
											
											Object colObject = pCol.getDataSourceColumn().getUnderlyingColumn();
											
											if (colObject instanceof Column)
											{
												Column metaCol = (Column)colObject;
												DataTable metaTable = metaCol.getTable();
												
												AbstractTable tInt = getSQLTable(metaTable, query);
												
												tColumn = tInt.findTableColumn(metaCol);
											}
										}
								    }
			
								    // if it is an unparsed expression
								    else if (exp instanceof UnparsedExpression)
								    {
								    	String val = exp.getDisplayString();
								    	try
								    	{
								    		// let's see if the display string is an integer
								    		Integer intVal = Integer.valueOf(val);
								    		// As in GROUP BY, an integer n picks target column
								    		// n-1, and other unparsed text is skipped.
								    		tColumn = (TableColumn)sqlTarget.getTableColumns().get(intVal.intValue() - 1);
								    		displayInt = true;
								    	}
								    	catch (NumberFormatException exc)
								    	{
								    	}
								    	
								    }
								    
								    // create an order by column
								    if (tColumn != null)
								    {
										OrderByColumn oColumn = 
										  new OrderByColumn(
											tColumn, 
											tColumn.getParent(), 
											sortOrder, 
											displayInt, 
											sqlOrderBy);
								    	sqlOrderBy.addOrderByColumn(oColumn);
	
								    }
								}
	
							}
						}
					}
	
					// The SYSLAST value is converted with true as its second argument.
					sqlModel.setSystemOptions(
					  optionSet.getSpecificOptionValue("SystemOptions"));
					sqlModel.setSQLOptions(
					  optionSet.getSpecificOptionValue("ProcSQLOptions"));
					sqlModel.setCreateSyslast(
					  optionSet.stringToBoolean( 
					    optionSet.getSpecificOptionValue("SYSLAST"), true));
					// Save the Model to the TransformationStep
					sqlModel.moveDataToStore();

					// cleanup the TS
					// Remove the Outputs entry
					sources.clear();
					targets.clear();

					// Save the "old" TS
					store.updatedMetadataAll();
					
					// Get the 'using' prototypes
					originalStep.getUsingPrototypes(true);

					// Remove the old step and its child objects from the store
					PluginUtil.doRemoveFromChildStore(store, OLD_SQL_REMOVE_XML, originalStep);

					// Save the "old" TS again
					store.updatedMetadataAll();
					
					convertedSteps.add(originalStep);
					
				}
				catch (Exception exc)
				{
					
					// Any failure in a step is printed and wrapped, ending the whole call. Steps
					// converted before it have already been saved by updatedMetadataAll.
					exc.printStackTrace();
					throw new MdException(exc);

				}
			}
		}
		catch(ClassNotFoundException e)
		{
			throw new MdException(e);
		}
		catch(InstantiationException e)
		{
			throw new MdException(e);
		}
		catch(IllegalAccessException e)
		{
			throw new MdException(e);
		}
		// Each failing step throws, so a normal return has counted every step.
		return (size == convertedSteps.size());
	}	

	/** 
	 *  Takes a throwable object and converts its stack trace to a String and returns the String
	 *
	 *  <p>Static method.</p>
	 *
	 * @param throwable java.lang.Throwable object
	 * @return the String value associated with the Throwable's stack trace
	 */
	public static String convertStackTraceToString(Throwable throwable)	{
		StringBuffer stackTraceStringBuffer = new StringBuffer();
		java.lang.StackTraceElement[] stackTrace = throwable.getStackTrace();
		// The first line is the throwable's toString; each frame follows as "\n at <frame>".
		// Causes are not included.
		stackTraceStringBuffer.append(throwable);
		for (int i = 0; i < stackTrace.length; i++){
			java.lang.StackTraceElement element = stackTrace[i];
			stackTraceStringBuffer.append("\n at " + element.toString());
		}
		return stackTraceStringBuffer.toString();
	}

	/** 
	 *  The getSourceTable method returns a SourceTable given a Table and the new query object.
	 *
	 *  <p>Static method.</p>
	 *
	 * @param oldSQLTable com.ralnoro.query.models.Table object
	 * @param newQuery the new query
	 * @return a valid SourceTable object if it exists in the specified query
	 */
	public static SourceTable getSourceTable(Table oldSQLTable, Query newQuery)
	{
		SourceTable stable = null;
		
		if (oldSQLTable != null)
		{
			Object table = oldSQLTable.getDataSourceTable().getUnderlyingTable();
			if(table instanceof DataTable) {
				DataTable dtable = (DataTable)table;
				List sTables = newQuery.findAllSourceTables(dtable);
				// When the table appears more than once, the first source table found is returned.
				// A null table, a non-DataTable underlying table, or no match returns null.
				if (!sTables.isEmpty()) {
					stable = (SourceTable)sTables.get(0);
				}
			}
		}
						
		return stable;
	}
	


	/** 
	 * Return the AbstractTable from the Query that has the DataTable that's passed in. 
	 * @param table a SAS Data Table
	 * @param query a Query object
	 */
	public static AbstractTable getSQLTable(DataTable table, Query query) throws RemoteException
	{
			List tables = new ArrayList(query.getAllSourceTables());
			// The target table is added after the sources, so a table that is both source and
			// target resolves to its source entry.
			tables.add(query.getTargetTable());
			for (int i = 0; i < tables.size(); i++)
			{
				AbstractTable t = (AbstractTable)tables.get(i);
				if (t.getDataTable().getFQID().equals(table.getFQID()))
				{
					return t;
				}
			}
			return null;
	}

}
