/*
 * Exposes a SQL clause's description as a single editable property. The clause constructor first
 * delegates to the SQLModel constructor, which registers a listener on the query model, then
 * installs the description property. Edits flow from the property to the clause through
 * setPropertyValue. Changes made elsewhere flow back: a model event for this same clause with
 * action "DescriptionChanged" reloads the value through handleChange. dispose must be called to
 * remove the listener, otherwise the model keeps notifying this object.
 */
package com.ralnoro.wadmin.transforms.sql;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.sql.model.ClauseInterface;
import com.ralnoro.wadmin.transforms.sql.model.QueryChangeEvent;
import com.ralnoro.wadmin.transforms.sql.model.QueryChangeListener;
import com.ralnoro.wadmin.transforms.sql.model.SQLModel;
import com.ralnoro.wadmin.visuals.properties.AbstractPropertiesModel;
import com.ralnoro.workspace.WAdminResource;

import java.rmi.RemoteException;

public class BaseClausePropertiesModel extends AbstractPropertiesModel
{
    private static WAdminResource bundle = WAdminResource.getBundle(BaseClausePropertiesModel.class);

    private static final String DESCRIPTIONPROPERTY = bundle.getString("BaseClausePropertiesModel.Property.Description.txt");

    /**
     * The value is assigned in initializePropertyIndexes and is always the last index. With
     * PROPERTYCOUNT of 1, it is 0.
     */
    private int m_iDescription;

    private static final int PROPERTYCOUNT = 1;

    private ClauseInterface m_clause;
    private SQLModel m_mdlSQL;
    private QueryChangeListener m_lsnrSQLModel;

    //**********************************************************************************************
    //**********************************************************************************************

    /**
     * Create a new BaseClausePropertiesModel.
     * @param clause The clause.
     */
    public BaseClausePropertiesModel(ClauseInterface clause)
    {
        // Delegating first registers the listener before m_clause is assigned, and setProperty
        // then relies on m_iDescription already holding its index.
        this(clause.getSQLModel());
        m_clause = clause;
        setProperty(m_iDescription, DESCRIPTIONPROPERTY, clause.getDescription(), getDefaultRenderer(), true, getDefaultEditor());
    }

    //**********************************************************************************************
    //**********************************************************************************************

    /**
     * Create a new BaseClausePropertiesModel.
     */
    public BaseClausePropertiesModel(SQLModel mdlSQL)
    {
        // On its own this constructor leaves m_clause null. Only the clause constructor sets it,
        // after this code runs.
        m_mdlSQL = mdlSQL;
        m_lsnrSQLModel = new QueryModelListener();
        mdlSQL.addChangeListener(m_lsnrSQLModel);
    }

    //**********************************************************************************************
    //**********************************************************************************************

    /**
     * @return The number of properties supported.
     */
    public int getNumberOfProperties()
    {
        return PROPERTYCOUNT;
    }

    //**********************************************************************************************
    //**********************************************************************************************

    /**
     * Initialize the property index variables.
     */
    protected void initializePropertyIndexes()
    {
        // The description goes at the last index. For example, 1 - 1 gives 0 here, but a subclass
        // whose getNumberOfProperties returns 3 would put it at index 2.
        m_iDescription = getNumberOfProperties() - 1;
    }

    //**********************************************************************************************
    //**********************************************************************************************

    /**
     * Initialize the properties.
     */
    protected void initializeProperties()
    {
    }

    //**********************************************************************************************
    //**********************************************************************************************

    /**
     * Sets the value of the given property.
     */
    public void setPropertyValue(int iProperty, Object value)
    {
        // Only the description index is writable. The value must be a String, or the cast throws a
        // ClassCastException.
        if (iProperty == m_iDescription)
        {
            m_clause.setDescription((String)value);
            return;
        }

        // Any other index is rejected with an exception that names it, rather than being silently
        // ignored.
        throw new UnsupportedOperationException("Unknown property index: " + iProperty);
    }

    //**********************************************************************************************
    //**********************************************************************************************

    protected void handleChange(String sAction)
    {
        // Any other action name is ignored. The current description is read back from the clause,
        // so the display matches the model after an outside edit.
        if (sAction.equals("DescriptionChanged"))
        {
            setPropertyValueImpl(m_iDescription, m_clause.getDescription());
        }
    }

    //**********************************************************************************************
    //**********************************************************************************************

    public void populate() throws MdException, RemoteException
    {
    }

    //**********************************************************************************************
    //**********************************************************************************************

    public void loadPropertyValues() throws MdException, RemoteException
    {
    }

    //**********************************************************************************************
    //**********************************************************************************************

    public void updatePropertyValues() throws MdException, RemoteException
    {
    }

    //**********************************************************************************************
    //**********************************************************************************************

    public void dispose()
    {
        // This undoes the registration done in the SQLModel constructor. Without it, the query
        // model holds a reference to this listener, and through it to this object.
        m_mdlSQL.removeChangeListener(m_lsnrSQLModel);
    }

    private class QueryModelListener implements QueryChangeListener
    {

        public void queryChanged(QueryChangeEvent ev)
        {
            // Events are filtered by clause identity, not equality, so changes to other clauses in
            // the same query are ignored.
            if (ev.getClause() != m_clause)
            {
                return;
            }
            String sAction = ev.getAction();
            if (sAction == null)
            {
                return;
            }
            handleChange(sAction);
        }
    }

}
