package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSTypeFactory;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base of the transforms whose code is an SQL query (set operators, update, delete, merge). It
 * keeps whether the query is passed through to the database of the tables (pass-through is
 * chosen by the user and possible only when the tables allow it) and the DBMS type the code is
 * generated for: the type of the tables under pass-through, the default (SAS) type otherwise.
 */
public abstract class AbstractSQLTransform extends AbstractDataTransform
{
    /** The DBMS execution type id and name of code run by SAS. */
    private static final int SAS_EXECUTION_TYPE = 109;
    private static final String SAS_EXECUTION_TYPE_NAME = "SAS";

    private boolean m_bPassThru;
    private boolean m_bPassThruEnabled;
    private IDBMSType m_dbmsType;

    public AbstractSQLTransform(String sID, IModel model)
    {
        super(sID, model);
    }

    /** True when the user chose to pass the query to the database. */
    public boolean isPassThru()
    {
        return m_bPassThru;
    }

    public void setPassThru(boolean bPassThru)
    {
        if (m_bPassThru == bPassThru)
        {
            return;
        }
        if (isUndoSupported())
        {
            undoableEditHappened(new SetPassThruUndoable(m_bPassThru, bPassThru));
        }
        m_bPassThru = bPassThru;
        fireModelChangedEvent("SQLJoinTransformModel:PassThroughChanged", null);
        updateTargetTableTypesAttributes();
        updateDBMSType();
    }

    /** True when the tables of the transform allow pass-through. */
    public boolean isPassThruEnabled()
    {
        return m_bPassThruEnabled;
    }

    protected void setPassThruEnabled(boolean bPassThruEnabled)
    {
        if (m_bPassThruEnabled == bPassThruEnabled)
        {
            return;
        }
        m_bPassThruEnabled = bPassThruEnabled;
        fireModelChangedEvent("SQLTransform:PassThroughEnabledChanged", Boolean.valueOf(bPassThruEnabled));
        updateDBMSType();
    }

    public IDBMSType getDBMSType()
    {
        return m_dbmsType;
    }

    /**
     * The DBMS type the code is generated for. Under pass-through the step runs in the database of
     * that type with explicit code; otherwise SAS runs it.
     */
    protected void setDBMSType(IDBMSType dbmsType)
    {
        if (m_dbmsType == dbmsType)
        {
            return;
        }
        m_dbmsType = dbmsType;
        if (m_bPassThru && m_bPassThruEnabled && dbmsType != null)
        {
            setDBMSExecutionType(dbmsType.getDBMSTypeID());
            setDBMSExecutionTypeName(dbmsType.getDBMSTypeName());
            setExplicitOn(true);
        }
        else
        {
            setDBMSExecutionType(SAS_EXECUTION_TYPE);
            setDBMSExecutionTypeName(SAS_EXECUTION_TYPE_NAME);
            setExplicitOn(false);
        }
    }

    /** The DBMS type follows the first source table when pass-through is allowed and chosen. */
    protected void updateDBMSType()
    {
        ITable[] aSources = getSourceTables();
        if (m_bPassThru && m_bPassThruEnabled && aSources.length > 0 && aSources[0] instanceof IPhysicalTable
            && ((IPhysicalTable) aSources[0]).getDBMSType() != null)
        {
            setDBMSType(((IPhysicalTable) aSources[0]).getDBMSType());
        }
        else
        {
            setDBMSType(DBMSTypeFactory.getDefaultType());
        }
    }

    /**
     * Pass-through is possible when every source and target table is of one DBMS type that is not
     * the default one; the DBMS type is then updated.
     */
    protected void updateTargetTableTypesAttributes()
    {
        IDBMSType common = null;
        boolean bSame = true;
        ITable[] aSources = getSourceTables();
        IPhysicalTable[] aTargets = getTargetTables();
        ITable[] aAll = new ITable[aSources.length + aTargets.length];
        System.arraycopy(aSources, 0, aAll, 0, aSources.length);
        System.arraycopy(aTargets, 0, aAll, aSources.length, aTargets.length);
        for (int i = 0; i < aAll.length && bSame; i++)
        {
            // a table outside a library (a subquery's alias table) has no DBMS type
            IDBMSType type = aAll[i] instanceof IPhysicalTable ? ((IPhysicalTable) aAll[i]).getDBMSType() : null;
            if (type == null)
            {
                bSame = false;
            }
            else if (common == null)
            {
                common = type;
            }
            else if (common.getDBMSTypeID() != type.getDBMSTypeID())
            {
                bSame = false;
            }
        }
        IDBMSType defaultType = DBMSTypeFactory.getDefaultType();
        boolean bEnabled = bSame && common != null
            && (defaultType == null || common.getDBMSTypeID() != defaultType.getDBMSTypeID());
        if (bEnabled != m_bPassThruEnabled)
        {
            setPassThruEnabled(bEnabled);
        }
        else
        {
            updateDBMSType();
        }
    }

    private class SetPassThruUndoable extends AbstractUndoableEdit
    {
        private boolean m_bOld;
        private boolean m_bNew;

        SetPassThruUndoable(boolean bOld, boolean bNew)
        {
            m_bOld = bOld;
            m_bNew = bNew;
        }

        public void undo()
        {
            super.undo();
            setPassThru(m_bOld);
        }

        public void redo()
        {
            super.redo();
            setPassThru(m_bNew);
        }
    }
}
