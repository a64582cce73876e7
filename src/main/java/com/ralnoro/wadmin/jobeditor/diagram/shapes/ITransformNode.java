package com.ralnoro.wadmin.jobeditor.diagram.shapes;

import com.ralnoro.etl.models.impl.ModelEvent;

/**
 * A node of a transformation: in run mode (1) it shows the run status, in validate mode (2)
 * the validate status, with their messages.
 */
public interface ITransformNode extends IDiagramNode
{
    int getMode();

    void setMode(int eMode);

    int getRunStatus();

    void setRunStatus(int eStatus);

    String[] getRunStatusMessages();

    void setRunStatusMessages(String[] aMessages);

    int getValidateStatus();

    void setValidateStatus(int eStatus);

    String[] getValidateStatusMessages();

    void setValidateStatusMessages(String[] aMessages);

    /** Shows the model change. */
    void refresh(ModelEvent ev);

    /** Whether the transformation joins the job's control flow when added. */
    boolean isAutomaticAddToControlFlow();
}
