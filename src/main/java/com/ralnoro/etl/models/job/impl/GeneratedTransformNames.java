package com.ralnoro.etl.models.job.impl;

public class GeneratedTransformNames {
    String              m_name;
    String          m_description;
    boolean             m_bStored = true;
    String          m_tree;
    String          m_helpId;

    /**
     * If any lookup throws, isNameStoredInBundle returns false; the failing field and those after
     * it stay null, while earlier ones keep their values.
     */
    public GeneratedTransformNames(String guid) {
        try {
            m_name = getStoredString(guid+".Name.txt");
            m_description = getStoredString(guid+".Desc.txt");
            m_tree = getStoredString(guid+".TreeLocation.txt");
        } catch (Exception e) {
            m_bStored = false;
        }
        if (m_bStored) {
            try {
                m_helpId = getStoredString(guid+".HelpId.txt");
            } catch (Exception e) {
                // A transform of ours without a help id keeps the one of its options.
            }
        }
    }

    /**
     * The bundle's text for the key. The bundle hands back the key itself for a key it lacks,
     * which is taken here as the key being missing.
     */
    private static String getStoredString(String key) {
        String value = RB.getStringResource(key);
        if (value == null || value.equals(key))
            throw new java.util.MissingResourceException(key, RB.class.getName(), key);
        return value;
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
    public String getHelpId() {
        return m_helpId;
    }

}
