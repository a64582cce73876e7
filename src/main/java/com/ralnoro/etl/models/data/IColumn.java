package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IComplexPersistableObject;
import com.ralnoro.etl.models.INotifyListener;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.util.UsageVersion;
import java.io.PrintStream;
import java.util.Map;

/**
 * A column of a table.
 */
public interface IColumn extends IComplexPersistableObject, INotifyListener
{
    /** Column types (getType): character or numeric. */
    int TYPE_CHARACTER = 0;
    int TYPE_NUMERIC = 1;

    int getType();

    String getColumnName(boolean quoted);

    String getColumnName(ICodeSegment codeSegment);

    int getLength();

    ITable getTable();

    String getColumnName(boolean quoted, boolean passthru);

    boolean equalsName(IColumn compareColumn, boolean quotes);

    String getFormat();

    String getColumnName(ICodeSegment codeSegment, boolean passthru);

    String getInformat();

    String getFullColumnName(boolean quotes, boolean passthru);

    void deepCopy(IColumn column);

    void setLength(int length);

    void setType(int eType);

    void copy(IColumn column);

    void setFormat(String sFormat);

    void setInformat(String sInformat);

    void setNullable(boolean bNullable);

    String getAttribStatement(boolean needQuotes, boolean isDataStep, boolean needFormats, boolean needLabels);

    String getAttribStatement(boolean needQuotes, boolean isDataStep, boolean needFormats, boolean needInformats, boolean needLabels);

    boolean equalsName(String compareName, boolean quotes);

    String getLabelStatement();

    boolean isNullable();

    boolean equalsFormat(IColumn compareColumn);

    boolean equalsInformat(IColumn compareColumn);

    boolean equalsLabel(IColumn compareColumn);

    String getValidFormat();

    void setBeginPosition(int BeginPosition);

    void setEndPosition(int EndPosition);

    String getFormatStatement();

    boolean isColumnNameValidSASV7();

    String getInformatStatement();

    String getLengthStatement(boolean isDataStep);

    String getLengthStatement(boolean isDataStep, boolean includeLabel);

    void setSortOrder(String sSortOrder);

    void setSummaryRole(String sSummaryRole);

    String getValidInformat();

    void dump(PrintStream strm);

    void setTable(ITable tbl);

    String getFullColumnName();

    int getBeginPosition();

    int getEndPosition();

    String getSortOrder();

    String getSummaryRole();

    UsageVersion getArchitectureVersionNumber();
    Map getOMRCheckOutTemplateMap();

    Map getOMRCopyTemplateMap();

    Map getOMRExportTemplateMap();
}
