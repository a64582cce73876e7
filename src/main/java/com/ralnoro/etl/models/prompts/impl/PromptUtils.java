package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.PromptXML;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.storage.valueprovider.StaticValueProvider;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.ValueItem;

import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import java.util.prefs.BackingStoreException;

import org.xml.sax.SAXException;

/**
 * Helpers of the option models over the prompt framework: reading, copying and combining prompt
 * groups, prompt values as XML, the boolean choice lists, the duplicate macro name check, and
 * the %let statements that describe a table to user-written code.
 */
public class PromptUtils
{
    /** An empty prompt group. */
    public static PromptGroupInterface createPromptGroup()
    {
        return new PromptGroup();
    }

    /** Reads the prompt group of a template (res/Options_*_Template.xml). */
    public static PromptGroupInterface getPromptGroupFromFile(URL url)
        throws IOException, ParserConfigurationException, SAXException
    {
        return PromptXML.readPromptGroup(url);
    }

    public static PromptGroupInterface getPromptGroupFromFile(UserContextInterface context, URL url)
        throws IOException, ParserConfigurationException, SAXException
    {
        return getPromptGroupFromFile(url);
    }

    /** A deep copy of the group; null for null. */
    public static PromptGroupInterface copyPromptGroup(UserContextInterface context, PromptGroupInterface group)
    {
        return group == null ? null : PromptXML.copyPromptGroup(group);
    }

    /** The XML form of a prompt group or prompt definition reference. */
    public static StringBuffer getXMLForObject(Object object, Locale locale)
        throws ParserConfigurationException, BackingStoreException
    {
        return PromptXML.toXML(object);
    }

    /** The prompt group or prompt definition reference that the XML holds. */
    public static Object getObjectForXML(UserContextInterface context, String xml)
        throws IOException, ParserConfigurationException, SAXException
    {
        return PromptXML.fromXML(xml);
    }

    /**
     * One group holding the prompts of both: a copy of the first, to which the second's
     * subgroups are added; a subgroup whose label equals one already there has its prompts and
     * subgroups added to it. Either may be null.
     */
    public static PromptGroupInterface combinePromptGroups(PromptGroupInterface group1, PromptGroupInterface group2)
    {
        if (group1 == null)
            return copyPromptGroup(null, group2);
        PromptGroupInterface combined = copyPromptGroup(null, group1);
        if (group2 == null)
            return combined;
        PromptGroupInterface second = copyPromptGroup(null, group2);
        combined.addPromptDefinitions(new ArrayList(second.getPromptDefinitions(false)));
        List subgroups = second.getPromptSubgroups(false);
        for (int i = 0; i < subgroups.size(); i++)
        {
            PromptGroupInterface subgroup = (PromptGroupInterface) subgroups.get(i);
            PromptGroupInterface same = findSubgroupByLabel(combined, subgroup.getPromptGroupLabel(Locale.getDefault()));
            if (same == null)
            {
                combined.addPromptSubgroup(subgroup);
                continue;
            }
            same.addPromptDefinitions(new ArrayList(subgroup.getPromptDefinitions(false)));
            List nested = subgroup.getPromptSubgroups(false);
            for (int j = 0; j < nested.size(); j++)
                same.addPromptSubgroup((PromptGroupInterface) nested.get(j));
        }
        return combined;
    }

    private static PromptGroupInterface findSubgroupByLabel(PromptGroupInterface group, String label)
    {
        List subgroups = group.getPromptSubgroups(false);
        for (int i = 0; i < subgroups.size(); i++)
        {
            PromptGroupInterface subgroup = (PromptGroupInterface) subgroups.get(i);
            String subLabel = subgroup.getPromptGroupLabel(Locale.getDefault());
            if (subLabel == null ? label == null : subLabel.equals(label))
                return subgroup;
        }
        return null;
    }

    /**
     * A new yes/no prompt (the "Boolean Type" of its user info TrueFalse or YesNo) named as the
     * prompt the dialog edits.
     */
    public static TextDefinition createBooleanDefinition(com.ralnoro.prompts.visuals.swing.designtime.PropertiesCommunicator communicator,
        boolean bTrueFalse)
    {
        TextDefinition definition = new TextDefinition(communicator.getPromptName());
        definition.getUserInfo().put("Boolean Type", bTrueFalse ? "TrueFalse" : "YesNo");
        return definition;
    }

    /**
     * The choices of a yes/no prompt: True and False or Yes and No, with values in capitals
     * (TRUE, YES) when bUpperCaseValues, else as shown.
     */
    public static ValueProviderInterface getValueProviderForBooleanDefinition(boolean bTrueFalse, boolean bUpperCaseValues)
    {
        String[] shown = bTrueFalse ? new String[] { "True", "False" } : new String[] { "Yes", "No" };
        List items = new ArrayList();
        for (int i = 0; i < shown.length; i++)
            items.add(new ValueItem(shown[i], bUpperCaseValues ? shown[i].toUpperCase() : shown[i]));
        return new StaticValueProvider(items, Locale.getDefault());
    }

    /**
     * The choices of a yes/no prompt: YES and NO, or TRUE and FALSE when its "Boolean Type"
     * user info says TrueFalse.
     */
    public static ValueProviderInterface getValueProviderForBooleanDefinition(TextDefinition definition)
    {
        String type = definition.getUserInfo().get("Boolean Type");
        boolean trueFalse = type != null && type.replaceAll("[^A-Za-z]", "").equalsIgnoreCase("TrueFalse");
        List items = new ArrayList();
        if (trueFalse)
        {
            items.add(new ValueItem("True", "TRUE"));
            items.add(new ValueItem("False", "FALSE"));
        }
        else
        {
            items.add(new ValueItem("Yes", "YES"));
            items.add(new ValueItem("No", "NO"));
        }
        return new StaticValueProvider(items, Locale.getDefault());
    }

    /**
     * The macro variable names (ignoring case) that more than one prompt of the values' group
     * uses, each with the list of those prompts; empty when there are none.
     */
    public static Map getDuplicateMacrosByName(PromptValuesInterface values)
    {
        Map byName = new LinkedHashMap();
        if (values == null || values.getPromptGroup() == null)
            return byName;
        List definitions = values.getPromptGroup().getPromptDefinitions(true);
        for (int i = 0; i < definitions.size(); i++)
        {
            PromptDefinitionInterface definition = (PromptDefinitionInterface) definitions.get(i);
            String macro = definition.getMacroVariableBaseName();
            if (macro == null || macro.length() == 0)
                continue;
            String key = macro.toUpperCase();
            List users = (List) byName.get(key);
            if (users == null)
                byName.put(key, users = new ArrayList());
            users.add(definition);
        }
        for (Iterator it = byName.values().iterator(); it.hasNext();)
        {
            if (((List) it.next()).size() < 2)
                it.remove();
        }
        return byName;
    }

    /**
     * A message naming the macro variable names that more than one prompt of the group uses;
     * empty when there are none.
     */
    public static StringBuffer getDuplicateMacroNameList(PromptGroupInterface group)
    {
        StringBuffer message = new StringBuffer();
        if (group == null)
            return message;
        Map seen = new LinkedHashMap();
        List definitions = group.getPromptDefinitions(true);
        for (int i = 0; i < definitions.size(); i++)
        {
            String macro = ((PromptDefinitionInterface) definitions.get(i)).getMacroVariableBaseName();
            if (macro == null || macro.length() == 0)
                continue;
            String key = macro.toUpperCase();
            Integer count = (Integer) seen.get(key);
            seen.put(key, new Integer(count == null ? 1 : count.intValue() + 1));
        }
        for (Iterator it = seen.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            if (((Integer) entry.getValue()).intValue() < 2)
                continue;
            message.append(message.length() == 0 ? "More than one option uses the macro variable name: " : ", ");
            message.append(entry.getKey());
        }
        return message;
    }

    public static String getTablePercentLetStatements(ICodeSegment codeSegment, String prefix, IPhysicalTable table,
        boolean isTarget) throws RemoteException, MdException, BadLibraryDefinitionException, CodegenException
    {
        return getTablePercentLetStatements(codeSegment, prefix, table, isTarget, null, null, false);
    }

    /**
     * The macro variables that describe a table to user-written code:
     * <pre>
     * %let P = lib.table;        the table's name as the code names it
     * %let P_lib = lib;          its libref
     * %let P_tbl = table;        its name in the library
     * %let P_options = ...;      its read options (write options for a target)
     * </pre>
     * With no table the variables are set empty. tableOptions, when given, replaces the table's
     * own options and additionalOptions is added to them; genPercentLocal also declares the
     * variables %local first.
     */
    public static String getTablePercentLetStatements(ICodeSegment codeSegment, String prefix, IPhysicalTable table,
        boolean isTarget, String tableOptions, String additionalOptions, boolean genPercentLocal)
        throws RemoteException, MdException, BadLibraryDefinitionException, CodegenException
    {
        String name = "";
        String libref = "";
        String tableName = "";
        String options = tableOptions != null ? tableOptions : "";
        if (table != null)
        {
            name = table.getFullNameQuotedAsNeeded(codeSegment);
            libref = table.getLibref(codeSegment.getCurrentServer());
            tableName = table.getTableName();
            if (tableOptions == null)
            {
                try
                {
                    options = isTarget ? table.getWriteTableOptions() : table.getReadTableOptions();
                }
                catch (BadServerDefinitionException ex)
                {
                    throw new CodegenException(ex, table);
                }
                catch (ServerException ex)
                {
                    throw new CodegenException(ex, table);
                }
            }
        }
        if (additionalOptions != null && additionalOptions.trim().length() > 0)
            options = ((options == null ? "" : options.trim()) + " " + additionalOptions.trim()).trim();

        String[][] variables = {
            { prefix, name },
            { prefix + "_lib", libref },
            { prefix + "_tbl", tableName },
            { prefix + "_options", options == null ? "" : options.trim() } };
        StringBuffer code = new StringBuffer();
        if (genPercentLocal)
        {
            code.append("%local");
            for (int i = 0; i < variables.length; i++)
                code.append(" ").append(variables[i][0]);
            code.append(";\n");
        }
        for (int i = 0; i < variables.length; i++)
            code.append("%let ").append(variables[i][0]).append(" = ").append(variables[i][1]).append(";\n");
        return code.toString();
    }

    /**
     * The %let statement of the names of the columns a step keeps:
     * <code>%let P_keep = a b c;</code>
     */
    public static String getTableKeepLetStatement(ICodeSegment codeSegment, String prefix, IColumn[] columns)
    {
        StringBuffer code = new StringBuffer("%let ").append(prefix).append("_keep =");
        boolean quoting = codeSegment != null && codeSegment.isQuoting();
        for (int i = 0; i < columns.length; i++)
            code.append(" ").append(columns[i].getColumnName(quoting));
        return code.append(";\n").toString();
    }
}
