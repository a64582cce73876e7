/*
 * Builds a read-only Swing tree that mirrors the clause structure of an SQL transform. The root
 * holds the transform, each clause becomes a child, and subqueries, create targets and FROM
 * sources are expanded below their clauses. populate() clears the root and walks the transform's
 * clauses, while populate(parent, clauses) and addSource call each other so that nested subqueries
 * and join chains appear at any depth. Every node goes in through addNode, which appends it as the
 * parent's last child and marks it non-editable. findNode searches the built tree depth-first by
 * object identity, and most other tree-model hooks are left empty or return null.
 */
package com.ralnoro.wadmin.transforms.sql.editor;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.transforms.common.IGroupBy;
import com.ralnoro.etl.models.job.transforms.common.IOrderBy;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IFromContainer;
import com.ralnoro.etl.models.job.transforms.sql.IHaving;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISQLCreateStatement;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.IWhere;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.jobeditor.diagram.DiagramPanel;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.tree.AbstractTreeModel;
import com.ralnoro.workspace.models.tree.AbstractTreeNode;
import com.ralnoro.workspace.models.tree.IDataTreeNode;
import com.ralnoro.workspace.models.tree.ITreeNode;
import com.ralnoro.workspace.models.tree.ITreeNodeFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class NavigatorTreeModel
	extends AbstractTreeModel
{
	/**
	 * Resource bundle read only by getTableName, for the combined name-and-alias label.
	 */
	private static final WAdminResource bundle = WAdminResource.getBundle(NavigatorTreeModel.class);

	/**
	 * The transform whose clauses fill the tree; it is set in the constructor and no setter
	 * replaces it.
	 */
	private ISQLTransform m_model;

	/**
	 * Construct a new NavigatorTree Model
	 * @param model ISQLTransform the SQL transform shown in the tree
	 */
	public NavigatorTreeModel(ISQLTransform model)
	{
		super(Workspace.getWorkspace().getUserContext(), null);
		m_model = model;
		// The root is labelled with the transform's own name and has no children until populate()
		// is called.
		ElementNode treeRoot = new ElementNode(
				m_model,
				m_model.getName());
		treeRoot.setTreeModel(this);

		setRoot(treeRoot);
		treeRoot.setEditable(false);
	}

	public void populate() 
	{
		ElementNode nodeRoot = (ElementNode) getRoot();

		// Clearing the root and firing a structure change before re-adding means a second
		// populate() call rebuilds the tree instead of adding duplicate nodes.
		nodeRoot.removeAllChildren();
		nodeStructureChanged(nodeRoot);

		populate(nodeRoot, m_model.getClauses());
	}

	public ISQLTransform getTransformModel()
	{
		return m_model;
	}

	protected void addCreatedObjects(Map objectsMap) 
	{
	}

	protected void updateModifiedObjects(Map objectsMap) 
	{
	}

	/**
	 * Appends one node per clause in array order and picks the first matching type branch, so a
	 * clause that implements several interfaces is handled by the earliest one. For example, a
	 * select with two subqueries gets two "Subquery" children, and each is filled by a recursive
	 * call on that subquery's clauses. The clauses array must not be null.
	 */
	public void populate(
			ElementNode parent,
			IClause[] clauses)
	{
		for (int index = 0; index < clauses.length; index++)
		{
			IClause clause = clauses[index];

			ElementNode node = new ElementNode(clause, getNodeName(clause));
			addNode(
					parent,
					node);
			
			// Group by and Order by nodes are always leaves, and their contents are not expanded.
			if (clause instanceof IGroupBy || clause instanceof IOrderBy)
				node.setAllowsChildren(false);
			else if (clause instanceof ISQLCreateStatement)
			{
				ISQLCreateStatement create = (ISQLCreateStatement) clause;
				IDataObject target = create.getDataTarget();
				// A create statement with no target keeps an empty node that still allows
				// children.
				if (target != null)
				{
					ElementNode nodeTarget = new ElementNode(
						target,
						getNodeName(target));
					addNode(
						node,
						nodeTarget);
					nodeTarget.setAllowsChildren(false);
				}
			}
			else if (clause instanceof ISelectResultsContainer)
			{
				ISubquery[] alSubqueries = ((ISelectResultsContainer) clause).getSubqueries();
				// A select with no subqueries is shown as a leaf.
				if (alSubqueries.length == 0)
					node.setAllowsChildren(false);

				for (int i = 0; i < alSubqueries.length; i++)
				{
					ISubquery subquery = alSubqueries[i];
					ElementNode nodeChild = new ElementNode(subquery, "Subquery");
			
					addNode(node, nodeChild);
					populate(nodeChild, subquery.getClauses());
				}
			}
			else if (clause instanceof IFromContainer)
			{
				IFromContainer from = (IFromContainer) clause;
				ISQLSource source = from.getSourceOfFrom();
				// FROM allows children even when its source is null, because addSource then
				// returns without adding anything.
				node.setAllowsChildren(true);
				addSource(
					node,
					source);
			}
			else if (clause instanceof ISQLBooleanExpressionContainer)
			{
				ISubquery[] alSubqueries = ((ISQLBooleanExpressionContainer) clause).getSubqueries();
				if (alSubqueries.length == 0)
					node.setAllowsChildren(false);

				for (int i = 0; i < alSubqueries.length; i++)
				{
					ISubquery subquery = alSubqueries[i];
					ElementNode nodeChild = new ElementNode(subquery, "Subquery");
				
					addNode(
							node,
							nodeChild);
					populate(nodeChild, subquery.getClauses());
				}
			}
		}
	}

	/**
	 * Each node becomes the parent's last child, so siblings keep the order in which they were
	 * added.
	 */
	public void addNode(
			ElementNode parent,
			ElementNode node)
	{
		node.setEditable(false);
		insertNodeInto(
				node, 
				parent,
				parent.getChildCount());
	}

	/**
	 * Flattens a join tree into siblings under parentNode in the order left side, join, right
	 * side. For example, (A join B) join C recurses on the left join first and yields A, join1, B,
	 * join2, C as five siblings. Table sources are leaves, and subqueries are expanded
	 * recursively.
	 */
	public void addSource(
			ElementNode parentNode,
			ISQLSource source)
	{
		if (source == null)
			return;
		

		if (source instanceof ISourceTable)
		{
			ElementNode node = new ElementNode(source);
			node.setAllowsChildren(false);
			addNode(parentNode, node);
		}
		else if (source instanceof ISubquery)
		{
			ElementNode nodeChild = new ElementNode(source, "Subquery");
			addNode(parentNode, nodeChild);
			populate(nodeChild, ((ISubquery) source).getClauses());				
		}
		else if (source instanceof IJoin)
		{
			IJoin join = (IJoin) source;

			ISQLSource leftSide = join.getLeftSide();

			if (leftSide != null)
			{
				if (leftSide instanceof IJoin)
					addSource(parentNode, leftSide);
				else if (leftSide instanceof ISubquery)
				{
					ElementNode nodeChild = new ElementNode(leftSide, "Subquery");
					addNode(parentNode, nodeChild);
					populate(nodeChild, ((ISubquery) leftSide).getClauses());				
				}
				else
				{
					ElementNode node = new ElementNode(leftSide);
					node.setAllowsChildren(false);
					addNode(parentNode, node);
				}
			}
	
			ElementNode joinNode = new ElementNode(join);
			addNode(parentNode, joinNode);
			// Only explicit joins list subqueries; an implicit join node is always a leaf.
			if (!join.useImplicit())
			{
				ISubquery[] alSubqueries = join.getSubqueries();
				if (alSubqueries.length == 0)
					joinNode.setAllowsChildren(false);
	
				for (int i = 0; i < alSubqueries.length; i++)
				{
					ISubquery subquery = alSubqueries[i];
					ElementNode nodeChild = new ElementNode(subquery, "Subquery");
					addNode(joinNode, nodeChild);
				
					populate(nodeChild, subquery.getClauses());
				}
			}
			else
				joinNode.setAllowsChildren(false);
	
	
			ISQLSource rightSide = join.getRightSide();
	
			if (rightSide != null)
			{
				if (rightSide instanceof IJoin)
					addSource(parentNode, rightSide);
				else if (rightSide instanceof ISubquery)
				{
					ElementNode nodeChild = new ElementNode(rightSide, "Subquery");
					addNode(parentNode, nodeChild);
					populate(nodeChild, ((ISubquery) rightSide).getClauses());				
				}
				else
				{
					ElementNode node = new ElementNode(rightSide);
					node.setAllowsChildren(false);
					addNode(parentNode, node);
				}
			}
		}
	}

	/**
	 * Checks the clause types in a fixed order and returns the first match. Source and physical
	 * tables get a label from getTableName, and any other object falls back to its own name.
	 */
	protected String getNodeName(IObject object)
	{
		if (object instanceof ISQLCreateStatement)
			return "Create";
		if (object instanceof ISelectResultsContainer)
			return "Select";
		if (object instanceof IFromContainer)
			return "From";
		if(object instanceof IWhere)
			return "Where";
		if(object instanceof IHaving)
			return "Having";
		if(object instanceof IOrderBy)
			return "Order by";
		if(object instanceof IGroupBy)
			return "Group by";
		if (object instanceof ISourceTable || object instanceof IPhysicalTable)
			return getTableName((ITable) object);

		return object.getName();
	}

	/**
	 * The name always comes from the physical table. For a source table the alias is its alias
	 * name, or the table's SAS name if that alias is empty; a physical table always uses its SAS
	 * name. The aliased table must be an IPhysicalTable, or the cast fails. The combined label is
	 * used only when the diagram preference to include physical names is on.
	 */
	protected String getTableName(ITable table)
	{
		String sName = "";
		String sAlias = "";
		if (table instanceof ISourceTable)
		{
			ISourceTable source = (ISourceTable) table;
			IPhysicalTable pTable = (IPhysicalTable) source.getAliasedTable();
			sName = pTable.getName();
			sAlias = source.getAliasName();
			if (sAlias.length() < 1)
				sAlias = pTable.getSASTableName();
		}
		else
		{
			IPhysicalTable pTable = (IPhysicalTable) table;
			sName = pTable.getName();
			sAlias = pTable.getSASTableName();
		}

		if (DiagramPanel.isUserPreferenceToIncludePhysicalName())
		{
			sName = bundle.formatString(
				"SQLPhysicalTableAdapter.Name.txt",
				sName,
				sAlias);
		}

		return sName;
	}

	/**
	 * Compares with == rather than equals, returns the first match in pre-order from the root, and
	 * returns null if no node holds the object.
	 */
	public ElementNode findNode(IObject object)
	{
		return findNode((IDataTreeNode) getRoot(), object);
	}

	public ElementNode findNode(
		IDataTreeNode node,
		IObject object)
	{
		if (node instanceof ElementNode &&
			node.getData() == object)
		{
			return (ElementNode) node;
		}

		for (int index = 0; index < node.getChildCount(); index++)
		{
			// Assumes every child node implements IDataTreeNode.
			ElementNode child = findNode((IDataTreeNode) node.getChildAt(index), object);
			if (child != null)
				return child;
		}

		return null;
	}	

	/**
	 * Tree node that wraps one model object. It cannot be deleted or expanded on demand, and it is
	 * never reported as a folder.
	 */
	private class ElementNode 
		extends AbstractTreeNode
		implements IDataTreeNode
	{
		private IObject m_element;

		public ElementNode(IObject element)
		{
			super(getNodeName(element));
			m_element = element;
		}

		public ElementNode(IObject element, String name)
		{
			super(name);
			m_element = element;
		}

		public boolean delete()
		{
			return false;
		}

		public Object getData()
		{
			return m_element;
		}

		public String getID()
		{
			return m_element.getID();
		}

		/**
		 * Clauses report their clause type; any other wrapped object is cast to ITable for its
		 * public type.
		 */
		public String getType()
		{
			if(m_element instanceof IClause)
				return (((IClause) m_element).getClauseType().getType());
			else 
				return (((ITable) m_element).getPublicType());
		}

		public void expand()
		{
		}

		public void update()
		{
		}

		/**
		 * Select and create nodes cannot be removed; every other node reports that deletion is
		 * allowed.
		 */
		public boolean isDeleteAllowed()
		{
			if (m_element instanceof ISelectResultsContainer ||
				m_element instanceof ISQLCreateStatement)
				return false;

			return true;
		}

		public boolean isRenameAllowed()
		{
			if (m_element instanceof ITable)
				return false;

			return true;
		}

		public boolean isValidName(String sNewName)
		{
			return true;
		}

		/**
		 * Only clauses change their name. Tables are already refused by isRenameAllowed, so a
		 * rename on them has no effect.
		 */
		public void rename(String sNewName)
		{
			if (m_element instanceof IClause)
			{
				m_element.setName(sNewName);
			}
		}

		/**
		 * Looks up an icon by the node's display label first (such as "Where" or "Subquery"). If
		 * there is none, it uses the wrapped type: create and FROM get a folder, a join gets an
		 * icon for its join type, a table gets a table icon, and anything else gets a folder.
		 */
		public Icon getIcon()
		{
			Icon icon = JoinEditorIcons.getIcon(getName());
			if (icon != null)
				return icon;

			if (m_element instanceof ISQLCreateStatement)
				return AppIconFactory.getInstance().getIconForPublicType("Folder");

			if (m_element instanceof IFromContainer)
				return AppIconFactory.getInstance().getIconForPublicType("Folder");

			if (m_element instanceof IJoin)
			{
				IJoin join = (IJoin) m_element;
				return JoinEditorIcons.getIcon(join.getJoinType());
			}

			if (m_element instanceof ITable)
			{
				return JoinEditorIcons.getTableIcon((ITable) m_element);
			}

			return AppIconFactory.getInstance().getIconForPublicType("Folder");
		}
		
		public boolean isFolder()
		{
			return false;
		}
	}

	/**************************************************************************
	 * These methods do nothing in this model.
	 */
	protected void removeDeletedObjects(String[] aFQIDs)
	{		
	}

	public void addChild(IDataTreeNode newNode)
	{		
	}

	public void addChildren(ITreeNode parentNode)
	{		
	}

	public void addChild(
		ITreeNode newNode,
		ITreeNode newParentNode)
	{		
	}

	public ITreeNode createNode(Object userObject)
	{
		return null;
	}

	public void dispose()
	{
		super.dispose();
	}

	public List findNodes(String sFQID)
	{
		// Returns an empty list rather than null, unlike the other lookup hooks here.
		return new ArrayList();
	}

	public List findParentNodes(SimpleBrowseObject object)
	{
		return null;
	}

	public Comparator getNodeComparator()
	{
		return null;
	}

	public ITreeNodeFactory getNodeFactory()
	{
		return null;
	}

	public ISimpleObjectFilter getNodeFilter()
	{
		return null;
	}

	public UserContextInterface getUserContext()
	{
		return null;
	}

	public boolean isValidObject(SimpleBrowseObject simpleObj)
	{
		return false;
	}

	public boolean isValidParent(
		ITreeNode parentNode,
		ITreeNode childNode)
	{
		return false;
	}

	public void removeAllChildren(ITreeNode node)
	{		
	}

	public void removeChild(ITreeNode node)
	{		
	}

	public void setNodeComparator(Comparator comparator)
	{		
	}

	public void setNodeFactory(ITreeNodeFactory nodeFactory)
	{		
	}

	public void setNodeFilter(ISimpleObjectFilter nodeFilter)
	{		
	}
}
