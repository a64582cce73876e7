/*
 * Builds the object-selector tree view. The constructor puts one inventory tree in an "Inventory"
 * tab, the setters store filters, a hierarchy model and a comparator, and refreshTrees reads the
 * default repository's objects into a fresh model that uses them. Objects are grouped under one
 * node per public type, and children are nested recursively through the hierarchy model. The
 * settings only take effect on the next refreshTrees, because nothing else reads them.
 * setSelectedObjects matches nodes in the current model, so it is meant to run after a refresh.
 */
package com.ralnoro.workspace.visuals.objectselector;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATabbedPanel;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsSelectionChangedListener;
import com.ralnoro.workspace.models.IPublicTypeFilter;
import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.ISimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.MetadataSimpleObject;
import com.ralnoro.workspace.visuals.tree.AbstractBaseTree;

/**
 * The object trees of an object selector, in tabs. The Inventory tab lists the repository's
 * objects by public type (the types the inventory filter accepts, objects the node filter
 * accepts, ordered by the comparator or by name), with the children the hierarchy model gives
 * (a library's tables ...). Subclasses may add tabs of their own.
 */
public class TabbedTreePanel extends JPanel
{
    private final UserContextInterface m_userContext;
    private final WATabbedPanel m_tabs = new WATabbedPanel();
    private final InventoryTree m_treeInventory;
    /**
     * Read only while the model is built; null accepts every object, both at the top level and
     * among hierarchy children.
     */
    private ISimpleObjectFilter m_filterNodes;
    /**
     * Applied to top-level objects only; null accepts every non-empty public type.
     */
    private IPublicTypeFilter m_filterTypes;
    private ISimpleObjectHierarchyModel m_hierarchy;
    /**
     * Orders the objects under each type node and each child list; null falls back to a
     * case-insensitive order by name.
     */
    private Comparator m_cmp;
    /**
     * Created lazily by refreshTrees and kept across refreshes; dispose releases it and sets the
     * field back to null.
     */
    private MdObjectStore m_store;

    public TabbedTreePanel(UserContextInterface userContext, boolean bShowColumnSortOption, boolean bAllowMultiSelection)
    {
        m_userContext = userContext;
        m_treeInventory = new InventoryTree();
        // The root is only the "Inventory" label, so hiding it makes the type nodes the visible
        // top level.
        m_treeInventory.setRootVisible(false);
        // The multi-selection flag picks discontiguous selection, so scattered objects can be
        // picked together; otherwise only one node can be selected at a time.
        m_treeInventory.getSelectionModel().setSelectionMode(bAllowMultiSelection
            ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION);
        WAPropertyTab tabInventory = new WAPropertyTab();
        tabInventory.setLayout(new BorderLayout());
        tabInventory.add(new JScrollPane(m_treeInventory), BorderLayout.CENTER);
        m_tabs.addTab("Inventory", tabInventory);
        setLayout(new BorderLayout());
        add(m_tabs, BorderLayout.CENTER);
    }

    public UserContextInterface getUserContext()
    {
        return m_userContext;
    }

    protected WATabbedPanel getTabbedPanel()
    {
        return m_tabs;
    }

    public void setNodeFilter(ISimpleObjectFilter filter)
    {
        m_filterNodes = filter;
    }

    public void setInventoryTypesFilter(IPublicTypeFilter filter)
    {
        m_filterTypes = filter;
    }

    public void setAdditionalHierarchyModel(ISimpleObjectHierarchyModel model)
    {
        m_hierarchy = model;
    }

    public void setTreeModelComparator(Comparator cmp)
    {
        m_cmp = cmp;
    }

    /**
     * Only the inventory tree reports selection changes; tabs added by subclasses need listeners
     * of their own.
     */
    public void addSelectionChangedListener(WsSelectionChangedListener lsnr)
    {
        m_treeInventory.addTreeSelectionListener(lsnr);
    }

    public void setDefaultAction(Action actDefault)
    {
        m_treeInventory.setDefaultAction(actDefault);
    }

    public void setEditable(boolean bEditable)
    {
        // Disabling the tree stops the user from changing the selection, but the tab stays
        // visible.
        m_treeInventory.setEnabled(bEditable);
    }

    /** The SimpleObjects selected in the Inventory tree. */
    public Object[] getSelectedObjects()
    {
        return m_treeInventory.getSelectedObjects();
    }

    /** Selects the nodes of the objects (by id). */
    public void setSelectedObjects(Object[] aObjects)
    {
        // Any earlier selection is dropped, so passing null or an empty array leaves nothing
        // selected.
        m_treeInventory.clearSelection();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) m_treeInventory.getModel().getRoot();
        for (int i = 0; aObjects != null && i < aObjects.length; i++)
        {
            if (!(aObjects[i] instanceof SimpleObject))
                continue;
            String sId = ((SimpleObject) aObjects[i]).getID();
            // Each requested object scans the whole tree depth-first, so an id that appears under
            // several parents selects every one of those nodes. An object with a null id matches
            // nothing.
            for (java.util.Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (node.getUserObject() instanceof SimpleObject && sId != null
                    && sId.equals(((SimpleObject) node.getUserObject()).getID()))
                {
                    TreePath path = new TreePath(node.getPath());
                    m_treeInventory.addSelectionPath(path);
                    // Scrolling after each match leaves the view on the last node selected.
                    m_treeInventory.scrollPathToVisible(path);
                }
            }
        }
    }

    /** Reads the repository's objects again and rebuilds the trees. */
    public void refreshTrees()
    {
        // A fresh root is built each time. If reading fails, this root stays empty and still
        // replaces the model, so an error clears the tree.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Inventory");
        try
        {
            if (m_store == null)
                m_store = Workspace.getMdFactory().createObjectStore();
            List lObjects = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
                m_store, Workspace.getWorkspace().getDefaultRepository().getFQID(), "Root", 0, null);
            // lTypes and lByType are parallel lists: the object list at index i belongs to the
            // type at index i, and types keep the order in which they are first met. For objects
            // A(Table), B(Library) and C(Table), lTypes becomes [Table, Library] and lByType
            // becomes [[A, C], [B]].
            List lTypes = new ArrayList();
            List lByType = new ArrayList();
            for (Iterator it = lObjects.iterator(); it.hasNext();)
            {
                SimpleObject obj = new MetadataSimpleObject((CMetadata) it.next());
                String sType = obj.getPublicType();
                // An object with no public type, or one rejected by either filter, gets no node at
                // all.
                if (sType == null || sType.length() == 0 || (m_filterTypes != null && !m_filterTypes.accept(sType))
                    || (m_filterNodes != null && !m_filterNodes.accept(obj)))
                    continue;
                int i = lTypes.indexOf(sType);
                if (i < 0)
                {
                    lTypes.add(sType);
                    lByType.add(new ArrayList());
                    i = lTypes.size() - 1;
                }
                ((List) lByType.get(i)).add(obj);
            }
            // Type nodes are added in first-met order, not sorted; only the objects under each
            // type node are sorted.
            for (int i = 0; i < lTypes.size(); i++)
            {
                DefaultMutableTreeNode typeNode = new DefaultMutableTreeNode(lTypes.get(i));
                root.add(typeNode);
                for (Iterator it = sort((List) lByType.get(i)).iterator(); it.hasNext();)
                    typeNode.add(createNode((SimpleObject) it.next()));
            }
        }
        catch (MdException ex)
        {
            MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        m_treeInventory.setModel(new DefaultTreeModel(root));
    }

    /**
     * Recurses through the hierarchy model. Children are requested only when the model says the
     * object's type has any, each child list is sorted, and a child the node filter rejects is
     * left out together with everything below it. The type filter is not applied here.
     */
    private DefaultMutableTreeNode createNode(SimpleObject obj)
    {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(obj);
        if (m_hierarchy != null && m_hierarchy.hasChildren(obj.getPublicType()))
            for (Iterator it = sort(m_hierarchy.getChildren(obj)).iterator(); it.hasNext();)
            {
                SimpleObject child = (SimpleObject) it.next();
                if (m_filterNodes == null || m_filterNodes.accept(child))
                    node.add(createNode(child));
            }
        return node;
    }

    private List sort(List l)
    {
        // Sorts the given list in place and returns that same list.
        Collections.sort(l, m_cmp != null ? m_cmp : new Comparator()
        {
            public int compare(Object a, Object b)
            {
                // String.valueOf turns a null name into the text "null", so such an object sorts
                // under that text instead of throwing.
                return String.valueOf(((SimpleObject) a).getName()).compareToIgnoreCase(String.valueOf(((SimpleObject) b).getName()));
            }
        });
        return l;
    }

    /** Lets go of the objects read. */
    public void dispose()
    {
        try
        {
            if (m_store != null)
                m_store.dispose();
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        // Clearing the field lets a later refreshTrees create a new store.
        m_store = null;
    }

    private static class InventoryTree extends AbstractBaseTree
    {
        InventoryTree()
        {
            // A placeholder model, shown until the first refreshTrees sets the real one.
            super(new DefaultTreeModel(new DefaultMutableTreeNode("Inventory")));
        }
    }
}
