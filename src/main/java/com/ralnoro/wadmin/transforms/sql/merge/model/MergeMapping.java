package com.ralnoro.wadmin.transforms.sql.merge.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLMapping;
import com.ralnoro.workspace.WAdminResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle insert statement column mappings.
 */
public class MergeMapping extends SQLMapping {
    private static final WAdminResource bundle = WAdminResource.getBundle(MergeMapping.class);

    /**
     * Contructor for a MergeMapping object
     *
     * @param sID --
     *            the fully qualified id of the mapping
     * @param model --
     *            the parent model
     * @param parent --
     *            the parent of the mapping
     */    
    public MergeMapping(String sID, IModel model, ISelectResultsContainer parent) {
        super(sID, model, parent);
    }

    /*
     * (non-Javadoc)
     * @see com.ralnoro.etl.models.job.transforms.sql.impl.SQLMapping#isDead()
     */
    public boolean isDead() {
        // A mapping is dead only when it is ordinary and has neither a source column nor an
        // expression; any one of these keeps it alive.
        if (isOrdinary() && getSourceCount() == 0 && getExpression() == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if this mapping is complete.
     *
     * @return <code>true</code> if this mapping is complete.
     */
    public boolean isComplete() {
        // Completeness depends only on both ends being present; the expression is not consulted.
        return isSourceAndTargetComplete();
    }

    /*
     * (non-Javadoc)
     * @see com.ralnoro.etl.models.job.transforms.sql.impl.SQLMapping#getReasonsIncomplete()
     */
    public List getReasonsIncomplete() {
        // An empty list means no reason was found; the only reason reported is a missing target,
        // worded with the name of the first source.
        List lReasons = new ArrayList();
        // check if we are mapping into something
        if (getTargetCount() == 0)
            lReasons.add(bundle.formatString("MergeMapping.ReasonIncomplete.MissingTarget.txt",
                    getSourceCount() > 0 ? getSources()[0].getName() : ""));
        return lReasons;
    }
}
