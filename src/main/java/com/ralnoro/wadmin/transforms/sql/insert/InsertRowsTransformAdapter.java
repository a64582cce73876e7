package com.ralnoro.wadmin.transforms.sql.insert;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLPort;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.PortDescriptionFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.AbstractDataTransformAdapter;
import com.ralnoro.wadmin.transforms.sql.AliasNameDialog;
import com.ralnoro.wadmin.transforms.sql.insert.visuals.InsertRowsSetPropertyTab;
import com.ralnoro.wadmin.visuals.common.ConditionActionsTab;
import com.ralnoro.wadmin.visuals.common.GeneralTab;
import com.ralnoro.wadmin.visuals.common.MappingsTab;
import com.ralnoro.wadmin.visuals.common.NotesTab;
import com.ralnoro.wadmin.visuals.common.OptionsTab;
import com.ralnoro.wadmin.visuals.common.ParameterTab;
import com.ralnoro.wadmin.visuals.common.PrePostCodeTab;
import com.ralnoro.wadmin.visuals.common.ProcessTab;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.wadmin.visuals.common.TransformTableOptionsTab;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The InsertRowsTransformAdapter is the diagram adapter for the InsertRowsTransformModel class.
 */
public class InsertRowsTransformAdapter extends AbstractDataTransformAdapter {
	private static final WAdminResource bundle = WAdminResource.getBundle(InsertRowsTransformAdapter.class);
	/**
	 * Icons and icon URLs are looked up once, when the class loads, and only for sizes 16 and 24;
	 * getIcon and getIconURL accept only these two sizes.
	 */
	private static final Icon ICON_SMALL = AppIconFactory.getAppInstance().getIconForTransformation(InsertRowsTransformModel.getTransformTypeID(), 16);// small icon
	private static final Icon ICON_MEDIUM = AppIconFactory.getAppInstance().getIconForTransformation(InsertRowsTransformModel.getTransformTypeID(), 24);// medium icon
	private static final URL ICON_URL_SMALL = AppIconFactory.getAppInstance().getIconURLForTransformation(InsertRowsTransformModel.getTransformTypeID(), 16);// small icon URL
	private static final URL ICON_URL_MEDIUM = AppIconFactory.getAppInstance().getIconURLForTransformation(InsertRowsTransformModel.getTransformTypeID(), 24);// medium icon URL
	/**
	 * This is the same object passed to super, kept here with its concrete type so the
	 * insert-specific model methods can be called.
	 */
	private InsertRowsTransformModel m_transform;
	private WsAbstractToggleAction m_actAutoJoinConditions;

	/**
	 * Instantiates a new InsertRowsTransformAdapter.
	 * 
	 * @param transform
	 *            the transformation model to be adapted
	 */
	public InsertRowsTransformAdapter(InsertRowsTransformModel transform) {
		super(transform);
		m_transform = transform;
		// A single toggle action is created per adapter and reused by every popup menu that
		// addContextMenuItems builds.
		m_actAutoJoinConditions = new AutoJoinConditionsAction();
	}

	/* (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter#getIcon(int) */
	public Icon getIcon(int size) {
		// Only sizes 16 and 24 are supported; any other size throws instead of falling back to a
		// default icon.
		if (size == 16) {
			return ICON_SMALL;
		} else if (size == 24) {
			return ICON_MEDIUM;
		}
		throw new IllegalArgumentException("unable to load icon of size " + size + " for " + getName());
	}

	/* (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter#getIconURL(int) */
	public URL getIconURL(int size) {
		if (size == 16) {
			return ICON_URL_SMALL;
		} else if (size == 24) {
			return ICON_URL_MEDIUM;
		}
		throw new IllegalArgumentException("unable to load icon URL of size " + size + " for " + getName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter#addInputPortDescription(java.lang.Object)
	 */
	public IPortDescription addInputPortDescription(Object obj) {
		// Anything that is not an ISQLPort, including null, gets no port description.
		if ((obj != null) && (obj instanceof ISQLPort)) {
			return createInputPortDescription((ISQLPort) obj);
		}
		return null;
	}

	/**
	 * Creates the port description for an SQL port; the index is ignored.
	 */
	public IPortDescription addInputPortDescription(Object obj, int inputPortIndex) {
		// The index is ignored, so this behaves exactly like the one-argument overload.
		if ((obj != null) && (obj instanceof ISQLPort)) {
			return createInputPortDescription((ISQLPort) obj);
		}
		return null;
	}

	/**
	 * Creates a data input port description named after the given port.
	 */
	private IPortDescription createInputPortDescription(ISQLPort portModel) {
		// The description is named after the SQL port; a later rename goes through
		// updateInputPort.
		return PortDescriptionFactory.getInstance().createDataInputPortDescriptionForDataTransform(portModel.getName(), 1, DEFAULT_TABLE_TYPES);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter#getInputPortDescriptions()
	 */
	public IPortDescription[] getInputPortDescriptions() {
		ISQLPort[] aSourcePorts = m_transform.getPortDescriptions();
		// There is one slot more than there are SQL ports because diagram index 0 is the control
		// port; with 3 SQL ports the array holds 4 entries and SQL port i sits at i + 1.
		IPortDescription[] aPortDesc = new IPortDescription[aSourcePorts.length + 1];
		aPortDesc[0] = PortDescriptionFactory.getInstance().createControlInputPortDescriptionForTransform();
		for (int i = 0; i < aSourcePorts.length; i++) {
			ISQLPort srcPort = aSourcePorts[i];
			aPortDesc[i + 1] = createInputPortDescription(srcPort);
		}
		return aPortDesc;
	}

	/**
	 * Gets the index of the input port of the transform that is currently connected with obj. Please note that port index 0 is the control port.
	 * 
	 * @param obj
	 *            the IObject
	 * 
	 * @return the index of the input port of the transform for obj, or -1 if obj is not a data object
	 */
	public int getInputPortIndex(IObject obj) {
		if (obj instanceof IDataObject) {
			// Adding 1 turns the transform's port position into a diagram port index, skipping the
			// control port at 0.
			return m_transform.findInSourcePort((IPhysicalTable) obj) + 1;
		}
		return -1;
	}

	/* (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter#getInputPortIndexes(com.ralnoro.etl.models.IObject) */
	public int[] getInputPortIndexes(IObject obj) {
		// There is one entry per query source table that refers to obj, so a table used twice
		// under different aliases yields two indexes. A source table with no matching port leaves
		// its entry at the array default of 0. A non-data object returns null, not an empty array.
		if (obj instanceof IDataObject) {
			ISourceTable[] alSources = m_transform.getQuery().findInAllQuerySourceTables((ITable) obj);
			int[] alInts = new int[alSources.length];
			for (int index = 0; index < alSources.length; index++) {
				ISourceTable srcTable = alSources[index];
				ISQLPort[] alPorts = m_transform.getPortDescriptions();
				for (int iPort = 0; iPort < alPorts.length; iPort++) {
					ISQLPort port = alPorts[iPort];
					IObject object = port.getObject();
					// Ports are matched by identity, not equals, so only the exact source table
					// object counts.
					if (object == srcTable) {
						alInts[index] = iPort + 1;
						break;
					}
				}
			}
			return alInts;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter#isValidConnectToInput(java.lang.Object, int)
	 */
	public boolean isValidConnectToInput(IObject obj, int portIndex) {
		// Port 0 accepts only transforms as control flow; ports 1 and up accept only data objects,
		// and negative indexes are always rejected.
		if (portIndex == 0) {
			if (obj instanceof ITransform) {
				return true;
			}
		} else {
			if (portIndex >= 1 && obj instanceof IDataObject) {
				return true;
			}
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractDataTransformAdapter#connectToInput(java.lang.Object, int)
	 */
	@Override
	public boolean connectToInput(IObject obj, int portIndex) {
		// Index 0 throws here rather than returning false, so callers must not route control-flow
		// connections through this method.
		if (portIndex == 0) {
			throw new IllegalArgumentException("connect to control port not supported");
		} else
			if ((portIndex > 0) && (obj instanceof IDataObject)) {
				// check if the source table has already been used in the query, if yes prompt for alias
				String aliasName = "";
				// The search covers every source table in the query tree. A table already in use
				// triggers a prompt for an alias so the new reference can be told apart from the
				// existing one.
				ISourceTable[] aSources = m_transform.getQuery().findInAllQuerySourceTables((ITable) obj);
				if (aSources.length > 0) {
					// this source table already exists
					// prompt user for alias name
					AliasNameDialog dlg = new AliasNameDialog();
					dlg.setDefault((IPhysicalTable) obj);
					// Only dialog result 0 takes the typed alias; any other result keeps the empty
					// alias, and the table is still added.
					if (dlg.showDialog() == 0) {
						aliasName = dlg.getAliasText();
					}
				}
				m_transform.addAliasedDataSource(portIndex, (IDataObject) obj, aliasName);
				return true;
			}
		return false;
	}

	/* (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter#updateInputPort(java.lang.Object) */
	public List updateInputPort(Object obj) {
		// On success the list holds two items: the diagram port index (autoboxed) and the port
		// name. It is null when obj is not one of this transform's ports.
		List lRtn = new ArrayList(2);
		if ((obj != null) && (obj instanceof ISQLPort)) {
			int iIndex = m_transform.getPortDescriptionList().indexOf(obj);
			if (iIndex > -1) {
				// 0 is control port: need to increase index by 1
				int iPortIndex = iIndex + 1;
				lRtn.add(iPortIndex);
				lRtn.add(((ISQLPort) obj).getName());
				return lRtn;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractDataTransformAdapter#disconnectFromInput(java.lang.Object, int)
	 */
	@Override
	public boolean disconnectFromInput(IObject obj, int portIndex) {
		if (portIndex == 0) {
			throw new IllegalArgumentException("connect to control port not supported");
		}
		else if ((portIndex > 0) && (obj instanceof IDataObject)) {
			// Removing the source and renaming the port are grouped into one compound undo step.
			// The finally block keeps the start/end pair balanced even if the removal throws.
			m_transform.getModel().startCompoundUndoable();
			try {
				m_transform.removeQuerySourceTable(portIndex);
				// Once its table is removed, the port falls back to the generic input-port tooltip
				// text.
				m_transform.updatePortDescriptionName(portIndex, bundle.getString("AbstractDataTransformAdapter.InputDataPort.ToolTip.txt"));
			} finally {
				m_transform.getModel().endCompoundUndoable();
			}
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter#deleteInputPort(java.lang.Object)
	 */
	public int deleteInputPort(Object obj) {
		if ((obj != null) && (obj instanceof ISQLPort)) {
			int iPort = m_transform.getPortDescriptionList().indexOf(obj);
			if (iPort > -1) {
				// 0 is control port: need to increase index by 1
				return (iPort + 1);
			}
		}
		return -1;
	}

	/**
	 * Returns the given input port index if it is positive, otherwise the index of the port in the transform, or -1.
	 */
	public int deleteInputPort(Object obj, int inputPortIndex) {
		if ((obj != null) && (obj instanceof ISQLPort)) {
			// A positive index supplied by the caller wins over the lookup; 0 or a negative value
			// falls back to searching the port list.
			if (inputPortIndex > 0) {
				return inputPortIndex;
			}
			int iPort = m_transform.getPortDescriptionList().indexOf(obj);
			if (iPort > -1) {
				// 0 is control port: need to increase index by 1
				return (iPort + 1);
			}
		}
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter#isMappingAutomatically(int)
	 */
	public boolean isMappingAutomatically(int iPortIndex) {
		// Mapping and propagation follow the same rule, shared with isPropagatingAutomatically.
		return determineMappingAndPropagating(iPortIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter#isPropagatingAutomatically(int)
	 */
	public boolean isPropagatingAutomatically(int iPortIndex) {
		return determineMappingAndPropagating(iPortIndex);
	}

	/**
	 * Returns false if the port belongs to a query other than the transform's own query, true otherwise.
	 */
	private boolean determineMappingAndPropagating(int iPortIndex) {
		// first check if it is the control port
		if (iPortIndex == 0) {
			// Index 0 is the control port and is always reported as automatic.
			return true;
		}
		// first get the query from the transform
		IQuery query = m_transform.getQuery();
		// now get the SQL port from this query
		ISQLPort[] alPorts = m_transform.getPortDescriptions();
		// Subtracting 1 converts the diagram index back to the transform's port position; an index
		// past the last port throws ArrayIndexOutOfBoundsException.
		ISQLPort port = alPorts[iPortIndex - 1];
		// now get the object that is the container for this port
		IObject container = port.getObjectContainer();
		IQuery portQuery = null;
		// A port whose join or query belongs to a different query than the transform's own, such
		// as a subquery, turns off automatic mapping and propagation. Any other container type, or
		// none, counts as automatic.
		if (container instanceof IJoin) {
			// get the query this join belongs to
			portQuery = ((IJoin) container).getParentQuery();
		} else
			if (container instanceof IQuery) {
				// see if the parent SQLQuery is the same as the one we have - if not, there is a sub query between
				portQuery = (IQuery) container;
			}
		if (portQuery != null) {
			if (portQuery != query) {
				return false;
			}
		}
		return true;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter#getPropertyTabs()
	 */
	public WAPropertyTab[] getPropertyTabs() {
		OptionsTab optionTab = null;
		try {
			// Any of the checked exceptions caught below, whether from this tab or the ones after
			// it, aborts the whole tab list.
			optionTab = new OptionsTab(m_transform.getOptionModel(), "options_tab_loader", false);
			optionTab.setHelpProduct("wdb");
			optionTab.setHelpTopic("sql_qrybld_options");
			TransformTableOptionsTab tableOptionsTab = new TransformTableOptionsTab(m_transform, null, false);
			List lTabs = new ArrayList();
			lTabs.add(new GeneralTab(m_transform));
			lTabs.add(new InsertRowsSetPropertyTab(m_transform));
			lTabs.add(optionTab);
			lTabs.add(tableOptionsTab);
			lTabs.add(new ProcessTab(m_transform, true, false));
			lTabs.add(new PrePostCodeTab(m_transform));
			lTabs.add(new ConditionActionsTab(m_transform));
			lTabs.add(new ParameterTab(m_transform));
			lTabs.add(new NotesTab(m_transform));
			addAdvancedTabs(lTabs, m_transform, false);
			// The array keeps the order in which the tabs were added to the list.
			return (com.ralnoro.workspace.WAPropertyTab[]) lTabs.toArray(new com.ralnoro.workspace.WAPropertyTab[lTabs.size()]);
		} catch (FileNotFoundException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		} catch (IOException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		} catch (ParserConfigurationException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		} catch (SAXException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		} catch (ServiceException e) {
			MessageUtil.displayServiceExceptionMessage(e);
		} catch (ServerConnectionException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		} catch (MdException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		}
		// This is reached only after a caught exception has been shown to the user; callers then
		// get null instead of a partial tab list.
		return null;
	}

	/* (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms
	 * .AbstractDataTransformAdapter#getNodeDetailsPanel() */
	public WAPropertyTab getNodeDetailsPanel() {
		// Some extra things need to be set up for the mappings panel,
		// like whether multiple source tables can be dragged to it.

		// Find the select from this transform
		ISelectResultsContainer select = m_transform.getQuery().getSelectResults();

		// Create the MappingsTab Configuration
		MappingsTab.Configuration config = new MappingsTab.Configuration();

		// Set some configuration properties

		// Allow multiple source tables in the panel and dragging multiple source columns

		config.setMultipleSourceTablesEnabled(true);
		config.setDragMultipleSourceColumnsEnabled(true);

		// Use SQL syntax
		config.setUseSQLSyntax(true);

		// Hide two of the columns in the target columns table
		config.setHiddenColumnsInTargetColumnsTable(new int[] { TargetColumnsTableModel.SORT_ORDER_COLUMN, TargetColumnsTableModel.SUMMARY_ROLE_COLUMN });

		// No expression actions are hidden
		config.setHiddenExpressionActions(new int[] {});

		// Set a key prefix for saving column width etc.
		config.setSettingsKeyPrefix("MappingsTab.SQLJoinTransform");

		// Find out whether we are a top level query or a subquery
		IQuery parent = select.getParentQuery();

		// Only a subquery changes the propagation actions setting and hides the settings action; a
		// top-level query keeps the configuration defaults.
		if (parent instanceof ISubquery) {
			// This is a SubQuery
			config.setPropagationActionsVisible(MappingsTab.Configuration.SOURCE_TO_TARGET_PROPAGATION_ACTIONS);
			config.setSettingsActionVisible(false);
		}

		// Create the MappingsTab with the select and the above configuration
		return new MappingsTab(select, config);
	}

	/* (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.AbstractDataTransformAdapter
	 * #addContextMenuItems(javax.swing.JPopupMenu) */
	public void addContextMenuItems(JPopupMenu mnuPopup) {
		// The checkbox is bound to the single action created in the constructor.
		mnuPopup.add(WsUIUtilities.createCheckBoxMenuItem(m_actAutoJoinConditions));
	}

	/**
	 * This toggle keeps the model's auto-join flag in step with a checkable menu item.
	 */
	private class AutoJoinConditionsAction extends WsAbstractToggleAction {

		public AutoJoinConditionsAction() {
			super(bundle, "InsertRowsTransformAdapter.Action.AutoJoinCondition", 256);
			// The checked state is read from the model only here, once, when the adapter builds
			// the action.
			setSelected(m_transform.isAutoJoinEnabled());
		}

		public void actionPerformed(ActionEvent ev) {
			// The action writes the new checked state straight to the model, where it takes effect
			// at once.
			m_transform.setAutoJoinEnabled(isSelected());
		}
	}
}
