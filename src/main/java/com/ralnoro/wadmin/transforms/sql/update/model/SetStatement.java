/*
 * Holds the column assignments of an SQL update's SET clause as boolean expressions, each with a
 * left (target) operand and a right (value) operand. It renders them as an update SET list, as
 * plain text, or as the column and values lists of an INSERT. When user-written code is on, that
 * code replaces the expressions in every rendering. isComplete and getReasonsIncomplete check that
 * expressions exist and have both operands, taking their messages from the plugin's resource
 * bundle. Expressions are SetExpression instances, created fresh with a derived id or reused from
 * the model by FQID when loading.
 */
package com.ralnoro.wadmin.transforms.sql.update.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractBooleanExpressionContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.sql.update.SQLUpdateTransformPlugin;
import com.ralnoro.workspace.WAdminResource;

import java.rmi.RemoteException;
import java.util.List;

public class SetStatement extends AbstractBooleanExpressionContainer {
	
	/**
	 * Written as the transformRole of the stored ClassifierMap, and also used as the default name.
	 */
	public static String SET_STATEMENT_TRANSFORM_ROLE = "SetStatement";
	
    /**
     * Resource bundle found through the plugin class and shared by all instances; only
     * getReasonsIncomplete reads it.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(SQLUpdateTransformPlugin.class);
    
	/**
	 * Constructs an instance with the supplied id.
	 * 
	 * @param sID ID of the repository object
	 * @param model data job model in which the new object resides
	 */
	public SetStatement(String sID, IModel model) {
		super(sID, model);
	}
	/**
	 * Writes straight into the caller's segment. With no expressions and no user code nothing is
	 * written, so the whole SET clause is left out.
	 */
	public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean passthru)
		throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
	{
		IBooleanExpression[] expressions = getBooleanExpressions();

		boolean userWritten = isUsingUserWrittenCode();
		if (!userWritten && expressions != null && expressions.length > 0)
		{
			// For assignments a and b this yields "set ", a newline, then the indented lines a,
			// ",", newline, b, newline, and the indent is undone afterwards.
			codeSegment.addSourceCode("set \n");
			codeSegment.indent();
			for (int i=0; i<expressions.length; i++)
			{
				IBooleanExpression expr = expressions[i];
				expr.getGeneratedCode(codeSegment, passthru);
				// Every assignment except the last is followed by a comma, so no trailing comma
				// comes before the next clause.
				if (i < expressions.length - 1)
					codeSegment.addSourceCode(",\n");
				else
					codeSegment.addSourceCode("\n");
			}
			codeSegment.unIndent();
		}
		else if (userWritten)
		{
			// User code is emitted verbatim without a "set" keyword, so it must carry its own
			// keyword if one is needed.
			String code = getUserWrittenCode().getCode();
			if (code != null && code.length() > 0)
				codeSegment.addSourceCode(code).addSourceCode("\n");
		}
		return codeSegment;
	}
	
	public String getRole() {
		return SET_STATEMENT_TRANSFORM_ROLE;
	}
	
	public String getDefaultName() {
		return SET_STATEMENT_TRANSFORM_ROLE;
	}
	/**
	 * iscom starts true and turns false when there are no expressions. The loop stops at the first
	 * expression that is itself incomplete or lacks an operand. Because of the final OR,
	 * user-written code makes the expression checks irrelevant, and only the base completeness
	 * counts.
	 */
	public boolean isComplete() {
		boolean iscom=true;
		if(getBooleanExpressions().length<=0){
			iscom=false;
		}
		//Ensure that every boolean expression has a left and right operand
		for (int i=0;i<getBooleanExpressions().length;i++){
			IBooleanExpression booleanExpression=getBooleanExpressions()[i];
			if(!booleanExpression.isComplete()){
				iscom=false;
				break;
			}
			if(booleanExpression.getLeftOperand()==null||booleanExpression.getRightOperand()==null){
				iscom=false;
				break;
			}
		}
		
		return super.isComplete() && (this.isUsingUserWrittenCode() || iscom);
	}
    /**
     * Adds to the base reasons only when user code is off. The missing-expression message is added
     * when there are no expressions, and the invalid-expression message is added at most once, for
     * the first expression lacking an operand.
     */
    public List getReasonsIncomplete() {
        List lReasons = super.getReasonsIncomplete();

        if (!this.isUsingUserWrittenCode()) {
            if(this.getBooleanExpressions().length==0){

                lReasons.add(bundle.getString("SetStatement.ReasonsIncomplete.MissingExpr.txt"));
				
            }
            for (int i=0;i<this.getBooleanExpressions().length;i++){
            	IBooleanExpression booleanExpression=this.getBooleanExpressions()[i];
            	if(booleanExpression.getLeftOperand()==null||booleanExpression.getRightOperand()==null){
            	
                    lReasons.add(bundle.getString("SetStatement.ReasonsIncomplete.InvalidExpr.txt"));
                    
					break;
            		
            	}
            }

           
        }
        return lReasons;
    }
	public String getText(IServer currentServer, boolean quotes)
		throws com.ralnoro.etl.models.job.impl.CodegenException,
			   com.ralnoro.metadata.remote.MdException,
			   java.rmi.RemoteException,
			   com.ralnoro.etl.models.other.BadServerDefinitionException,
			   com.ralnoro.etl.models.data.BadLibraryDefinitionException,
			   ServerException {
		// The two-argument form always renders with passthru off.
		return getText(currentServer, quotes, false);		
	}

	/**
	 * Concatenates the expression texts with no "set" keyword and no separators, skipping null or
	 * empty texts, so "a=1" and "b=2" give "a=1b=2".
	 */
	public String getText(IServer currentServer,
						  boolean quotes,
						  boolean passthru)
		throws com.ralnoro.etl.models.job.impl.CodegenException,
			   com.ralnoro.metadata.remote.MdException,
			   java.rmi.RemoteException,
			   com.ralnoro.etl.models.other.BadServerDefinitionException,
			   com.ralnoro.etl.models.data.BadLibraryDefinitionException,
			   ServerException {
		StringBuffer text = new StringBuffer();

		IBooleanExpression[] expressions = getBooleanExpressions();
		boolean userWritten = isUsingUserWrittenCode();
		if(!userWritten && expressions != null && expressions.length > 0)
		{
			for (int i=0; i<expressions.length; i++)
			{
				IBooleanExpression expr = expressions[i];
				String code = expr.getText(currentServer, quotes, passthru);
				if (code != null && code.length() > 0)
				{
					text.append(code);
				}
			}
		}
		else if (userWritten)
		{
			try
			{
				String code = getUserWrittenCode().getCode();
				if (code != null && code.length() > 0)
					text.append(code);
			}
			catch(ServerException exc)
			{
				// Unlike SQLUpdateWhere.getText, the ServerException is rethrown after logging, so
				// callers see the failure.
				ModelLogger.getDefaultLogger().error("ServerException", exc);
				throw exc;
			}
		}
		return text.toString();		
	}
	
	/**
	 * Skipped when unchanged. After the base save, the ClassifierMap for this object is tagged
	 * with the SetStatement role.
	 */
	public void saveToOMR(OMRAdapter omr) throws RemoteException, MdException {
		if (!isChanged())
			return;

		super.saveToOMR(omr);

		ClassifierMap mdoSelect = (ClassifierMap) omr.acquireOMRObject(this);
		mdoSelect.setTransformRole(getRole());
	}
	
	public IBooleanExpression createNewBooleanExpression() {
		// The new id is derived from this statement's id, and the expression keeps this statement
		// as its parent.
		return new SetExpression(getModel().createIDForNewObject(getID()),this.getModel(), this); 
	}
	
	public IBooleanExpression createBooleanExpression(OMRAdapter omr, FeatureMap mdo) throws MdException, RemoteException {
		String sID = mdo.getFQID();

		// Reuses an object the model already holds for this FQID, and loads a new SetExpression
		// from omr only when none exists.
		IBooleanExpression object = (IBooleanExpression) getModel().getObject(sID);
		if (object != null) {
			return object;
		}

		object = new SetExpression(sID, getModel(), this);
		object.loadFromOMR(omr);

		return object;
	}

	/**
	 * Renders the assignments as an INSERT: left operands in the first parentheses and right
	 * operands after "values", in the same order so positions match. For a=1 and b=2 the output is
	 * "(", a line "a,", a line "b", ")", "values", "(", a line "1,", a line "2", and ")". Each
	 * expression must have both operands, as isComplete requires, because the operand's getText is
	 * called directly.
	 */
	public ICodeSegment getInsertGeneratedCode(ICodeSegment codeSegment, boolean passthru)
	throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
{
	IBooleanExpression[] expressions = getBooleanExpressions();
	boolean userWritten = isUsingUserWrittenCode();
	if (!userWritten && expressions != null && expressions.length > 0)
	{
		codeSegment.addSourceCode("(").newLine().indent();
		for (int i=0; i<expressions.length; i++)
		{
			IBooleanExpression expression = expressions[i];
			// The column text uses the segment's current server and quoting setting, so it matches
			// the rest of the generated code.
			String insertExpression = expression.getLeftOperand().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting(), passthru);
			codeSegment.addSourceCode(insertExpression);
			if (i < expressions.length - 1)
				codeSegment.addSourceCode(",").newLine();
			else
				codeSegment.newLine().unIndent().addSourceCode(")").newLine().addSourceCode("values").newLine().addSourceCode("(").indent().newLine();
		}
		// The second pass reads the right operands in the same order, pairing each value with the
		// column at the same index.
		for (int i=0; i<expressions.length; i++)
		{
			IBooleanExpression expression = expressions[i];
			String valueExpression = expression.getRightOperand().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting(), passthru);
			codeSegment.addSourceCode(valueExpression);
			if (i < expressions.length - 1)
				codeSegment.addSourceCode(",").newLine();
			else
				codeSegment.newLine().unIndent().addSourceCode(")").newLine();
		}
	}
	else if (userWritten)
	{
		// User code replaces both lists entirely and is followed by a newline.
		String code = getUserWrittenCode().getCode();
		if (code != null && code.length() > 0)
			codeSegment.addSourceCode(code).newLine();
	}
	return codeSegment;
}
}
