/*
 * Turns the container's mappings into row pairings for the two column tables. moveDataToModel
 * rebuilds the list from scratch whenever it is called, both on construction and on a new filter.
 * It reports the removal of the old pairings first and then the addition of the new ones.
 */
package com.ralnoro.wadmin.visuals.common;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import com.ralnoro.etl.models.IFilter;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.workspace.WsMapping;

/**
 * The container's mappings as the pairings a mappings panel draws (WsMapping of a source row
 * and a target row): one pairing for each source and target column of a mapping (the filter
 * passes) that the two column tables show.
 */
public class MappingsModel extends AbstractListModel
{
    private final IMappingsContainer m_container;
    private final SourceColumnsTableModel m_mdlSources;
    private final TargetColumnsTableModel m_mdlTargets;
    private IFilter m_filter;
    private final List m_lPairings = new ArrayList();

    public MappingsModel(IMappingsContainer container, SourceColumnsTableModel mdlSources, TargetColumnsTableModel mdlTargets)
    {
        m_container = container;
        m_mdlSources = mdlSources;
        m_mdlTargets = mdlTargets;
        moveDataToModel();
    }

    public void setMappingsFilter(IFilter filter)
    {
        m_filter = filter;
        moveDataToModel();
    }

    /** Reads the pairings from the mappings again. */
    public void moveDataToModel()
    {
        int iOld = m_lPairings.size();
        m_lPairings.clear();
        // No removal event is fired when there were no pairings to remove.
        if (iOld > 0)
            fireIntervalRemoved(this, 0, iOld - 1);
        IMapping[] aMappings = m_container.getMappings();
        for (int i = 0; i < aMappings.length; i++)
        {
            // A null filter lets every mapping through.
            if (m_filter != null && !m_filter.pass(aMappings[i]))
                continue;
            IColumn[] aSources = aMappings[i].getSources();
            IColumn[] aTargets = aMappings[i].getTargets();
            for (int iSource = 0; iSource < aSources.length; iSource++)
            {
                // Row indexes come from the table models. A source they don't show skips all of
                // its targets, while a missing target is skipped on its own.
                int iSourceRow = m_mdlSources.getRowIndex(aSources[iSource]);
                for (int iTarget = 0; iSourceRow >= 0 && iTarget < aTargets.length; iTarget++)
                {
                    int iTargetRow = m_mdlTargets.getRowIndex(aTargets[iTarget]);
                    // Each shown source is paired with each shown target, so 2 sources and 1
                    // target give 2 pairings.
                    if (iTargetRow >= 0)
                        m_lPairings.add(new WsMapping(iSourceRow, iTargetRow));
                }
            }
        }
        if (!m_lPairings.isEmpty())
            fireIntervalAdded(this, 0, m_lPairings.size() - 1);
    }

    public int getSize()
    {
        return m_lPairings.size();
    }

    public Object getElementAt(int index)
    {
        return m_lPairings.get(index);
    }

    public void dispose()
    {
        // Listeners get no event here.
        m_lPairings.clear();
    }
}
