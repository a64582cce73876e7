/* Stand-in for the platform's prompt XML support: reads prompt templates and saved prompt values, writes them, copies groups. */
package com.ralnoro.prompts;

import com.ralnoro.models.FileLocation;
import com.ralnoro.models.SASLibraryLocation;
import com.ralnoro.models.SASLibraryLocationInterface;
import com.ralnoro.models.datasources.BaseDataSource;
import com.ralnoro.models.datasources.BaseDataSourceColumn;
import com.ralnoro.models.datasources.DataSourceColumnInterface;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.prompts.definitions.BaseFileDefinition;
import com.ralnoro.prompts.definitions.DataSourceColumnDefinition;
import com.ralnoro.prompts.definitions.DataSourceDefinition;
import com.ralnoro.prompts.definitions.NumericDefinition;
import com.ralnoro.prompts.definitions.OLAPMemberNameDefinition;
import com.ralnoro.prompts.definitions.PromptDefinition;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.SASLibraryDefinition;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.ModalGroup;
import com.ralnoro.prompts.groups.ModalGroupInterface;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.storage.valueprovider.StaticValueProvider;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.UserInfoInterface;
import com.ralnoro.util.ValueItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The template format: a {@code <PromptGroup>} root with nested
 * {@code <PromptGroup>} and {@code <Prompt>} elements. Saved values are a {@code <PromptDefinitionReference>}
 * holding one typed value element.
 */
public final class PromptXML {

    private PromptXML() {
    }

    // ------------------------------------------------------------------ reading

    /** Reads the prompt group template at the URL. */
    public static PromptGroupInterface readPromptGroup(URL url)
            throws IOException, ParserConfigurationException, SAXException {
        if (url == null)
            throw new FileNotFoundException("No prompt template given");
        InputStream in = url.openStream();
        try {
            return readPromptGroup(in);
        }
        finally {
            in.close();
        }
    }

    public static PromptGroupInterface readPromptGroup(InputStream in)
            throws IOException, ParserConfigurationException, SAXException {
        Element root = parse(new InputSource(in)).getDocumentElement();
        if (!"PromptGroup".equals(root.getTagName()))
            throw new SAXException("A prompt template starts with <PromptGroup>, not <" + root.getTagName() + ">");
        return readGroup(root);
    }

    /** Reads a prompt group or prompt definition reference written by {@link #toXML(Object)}. */
    public static Object fromXML(String xml) throws IOException, ParserConfigurationException, SAXException {
        if (xml == null)
            throw new SAXException("No XML");
        Element root = parse(new InputSource(new StringReader(xml))).getDocumentElement();
        if ("PromptGroup".equals(root.getTagName()))
            return readGroup(root);
        if ("PromptDefinitionReference".equals(root.getTagName())) {
            Element v = firstChildElement(root);
            return new PromptDefinitionReference(root.getAttribute("name"), v == null ? null : readValue(v));
        }
        throw new SAXException("Not prompt XML: <" + root.getTagName() + ">");
    }

    private static Document parse(InputSource source) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        f.setValidating(false);
        f.setExpandEntityReferences(false);
        try {
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (ParserConfigurationException e) {
            // not supported by this parser; templates carry no DTD anyway
        }
        DocumentBuilder b = f.newDocumentBuilder();
        // Errors are thrown to the caller only; the parser's own handler would also print them.
        b.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException e) {
            }

            public void error(SAXParseException e) throws SAXException {
                throw e;
            }

            public void fatalError(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        return b.parse(source);
    }

    private static PromptGroupInterface readGroup(Element e) throws SAXException {
        PromptGroup group = readGroupOnly(e);
        // Dependencies name prompts anywhere in the template, so they are resolved once all are read.
        Map<PromptDefinition, String> deps = new IdentityHashMap<PromptDefinition, String>();
        fillGroup(group, e, deps);
        for (Map.Entry<PromptDefinition, String> d : deps.entrySet()) {
            List list = new ArrayList(d.getKey().getAdditionalCascadeDependencies());
            String[] names = d.getValue().split(",");
            for (int i = 0; i < names.length; i++) {
                String n = names[i].trim();
                if (n.length() == 0)
                    continue;
                PromptDefinitionInterface dep = group.getPromptDefinition(n, true);
                if (dep == null)
                    throw new SAXException("Prompt " + d.getKey().getPromptName() + " depends on unknown prompt " + n);
                list.add(dep);
            }
            d.getKey().setAdditionalCascadeDependencies(list);
        }
        return group;
    }

    private static PromptGroup readGroupOnly(Element e) {
        String name = e.getAttribute("name");
        PromptGroup g = "true".equalsIgnoreCase(e.getAttribute("modal")) ? new ModalGroup(name) : new PromptGroup(name);
        if (e.hasAttribute("label"))
            g.setPromptGroupLabel(e.getAttribute("label"), null);
        if (e.hasAttribute("description"))
            g.setPromptGroupDescription(e.getAttribute("description"), null);
        g.setPromptGroupHidden("true".equalsIgnoreCase(e.getAttribute("hidden")));
        return g;
    }

    private static void fillGroup(PromptGroup group, Element e, Map<PromptDefinition, String> deps) throws SAXException {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element c = (Element) n;
            if ("PromptGroup".equals(c.getTagName())) {
                PromptGroup sub = readGroupOnly(c);
                fillGroup(sub, c, deps);
                group.addPromptSubgroup(sub);
            }
            else if ("Prompt".equals(c.getTagName())) {
                PromptDefinition d = readPrompt(c);
                if (group.getPromptDefinition(d.getPromptName(), false) != null)
                    throw new SAXException("Prompt " + d.getPromptName() + " appears twice in one group");
                group.addPromptDefinition(d);
                if (c.hasAttribute("dependsOn"))
                    deps.put(d, c.getAttribute("dependsOn"));
            }
            else {
                throw new SAXException("Unknown element <" + c.getTagName() + "> in <PromptGroup>");
            }
        }
    }

    private static PromptDefinition readPrompt(Element e) throws SAXException {
        String name = e.getAttribute("name");
        if (name.length() == 0)
            throw new SAXException("<Prompt> without name");
        String type = e.hasAttribute("type") ? e.getAttribute("type") : "Text";
        PromptDefinition d;
        if ("Text".equalsIgnoreCase(type))
            d = new TextDefinition(name);
        else if ("Integer".equalsIgnoreCase(type))
            d = new NumericDefinition(name, true);
        else if ("Number".equalsIgnoreCase(type))
            d = new NumericDefinition(name, false);
        else if ("File".equalsIgnoreCase(type))
            d = new BaseFileDefinition(name);
        else if ("DataSource".equalsIgnoreCase(type))
            d = new DataSourceDefinition(name);
        else if ("DataSourceColumn".equalsIgnoreCase(type))
            d = new DataSourceColumnDefinition(name);
        else if ("Library".equalsIgnoreCase(type))
            d = new SASLibraryDefinition(name);
        else if ("OLAPMember".equalsIgnoreCase(type))
            d = new OLAPMemberNameDefinition(name);
        else
            throw new SAXException("Prompt " + name + " has unknown type " + type);

        if (e.hasAttribute("label"))
            d.setPromptLabel(e.getAttribute("label"), null);
        if (e.hasAttribute("description"))
            d.setPromptDescription(e.getAttribute("description"), null);
        if (e.hasAttribute("macro"))
            d.setMacroVariableBaseName(e.getAttribute("macro"));
        d.setRequired(bool(e, "required"));
        d.setHidden(bool(e, "hidden"));
        d.setFixed(bool(e, "fixed"));
        if (e.hasAttribute("minValues"))
            d.setMinimumValueCount(integer(e, "minValues"));
        if (e.hasAttribute("maxValues"))
            d.setMaximumValueCount(integer(e, "maxValues"));

        List<ValueItem> items = new ArrayList<ValueItem>();
        List<Object> defaults = new ArrayList<Object>();
        boolean typedDefault = false;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element c = (Element) n;
            String tag = c.getTagName();
            if ("Value".equals(tag)) {
                String v = c.getTextContent();
                items.add(new ValueItem(c.hasAttribute("label") ? c.getAttribute("label") : v, v));
            }
            else if ("Default".equals(tag)) {
                defaults.add(c.getTextContent());
            }
            else if ("DefaultValue".equals(tag)) {
                Element v = firstChildElement(c);
                defaults.add(v == null ? null : readValue(v));
                typedDefault = true;
            }
            else if ("UserInfo".equals(tag)) {
                if (!c.hasAttribute("key"))
                    throw new SAXException("<UserInfo> without key in prompt " + name);
                d.getUserInfo().put(c.getAttribute("key"), c.getAttribute("value"));
            }
            else {
                throw new SAXException("Unknown element <" + tag + "> in prompt " + name);
            }
        }

        ValueProviderInterface provider = items.isEmpty() ? null : new StaticValueProvider(items, Locale.getDefault());
        if (d instanceof TextDefinition) {
            TextDefinition t = (TextDefinition) d;
            t.setValueProvider(provider);
            if (e.hasAttribute("allowUserValues"))
                t.setAllowUserValues(bool(e, "allowUserValues"));
            if (e.hasAttribute("minLength"))
                t.setMinimumLength(integer(e, "minLength"));
            if (e.hasAttribute("maxLength"))
                t.setMaximumLength(integer(e, "maxLength"));
        }
        else if (d instanceof NumericDefinition) {
            NumericDefinition nd = (NumericDefinition) d;
            nd.setValueProvider(provider);
            if (e.hasAttribute("allowUserValues"))
                nd.setAllowUserValues(bool(e, "allowUserValues"));
            if (e.hasAttribute("minValue"))
                nd.setMinimumValue(number(e, "minValue"));
            if (e.hasAttribute("maxValue"))
                nd.setMaximumValue(number(e, "maxValue"));
        }
        else if (d instanceof BaseFileDefinition) {
            String sel = e.getAttribute("fileSelection");
            ((BaseFileDefinition) d).setFileSelectionMode("directories".equalsIgnoreCase(sel) ? BaseFileDefinition.DIRECTORIES_ONLY
                    : "both".equalsIgnoreCase(sel) ? BaseFileDefinition.FILES_AND_DIRECTORIES : BaseFileDefinition.FILES_ONLY);
        }
        else if (d instanceof DataSourceDefinition && e.hasAttribute("dataSourceTypes")) {
            long types = 0;
            String[] parts = e.getAttribute("dataSourceTypes").split(",");
            for (int i = 0; i < parts.length; i++) {
                try {
                    types |= Long.parseLong(parts[i].trim());
                }
                catch (NumberFormatException x) {
                    throw new SAXException("Prompt " + name + ": dataSourceTypes must be numbers");
                }
            }
            ((DataSourceDefinition) d).setAllowedDataSourceTypes(types);
        }

        if (!defaults.isEmpty())
            d.setDefaultValue(defaults.size() == 1 ? defaults.get(0) : defaults);
        else if (e.hasAttribute("default"))
            d.setDefaultValue(e.getAttribute("default"));
        if (d.isDefaultValueSet() && !typedDefault && !d.isPromptValueValid(d.getDefaultValue()))
            throw new SAXException("Prompt " + name + ": default " + d.getDefaultValue() + " is not a valid value");
        return d;
    }

    private static boolean bool(Element e, String attr) {
        return "true".equalsIgnoreCase(e.getAttribute(attr)) || "yes".equalsIgnoreCase(e.getAttribute(attr));
    }

    private static int integer(Element e, String attr) throws SAXException {
        try {
            return Integer.parseInt(e.getAttribute(attr).trim());
        }
        catch (NumberFormatException x) {
            throw new SAXException("Attribute " + attr + " must be a whole number: " + e.getAttribute(attr));
        }
    }

    private static Double number(Element e, String attr) throws SAXException {
        try {
            return Double.valueOf(e.getAttribute(attr).trim());
        }
        catch (NumberFormatException x) {
            throw new SAXException("Attribute " + attr + " must be a number: " + e.getAttribute(attr));
        }
    }

    private static Element firstChildElement(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                return (Element) n;
        }
        return null;
    }

    private static Object readValue(Element v) throws SAXException {
        String tag = v.getTagName();
        String text = v.getTextContent();
        try {
            if ("Null".equals(tag))
                return null;
            if ("String".equals(tag))
                return text;
            if ("Integer".equals(tag))
                return Integer.valueOf(text.trim());
            if ("Long".equals(tag))
                return Long.valueOf(text.trim());
            if ("Double".equals(tag))
                return Double.valueOf(text.trim());
            if ("Boolean".equals(tag))
                return Boolean.valueOf(text.trim());
        }
        catch (NumberFormatException x) {
            throw new SAXException("Bad number in <" + tag + ">: " + text);
        }
        if ("List".equals(tag)) {
            List l = new ArrayList();
            for (Node n = v.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element)
                    l.add(readValue((Element) n));
            }
            return l;
        }
        if ("DataSource".equals(tag))
            return readDataSource(v);
        if ("DataSourceColumn".equals(tag)) {
            Element ds = firstChildElement(v);
            return new BaseDataSourceColumn(ds == null ? null : readDataSource(ds), v.getAttribute("name"));
        }
        if ("Library".equals(tag))
            return new SASLibraryLocation(attr(v, "location"), attr(v, "libref"));
        if ("File".equals(tag))
            return new FileLocation(attr(v, "server"), attr(v, "location"), "true".equals(v.getAttribute("directory")));
        throw new SAXException("Unknown value element <" + tag + ">");
    }

    private static BaseDataSource readDataSource(Element v) throws SAXException {
        long type;
        try {
            type = v.hasAttribute("type") ? Long.parseLong(v.getAttribute("type")) : 0L;
        }
        catch (NumberFormatException x) {
            throw new SAXException("Bad data source type " + v.getAttribute("type"));
        }
        return new BaseDataSource(attr(v, "location"), type, attr(v, "name"));
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    // ------------------------------------------------------------------ writing

    /** Writes a prompt group (template format) or a prompt definition reference (saved value). */
    public static StringBuffer toXML(Object object) {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (object instanceof PromptGroupInterface) {
            writeGroup(sb, (PromptGroupInterface) object, "");
        }
        else if (object instanceof PromptDefinitionReference) {
            PromptDefinitionReference ref = (PromptDefinitionReference) object;
            sb.append("<PromptDefinitionReference name=\"").append(esc(ref.getPromptName())).append("\">");
            writeValue(sb, ref.getValue());
            sb.append("</PromptDefinitionReference>\n");
        }
        else {
            throw new IllegalArgumentException("Cannot write " + object + " as prompt XML");
        }
        return sb;
    }

    private static void writeGroup(StringBuffer sb, PromptGroupInterface g, String indent) {
        sb.append(indent).append("<PromptGroup name=\"").append(esc(g.getPromptGroupName())).append('"');
        sb.append(" label=\"").append(esc(g.getPromptGroupLabel(Locale.getDefault()))).append('"');
        String desc = g.getPromptGroupDescription(Locale.getDefault());
        if (desc != null && desc.length() > 0)
            sb.append(" description=\"").append(esc(desc)).append('"');
        if (g instanceof ModalGroupInterface)
            sb.append(" modal=\"true\"");
        if (g.isPromptGroupHidden())
            sb.append(" hidden=\"true\"");
        sb.append(">\n");
        String innerIndent = indent + "  ";
        List defs = g.getPromptDefinitions(false);
        for (int i = 0; i < defs.size(); i++)
            writePrompt(sb, (PromptDefinitionInterface) defs.get(i), innerIndent);
        List subs = g.getPromptSubgroups(false);
        for (int i = 0; i < subs.size(); i++)
            writeGroup(sb, (PromptGroupInterface) subs.get(i), innerIndent);
        sb.append(indent).append("</PromptGroup>\n");
    }

    private static void writePrompt(StringBuffer sb, PromptDefinitionInterface d, String indent) {
        sb.append(indent).append("<Prompt name=\"").append(esc(d.getPromptName())).append('"');
        sb.append(" type=\"").append(typeName(d)).append('"');
        sb.append(" label=\"").append(esc(d.getPromptLabel(Locale.getDefault()))).append('"');
        String desc = d.getPromptDescription(Locale.getDefault());
        if (desc != null && desc.length() > 0)
            sb.append(" description=\"").append(esc(desc)).append('"');
        if (!d.getMacroVariableBaseName().equals(d.getPromptName()))
            sb.append(" macro=\"").append(esc(d.getMacroVariableBaseName())).append('"');
        if (d.isRequired())
            sb.append(" required=\"true\"");
        if (d.isHidden())
            sb.append(" hidden=\"true\"");
        if (d.isFixed())
            sb.append(" fixed=\"true\"");
        if (d instanceof PromptDefinition) {
            PromptDefinition pd = (PromptDefinition) d;
            sb.append(" minValues=\"").append(pd.getMinimumValueCount()).append('"');
            sb.append(" maxValues=\"").append(pd.getMaximumValueCount()).append('"');
        }
        if (d instanceof TextDefinition && !((TextDefinition) d).isAllowUserValues())
            sb.append(" allowUserValues=\"false\"");
        if (d instanceof NumericDefinition) {
            NumericDefinition nd = (NumericDefinition) d;
            if (!nd.isAllowUserValues())
                sb.append(" allowUserValues=\"false\"");
            if (nd.getMinimumValue() != null)
                sb.append(" minValue=\"").append(nd.getMinimumValue()).append('"');
            if (nd.getMaximumValue() != null)
                sb.append(" maxValue=\"").append(nd.getMaximumValue()).append('"');
        }
        if (d instanceof BaseFileDefinition) {
            int m = ((BaseFileDefinition) d).getFileSelectionMode();
            sb.append(" fileSelection=\"").append(m == BaseFileDefinition.DIRECTORIES_ONLY ? "directories"
                    : m == BaseFileDefinition.FILES_AND_DIRECTORIES ? "both" : "files").append('"');
        }
        if (d instanceof DataSourceDefinition)
            sb.append(" dataSourceTypes=\"").append(((DataSourceDefinition) d).getAllowedDataSourceTypes()).append('"');
        List deps = d.getAdditionalCascadeDependencies();
        if (deps != null && !deps.isEmpty()) {
            sb.append(" dependsOn=\"");
            for (int i = 0; i < deps.size(); i++) {
                if (i > 0)
                    sb.append(',');
                sb.append(esc(((PromptDefinitionInterface) deps.get(i)).getPromptName()));
            }
            sb.append('"');
        }
        sb.append(">\n");
        ValueProviderInterface provider = d instanceof TextDefinition ? ((TextDefinition) d).getValueProvider()
                : d instanceof NumericDefinition ? ((NumericDefinition) d).getValueProvider() : null;
        if (provider != null) {
            for (Object o : provider.getValueItems()) {
                ValueItem item = (ValueItem) o;
                sb.append(indent).append("  <Value label=\"").append(esc(item.getLabel())).append("\">")
                        .append(esc(String.valueOf(item.getValue()))).append("</Value>\n");
            }
        }
        if (d.isDefaultValueSet()) {
            sb.append(indent).append("  <DefaultValue>");
            writeValue(sb, d.getDefaultValue());
            sb.append("</DefaultValue>\n");
        }
        UserInfoInterface ui = d.getUserInfo();
        for (Iterator it = ui.keySet().iterator(); it.hasNext();) {
            String k = (String) it.next();
            sb.append(indent).append("  <UserInfo key=\"").append(esc(k)).append("\" value=\"").append(esc(ui.get(k)))
                    .append("\"/>\n");
        }
        sb.append(indent).append("</Prompt>\n");
    }

    private static String typeName(PromptDefinitionInterface d) {
        if (d instanceof NumericDefinition)
            return ((NumericDefinition) d).isInteger() ? "Integer" : "Number";
        if (d instanceof BaseFileDefinition)
            return "File";
        if (d instanceof DataSourceDefinition)
            return "DataSource";
        if (d instanceof DataSourceColumnDefinition)
            return "DataSourceColumn";
        if (d instanceof SASLibraryDefinition)
            return "Library";
        if (d instanceof OLAPMemberNameDefinition)
            return "OLAPMember";
        return "Text";
    }

    private static void writeValue(StringBuffer sb, Object v) {
        if (v == null) {
            sb.append("<Null/>");
        }
        else if (v instanceof String) {
            sb.append("<String>").append(esc((String) v)).append("</String>");
        }
        else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            sb.append("<Integer>").append(v).append("</Integer>");
        }
        else if (v instanceof Long) {
            sb.append("<Long>").append(v).append("</Long>");
        }
        else if (v instanceof Number) {
            sb.append("<Double>").append(((Number) v).doubleValue()).append("</Double>");
        }
        else if (v instanceof Boolean) {
            sb.append("<Boolean>").append(v).append("</Boolean>");
        }
        else if (v instanceof List || v instanceof Object[]) {
            List l = v instanceof List ? (List) v : java.util.Arrays.asList((Object[]) v);
            sb.append("<List>");
            for (int i = 0; i < l.size(); i++)
                writeValue(sb, l.get(i));
            sb.append("</List>");
        }
        else if (v instanceof DataSourceColumnInterface) {
            DataSourceColumnInterface c = (DataSourceColumnInterface) v;
            sb.append("<DataSourceColumn name=\"").append(esc(c.getColumnName())).append("\">");
            if (c.getDataSource() != null)
                writeDataSource(sb, c.getDataSource());
            sb.append("</DataSourceColumn>");
        }
        else if (v instanceof DataSourceInterface) {
            writeDataSource(sb, (DataSourceInterface) v);
        }
        else if (v instanceof SASLibraryLocationInterface) {
            SASLibraryLocationInterface l = (SASLibraryLocationInterface) v;
            sb.append("<Library");
            optAttr(sb, "location", l.getLibraryLocation());
            optAttr(sb, "libref", l.getLibref());
            sb.append("/>");
        }
        else if (v instanceof FileLocation) {
            FileLocation f = (FileLocation) v;
            sb.append("<File");
            optAttr(sb, "server", f.getServer());
            optAttr(sb, "location", f.getFileLocation());
            sb.append(" directory=\"").append(f.isDirectory()).append("\"/>");
        }
        else if (v instanceof ValueItem) {
            writeValue(sb, ((ValueItem) v).getValue());
        }
        else {
            sb.append("<String>").append(esc(v.toString())).append("</String>");
        }
    }

    private static void writeDataSource(StringBuffer sb, DataSourceInterface ds) {
        sb.append("<DataSource type=\"").append(ds.getDataSourceType()).append('"');
        optAttr(sb, "location", ds.getDataSourceLocation());
        if (ds instanceof BaseDataSource && ds.getDataSourceName() != null
                && !ds.getDataSourceName().equals(ds.getDataSourceLocation()))
            optAttr(sb, "name", ds.getDataSourceName());
        sb.append("/>");
    }

    private static void optAttr(StringBuffer sb, String name, String value) {
        if (value != null)
            sb.append(' ').append(name).append("=\"").append(esc(value)).append('"');
    }

    private static String esc(String s) {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            case '\n': sb.append("&#10;"); break;
            case '\r': sb.append("&#13;"); break;
            case '\t': sb.append("&#9;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ copying

    /**
     * A deep copy of the group: new groups and new definitions (dependencies point at the copied definitions);
     * values such as defaults are shared as they are immutable or copied lists.
     */
    public static PromptGroupInterface copyPromptGroup(PromptGroupInterface group) {
        if (group == null)
            return null;
        Map<Object, PromptDefinitionInterface> copies = new IdentityHashMap<Object, PromptDefinitionInterface>();
        PromptGroupInterface copy = copyGroup(group, copies);
        for (PromptDefinitionInterface d : copies.values()) {
            if (!(d instanceof PromptDefinition))
                continue;
            List deps = d.getAdditionalCascadeDependencies();
            List mapped = new ArrayList(deps.size());
            for (Object dep : deps)
                mapped.add(copies.containsKey(dep) ? copies.get(dep) : dep);
            ((PromptDefinition) d).setAdditionalCascadeDependencies(mapped);
        }
        return copy;
    }

    private static PromptGroupInterface copyGroup(PromptGroupInterface g, Map<Object, PromptDefinitionInterface> copies) {
        PromptGroup c = g instanceof ModalGroupInterface ? new ModalGroup(g.getPromptGroupName())
                : new PromptGroup(g.getPromptGroupName());
        c.setPromptGroupLabel(g.getPromptGroupLabel(Locale.getDefault()), null);
        c.setPromptGroupDescription(g.getPromptGroupDescription(Locale.getDefault()), null);
        c.setPromptGroupHidden(g.isPromptGroupHidden());
        List defs = g.getPromptDefinitions(false);
        for (int i = 0; i < defs.size(); i++) {
            PromptDefinitionInterface d = (PromptDefinitionInterface) defs.get(i);
            PromptDefinitionInterface dc = d instanceof PromptDefinition ? ((PromptDefinition) d).copy() : d;
            copies.put(d, dc);
            c.addPromptDefinition(dc);
        }
        List subs = g.getPromptSubgroups(false);
        for (int i = 0; i < subs.size(); i++)
            c.addPromptSubgroup(copyGroup((PromptGroupInterface) subs.get(i), copies));
        return c;
    }
}
