/*
 * Models a SQL CASE expression inside a query as three parts: an optional case operand, an ordered
 * list of WHEN/THEN case expressions, and an optional else operand. The two operand setters keep
 * several things in step: listener registration, deleted-object tracking, undo edits and change
 * events. Queries such as containsColumn, replaceColumn, updateIDs and getSources fan out over
 * both operands and every case expression. isComplete combines the base check with
 * validateExpression, which also records failing expression positions. saveToOMR and loadFromOMR
 * map the parts to and from FeatureMaps on a ClassifierMap, and getText renders the "case ... end"
 * text used by code generation.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.AbstractExpression;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.ICaseExpression;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * SQL CASE expression: an optional case operand, a list of WHEN/THEN
 * expressions and an optional ELSE operand.
 */
public class CaseStatement extends AbstractExpression
        implements ICaseStatement {
    /**
     * Null means no case operand. It is only assigned in setCaseOperand, so listener registration
     * and SQL syntax always follow it.
     */
    private IExpression m_operandCase; // case operand
    private IExpression m_operandElse; // else operand
    private ModelList m_lExpressions; // list of case expressions to evaluate
    /**
     * Holds the indexes, as Integer, of the case expressions that failed the most recent
     * validateExpression call. It is cleared at the start of each call.
     */
    private List m_lInvalidPositions;
    /**
     * Every text operand that loadFromOMR creates for the case and else operands is bound to this
     * query.
     */
    private IQuery m_query;
    
    public CaseStatement(String sID, IModel model,
                         IQuery query) {
        super(sID, model);
        m_query = query;
        // All additions and removals of case expressions go through this ModelList. It is built
        // with this statement as owner and the two event names; the remaining arguments are passed
        // as they stand.
        m_lExpressions =
                new ModelList(this, new String[]{"Object:CaseExpressionAdded",
                                                 "Object:CaseExpressionRemoved"},
                              3, ICaseExpression.class);
        m_lInvalidPositions = new ArrayList();
    }

    public void notify(NotifyEvent ev) {
        int iType = ev.getType();
        // Events of type 1 from a listened operand are re-fired as CaseStatement:Changed with this
        // statement as source. Listeners of the statement therefore see child edits. Every other
        // type goes to the base class.
        if (iType == 1) {
            //propagate the child event
            fireModelChangedEvent("CaseStatement:Changed", this);
        } else {
            super.notify(ev);
        }
    }
    
    public IQuery getQuery() {
        return m_query;
    }
    
    public IExpression getCaseOperand() {
        return m_operandCase;
    }

    public IExpression getElseOperand() {
        return m_operandElse;
    }

    /**
     * Null over null, or an operand equal to the current one, returns with no undo edit and no
     * event. A null operand over an existing one is not equal, so it clears the operand.
     */
    public void setCaseOperand(IExpression operand) {
        if (m_operandCase == null && operand == null) {return;}
        if (m_operandCase != null){
            if (m_operandCase.equals(operand)){return;}
            m_operandCase.removeNotifyListener(this);
            // The old operand stops reporting to this statement and is marked as deleted, because
            // it no longer belongs to the model.
            addToDeletedObjects(m_operandCase);
        }
        if (operand != null){
            // Reverses any earlier deletion mark on the incoming operand. An operand put back, as
            // by undo, is then no longer treated as deleted.
            removeFromDeletedObjects(operand);
        }
        if (isUndoSupported()){
            // The edit is recorded before the field changes, so it captures the outgoing operand
            // for undo.
            undoableEditHappened(new SetCaseOperandUndoable(m_operandCase, operand));
        }
        m_operandCase = operand;
        if (m_operandCase != null) {
            // Each operand held here is switched to SQL syntax and registered so that its events
            // reach notify.
            m_operandCase.setUseSQLSyntax(true);
            m_operandCase.addNotifyListener(this);            
        }
        fireModelChangedEvent("CaseStatement:CaseOperandChanged", null);
    }
    
    /**
     * Same steps as setCaseOperand, applied to the else operand, with its own event name and undo
     * edit.
     */
    public void setElseOperand(IExpression operand) {
        if (m_operandElse == null && operand == null) {return;}
        if (m_operandElse != null){
            if (m_operandElse.equals(operand)){return;}
            m_operandElse.removeNotifyListener(this);
            addToDeletedObjects(m_operandElse);
        }
        if (operand != null){
            removeFromDeletedObjects(operand);
        }
        if (isUndoSupported()){
            undoableEditHappened(new SetElseOperandUndoable(m_operandElse, operand));
        }
        m_operandElse = operand;
        if (m_operandElse != null) {
            m_operandElse.setUseSQLSyntax(true);
            m_operandElse.addNotifyListener(this);
        }
        fireModelChangedEvent("CaseStatement:ElseOperandChanged", null);
    }

    public boolean containsColumn(IColumn column) {
        // Checks the case expressions first and returns on the first match, then falls back to
        // either non-null operand. A statement with no parts returns false.
        for (int iExpression = 0; iExpression < m_lExpressions.size();
             iExpression++) {
            ICaseExpression myExpression =
                (ICaseExpression)m_lExpressions.get(iExpression);
            if (myExpression.containsColumn(column))
                return true;
        }
        return (m_operandCase != null && m_operandCase.containsColumn(column)) ||
                (m_operandElse != null && m_operandElse.containsColumn(column));
    }
    
    public boolean containsTable(ITable table) {
        for (int iExpression = 0; iExpression < m_lExpressions.size();
             iExpression++) {
            ICaseExpression myExpression =
                (ICaseExpression)m_lExpressions.get(iExpression);
            if (myExpression.containsTable(table))
                return true;
        }
        return (m_operandCase != null && m_operandCase.containsTable(table)) ||
                (m_operandElse != null && m_operandElse.containsTable(table));
    }

    /**
     * Structural equality: same expression count, pairwise contentEquals in list order, then both
     * operands. A null operand matches only a null operand. For example, two statements holding
     * the same two expressions in swapped order are not equal.
     */
    public boolean contentEquals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof CaseStatement))
            return false;

        CaseStatement statement = (CaseStatement)obj;

        if (statement.getExpressionsAsList().size() != m_lExpressions.size())
            return false;

        for (int iExpression = 0; iExpression < m_lExpressions.size();
             iExpression++) {
            ICaseExpression myExpression =
                (ICaseExpression)m_lExpressions.get(iExpression);
            ICaseExpression expression =
                statement.getExpressions()[iExpression];
            if (!myExpression.contentEquals(expression))
                return false;
        }

        if (m_operandCase != null) {
            // When this operand is set and the other is null, the null is passed to contentEquals,
            // and the result depends on that method.
            if (!(m_operandCase
                            .contentEquals(statement
                                                        .getCaseOperand())))
                return false;
        } else {
            if (statement.getCaseOperand() != null) return false;
        }

        if (m_operandElse != null) {
            if (!(m_operandElse
                            .contentEquals(statement
                                                        .getElseOperand())))
                return false;
        } else {
            if (statement.getElseOperand() != null) return false;
        }
        return true;
    }

    public String getOperandType() {
        return "CaseOperand";
    }

    /**
     * Same result rule as containsColumn, but the operands are checked before the expressions.
     */
    public boolean containsRememberedColumn(IColumn column) {
        if ((m_operandCase != null && m_operandCase.containsRememberedColumn(column)) || 
            (m_operandElse != null && m_operandElse.containsRememberedColumn(column))) {return true;}
        for (int index = 0; index < m_lExpressions.size(); index++){
            ICaseExpression expr = (ICaseExpression)m_lExpressions.get(index);
            if (expr.containsRememberedColumn(column)){return true;}
        }
        return false;
    }

    /**
     * Passes the swap to both operands and every case expression. No change event is fired here.
     */
    public void replaceTableColumns (ITable oldTable, ITable newTable) {
        if (m_operandCase != null) {
            m_operandCase.replaceTableColumns(oldTable, newTable);
        }
        if (m_operandElse != null) {
            m_operandElse.replaceTableColumns(oldTable, newTable);
        }
        for (int index = 0; index < m_lExpressions.size(); index++){
            ICaseExpression expr = (ICaseExpression)m_lExpressions.get(index);
            expr.replaceTableColumns(oldTable, newTable);
        }
    }

    public void replaceColumn(IColumn oldColumn, IColumn newColumn) {
        for (int iExpression = 0; iExpression < m_lExpressions.size();
             iExpression++) {
            ICaseExpression myExpression =
                (ICaseExpression)m_lExpressions.get(iExpression);
            myExpression.replaceColumn(oldColumn, newColumn);
        }
        if (m_operandCase != null) {m_operandCase.replaceColumn(oldColumn, newColumn);}
        if (m_operandElse != null) {m_operandElse.replaceColumn(oldColumn, newColumn);}
    }
    
    public Map getOMRCheckOutTemplateMap() {
        return null;
    }
    
    public Map getOMRCopyTemplateMap() {
        return null;
    }
    
    public Map getOMRExportTemplateMap() {
        return null;
    }
    
    // OMR attributes and association
    public String getOMRType() {
        return "ClassifierMap";
    }

    public void addExpression(ICaseExpression expression) {
        // Appends by inserting at index size, so appending takes the same path as the indexed
        // overload.
        m_lExpressions.add(m_lExpressions.size(), expression);
    }

    public void addExpression(int index, ICaseExpression expression) {
        m_lExpressions.add(index, expression);
    }

    public boolean containsExpression(ICaseExpression expression) {
        return m_lExpressions.contains(expression);
    }

    public ICaseExpression[] getExpressions() {
        return (ICaseExpression[])m_lExpressions.toArray(new ICaseExpression[m_lExpressions.size()]);
    }

    /**
     * Returns the field itself. A caller that changes this list changes the statement's
     * expressions.
     */
    public List getExpressionsAsList() {
        return m_lExpressions;
    }

    public void removeExpression(ICaseExpression expression) {
        m_lExpressions.remove(expression);
    }

    /**
     * Every expression is validated, without stopping at the first failure, so all failing indexes
     * are recorded. For example, with three expressions where 1 and 2 fail, the positions become
     * [1, 2] and false is returned. The operands are checked only when all expressions pass, and
     * they use isComplete rather than validateExpression.
     */
    public boolean validateExpression() {
        m_lInvalidPositions.clear();
        boolean bValid = true;
        for (int iExpression = 0; iExpression < m_lExpressions.size(); iExpression++) {
            ICaseExpression exprTree = (ICaseExpression)m_lExpressions.get(iExpression);
            if (!exprTree.validateExpression()) {
                bValid = false;
                m_lInvalidPositions.add(new Integer(iExpression));
            }
        }
        if (!bValid) {
            return false;
        }
        if ((m_operandCase != null && !m_operandCase.isComplete())
            || (m_operandElse != null && !m_operandElse.isComplete())
           ) {
            return false;
        }
        return true;
    }

    public List getInvalidExpressionPositions() {
        // The list reflects the last validateExpression run. It may also be left from an earlier
        // run, when isComplete stopped at the base check.
        return m_lInvalidPositions;
    }
    
    public boolean isChanged() {
        // A change in any child counts as a change of the statement. That is what lets saveToOMR
        // run when only an operand or an expression was edited.
        for (int iExpression=0; iExpression < m_lExpressions.size(); iExpression++) {
            ICaseExpression expression = (ICaseExpression)m_lExpressions.get(iExpression);
            if (expression.isChanged()) {return true;}
        }
        return super.isChanged() || (m_operandCase != null && m_operandCase.isChanged()) || 
             (m_operandElse != null && m_operandElse.isChanged());
    }
    
    public boolean isComplete() {
        // Because of &&, validateExpression runs only when the base check passes. Otherwise the
        // invalid positions are not refreshed.
        return super.isComplete() && 
               validateExpression();
    }
    
    /**
     * Returns true for an empty list. getReasonsIncomplete reports emptiness with a separate
     * message.
     */
    protected boolean isCaseExpressionsComplete() {
        
        for (int index = 0; index < m_lExpressions.size(); index++){
            ICaseExpression expr = (ICaseExpression)m_lExpressions.get(index);
            if (!expr.isComplete()){return false;}
        }
        return true;
    }
    
    public List getWarnings() {
        List reasons = new ArrayList();
        try {
            // Renders with no server, quoting on and passthru off, through the two-argument
            // getText.
            String text = getText(null, true);
            int lineBreakIndex = text.indexOf("\n");
            // A warning is added only when the rendered text is over 150 characters and contains
            // no line break. The message is formatted with 255 as its argument.
            if (text.length() > 150 && lineBreakIndex == -1) {
                reasons.add(MessageFormat.format(com.ralnoro.etl.models.job.impl.RB.getStringResource(
                        "Expression.ReasonsIncomplete.NoLineBreaks.txt"),
                          new Object[]{new Integer(255)}));
            }
        } catch (RemoteException e) {
            // Each listed exception is only logged at debug level, so a rendering failure yields
            // whatever warnings were gathered, here none, instead of an error.
            ModelLogger.getDefaultLogger().debug("RemoteExcpetion",e);
        } catch (com.ralnoro.etl.models.job.impl.CodegenException e) {
            ModelLogger.getDefaultLogger().debug("CodegenException",e);
        } catch (MdException e) {
            ModelLogger.getDefaultLogger().debug("MdException",e);
        } catch (com.ralnoro.etl.models.other.BadServerDefinitionException e) {
            ModelLogger.getDefaultLogger().debug("BadServerDefinitionException",e);
        } catch (com.ralnoro.etl.models.data.BadLibraryDefinitionException e) {
            ModelLogger.getDefaultLogger().debug("BadLibraryDefinitionException",e);
        } catch (com.ralnoro.etl.models.ServerException e) {
            ModelLogger.getDefaultLogger().debug("ServerException",e);
        }
        return reasons;
    }

    public List getReasonsIncomplete() {
        // Builds on the base reasons, then adds reasons from incomplete operands, a message for an
        // empty expression list, and the reasons of each incomplete expression. These reasons come
        // from isComplete, not from validateExpression.
        List lReasons = super.getReasonsIncomplete();
        if (m_operandCase != null && !m_operandCase.isComplete()){
            lReasons.addAll(m_operandCase.getReasonsIncomplete());
        }
        if (m_operandElse != null && !m_operandElse.isComplete()){
            lReasons.addAll(m_operandElse.getReasonsIncomplete());
        }
        
        if (m_lExpressions.size() <= 0) {
            lReasons.add(com.ralnoro.etl.models.job.impl.RB.getStringResource(
                "CaseStatement.ReasonIncomplete.NoCaseExpression.txt"));
        }
        
        // For an empty list this check passes, so the NoCaseExpression message is the only
        // expression-related reason.
        if (!isCaseExpressionsComplete()) {
    		for (int index=0; index < m_lExpressions.size(); index++) {
    			ICaseExpression expr = (ICaseExpression)m_lExpressions.get(index);
    			if (!expr.isComplete()) {
    				lReasons.addAll(expr.getReasonsIncomplete());
    			}
    		}
    	}
        return lReasons;
    }
    
    /**
     * Reuses the object the model already holds for this FQID, casting it to a text operand.
     * Otherwise it creates a SQL text operand bound to m_query and loads it, so only a newly
     * created operand is loaded from OMR.
     */
    protected ITextOperand createTextOperand(OMRAdapter omr, Root mdo) 
                           throws MdException, RemoteException{
        ITextOperand operand = (ITextOperand)getModel().getObject(mdo.getFQID());
                        if (operand == null){
                            operand = getModel().getObjectFactory().createSQLTextOperand(
                                                       mdo.getFQID(), m_query);
                            operand.loadFromOMR(omr);
                        }
        return operand;
    }
    
    /**
     * Same reuse-or-create rule as createTextOperand, but creates a SQL case expression owned by
     * this statement from the given metadata object.
     */
    protected ICaseExpression createCaseExpression(OMRAdapter omr, Root mdo) 
                           throws MdException, RemoteException{
            ICaseExpression expression = (ICaseExpression)getModel().getObject(mdo.getFQID());
                        if (expression == null){
                            expression = getModel().getObjectFactory().createSQLCaseExpression(
                                                       mdo.getFQID(), this);
                            expression.loadFromOMR(omr);
                        }
                        return expression;
    }
    
    //save to/load from/deleteFromOMR
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        // Skips saving when neither this statement nor any child has changed, as judged by
        // isChanged.
        if (!isChanged()) {
            return;
        }
        super.saveToOMR(omr);
        ClassifierMap mdoCM = (ClassifierMap)omr.acquireOMRObject(this);
        mdoCM.setName("CaseStatement");
        mdoCM.setTransformRole("CaseStatement");
        AssociationList mdoFeatureMaps = mdoCM.getFeatureMaps(false);
        // The FeatureMaps association is emptied and rebuilt on each save, so repeated saves do
        // not pile up entries. The rebuild order is case operand, else operand, then case
        // expressions.
        mdoFeatureMaps.removeAllElements();
        if (m_operandCase != null) {
            m_operandCase.saveToOMR(omr);
            // Each save acquires a FeatureMap under a fresh ID from createIDForNewObject. It
            // carries the saved operand as its single source transformation.
            FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(
                    getModel().createIDForNewObject(getID()), "FeatureMap");
            // Role CaseExpression marks the case operand; loadFromOMR reads that role back into
            // setCaseOperand.
            mdoFM.setName("CaseExpression");
            mdoFM.setTransformRole("CaseExpression");
            mdoFM.getSourceTransformations(false).add(omr.acquireOMRObject(m_operandCase));
            mdoFeatureMaps.addElement(mdoFM);
        }
        if (m_operandElse != null) {
            m_operandElse.saveToOMR((omr));
            FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(
                    getModel().createIDForNewObject(getID()), "FeatureMap");
            mdoFM.setName("CaseElse");
            mdoFM.setTransformRole("CaseElse");
            mdoFM.getSourceTransformations(false).add(omr.acquireOMRObject(m_operandElse));
            mdoFeatureMaps.addElement(mdoFM);
        }

        for (int iExpression = 0; iExpression < m_lExpressions.size();
             iExpression++) {
            ICaseExpression expression = (ICaseExpression) m_lExpressions.get(iExpression);
            // Unlike the operands, each case expression is saved first and then its own OMR object
            // is added directly to the association, with no wrapping FeatureMap.
            expression.saveToOMR(omr);
            Root mdoObject = omr.acquireOMRObject(expression);
            mdoFeatureMaps.add(mdoObject);
        }
        // Clears only this statement's own flag.
        setChanged(false);
    }
    
    public void loadFromOMR(OMRAdapter omr) throws MdException,
                                                   RemoteException {
        super.loadFromOMR(omr);
        ClassifierMap mdoCM = (ClassifierMap)omr.acquireOMRObject(this);
        // FeatureMaps are matched by transform role, ignoring case, and unknown roles are skipped.
        // Existing expressions are not cleared first, so loaded expressions are appended after any
        // already present.
        List mdoFeatureMaps = mdoCM.getFeatureMaps();
        if (mdoFeatureMaps != null && !mdoFeatureMaps.isEmpty()){
            for (int iMap = 0; iMap < mdoFeatureMaps.size();
                    iMap++) {
                Root mdoRoot = null;
                FeatureMap mdoFM = (FeatureMap)mdoFeatureMaps.get(iMap);
                String sTransformRole = mdoFM.getTransformRole();
                if (sTransformRole.equalsIgnoreCase("CaseExpression")) {
                    List mdoSourceTrans = mdoFM.getSourceTransformations();
                    // Only the first source transformation is used. A FeatureMap with an empty
                    // source list throws here.
                    mdoRoot = (Root)mdoSourceTrans.get(0);
                    // Loading goes through the setters, so listeners, SQL syntax and change events
                    // apply as for an edit. An undo edit is also recorded when undo is supported.
                    setCaseOperand(createTextOperand(omr, mdoRoot));
                } else if (sTransformRole.equalsIgnoreCase("CaseElse")) {
                    List mdoSourceTrans = mdoFM.getSourceTransformations();
                    mdoRoot = (Root)mdoSourceTrans.get(0);
                    setElseOperand(createTextOperand(omr, mdoRoot));
                } else if (sTransformRole.equalsIgnoreCase("CaseWhenThen")) {
                    // Here the FeatureMap itself is the metadata object for the case expression,
                    // not one of its source transformations.
                    m_lExpressions.add(createCaseExpression(omr, mdoFM));
                } 
            }
        }
        // Resets the flag after the setters and additions, so a freshly loaded statement does not
        // count as changed.
        setChanged(false);
    }// load from omr
    
    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        // A new object has nothing stored in OMR to remove.
        if (isNew()){return;}
        
        // The operands and the expression list are deleted before the statement's own object.
        if (m_operandCase != null){
            m_operandCase.deleteFromOMR(omr);
        }
        if (m_operandElse != null) {
            m_operandElse.deleteFromOMR(omr);
        }
        m_lExpressions.deleteFromOMR(omr);
        super.deleteFromOMR(omr);
    }
    
    /**
     * Requests the FeatureMaps association for ClassifierMap and SourceTransformations for
     * FeatureMap. Those are the two links loadFromOMR follows. Each list is created when the base
     * map has none for that type, and is extended otherwise.
     */
    public Map getOMRLoadTemplateMap(){
        Map map = super.getOMRLoadTemplateMap();
        List lAssociations = (List)map.get(getOMRType());
        if (lAssociations == null) {
            lAssociations = new ArrayList();
            lAssociations.add("FeatureMaps");
            map.put(getOMRType(), lAssociations);
        } else {
            lAssociations.add("FeatureMaps");
        }
        
        List lFMAssocs = (List)map.get("FeatureMap");
        if (lFMAssocs == null){
            lFMAssocs = new ArrayList();
            lFMAssocs.add("SourceTransformations");
            map.put("FeatureMap", lFMAssocs);
        } else {
            lFMAssocs.add("SourceTransformations");
        }
        return map;
    }
    
    /**
     * Applies the ID mapping to the base object, both operands and each case expression, so
     * references stay consistent after IDs change.
     */
    public void updateIDs(Map mapIDs){
        super.updateIDs(mapIDs);
        if (m_operandCase != null){
            m_operandCase.updateIDs(mapIDs);
        }
        if (m_operandElse != null){
            m_operandElse.updateIDs(mapIDs);
        }
        for (int index = 0; index < m_lExpressions.size(); index++){
            ICaseExpression expr = (ICaseExpression)m_lExpressions.get(index);
            expr.updateIDs(mapIDs);
        }
    }
    
    /**
     * Undo and redo call setCaseOperand again, so they fire the same events and listener changes
     * as a direct edit. super.undo() and super.redo() run first, so AbstractUndoableEdit rejects
     * an edit that cannot be undone or redone.
     */
    private class SetCaseOperandUndoable extends AbstractUndoableEdit {
        private IExpression m_oldCaseOperand;
        private IExpression m_newCaseOperand;
        
        public SetCaseOperandUndoable(IExpression oldCaseOperand, IExpression newCaseOperand) {
            m_oldCaseOperand = oldCaseOperand;
            m_newCaseOperand = newCaseOperand;
        }

        public void undo() {
            super.undo();
            setCaseOperand(m_oldCaseOperand);
        }

        public void redo() {
            super.redo();
            setCaseOperand(m_newCaseOperand);
        }

        /**
         * Drops both operand references so that a dead edit no longer holds them.
         */
        public void die() {
            super.die();
            m_newCaseOperand = null;
            m_oldCaseOperand = null;
        }
    }    
    
    /**
     * Mirror of SetCaseOperandUndoable for the else operand, going through setElseOperand.
     */
    private class SetElseOperandUndoable extends AbstractUndoableEdit {
        private IExpression m_oldElseOperand;
        private IExpression m_newElseOperand;
        
        public SetElseOperandUndoable(IExpression oldElseOperand, IExpression newElseOperand) {
            m_oldElseOperand = oldElseOperand;
            m_newElseOperand = newElseOperand;
        }

        public void undo() {
            super.undo();
            setElseOperand(m_oldElseOperand);
        }

        public void redo() {
            super.redo();
            setElseOperand(m_newElseOperand);
        }

        public void die() {
            super.die();
            m_newElseOperand = null;
            m_oldElseOperand = null;
        }
    }

	/**
	 * Returns the same string as getOperandType.
	 */
	public String getExpressionType() {
		return "CaseOperand";
	}
    
    public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean passthru) 
			throws CodegenException, 
				com.ralnoro.metadata.remote.MdException, 
				RemoteException, BadServerDefinitionException,
				BadLibraryDefinitionException, ServerException{
		// Adds the rendered text to the given segment, using its current server and quoting
		// setting. The same segment is returned; no child segment is created.
		codeSegment.addSourceCode(getText(codeSegment.getCurrentServer(), codeSegment.isQuoting(), passthru));
		return codeSegment;
    }
    
    public String getText(IServer currentServer, boolean quotes) throws CodegenException, 
    com.ralnoro.metadata.remote.MdException, 
    RemoteException, BadServerDefinitionException,
    BadLibraryDefinitionException, ServerException {
    	// The two-argument form always renders with passthru off.
    	return getText(currentServer, quotes, false);
    }
    
    // builds "case <operand>", the when/then expressions, an optional "else <operand>" and "end"
    public String getText(IServer currentServer, boolean quotes, boolean passthru) throws CodegenException, 
    com.ralnoro.metadata.remote.MdException, RemoteException,
    BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
    	
        // For example, a case operand rendering "x", one expression rendering T and an else
        // rendering "0" produce "case x\n" + T + "else 0\nend". Without a case operand, the text
        // begins "case \n".
        StringBuffer code = new StringBuffer();
        code.append("case ");
        
        if (m_operandCase != null){ 
            code.append(m_operandCase.getText(currentServer, quotes, passthru));
        }
        code.append("\n");
        
        ICaseExpression[] expressions = getExpressions();
        for (int i=0; i < expressions.length; i++) {
        	ICaseExpression caseExpr = expressions[i];
            code.append(caseExpr.getText(currentServer, quotes, passthru));
        }
        
        if (m_operandElse != null) {
        	String text = m_operandElse.getText(currentServer, quotes, passthru);
        	// An else operand whose text is empty drops the whole else branch, keyword included.
        	if (text.length() > 0) {
        		code.append("else ");
                code.append(m_operandElse.getText(currentServer, quotes, passthru)).append("\n");        		
        	}
        }
        
        code.append("end");
        
        return code.toString();
    }

	/**
	 * Collects sources from the case operand, the else operand, and then each expression's when
	 * and then operands, in that order, with duplicates removed. A null when or then operand is
	 * skipped.
	 */
	public IObject[] getSources() {
		List lObjects = new ArrayList();
		if (m_operandCase != null) {
			addUniqueSources(m_operandCase.getSources(), lObjects);
		}
		if (m_operandElse != null) {
			addUniqueSources(m_operandElse.getSources(), lObjects);
		}
		for (int iExp=0; iExp < m_lExpressions.size(); iExp++) {
			ICaseExpression exp = (ICaseExpression)m_lExpressions.get(iExp);
			if (exp.getWhenOperand() != null) {
				addUniqueSources(exp.getWhenOperand().getSources(), lObjects);
			}
			if (exp.getThenOperand() != null) {
				addUniqueSources(exp.getThenOperand().getSources(), lObjects);
			}		
		}
		return (IObject[])lObjects.toArray(new IObject[lObjects.size()]);
	}

	/**
	 * Keeps the first-seen order and skips any object the list already contains, as judged by
	 * List.contains.
	 */
	private void addUniqueSources(IObject[] aSrc, List lSrc) {
		for (int iSrc=0; iSrc < aSrc.length; iSrc++) {
			IObject obj = aSrc[iSrc];
			if (!lSrc.contains(obj)) {
				lSrc.add(obj);
			}
		}
	}
}
