package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.externalfile.IDelimitedExternalFile;
import com.ralnoro.etl.models.data.externalfile.IFixedWidthExternalFile;
import com.ralnoro.etl.models.data.externalfile.IFormatFileColumnImport;
import com.ralnoro.etl.models.data.externalfile.IStructuredExternalFile;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IFileAccessServer;
import com.ralnoro.etl.models.other.IHadoopServer;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;

/**
 * The table of a structured external file (delimited or fixed width): its columns are read from
 * the file into a SAS table by a data step (INFILE and INPUT statements), or written from a table
 * into the file (FILE and PUT statements). It is kept in the repository as an ExternalTable with
 * its columns; the file is kept beside it in the "ExternalFile" list. With user-written code on,
 * the user's data step stands for the generated one (held while the table is edited; the
 * repository keeps user-written code on transformations only).
 */
public class BaseExternalTable extends AbstractTable implements IExternalTable
{
    private static final String FILE_LIST = "ExternalFile";
    /** The fileref of the FILENAME statement of a file on an access server (FTP, HTTP, HDFS). */
    private static final String FILEREF = "etls_ext";
    /** The fileref of the configuration file of a Hadoop server. */
    private static final String CFGREF = "etls_cfg";

    private IStructuredExternalFile m_file;
    private IFormatFileColumnImport m_formatFileColumnImport;
    private IUserWrittenCodeContainer m_codeUserWritten;

    public BaseExternalTable(String sID, IModel model)
    {
        super(sID, model);
        if (model != null && model.getObjectFactory() != null)
        {
            m_codeUserWritten = model.getObjectFactory().createUserWrittenHelper(this);
            m_codeUserWritten.setContainerId(sID);
            m_codeUserWritten.setContainerOMRType(getOMRType());
            m_codeUserWritten.setContainerRole(USERWRITTEN);
        }
    }

    public String getOMRType()
    {
        return "ExternalTable";
    }

    // ------------------------------------------------------------------ the file

    public IStructuredExternalFile getFile()
    {
        return m_file;
    }

    public void setFile(IStructuredExternalFile file)
    {
        if (m_file == file)
        {
            return;
        }
        m_file = file;
        setChanged(true);
        fireModelChangedEvent(USER_WRITTEN_EXTERNAL_FILE_CHANGED, file);
    }

    public IFormatFileColumnImport getFormatFileColumnImport()
    {
        return m_formatFileColumnImport;
    }

    public void setFormatFileColumnImport(IFormatFileColumnImport ifcImport)
    {
        m_formatFileColumnImport = ifcImport;
        setChanged(true);
        fireModelChangedEvent(FORMAT_FILE_COLUMN_IMPORT_CHANGED, ifcImport);
    }

    public boolean isDelimited()
    {
        return m_file instanceof IDelimitedExternalFile;
    }

    public boolean isFixedWidth()
    {
        return m_file instanceof IFixedWidthExternalFile;
    }

    public boolean isStructuredExternalFile()
    {
        return m_file != null;
    }

    /** The file's server (where the data step runs). */
    public IServer getServer()
    {
        return m_file != null ? m_file.getServer() : null;
    }

    /** The file's name: there is no libref. */
    public String getFullName()
    {
        return m_file != null ? m_file.getFileName() : getName();
    }

    public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment) throws BadLibraryDefinitionException
    {
        return getFullName();
    }

    public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment, boolean passthru) throws BadLibraryDefinitionException
    {
        return getFullName();
    }

    public String getFullNameQuotedAsNeeded(IServer currentServer, boolean environmentQuoting, boolean passthru)
        throws BadLibraryDefinitionException
    {
        return getFullName();
    }

    public String getFullNameQuotedAsNeeded(IServer currentServer, boolean environmentQuoting, boolean passthru,
        boolean quoteAsRequired, String dbmsNamePrefix) throws BadLibraryDefinitionException
    {
        return getFullName();
    }

    // ------------------------------------------------------------------ user-written code

    public boolean isUsingUserWrittenCode()
    {
        return m_codeUserWritten != null && m_codeUserWritten.isActive()
            && m_codeUserWritten.getUserWrittenSourceCode() != null;
    }

    public void setUseUserWrittenCode(boolean bUse)
    {
        if (m_codeUserWritten != null)
        {
            m_codeUserWritten.setIsActive(bUse);
        }
    }

    public IUserWrittenCodeContainer getUserWrittenCode()
    {
        return m_codeUserWritten;
    }

    public void setUserWrittenCode(ICodeSource code)
    {
        if (m_codeUserWritten != null)
        {
            m_codeUserWritten.setUserWrittenSourceCode(code);
        }
    }

    // ------------------------------------------------------------------ access method (FILENAME)

    private IFileAccessServer getAccessServer()
    {
        return m_file != null ? m_file.getAccessServer() : null;
    }

    /** The access method of the FILENAME statement (ftp, url, ...), "" for a file of the server. */
    public String getAccessMethodNickName()
    {
        IFileAccessServer server = getAccessServer();
        return server != null ? server.getAccessMethodNickName() : "";
    }

    public String getAccessMethodOptions(String server) throws BadServerDefinitionException
    {
        return getAccessMethodOptions(server, false);
    }

    /** The options of the access server for the file (host, user, ...), "" for a file of the server. */
    public String getAccessMethodOptions(String server, boolean forCodeGeneration) throws BadServerDefinitionException
    {
        IFileAccessServer access = getAccessServer();
        return access != null ? access.getServerOptions(true, forCodeGeneration, m_file.getFileName()) : "";
    }

    /**
     * The FILENAME statement the data step reads or writes the file through, "" for a file of the
     * server; for a file of HDFS, the Hadoop configuration file it names comes first.
     */
    public String getAccessMethodPreCode(String server) throws ConfigurationException, CodegenException
    {
        try
        {
            return getFilenameStatement();
        }
        catch (BadServerDefinitionException ex)
        {
            throw new CodegenException(ex, this);
        }
    }

    private String getFilenameStatement() throws BadServerDefinitionException, ConfigurationException, CodegenException
    {
        String sNickName = getAccessMethodNickName();
        if (sNickName.length() == 0)
        {
            return "";
        }
        IFileAccessServer access = getAccessServer();
        if (access instanceof IHadoopServer)
        {
            return ((IHadoopServer) access).getGeneratedFileNameDSCode(CFGREF) + "\n"
                + "filename " + FILEREF + " " + sNickName + " " + getQuotedFileName() + " "
                + access.getServerOptions(true, true, CFGREF, false).trim() + ";\n\n";
        }
        return "filename " + FILEREF + " " + sNickName + " " + getQuotedFileName()
            + access.getServerOptions(true, true, m_file.getFileName(), false) + ";\n\n";
    }

    /** The data step code of the file's FILENAME statement (a Hadoop configuration that cannot be made fails it). */
    private String getFilenameCode() throws BadServerDefinitionException, CodegenException
    {
        try
        {
            return getFilenameStatement();
        }
        catch (ConfigurationException ex)
        {
            throw new CodegenException(ex, this);
        }
    }

    /** The file's name as the access method names it (its path on an access server). */
    public String getAccessMethodFileName(String server) throws BadServerDefinitionException
    {
        IFileAccessServer access = getAccessServer();
        return access != null ? access.getAccessMethodFilePath(m_file.getFileName()) : m_file.getFileName();
    }

    // ------------------------------------------------------------------ code

    public String getInfileEncodingTextQuoted()
    {
        String sEncoding = m_file != null ? m_file.getInfileEncodingOptions() : "";
        if (sEncoding == null || sEncoding.trim().length() == 0)
        {
            return "";
        }
        return "encoding='" + sEncoding.trim() + "'";
    }

    /** The quoted name of the file for an INFILE or FILE statement (double quotes when asked). */
    private String getQuotedFileName() throws BadServerDefinitionException
    {
        String sName = getAccessMethodFileName(null);
        if (m_file.isNoQuoteFilename())
        {
            return sName;
        }
        String q = m_file.isDoubleQuoteFilename() ? "\"" : "'";
        return q + sName + q;
    }

    /** The file as the INFILE or FILE statement names it: the name, or the fileref of the access method's FILENAME. */
    private String getFileReference() throws BadServerDefinitionException
    {
        return getAccessMethodNickName().length() == 0 ? getQuotedFileName() : FILEREF;
    }

    /** The options of the file's structure common to reading and writing (LRECL, delimiter, DSD). */
    private String getStructureOptions()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(" lrecl = ").append(m_file.getRecordLength());
        String sEncoding = getInfileEncodingTextQuoted();
        if (sEncoding.length() > 0)
        {
            sb.append(" ").append(sEncoding);
        }
        if (isDelimited())
        {
            IDelimitedExternalFile file = (IDelimitedExternalFile) m_file;
            String sDelimiters = file.getOverrideDelimiter();
            if (sDelimiters == null || sDelimiters.length() == 0)
            {
                sDelimiters = "'" + file.getDelimiters().replaceAll("'", "''") + "'";
            }
            sb.append(" delimiter = ").append(sDelimiters);
            if (file.isDelimiterQuotingEnabled())
            {
                sb.append(" dsd");
            }
        }
        return sb.toString();
    }

    public String getInfileStatement() throws BadServerDefinitionException
    {
        return getInfileStatement(null);
    }

    /**
     * The INFILE statement: the file, its structure, the first record read and the number of
     * records, how short records are read, and the file's additional options; or the file's own
     * INFILE text when it overrides it.
     */
    public String getInfileStatement(Object notUsed) throws BadServerDefinitionException
    {
        if (m_file.getInfileOverrideFlag())
        {
            return m_file.getInfileOverrideText();
        }
        StringBuffer sb = new StringBuffer("infile ").append(getFileReference());
        sb.append(getStructureOptions());
        String sFirst = m_file.getStartingRecordNumber();
        if (sFirst != null && sFirst.trim().length() > 0 && !"1".equals(sFirst.trim()))
        {
            sb.append(" firstobs = ").append(sFirst.trim());
        }
        String sCount = m_file.getNumberOfRecords();
        if (sCount != null && sCount.trim().length() > 0)
        {
            sb.append(" obs = ").append(sCount.trim());
        }
        if (isDelimited())
        {
            if (!((IDelimitedExternalFile) m_file).isRecordWrappingEnabled())
            {
                sb.append(" missover");
            }
        }
        else if (isFixedWidth())
        {
            IFixedWidthExternalFile file = (IFixedWidthExternalFile) m_file;
            if (file.isTruncoverEnabled())
            {
                sb.append(" truncover");
            }
            if (file.isPadColumnValuesEnabled())
            {
                sb.append(" pad");
            }
        }
        String sMore = m_file.getAdditionalInfileOptions();
        if (sMore != null && sMore.trim().length() > 0)
        {
            sb.append(" ").append(sMore.trim());
        }
        return sb.toString();
    }

    /** A column in the INPUT statement: with its informat, or its positions in a fixed-width file. */
    private String getInputItem(IColumn column)
    {
        String sInformat = column.getInformat() != null && column.getInformat().length() > 0
            ? column.getValidInformat()
            : (column.getType() == IColumn.TYPE_CHARACTER ? "$" + column.getLength() + "." : "");
        if (isFixedWidth())
        {
            if (sInformat.length() > 0)
            {
                return "@" + column.getBeginPosition() + " " + column.getName() + " " + sInformat;
            }
            return column.getName() + " " + column.getBeginPosition() + "-" + column.getEndPosition();
        }
        return sInformat.length() > 0 ? column.getName() + " : " + sInformat : column.getName();
    }

    /** A column in the PUT statement: with its format, at its position in a fixed-width file. */
    private String getPutItem(IColumn column)
    {
        String sFormat = column.getFormat();
        String sItem = sFormat != null && sFormat.length() > 0 ? column.getName() + " " + sFormat : column.getName();
        return isFixedWidth() ? "@" + column.getBeginPosition() + " " + sItem : sItem;
    }

    public StringBuffer getDataStepCodeToCreateTable(ICodeGenerationEnvironment env, String sName, boolean bView,
        String sTableOptions, boolean bMappingNeeded) throws CodegenException, MdException, RemoteException,
        BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        return getDataStepCodeToCreateTable(env, sName, bView, sTableOptions, bMappingNeeded, "");
    }

    /**
     * The data step reading the file into the table (or view) of the given name: the columns'
     * attributes, the INFILE statement and the INPUT statement (a trailing @@ when a line holds
     * several records); the user's data step when the table has user-written code.
     */
    public StringBuffer getDataStepCodeToCreateTable(ICodeGenerationEnvironment env, String sName, boolean bView,
        String sTableOptions, boolean bMappingNeeded, String sOptions) throws CodegenException, MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        StringBuffer sb = new StringBuffer();
        if (isUsingUserWrittenCode())
        {
            return sb.append(getUserWrittenCode().getUserWrittenSourceCode().getCode()).append("\n");
        }
        sb.append(getFilenameCode()).append("data ").append(sName);
        if (sTableOptions != null && sTableOptions.trim().length() > 0)
        {
            sb.append(" ").append(sTableOptions.trim());
        }
        if (bView)
        {
            sb.append(" / view = ").append(sName);
        }
        sb.append(";\n");
        IColumn[] aColumns = getColumns();
        for (int i = 0; i < aColumns.length; i++)
        {
            sb.append("   ").append(aColumns[i].getAttribStatement(false, true, true, true, false)
                .replaceAll("\n(?=.)", "\n   "));
        }
        sb.append("   ").append(getInfileStatement());
        if (sOptions != null && sOptions.trim().length() > 0)
        {
            sb.append(" ").append(sOptions.trim());
        }
        sb.append(";\n   input");
        for (int i = 0; i < aColumns.length; i++)
        {
            sb.append("\n      ").append(getInputItem(aColumns[i]));
        }
        if (isDelimited() && ((IDelimitedExternalFile) m_file).isMultipleRecordsPerLineEnabled())
        {
            sb.append(" @@");
        }
        sb.append(";\nrun;\n\n");
        return sb;
    }

    /**
     * The data step writing the table of the given name (with its options) into the file: the
     * FILE statement with the file's structure and the writer's options, and the PUT statement.
     */
    public StringBuffer getDataStepCodeToCreateFile(ICodeGenerationEnvironment env, String sName,
        String sTableOptions, String sFileOptions) throws CodegenException, MdException, RemoteException,
        BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        StringBuffer sb = new StringBuffer(getFilenameCode()).append("data _null_;\n   set ").append(sName);
        if (sTableOptions != null && sTableOptions.trim().length() > 0)
        {
            sb.append(" ").append(sTableOptions.trim());
        }
        sb.append(";\n   file ").append(getFileReference()).append(getStructureOptions());
        if (sFileOptions != null && sFileOptions.trim().length() > 0)
        {
            sb.append(" ").append(sFileOptions.trim());
        }
        sb.append(";\n   put");
        IColumn[] aColumns = getColumns();
        for (int i = 0; i < aColumns.length; i++)
        {
            sb.append("\n      ").append(getPutItem(aColumns[i]));
        }
        sb.append(";\nrun;\n\n");
        return sb;
    }

    // ------------------------------------------------------------------ repository

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        if (!isChanged())
        {
            return;
        }
        super.saveToOMR(omr);
        if (m_file != null)
        {
            m_file.saveToOMR(omr);
        }
        saveCustomListToOMR(omr, FILE_LIST, m_file != null ? new IPersistableObject[] { m_file } : null);
        setChanged(false);
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        IPersistableObject[] aFiles = loadCustomListFromOMR(omr, FILE_LIST);
        m_file = aFiles.length > 0 && aFiles[0] instanceof IStructuredExternalFile
            ? (IStructuredExternalFile) aFiles[0] : null;
        setChanged(false);
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        if (m_file != null && !isNew())
        {
            m_file.deleteFromOMR(omr);
        }
        super.deleteFromOMR(omr);
    }

    /** The columns and the file. */
    public List getRefreshObjects()
    {
        List l = super.getRefreshObjects();
        if (m_file != null && !l.contains(m_file))
        {
            l.add(m_file);
        }
        return l;
    }
}
