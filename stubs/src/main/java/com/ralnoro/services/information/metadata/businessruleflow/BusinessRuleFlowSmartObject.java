/*
 * Stand-in for the platform's business rule flow smart object (a Transformation of public type
 * BusinessRuleFlow). The business rules server is not here: the flow's versions, rule XML, data
 * sets and terms are read from the metadata repository, which keeps them as
 *   the flow      its Properties are the flow's properties; a PropertySet of role
 *                 RulesFiredColumnLengths holds the length of each rules-fired column (a Property
 *                 named "<data set>.<column>" whose DefaultValue is the length);
 *   a version     a TextStore among the flow's SourceCodes: Name the version ("1.0"), StoredText
 *                 the rule flow XML, TextRole "DefaultVersion" for the flow's default version; its
 *                 CustomAssociations named Inputs, Outputs and RulesFired list its data sets;
 *   a data set    a CustomAssociation: Name the data set's name, PartnerName its id,
 *                 AssociatedObjects its terms;
 *   a term        a Variable: Name, Desc, ValueType the data type (see TermUtil); its id the object's.
 */
package com.ralnoro.services.information.metadata.businessruleflow;

import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.Variable;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.OMRProperty;
import com.ralnoro.services.information.metadata.PublicObject;
import com.ralnoro.util.UsageVersion;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessRuleFlowSmartObject extends PublicObject implements BusinessRuleFlowInterface
{
    public static final UsageVersion CURRENT_VERSION = new UsageVersion( 1, 0);

    public BusinessRuleFlowSmartObject( Root entity)
    {
        super( entity, CURRENT_VERSION);
    }

    public List getObjectProperties() throws RemoteException
    {
        List props = new ArrayList();
        List entityProps = getEntity().getProperties();
        for (int i = 0; i < entityProps.size(); i++)
            props.add( new OMRProperty( (Property) entityProps.get( i)));
        return props;
    }

    /** The texts of the flow's versions. */
    private List versionTexts() throws RemoteException
    {
        return ((Transformation) getEntity()).getSourceCodes();
    }

    private TextStore version( String sVersion) throws ServiceException, RemoteException
    {
        List texts = versionTexts();
        for (int i = 0; i < texts.size(); i++)
            if (((TextStore) texts.get( i)).getName().equals( sVersion))
                return (TextStore) texts.get( i);
        throw new ServiceException( getName() + " has no version " + sVersion);
    }

    /** The default version; null for a flow without one. */
    public String defaultVersion() throws RemoteException
    {
        List texts = versionTexts();
        for (int i = 0; i < texts.size(); i++)
            if ("DefaultVersion".equals( ((TextStore) texts.get( i)).getTextRole()))
                return ((TextStore) texts.get( i)).getName();
        return null;
    }

    public List<String> getVersions() throws RemoteException
    {
        List<String> versions = new ArrayList<String>();
        List texts = versionTexts();
        for (int i = 0; i < texts.size(); i++)
            versions.add( ((TextStore) texts.get( i)).getName());
        return versions;
    }

    public Map<String, Integer> getRulesFiredColumnLengths() throws RemoteException
    {
        Map<String, Integer> lengths = new HashMap<String, Integer>();
        List sets = getEntity().getPropertySets();
        for (int i = 0; i < sets.size(); i++)
        {
            PropertySet set = (PropertySet) sets.get( i);
            if (!"RulesFiredColumnLengths".equals( set.getSetRole()))
                continue;
            List props = set.getSetProperties();
            for (int j = 0; j < props.size(); j++)
            {
                Property p = (Property) props.get( j);
                lengths.put( p.getPropertyName(), Integer.valueOf( p.getDefaultValue().trim()));
            }
        }
        return lengths;
    }

    public byte[] getXml( String sVersion) throws ServiceException, RemoteException
    {
        return version( sVersion).getStoredText().getBytes( StandardCharsets.UTF_8);
    }

    public List<DataSetInterface> getInputsForVersion( String sVersion) throws ServiceException, RemoteException
    {
        return dataSets( sVersion, "Inputs");
    }

    public List<DataSetInterface> getOutputsForVersion( String sVersion) throws ServiceException, RemoteException
    {
        return dataSets( sVersion, "Outputs");
    }

    public List<DataSetInterface> getRulesFiredOutput( String sVersion) throws ServiceException, RemoteException
    {
        return dataSets( sVersion, "RulesFired");
    }

    /** The data sets of the version's list of the name, read now. */
    private List<DataSetInterface> dataSets( String sVersion, String sList) throws ServiceException, RemoteException
    {
        List<DataSetInterface> result = new ArrayList<DataSetInterface>();
        List lists = version( sVersion).getCustomAssociations();
        for (int i = 0; i < lists.size(); i++)
        {
            CustomAssociation list = (CustomAssociation) lists.get( i);
            if (!sList.equals( list.getName()))
                continue;
            List sets = list.getAssociatedObjects();
            for (int j = 0; j < sets.size(); j++)
                result.add( new DataSet( (CustomAssociation) sets.get( j)));
        }
        return result;
    }

    private static class DataSet implements DataSetInterface
    {
        private final String m_sId;
        private final String m_sName;
        private final List<TermInterface> m_terms = new ArrayList<TermInterface>();

        DataSet( CustomAssociation set) throws RemoteException
        {
            m_sId = set.getPartnerName();
            m_sName = set.getName();
            List vars = set.getAssociatedObjects();
            for (int i = 0; i < vars.size(); i++)
                m_terms.add( new Term( (Variable) vars.get( i)));
        }

        public String getId()
        {
            return m_sId;
        }

        public String getName()
        {
            return m_sName;
        }

        public List<TermInterface> getTerms()
        {
            return m_terms;
        }
    }

    private static class Term implements TermInterface
    {
        private final String m_sId;
        private final String m_sName;
        private final String m_sDescription;
        private final String m_sDataType;

        Term( Variable var) throws RemoteException
        {
            m_sId = var.getFQID();
            m_sName = var.getName();
            m_sDescription = var.getDesc();
            m_sDataType = var.getValueType();
        }

        public String getId()
        {
            return m_sId;
        }

        public String getName()
        {
            return m_sName;
        }

        public String getDescription()
        {
            return m_sDescription;
        }

        public String getDataType()
        {
            return m_sDataType;
        }
    }
}
