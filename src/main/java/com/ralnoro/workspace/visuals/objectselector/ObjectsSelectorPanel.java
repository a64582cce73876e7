package com.ralnoro.workspace.visuals.objectselector;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.models.SimpleObject;

/**
 * A panel to pick repository objects from the trees of the user's folders and inventory.
 * The selection flags: MULTIPLE_SELECTION lets several objects be picked.
 */
public class ObjectsSelectorPanel extends WAPanel
{
    public static final int MULTIPLE_SELECTION = 4;

    private final TabbedTreePanel m_pnlTrees;

    public ObjectsSelectorPanel(UserContextInterface userContext, int iFlags)
    {
        m_pnlTrees = new TabbedTreePanel(userContext, false, (iFlags & MULTIPLE_SELECTION) != 0);
        setLayout(new BorderLayout());
        add(m_pnlTrees, BorderLayout.CENTER);
    }

    /** Reads the repository's objects into the trees, as the dialog shows the panel. */
    public void moveDataToView()
    {
        m_pnlTrees.refreshTrees();
    }

    /** The repository objects picked. */
    public SimpleObject[] getSelectedObjects()
    {
        Object[] aSelected = m_pnlTrees.getSelectedObjects();
        List lObjects = new ArrayList();
        for (int i = 0; aSelected != null && i < aSelected.length; i++)
            if (aSelected[i] instanceof SimpleObject)
                lObjects.add(aSelected[i]);
        return (SimpleObject[]) lObjects.toArray(new SimpleObject[lObjects.size()]);
    }

    public void dispose()
    {
        m_pnlTrees.dispose();
    }
}
