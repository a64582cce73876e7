package com.ralnoro.wadmin.jobeditor.diagram;

import com.ralnoro.workspace.WsAppServer;

/** A diagram view whose job runs on an application server. */
public interface ISASApplicationServerDiagramPanel
{
    WsAppServer getSASAppServer();

    void setSASAppServer(WsAppServer srvrSASApp);
}
