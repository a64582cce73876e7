package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.other.IServer;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Helpers about tables: unique work table names, and whether tables live in one database that a
 * step can reach directly (so its SQL can be passed through).
 */
public class TableUtil
{
    /** 36^7: the work table number is kept to seven base-36 digits. */
    private static final long NAME_RANGE = 78364164096L;

    /** The next work table number; started from the clock so names differ between sessions. */
    private static final AtomicLong s_nextIndex = new AtomicLong(System.currentTimeMillis() % NAME_RANGE);

    private TableUtil()
    {
    }

    /**
     * A work table name not given before: "W" and seven base-36 digits of the next work table
     * number plus the offset.
     */
    public static String createUniqueTableName(int offset)
    {
        long index = (s_nextIndex.getAndIncrement() + offset) % NAME_RANGE;
        if (index < 0)
        {
            index += NAME_RANGE;
        }
        StringBuffer sb = new StringBuffer(Long.toString(index, 36).toUpperCase(Locale.ROOT));
        while (sb.length() < 7)
        {
            sb.insert(0, '0');
        }
        return "W" + sb.toString();
    }

    /**
     * True when every table is in a library of one database server, and each library that names
     * the servers it is deployed on is deployed on the execution server (when there is one).
     */
    public static boolean hasEqualDeployedComponents(IServer executionServer, IPhysicalTable[] tables)
        throws BadLibraryDefinitionException
    {
        IServer common = null;
        int nTables = 0;
        for (int i = 0; tables != null && i < tables.length; i++)
        {
            if (tables[i] == null)
            {
                continue;
            }
            ILibrary library = tables[i].getLibrary();
            if (library == null)
            {
                throw new BadLibraryDefinitionException(
                    RB.getStringResource("TableUtil.NoLibrary.msg.txt") + " " + tables[i].getName());
            }
            IServer database = library.getDatabaseServer();
            if (database == null)
            {
                return false;
            }
            if (common == null)
            {
                common = database;
            }
            else if (!sameServer(common, database))
            {
                return false;
            }
            if (executionServer != null && !isDeployedOn(library, executionServer))
            {
                return false;
            }
            nTables++;
        }
        return nTables > 0;
    }

    private static boolean isDeployedOn(ILibrary library, IServer server)
    {
        IServer[] aServers = library.getServers();
        if (aServers == null || aServers.length == 0)
        {
            return true;
        }
        for (int i = 0; i < aServers.length; i++)
        {
            if (sameServer(aServers[i], server))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean sameServer(IServer a, IServer b)
    {
        return a == b || (a.getID() != null && a.getID().equals(b.getID()));
    }
}
