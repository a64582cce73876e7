package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDModel;

/** The model of a workspace diagram (the nodes and links a WsPFDPanel shows). */
public class WsPFDModel extends PFDModel
{
    public WsPFDModel()
    {
    }
}
