/*
 * Stand-in for the platform's metadata query utility: reads objects of the repository into a store
 * (by id with all their associations, or by type with an XMLSELECT search, see MdSearch), names the repository,
 * and parses and escapes XML.
 */
package com.ralnoro.metadata.remote;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import com.ralnoro.metadata.MetadataUtil;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class MdOMIUtil
{
    private static final Pattern SEARCH = Pattern.compile( "Search\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private final MdFactory m_factory;
    private CMetadata m_foundation;

    MdOMIUtil( MdFactory factory)
    {
        m_factory = factory;
    }

    /**
     * Reads the object from the repository with all its attributes; the objects of its
     * associations are read as they are reached, whatever the template. Returns the object.
     */
    public CMetadata getMetadataAllDepths( CMetadata mdo, Object requests, Object options, String sTemplate, int iFlags)
        throws MdException, RemoteException
    {
        MdObject obj = MdObject.of( mdo);
        if (obj == null)
            throw new MdException( "Not a metadata object: " + mdo);
        obj.load();
        // reading an object the repository does not hold fails, as the server's read does
        if (!obj.isNew() && !obj.isDeleted() && m_factory.repository().get( obj.id()) == null)
            throw new MdException( "The repository holds no object " + obj.id());
        return mdo;
    }

    /**
     * The repository's objects of the type (and its subtypes), in the store, that meet the
     * XMLSELECT Search expression of the options (see MdSearch), e.g.
     * {@code <XMLSELECT Search="Prototype[@MetadataType='X'][Properties/Property[@PropertyName='Class']]"/>}.
     */
    public List getMetadataObjectsSubset( MdObjectStore store, String sRepositoryID, String sType, int iFlags,
        String sOptions) throws MdException, RemoteException
    {
        MdRepository repos = m_factory.repository();
        repos.refresh();
        String sSearch = null;
        if (sOptions != null)
        {
            Matcher m = SEARCH.matcher( sOptions);
            if (m.find())
                sSearch = m.group( 1).replaceAll( "&apos;", "'").replaceAll( "&quot;", "\"").replaceAll( "&amp;", "&");
        }
        List result = new ArrayList();
        List records = repos.recordsOfType( sType);
        for (Iterator it = records.iterator(); it.hasNext();)
        {
            MdRepository.Record rec = (MdRepository.Record) it.next();
            if (!MdSearch.matches( sSearch, rec, repos))
                continue;
            MdObject obj = store.objectFor( rec.id, rec.type, false);
            if (!obj.isDeleted())
                result.add( obj.proxy());
        }
        return result;
    }

    /**
     * The responsible party with the given name and role: the repository's, when it holds one,
     * else a new one in the store (written with the store).
     */
    public ResponsibleParty getResponsibleParty( MdObjectStore store, String sName, String sRole)
        throws MdException, RemoteException
    {
        m_factory.repository().refresh();
        List records = m_factory.repository().recordsOfType( "ResponsibleParty");
        for (Iterator it = records.iterator(); it.hasNext();)
        {
            MdRepository.Record rec = (MdRepository.Record) it.next();
            if (sName.equals( rec.attrs.get( "Name")) && sRole.equals( rec.attrs.get( "Role")))
                return (ResponsibleParty) store.objectFor( rec.id, rec.type, false).proxy();
        }
        ResponsibleParty party = (ResponsibleParty) m_factory.createComplexMetadataObject( store, sName, "ResponsibleParty",
            MdRepository.REPOSITORY_ID);
        party.setRole( sRole, 0);
        return party;
    }

    /** The id of the repository object of the one repository, e.g. "A0000001.A5000001". */
    public String getFoundationReposID() throws RemoteException
    {
        return MdRepository.REPOSITORY_FQID;
    }

    /** The repository object of the one repository. */
    public synchronized CMetadata getFoundationRepository() throws MdException, RemoteException
    {
        if (m_foundation == null)
        {
            MdObjectStore store = m_factory.createObjectStore( null, "Repositories");
            MdObject obj = store.objectFor( MdRepository.REPOSITORY_FQID, "Root", false);
            // The repository object is not stored in the file: only its name is given here.
            obj.setAttribute( "Name", "Foundation");
            m_foundation = obj.proxy();
        }
        return m_foundation;
    }

    public Document parseXML( String sXML) throws MdException
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            return dbf.newDocumentBuilder().parse( new InputSource( new StringReader( sXML)));
        }
        catch (Exception ex)
        {
            throw new MdException( "Cannot parse XML: " + ex.getMessage(), ex);
        }
    }

    /** The text with the characters XML reserves written as entities. */
    public String cleanStringForXML( String s)
    {
        return MetadataUtil.cleanStringForXML( s);
    }
}
