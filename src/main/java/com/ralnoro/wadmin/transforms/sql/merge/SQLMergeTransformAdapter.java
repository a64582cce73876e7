package com.ralnoro.wadmin.transforms.sql.merge;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.ISourceInvalidMessage;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.PortDescriptionFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.AbstractDataTransformAdapter;
import com.ralnoro.wadmin.transforms.sql.merge.visuals.MatchTab;
import com.ralnoro.wadmin.transforms.sql.merge.visuals.SQLMergeOptionsTab;
import com.ralnoro.wadmin.transforms.sql.merge.visuals.SQLMergeSetPropertyTab;
import com.ralnoro.wadmin.transforms.sql.update.visuals.SQLUpdateSetPropertyTab;
import com.ralnoro.wadmin.visuals.common.GeneralTab;
import com.ralnoro.wadmin.visuals.common.NotesTab;
import com.ralnoro.wadmin.visuals.common.OptionsTab;
import com.ralnoro.wadmin.visuals.common.ParameterTab;
import com.ralnoro.wadmin.visuals.common.PrePostCodeTab;
import com.ralnoro.wadmin.visuals.common.ProcessTab;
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
 * Diagram adapter for the SQL Merge transform. It supplies the property tabs, icons and input port
 * layout, checks proposed connections, and keeps the model's query source tables in step with the
 * tables connected on the diagram.
 */
public class SQLMergeTransformAdapter extends AbstractDataTransformAdapter implements ISourceInvalidMessage {
    private SQLMergeTransformModel m_transform;
    
    // Constants that define the port associations within the transform model.
    public static final int CONTROL_PORT = 0;
    /**
     * TARGET_PORT is the port number that both connect checks below compare against.
     */
    public static final int TARGET_PORT = 1;
    
    private static final WAdminResource bundle = WAdminResource.getBundle(SQLMergeTransformAdapter.class);
    /**
     * Icons and their URLs are resolved once, when the class loads. Only sizes 16 and 24 exist,
     * which matches what getIcon and getIconURL accept.
     */
    private static final Icon ICON_SMALL = AppIconFactory.getAppInstance().getIconForTransformation(SQLMergeTransformModel.getTransformTypeID(), 16);
    private static final Icon ICON_MEDIUM = AppIconFactory.getAppInstance().getIconForTransformation(SQLMergeTransformModel.getTransformTypeID(), 24);
    private static final URL ICON_URL_SMALL = AppIconFactory.getAppInstance().getIconURLForTransformation(SQLMergeTransformModel.getTransformTypeID(), 16);
    private static final URL ICON_URL_MEDIUM = AppIconFactory.getAppInstance().getIconURLForTransformation(SQLMergeTransformModel.getTransformTypeID(), 24);
    
    /**
     * Created once in the constructor and reused by every context menu, so its check box state
     * carries over from one menu to the next.
     */
    private WsAbstractToggleAction m_actAutoJoinConditions;
    
    /**
     * Specify the port information.
     */
    private static final IPortDescription SQL_MERGE_INPUT_DATA_PORT = 
        PortDescriptionFactory.getInstance().createDataInputPortDescriptionForDataTransform(bundle.getString("SQLMergeTransformAdapter.InputDataPort.ToolTip.txt"), 
                Integer.MAX_VALUE, DEFAULT_TABLE_TYPES);
    /**
     * Array position is the port number: index 0 is the control port and index 1 is the data port.
     * The data port allows up to Integer.MAX_VALUE connections, so it places no practical limit on
     * source tables.
     */
    private static final IPortDescription SQL_MERGE_INPUT_PORTS[] = new IPortDescription[] { 
        DEFAULT_INPUT_CONTROL_PORT, 
        SQL_MERGE_INPUT_DATA_PORT
    };

    public SQLMergeTransformAdapter(SQLMergeTransformModel transform) {
        super(transform);
        m_transform = transform;

        // The action reads the model's auto-join flag when it is built, so m_transform must be
        // assigned before this line.
        m_actAutoJoinConditions = new AutoJoinConditionsAction();
    }

    /**
     * @return the list of property tabs to be displayed in the properties dialog.
     */
    protected WAPropertyTab[] getPropertyTabs() {
        // If building any tab fails, the error is shown to the user and the method returns null
        // instead of an array. Callers must handle null.
        try {
            // The update and insert tabs use the same SET editor class and differ only in the
            // statement object and header text. Both hide their WHERE area.
            SQLUpdateSetPropertyTab updateTab = new SQLMergeSetPropertyTab(m_transform, m_transform.getUpdateSetStatementObject(), null);
            updateTab.setName(bundle.getString("SQLMergeTransformAdapter.Update.txt"));
            updateTab.setSetHeaderText(bundle.getString("SQLMergeTransformAdapter.Update.SetHeader.txt"));
            updateTab.setWhereVisible(false);
            
            SQLUpdateSetPropertyTab insertTab = new SQLMergeSetPropertyTab(m_transform, m_transform.getInsertSetStatementObject(), null);
            insertTab.setName(bundle.getString("SQLMergeTransformAdapter.Insert.txt"));
            insertTab.setSetHeaderText(bundle.getString("SQLMergeTransformAdapter.Insert.SetHeader.txt"));
            insertTab.setWhereVisible(false);
            
            OptionsTab optionsTab = new SQLMergeOptionsTab(m_transform, m_transform.getOptionModel(), "options_tab_sql_merge", false);
            optionsTab.setHelpProduct("wdb");
            optionsTab.setHelpTopic("sql_qrybld_options");
        
            // The order of this list is the order of the returned tab array.
            List lTabs = new ArrayList();
            lTabs.add(new GeneralTab(m_transform));
            lTabs.add(new MatchTab(m_transform));
            lTabs.add(updateTab);
            lTabs.add(insertTab);
            lTabs.add(optionsTab);
            lTabs.add(new ProcessTab(m_transform, true, false));
            lTabs.add(new PrePostCodeTab(m_transform));
            lTabs.add(new ParameterTab(m_transform));
            lTabs.add(new NotesTab(m_transform));
            // Advanced tabs are appended after the Notes tab.
            addAdvancedTabs(lTabs, m_transform, false);
            
            return (WAPropertyTab[]) lTabs.toArray(new WAPropertyTab[lTabs.size()]);
        }
        catch(ServiceException e) {
            MessageUtil.displayServiceExceptionMessage(e);
        }
        catch(ServerConnectionException e) {
            MessageUtil.displayMessage(e.getLocalizedMessage());
        }
        catch(MdException e) {
            MessageUtil.displayMessage(e.getLocalizedMessage());
        }
        catch(FileNotFoundException e) {
            MessageUtil.displayMessage(e.getLocalizedMessage());
        }
        catch(IOException e) {
            MessageUtil.displayMessage(e.getLocalizedMessage());
        }
        catch(ParserConfigurationException e) {
            MessageUtil.displayMessage(e.getLocalizedMessage());
        }
        catch(SAXException e) {
            MessageUtil.displayMessage(e.getLocalizedMessage());
        }        
        return null;
    }
    
	/**
	 * Return the icon that represents the transform. Valid icons include:
	 * 16x16, 24x24.
	 * 
	 * @param  iSize The size of the icon.
	 * @return The icon.
	 */
	public Icon getIcon(int iSize) {
		if (iSize == 16) {
			return ICON_SMALL;
		} else if (iSize == 24) {
			return ICON_MEDIUM;
		}
		
		// Sizes other than 16 and 24 are rejected, not scaled.
		throw new IllegalArgumentException("unable to load icon of size " + iSize + " for " + getName());
	}
	
	/**
	 * Return the url to the icon that represents the transform. Valid icons include:
	 * 16x16, 24x24.
	 * 
	 * @param  iSize The size of the icon.
	 * @return The URL of icon.
	 */
	public URL getIconURL(int iSize) {
		if (iSize == 16) {
			return ICON_URL_SMALL;
		} else if (iSize == 24) {
			return ICON_URL_MEDIUM;
		}
		
		throw new IllegalArgumentException("unable to load icon URL of size " + iSize + " for " + getName());
}
    
    public IPortDescription[] getInputPortDescriptions() {
        return SQL_MERGE_INPUT_PORTS;
    }

    
    /**
     * Return the message that will be displayed when connections to the output port
     * are being validated. This is used when
     * "isValidConnectToOutput" returns false.
     *
     * @param object The object being connected to the current port.
     * @param portNumber The port number on which the object is being added.
     * @return The message displayed for end-user.
     */
    public String getInvalidConnectOutputMessage(IObject object, int portNumber) {
        return bundle.formatString("SQLMergeTransformAdapter.InvalidOutputMessage.txt", getName());
    }
    
    /**
     * Given the proposed IDataObject that would be added to the output port.  Should the object
     * be allowed to be connected.
     *
     * @param object The object to possibly connect to the current port.
     * @param portNumber The port number on which the object will be added.
     * @return True if the object is allowed to be connected. False if not legal.
     */
    public boolean isValidConnectToOutput(IObject object, int portNumber) {
        if (portNumber != TARGET_PORT) {
            super.isValidConnectToOutput(object, portNumber);
        } else if (portNumber == TARGET_PORT) {
            // A table is accepted as the target only if it is a data object, is not already a
            // source of this transform, and the model accepts it as a target. For example, a table
            // cannot be both merged from and merged into.
            if (object instanceof IDataObject) {
                IDataObject ido = (IDataObject) object;
                if (!m_transform.containsInDataSources(ido)) {
                    if (m_transform.isValidAsTargetTable(ido)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Return the message that will be displayed when connections to the input port
     * are being validated. This is used when
     * "isValidConnectToInput" returns false.
     *
     * @param object The object being connected to the current port.
     * @param portNumber The port number on which the object is being added.
     * @return The message displayed for end-user.
     */
    public String getInvalidConnectInputMessage(IObject object, int portNumber) {
        return bundle.formatString("SQLMergeTransformAdapter.InvalidInputMessage.txt", getName());
    }
    
    /**
     * Given the proposed IDataObject that would be added to the input port.  Should the object
     * be allowed to be connected.
     *
     * @param object The object to possibly connect to the current port.
     * @param portNumber The port number on which the object will be added.
     * @return True if the object is allowed to be connected. False if not legal.
     */
    public boolean isValidConnectToInput(IObject object, int portNumber) {
        if (portNumber != TARGET_PORT) {
            return super.isValidConnectToInput(object, portNumber);
        } else if (portNumber == TARGET_PORT) {
            // This mirrors the output check: a table that is already a target of this transform
            // cannot also be added as a source.
            if (object instanceof IDataObject) {
                IDataObject ido = (IDataObject) object;
                if (!m_transform.containsInDataTargets(ido)) {
                    if (m_transform.isValidAsSourceTable(ido)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Indicate that an object was connected to the specified input port.
     *
     * @param input The object that is being added to the input object model.
     * @param portNumber The port number of the diagram port that received the object.
     */
    public boolean connectToInput(IObject input, int portNumber) {
        // A table is added to the query sources only after the superclass has accepted the
        // connection. Data objects that are not ITable connect without being added.
        if (super.connectToInput(input, portNumber)) {
            // Keep the query source tables in sync with the connected inputs.
            if (input instanceof ITable) {
                m_transform.addQuerySourceTable((ITable)input);
            }
            return true;
        }
        return false;
    }

    /**
     * Indicate that a diagram port was requested to remove an input object model.
     *
     * @param input The object that is being removed from the the input object model.
     * @param portNumber The port number of the diagram port that received the request.
     */
    public boolean disconnectFromInput(IObject input, int portNumber) {
        // A table is removed from the query sources only if the superclass actually disconnected
        // it, which keeps the two lists matching.
        if (super.disconnectFromInput(input, portNumber)) {
            // A disconnected source table is removed from the query sources.
            if (input instanceof ITable) {
                m_transform.removeQuerySourceTable((ITable)input);
            }
            return true;
        }
        return false;
    }
    
    public WAPropertyTab getNodeDetailsPanel() {
        // This node has no details panel.
        return null;
    }
    
    
    public void addContextMenuItems(JPopupMenu mnuPopup) {
        // The check box state is held by the shared action, so it shows the model's current
        // auto-join setting.
        mnuPopup.add(WsUIUtilities.createCheckBoxMenuItem(m_actAutoJoinConditions));
    }
    
    /**
     * Context-menu toggle bound to the model's auto-join flag. Every selection change is written
     * straight to the model.
     */
    private class AutoJoinConditionsAction extends WsAbstractToggleAction {
        /**
         * Default constructor.
         */
        public AutoJoinConditionsAction() {
            super(bundle, "SQLMergeTransformAdapter.Action.AutoJoinCondition", 256);
            
            // Starts from the model's saved flag so the check box matches the saved setting when
            // the menu first opens.
            setSelected(m_transform.isAutoJoinEnabled());
        }

        /**
         * Handle the case when an option is changed
         *
         * @param evt The ActionEvent generated when the user selects an option.
         */
        public void actionPerformed(ActionEvent evt) {
            m_transform.setAutoJoinEnabled(isSelected());
        }

    }
}
