/*
 * Builds the set statement of a merge transform and creates its boolean expressions as
 * MergeSetExpression objects that hold the owning merge transform. The transform comes from
 * setTransform, not the constructor, so it must be set before either factory method runs.
 * Otherwise the expressions hold null and fail when they create text operands.
 */
package com.ralnoro.wadmin.transforms.sql.merge.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.transforms.sql.update.model.SetStatement;

import java.rmi.RemoteException;

/**
 * Set statement of a merge transform.
 */
public class MergeSetStatement extends SetStatement {

    /**
     * Serves as both the role and the default name of every merge set statement.
     */
    public static String MERGE_SET_STATEMENT_ROLE = "MergeSetStatement";

    private SQLMergeTransformModel m_transform; // our parent

    /**
     * Constructor for a MergeSetStatement.
     */
    public MergeSetStatement(String sid, IModel model) {
        super(sid, model);
    }

    public void setTransform(SQLMergeTransformModel transform) {
        m_transform = transform;
    }

    public String getRole() {
        return MERGE_SET_STATEMENT_ROLE;
    }

    public String getDefaultName() {
        return MERGE_SET_STATEMENT_ROLE;
    }

    /**
     * Create a new update expression.
     */
    public IBooleanExpression createNewBooleanExpression() {
        // The new ID is derived by the model from this statement's ID. The SQL syntax flag is
        // copied so the new expression matches its statement.
        IBooleanExpression exp = new MergeSetExpression(getModel().createIDForNewObject(getID()), getModel(), this,
                m_transform);
        exp.setUseSQLSyntax(isUseSQLSyntax());
        return exp;
    }

    public IBooleanExpression createBooleanExpression(OMRAdapter omr, FeatureMap mdo) throws MdException,
            RemoteException {
        String sID = mdo.getFQID();
        // An expression already registered in the model under the metadata ID is reused, so
        // reloading creates no duplicates. Only new objects are loaded from the OMR.
        IBooleanExpression object = (IBooleanExpression) getModel().getObject(sID);
        if (object != null) {
            return object;
        }
        object = new MergeSetExpression(sID, getModel(), this, m_transform);
        object.loadFromOMR(omr);
        return object;
    }
}
