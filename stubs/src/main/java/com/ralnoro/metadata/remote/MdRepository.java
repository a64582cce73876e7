/*
 * Stand-in for the platform's metadata server: the repository itself, a plain text file.
 *
 * The file is named by the system property "ralnoro.metadata.repository" (default:
 * <user.home>/ralnoro-metadata.repos). The designer and the migration tool open the same file.
 * The file is read when opened, for each new store and before each commit when another program
 * changed it; a commit holds a lock on <file>.lock while it reads, changes and writes the file.
 *
 * File format (UTF-8, one object per record, fields separated by one tab):
 *   # comment line
 *   object  <id>  <type>
 *   attr    <name>  <value>
 *   assoc   <name>  <id> <id> ...
 *   end
 * In values a backslash, tab, newline and carriage return are written as \\ \t \n \r.
 * Ids look like "A5000001.A0000007": the 8-character repository id, a dot and a serial.
 */
package com.ralnoro.metadata.remote;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MdRepository
{
    /** The setting naming the repository file. */
    static final String SETTING = "ralnoro.metadata.repository";

    /** The repository id of the one repository the file holds. */
    static final String REPOSITORY_ID = "A5000001";

    /** The id of the repository object itself, as the repository manager lists it. */
    static final String REPOSITORY_FQID = "A0000001." + REPOSITORY_ID;

    /** One stored object. */
    static final class Record
    {
        final String id;
        final String type;
        final Map attrs = new LinkedHashMap();   // String -> String
        final Map assocs = new LinkedHashMap();  // String -> List of ids

        Record( String id, String type)
        {
            this.id = id;
            this.type = type;
        }
    }

    private static final Map OPEN = new LinkedHashMap();

    private final File m_file;
    private long m_lStamp = -1;
    private long m_lLength = -1;
    private Map m_records = new LinkedHashMap();
    private int m_iNextSerial = 1;

    private MdRepository( File file)
    {
        m_file = file;
    }

    static File defaultFile()
    {
        String sPath = System.getProperty( SETTING);
        if (sPath == null || sPath.trim().length() == 0)
            sPath = System.getProperty( "user.home") + File.separator + "ralnoro-metadata.repos";
        return new File( sPath);
    }

    /** One repository object per file, shared by all factories of this process. */
    static synchronized MdRepository open( File file) throws MdException
    {
        File key = file.getAbsoluteFile();
        MdRepository repos = (MdRepository) OPEN.get( key);
        if (repos == null)
        {
            repos = new MdRepository( key);
            repos.refresh();
            OPEN.put( key, repos);
        }
        return repos;
    }

    /** Reads the file again when it changed since it was last read or written. */
    synchronized void refresh() throws MdException
    {
        if (!m_file.exists())
        {
            // A file removed since it was read leaves an empty repository.
            if (m_lStamp != -1)
            {
                m_records = new LinkedHashMap();
                m_iNextSerial = 1;
                m_lStamp = -1;
                m_lLength = -1;
            }
            // A new repository holds what the server installs in it: the shipped objects.
            if (m_records.isEmpty())
                readShipped();
            return;
        }
        if (m_file.lastModified() == m_lStamp && m_file.length() == m_lLength)
        {
            return;
        }
        Map records = new LinkedHashMap();
        int iNext = 1;
        try
        {
            BufferedReader in = new BufferedReader( new InputStreamReader( new FileInputStream( m_file), "UTF-8"));
            try
            {
                iNext = read( in, records, m_file.toString());
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException ex)
        {
            throw new MdException( "Cannot read metadata repository " + m_file, ex);
        }
        m_records = records;
        m_iNextSerial = iNext;
        m_lStamp = m_file.lastModified();
        m_lLength = m_file.length();
    }

    /** The objects a new repository starts with (the templates the server installs), shipped beside this class. */
    private void readShipped() throws MdException
    {
        java.io.InputStream is = MdRepository.class.getResourceAsStream( "Foundation.repos");
        if (is == null)
            return;
        Map records = new LinkedHashMap();
        try
        {
            BufferedReader in = new BufferedReader( new InputStreamReader( is, "UTF-8"));
            try
            {
                m_iNextSerial = read( in, records, "Foundation.repos");
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException ex)
        {
            throw new MdException( "Cannot read the shipped metadata Foundation.repos", ex);
        }
        m_records = records;
    }

    /** Reads the records of the file format into the map; returns the next free serial. */
    private static int read( BufferedReader in, Map records, String sSource) throws IOException, MdException
    {
        int iNext = 1;
        Record rec = null;
        String sLine;
        int iLine = 0;
        while ((sLine = in.readLine()) != null)
        {
            iLine++;
            if (sLine.length() == 0 || sLine.startsWith( "#"))
                continue;
            String[] fields = sLine.split( "\t", 3);
            String sKind = fields[0];
            if ("object".equals( sKind) && fields.length == 3)
            {
                rec = new Record( fields[1], fields[2]);
                records.put( rec.id, rec);
                iNext = Math.max( iNext, serialOf( rec.id) + 1);
            }
            else if ("attr".equals( sKind) && rec != null && fields.length >= 2)
            {
                rec.attrs.put( fields[1], fields.length == 3 ? unescape( fields[2]) : "");
            }
            else if ("assoc".equals( sKind) && rec != null && fields.length >= 2)
            {
                List ids = new ArrayList();
                if (fields.length == 3)
                {
                    String[] saIds = fields[2].trim().split( " ");
                    for (int i = 0; i < saIds.length; i++)
                        if (saIds[i].length() > 0)
                            ids.add( saIds[i]);
                }
                rec.assocs.put( fields[1], ids);
            }
            else if ("end".equals( sKind))
            {
                rec = null;
            }
            else
            {
                throw new MdException( "Bad line " + iLine + " in metadata repository " + sSource + ": " + sLine);
            }
        }
        return iNext;
    }

    private static int serialOf( String sId)
    {
        // "A5000001.A0000007" -> 7; ids of another form do not take part in numbering.
        int iDot = sId.indexOf( '.');
        if (iDot < 0 || iDot + 2 >= sId.length())
            return 0;
        try
        {
            return Integer.parseInt( sId.substring( iDot + 2));
        }
        catch (NumberFormatException ex)
        {
            return 0;
        }
    }

    synchronized Record get( String sId)
    {
        return (Record) m_records.get( sId);
    }

    /** The records whose type is the given type or one of its subtypes. */
    synchronized List recordsOfType( String sType)
    {
        List list = new ArrayList();
        for (Iterator it = m_records.values().iterator(); it.hasNext();)
        {
            Record rec = (Record) it.next();
            if (MdObject.isOfType( rec.type, sType))
                list.add( rec);
        }
        return list;
    }

    /** A new permanent id; called only inside commit's lock. */
    private String allocateId()
    {
        String sSerial = String.valueOf( m_iNextSerial++);
        while (sSerial.length() < 7)
            sSerial = "0" + sSerial;
        return REPOSITORY_ID + ".A" + sSerial;
    }

    /** Callback of commit: gives the store's changes once new ids are known. */
    interface Change
    {
        /** Receives a permanent id for each new object and returns the records to write. */
        List records( IdSource ids) throws MdException;

        /** Ids of objects to remove. */
        List deletedIds();
    }

    interface IdSource
    {
        String newId();
    }

    /** Applies a store's changes and writes the file, as one step. */
    synchronized void commit( Change change) throws MdException
    {
        // Another program may commit to the same file: the lock file keeps the read, the
        // changes and the write of one commit together.
        File parent = m_file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        RandomAccessFile lockFile = null;
        FileLock lock = null;
        try
        {
            lockFile = new RandomAccessFile( m_file.getPath() + ".lock", "rw");
            lock = lockFile.getChannel().lock();
            commitLocked( change);
        }
        catch (IOException ex)
        {
            throw new MdException( "Cannot lock metadata repository " + m_file, ex);
        }
        finally
        {
            try
            {
                if (lock != null)
                    lock.release();
                if (lockFile != null)
                    lockFile.close();
            }
            catch (IOException ex)
            {
                // the lock goes with the closed file
            }
        }
    }

    private void commitLocked( Change change) throws MdException
    {
        refresh();
        List records = change.records( new IdSource()
        {
            public String newId()
            {
                return allocateId();
            }
        });
        for (Iterator it = records.iterator(); it.hasNext();)
        {
            Record rec = (Record) it.next();
            m_records.put( rec.id, rec);
        }
        List deleted = change.deletedIds();
        if (!deleted.isEmpty())
        {
            for (Iterator it = deleted.iterator(); it.hasNext();)
                m_records.remove( it.next());
            // No record keeps a reference to a removed object.
            for (Iterator it = m_records.values().iterator(); it.hasNext();)
            {
                Record rec = (Record) it.next();
                for (Iterator itAssoc = rec.assocs.values().iterator(); itAssoc.hasNext();)
                    ((List) itAssoc.next()).removeAll( deleted);
            }
        }
        write();
    }

    private void write() throws MdException
    {
        File tmp = new File( m_file.getPath() + ".tmp");
        try
        {
            BufferedWriter out = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( tmp), "UTF-8"));
            try
            {
                out.write( "# metadata repository " + REPOSITORY_ID + " (one object per record)\n");
                for (Iterator it = m_records.values().iterator(); it.hasNext();)
                {
                    Record rec = (Record) it.next();
                    out.write( "object\t" + rec.id + "\t" + rec.type + "\n");
                    for (Iterator itA = rec.attrs.entrySet().iterator(); itA.hasNext();)
                    {
                        Map.Entry e = (Map.Entry) itA.next();
                        out.write( "attr\t" + e.getKey() + "\t" + escape( (String) e.getValue()) + "\n");
                    }
                    for (Iterator itA = rec.assocs.entrySet().iterator(); itA.hasNext();)
                    {
                        Map.Entry e = (Map.Entry) itA.next();
                        List ids = (List) e.getValue();
                        if (ids.isEmpty())
                            continue;
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < ids.size(); i++)
                        {
                            if (i > 0)
                                sb.append( ' ');
                            sb.append( ids.get( i));
                        }
                        out.write( "assoc\t" + e.getKey() + "\t" + sb + "\n");
                    }
                    out.write( "end\n");
                }
            }
            finally
            {
                out.close();
            }
            if (m_file.exists() && !m_file.delete())
                throw new IOException( "cannot replace " + m_file);
            if (!tmp.renameTo( m_file))
                throw new IOException( "cannot rename " + tmp + " to " + m_file);
        }
        catch (IOException ex)
        {
            throw new MdException( "Cannot write metadata repository " + m_file, ex);
        }
        m_lStamp = m_file.lastModified();
        m_lLength = m_file.length();
    }

    static String escape( String s)
    {
        StringBuffer sb = new StringBuffer( s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt( i);
            switch (c)
            {
                case '\\': sb.append( "\\\\"); break;
                case '\t': sb.append( "\\t"); break;
                case '\n': sb.append( "\\n"); break;
                case '\r': sb.append( "\\r"); break;
                default: sb.append( c);
            }
        }
        return sb.toString();
    }

    static String unescape( String s)
    {
        StringBuffer sb = new StringBuffer( s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt( i);
            if (c == '\\' && i + 1 < s.length())
            {
                char n = s.charAt( ++i);
                sb.append( n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            }
            else
            {
                sb.append( c);
            }
        }
        return sb.toString();
    }
}
