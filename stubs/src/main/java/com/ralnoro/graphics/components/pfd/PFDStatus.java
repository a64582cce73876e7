/* Stand-in for the platform's process-flow diagram component: a node's status (ID 0 none ... 5 complete) with its tool tip, title and message. */
package com.ralnoro.graphics.components.pfd;

import java.util.HashMap;
import java.util.Map;

public class PFDStatus
{
    private final Map m_mValues = new HashMap();

    public PFDStatus(int eId, String sToolTip, String sTitle, String sContent)
    {
        m_mValues.put("ID", Integer.valueOf(eId));
        m_mValues.put("ToolTip", sToolTip);
        m_mValues.put("MessageTitle", sTitle);
        m_mValues.put("MessgeContent", sContent);
    }

    /** "ID" (Integer), "ToolTip", "MessageTitle", "MessgeContent". */
    public Object getValue(String sKey)
    {
        return m_mValues.get(sKey);
    }

    public int getId()
    {
        return ((Integer) m_mValues.get("ID")).intValue();
    }
}
