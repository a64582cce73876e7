package com.ralnoro.wadmin.plugins;

import javax.swing.Icon;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.wadmin.reports.ReportingController;

/**
 * A report plug-in: it writes its output file (name, path and URL on the application server) in
 * an ODS format with a style sheet and options, which an options dialog may set.
 */
public interface ReportingInterface
{
    void initPlugin();

    /** The report's name (the default output file is named after it). */
    String getName();

    void dispose();

    Icon getIcon();

    String getFileName();

    void setFileName(String filename);

    String getPath();

    void setPath(String path);

    String getURL();

    Root getDefaultMetadataObject();

    void setDefaultMetadataObject(Root object);

    boolean hasAnOptionsDialog();

    boolean isReportRunnableInBatch();

    void showOptionsDialog(ReportingController controller);

    String getODSFormatType();

    void setODSFormatType(String type);

    String getODSStyleSheet();

    void setODSStyleSheet(String cssFile);

    String getODSAdditionalOptions();

    void setODSAdditionalOptions(String addOptions);

    boolean isFileNameFieldEditable();

    boolean isLocalBrowse();
}
