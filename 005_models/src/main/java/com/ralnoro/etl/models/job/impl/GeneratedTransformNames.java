package com.ralnoro.etl.models.job.impl;

public class GeneratedTransformNames {
    String              m_name;
    String          m_description;
    boolean             m_bStored = true;
    String          m_tree;

    /**
     * If any lookup throws, isNameStoredInBundle returns false; the failing field and those after
     * it stay null, while earlier ones keep their values.
     */
    public GeneratedTransformNames(String guid) {
        try {
            m_name = RB.getStringResource(guid+".Name.txt");
            m_description = RB.getStringResource(guid+".Desc.txt");
            m_tree = RB.getStringResource(guid+".TreeLocation.txt");
        } catch (Exception e) {
            m_bStored = false;
        }
    }
    public boolean isNameStoredInBundle() {
        return m_bStored;
    }
    public String getName() {
        return m_name;
    }
    public String getDescription() {
        return m_description;
    }
    public String getTreeLocation() {
        return m_tree;
    }

}
