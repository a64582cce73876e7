package com.ralnoro.wadmin.app;

import java.util.HashMap;
import java.util.Map;

import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.information.metadata.OMRColumn;
import com.ralnoro.services.information.metadata.OMRDocument;
import com.ralnoro.services.information.metadata.OMRExternalFile;
import com.ralnoro.services.information.metadata.OMRMessageQueue;
import com.ralnoro.services.information.metadata.OMRNote;
import com.ralnoro.services.information.metadata.OMRPhysicalTable;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.WsAbstractVersionedObjectManager;

/** The designer's versioned object manager: the current usage versions of the public types it saves. */
public class VersionedObjectManager extends WsAbstractVersionedObjectManager
{
    /** The current usage version of jobs. */
    public static final UsageVersion JOB_VERSION = new UsageVersion(1, 0);

    /** The current usage version of generated transformations. */
    public static final UsageVersion GENERATED_TRANSFORM_VERSION = new UsageVersion(1, 0);

    private final Map m_mVersions = new HashMap();

    public VersionedObjectManager()
    {
        m_mVersions.put("Table", OMRPhysicalTable.CURRENT_VERSION);
        m_mVersions.put("Column", OMRColumn.CURRENT_VERSION);
        m_mVersions.put("Document", OMRDocument.CURRENT_VERSION);
        m_mVersions.put("Note", OMRNote.CURRENT_VERSION);
        m_mVersions.put("ExternalFile", OMRExternalFile.CURRENT_VERSION);
        m_mVersions.put("MessageQueue", OMRMessageQueue.CURRENT_VERSION);
        m_mVersions.put("Folder", Folder.CURRENT_VERSION);
        // jobs and generated transformations are upgraded by the batch migration tool
        m_mVersions.put("Job", JOB_VERSION);
        m_mVersions.put("GeneratedTransform", GENERATED_TRANSFORM_VERSION);
    }

    public UsageVersion getCurrentVersion(String sPublicType)
    {
        return (UsageVersion) m_mVersions.get(sPublicType);
    }
}
