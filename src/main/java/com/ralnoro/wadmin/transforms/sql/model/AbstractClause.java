package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * The base of the clauses: the model, the description, the clause it sits in, and where its code
 * starts and ends in the generated code.
 */
public abstract class AbstractClause implements ClauseInterface
{
    public static final String DESCRIPTIONCHANGED = "DescriptionChanged";

    private SQLModel m_model;
    private String m_sDescription = "";
    private ClauseInterface m_parentClause;
    private int m_iStart = -1;
    private int m_iEnd = -1;

    public SQLModel getSQLModel()
    {
        return m_model;
    }

    public void setSQLModel(SQLModel model)
    {
        m_model = model;
    }

    public String getDescription()
    {
        return m_sDescription;
    }

    public void setDescription(String sDescription)
    {
        if (sDescription == null)
            sDescription = "";
        if (sDescription.equals(m_sDescription))
            return;
        m_sDescription = sDescription;
        if (m_model != null)
            m_model.fireChangeEvent(this, DESCRIPTIONCHANGED);
    }

    public void setParentClause(ClauseInterface parent)
    {
        m_parentClause = parent;
    }

    /** The query of the clause it sits in. */
    public Query getParentQuery()
    {
        return m_parentClause == null ? null : m_parentClause.getParentQuery();
    }

    protected void setStartingPosition(int iPos)
    {
        m_iStart = iPos;
    }

    protected void setEndingPosition(int iPos)
    {
        m_iEnd = iPos;
    }

    public void moveDataToModel() throws MdException, RemoteException
    {
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
    }
}
