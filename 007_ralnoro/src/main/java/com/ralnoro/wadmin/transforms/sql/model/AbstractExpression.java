package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.RowSelector;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * A clause made of conditions (WHERE, HAVING, a join's ON). In the metadata store its conditions'
 * text is the RowsSelected of a RowSelector of the clause's role, associated with the query's Select
 * (or the join); read back, the text is one condition.
 */
public abstract class AbstractExpression extends AbstractClause
{
    private final List m_expressions = new ArrayList();

    /** The conditions (Expression) in order. */
    public List getExpressions()
    {
        return m_expressions;
    }

    public void addExpression(Expression expression)
    {
        m_expressions.add(expression);
        if (getSQLModel() != null)
            getSQLModel().fireChangeEvent(this, "ExpressionAdded");
    }

    /** The conditions' SQL, joined by their logical operators. */
    public String getExpressionText()
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < m_expressions.size(); i++)
        {
            String sText = ((Expression) m_expressions.get(i)).getText();
            if (sText.length() > 0)
                buf.append(buf.length() > 0 ? " " : "").append(sText);
        }
        return buf.toString();
    }

    /** The role of the clause's RowSelector. */
    protected abstract String getRowSelectorRole();

    /** Reads the conditions from the RowSelector of the clause's role of the map. */
    protected void readExpressions(ClassifierMap owner) throws MdException, RemoteException
    {
        m_expressions.clear();
        RowSelector selector = findRowSelector(owner, getRowSelectorRole());
        if (selector != null && selector.getRowsSelected().length() > 0)
        {
            Expression exp = new Expression("", null, "", null, 0, 0, this);
            exp.setLeftOperand(new TextOperand(exp, selector.getRowsSelected()));
            m_expressions.add(exp);
        }
    }

    /** Writes the conditions to the RowSelector of the clause's role of the map (made when missing). */
    protected void writeExpressions(ClassifierMap owner) throws MdException, RemoteException
    {
        RowSelector selector = findRowSelector(owner, getRowSelectorRole());
        if (selector == null)
        {
            selector = (RowSelector) Workspace.getMdFactory().createComplexMetadataObject(getSQLModel().getObjectStore(),
                getName(), "RowSelector", getSQLModel().getRepositoryId());
            selector.setTransformRole(getRowSelectorRole());
            owner.getAssociatedRowSelectors().add(selector);
        }
        selector.setRowsSelected(getExpressionText());
    }

    /** Deletes the RowSelector of the role of the map. */
    static void deleteRowSelector(SQLModel model, ClassifierMap owner, String sRole) throws MdException, RemoteException
    {
        RowSelector selector = findRowSelector(owner, sRole);
        if (selector != null)
            model.getObjectStore().removeObjectFromStore(selector, null);
    }

    private static RowSelector findRowSelector(ClassifierMap owner, String sRole) throws RemoteException
    {
        AssociationList selectors = owner.getAssociatedRowSelectors();
        for (int i = 0; i < selectors.size(); i++)
        {
            RowSelector selector = (RowSelector) selectors.get(i);
            if (sRole.equals(selector.getTransformRole()))
                return selector;
        }
        return null;
    }
}
