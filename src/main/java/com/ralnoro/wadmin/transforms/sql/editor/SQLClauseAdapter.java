package com.ralnoro.wadmin.transforms.sql.editor;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.ITransformNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.UserWrittenIndicatorButton;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WsDecoratableIcon;

import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The SQLClauseAdapter provides graphical rendering and interaction details
 * for IClause objects in the diagram.  
 */
public class SQLClauseAdapter
	implements ITransformNodeAdapter
{
	private Action m_actDefault;
	private Action m_actDelete;
	private IClause m_clause;
	private List m_indicatorButtons;
	private IIndicatorButton m_userWrittenIndicator;
	private WsDecoratableIcon m_icon;

	public SQLClauseAdapter(IClause clause)
	{
		m_clause = clause;		
		m_icon = new WsDecoratableIcon();
	
		createIndicatorButtons();
	}
	
	public IObject getObject()
	{
		return m_clause;
	}
	
	/**
	 * Indicator visibility is not recomputed here; it changes on the next updateIndicatorButtons
	 * call.
	 */
	public void setObject(IClause clause)
	{
		m_clause = clause;
	}

	/**
	 * Returns the name of the clause.
	 * @return java.lang.String
	 */
	public java.lang.String getName()
	{
		return m_clause.getName();
	}

	/**
	 * Returns the text to display in the title bar.
	 * @return java.lang.String
	 */
	public java.lang.String getTitleText()
	{
		return m_clause.getName();
	}

	/**
	 * Returns the description of the clause.
	 * @return java.lang.String
	 */
	public java.lang.String getDescription()
	{
		return m_clause.getDescription();
	}

	public javax.swing.Icon getDecoratedIcon(int size)
	{
		return getIcon(size);
	}

	/**
	 * Returns the 16x16 icon.
	 * @return javax.swing.Icon
	 */
	public javax.swing.Icon getIcon()
	{
		return getIcon(16);
	}
	
	/**
	 * The list and the field hold the same button instance, so the visibility set in
	 * updateIndicatorButtons is what the diagram shows. The constructor calls this, so both are
	 * non-null.
	 */
	protected void createIndicatorButtons()
	{
		m_indicatorButtons = new ArrayList();
		
		m_userWrittenIndicator = new UserWrittenIndicatorButton();

		m_indicatorButtons.add(m_userWrittenIndicator);
	}
	
	public List getIndicatorButtons()
	{
		return m_indicatorButtons;
	}
	
	/**
	 * Shows the user written indicator when the clause uses user written code.
	 */
	public void updateIndicatorButtons()
	{
		boolean visible = false;
		
		if (m_clause instanceof ISQLBooleanExpressionContainer)
		{
			ISQLBooleanExpressionContainer c = (ISQLBooleanExpressionContainer) m_clause;
			visible = c.isUsingUserWrittenCode();
		}
		
		m_userWrittenIndicator.setVisible(visible);
	}

	/**
	 * Only sizes 16 and 24 are accepted, and both return the same diagram icon; any other size
	 * throws IllegalArgumentException. getDecoratedIcon and getIcon() delegate here and follow the
	 * same rule.
	 */
	public javax.swing.Icon getIcon(int size)
	{
		if (size == 16)
			return JoinEditorIcons.getIconForDiagram(getClauseTypeString());
		else if (size == 24)
			return JoinEditorIcons.getIconForDiagram(getClauseTypeString());
		else
			throw new IllegalArgumentException("unable to load icon of size " + size + " for " + getName());
	}

	public java.net.URL getIconURL()
	{
		return JoinEditorIcons.getIconURLForDiagram(getClauseTypeString());
	}

	/**
	 * Same size rule as getIcon(int): 16 and 24 give the same URL, others throw.
	 */
	public java.net.URL getIconURL(int size)
	{
		if (size == 16)
			return JoinEditorIcons.getIconURLForDiagram(getClauseTypeString());
		else if (size == 24)
			return JoinEditorIcons.getIconURLForDiagram(getClauseTypeString());
		else
			throw new IllegalArgumentException("unable to load icon URL of size " + size + " for " + getName());
	}

	/**
	 * A join is keyed by its join type instead of its clause type, so each kind of join gets its
	 * own diagram icon.
	 */
	protected String getClauseTypeString()
	{
		String clause = m_clause.getClauseType().getType();
		if (m_clause instanceof IJoin)
			clause = ((IJoin) m_clause).getJoinType();

		return clause;
	}

	/**
	 * Returns the tooltip text.
	 * @return java.lang.String
	 */
	public java.lang.String getToolTipText()
	{
		return m_clause.getName();
	}

	/**
	 * Gets the property tabs that should be used to display the properties
	 * associated with the job node.
	 */
	protected WAPropertyTab[] getPropertyTabs()
	{
		return null;
	}

	public void setDefaultAction(Action actDefault)
	{
		m_actDefault = actDefault;
	}

	/**
	 * @return javax.swing.Action
	 */
	public Action getDefaultAction()
	{
		return m_actDefault;
	}

	/**
	 * @param actDelete The actDelete to set.
	 */
	public void setDeleteAction(Action actDelete)
	{
		m_actDelete = actDelete;
	}

	/**
	 * @return Returns the actDelete.
	 */
	public Action getDeleteAction()
	{
		return m_actDelete;
	}

	/**
	* Always returns false.
	*/
	public boolean connectToInput(
		IObject obj,
		int portIndex)
	{
		return false;
	}

	/**
	* Always returns false.
	*/
	public boolean connectToOutput(
		IObject obj,
		int portIndex)
	{
		return false;
	}

	/**
	* Always returns false.
	*/
	public boolean disconnectFromInput(
		IObject obj,
		int portIndex)
	{
		return false;
	}

	/**
	* Always returns false.
	*/
	public boolean disconnectFromOutput(
		IObject obj,
		int portIndex)
	{
		return false;
	}

	/**
	 * No input port descriptions are provided.
	 */
	public IPortDescription[] getInputPortDescriptions()
	{
		return null;
	}

	/**
	 * For a join, the left side is port 0 and the right side is port 1.
	 */
	public int getInputPortIndex(IObject obj)
	{
		if(m_clause instanceof IJoin)
		{
			IJoin join = (IJoin) m_clause;
			if(join.getLeftSide() == obj) return 0;
			else if(join.getRightSide() == obj) return 1;
		}
		return 0;
	}

	public WAPropertyTab getNodeDetailsPanel()
	{
		return null;
	}

	public IPortDescription[] getOutputPortDescriptions()
	{
		return null;
	}

	public int getOutputPortIndex(IObject obj)
	{
		return 0;
	}

	/**
	 * The SQL transformation whose query holds the clause.
	 */
	public ITransform getTransform()
	{
		return m_clause.getParentQuery() != null ? m_clause.getParentQuery().getTransformModel() : null;
	}

	/**
	 * A clause has no port descriptions, so no port is added, deleted or changed.
	 */
	public IPortDescription addInputPortDescription(Object additionalInfo)
	{
		return null;
	}

	public IPortDescription addOutputPortDescription(Object additionalInfo)
	{
		return null;
	}

	public int deleteInputPort(Object additionalInfo)
	{
		return -1;
	}

	public int deleteOutputPort(Object additionalInfo)
	{
		return -1;
	}

	public List updateInputPort(Object additionalInfo)
	{
		return null;
	}

	public List updateOutputPort(Object additionalInfo)
	{
		return null;
	}

	/**
	 * No popup menu items; see addContextMenuItems.
	 */
	public JMenuItem[] getPopupMenuItems()
	{
		return null;
	}
	
	/**
	 * Use to add menu items to the popup menu when a user
	 * does a right click on the node.
	 * @param mnuPopup
	 */
	public void addContextMenuItems(javax.swing.JPopupMenu mnuPopup)
	{
	}
	/**
	 * Subqueries cannot be connected to an input.
	 */
	public boolean isValidConnectToInput(
		IObject obj,
		int portIndex)
	{
		if (m_clause instanceof ISubquery)
			return false;
	
		return true;
	}
	/**
	 * Output connections are always valid.
	 */
	public boolean isValidConnectToOutput(
		IObject obj,
		int portIndex)
	{
		return true;
	}
	/**
	 * No properties dialog is shown; always returns -1.
	 */
	public int showPropertiesDialog(Window wdwParent)
	{
		return -1;
	}

	public boolean isLayoutRequired()
	{
		return false;
	}

	public boolean isAutomaticAddToControlFlow()
	{
		return false;
	}

	/**
	 * Use this method to indicate ports, etc may be connected
	 * while the transform (and all the nodes contained within)
	 * are being drawn.
	 */
	public boolean isValidToConnectInputOnRedraw(IObject obj)
	{
		return true;
	}

	/**
	 * Use this method to indicate ports, etc may be connected
	 * while the transform (and all the nodes contained within)
	 * are being drawn.
	 */
	public boolean isValidToConnectOutputOnRedraw(IObject obj)
	{
		return true;
	}
	public String getInvalidConnectOutputMessage(
		IObject obj,
		int portIndex)
	{
		return null;
	}
	public String getInvalidConnectInputMessage(
		IObject obj,
		int portIndex)
	{
		return null;
	}

	public String getNodeType()
	{
		return null;
	}

	public String getNodeTypeDescription()
	{
		return null;
	}
}
