package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * A clause made of conditions (WHERE, HAVING, a join's ON). In the metadata store its conditions
 * are the FeatureMaps of its ClassifierMap (see Expression.writeToStore).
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

    /** Reads the conditions from the map's FeatureMaps (see Expression.writeToStore). */
    protected void readExpressions(ClassifierMap owner) throws MdException, RemoteException
    {
        m_expressions.clear();
        List maps = owner.getFeatureMaps();
        for (int i = 0; i < maps.size(); i++)
            m_expressions.add(Expression.readFromStore((FeatureMap) maps.get(i), this));
    }

    /** Writes the conditions as the map's FeatureMaps, as the SQL join step reads them. */
    protected void writeExpressions(ClassifierMap owner) throws MdException, RemoteException
    {
        for (int i = 0; i < m_expressions.size(); i++)
            owner.getFeatureMaps().add(((Expression) m_expressions.get(i)).writeToStore(getSQLModel()));
    }
}
