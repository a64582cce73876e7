package com.ralnoro.wadmin.transforms.sql.createTable;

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
import com.ralnoro.wadmin.transforms.sql.impl.FilterAndSortTab;
import com.ralnoro.wadmin.transforms.sql.impl.GroupTab;
import com.ralnoro.wadmin.transforms.sql.impl.ResultTab;
import com.ralnoro.wadmin.transforms.sql.impl.SourceTab;
import com.ralnoro.wadmin.visuals.common.GeneralTab;
import com.ralnoro.wadmin.visuals.common.MappingsTab;
import com.ralnoro.wadmin.visuals.common.NotesTab;
import com.ralnoro.wadmin.visuals.common.OptionsTab;
import com.ralnoro.wadmin.visuals.common.ParameterTab;
import com.ralnoro.wadmin.visuals.common.PrePostCodeTab;
import com.ralnoro.wadmin.visuals.common.ProcessTab;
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
 * Class CreateTableTransformAdapter for UI representation of model.
 */
public class CreateTableTransformAdapter extends
                                       AbstractDataTransformAdapter {

   // resource bundle for this classes icons and resources
   private static final WAdminResource bundle = WAdminResource
         .getBundle(CreateTableTransformAdapter.class);

   // icon for Transform in 16x16
   private static final Icon ICON_SMALL = AppIconFactory.getAppInstance()
         .getIconForTransformation(CreateTableTransformModel
               .getTransformTypeID(), 16);
   // icon for the transform in 24x24
   private static final Icon ICON_MEDIUM = AppIconFactory.getAppInstance()
         .getIconForTransformation(CreateTableTransformModel
               .getTransformTypeID(), 24);
   // icon url for the transform in 16x16
   private static final URL ICON_URL_SMALL = AppIconFactory.getAppInstance()
         .getIconURLForTransformation(CreateTableTransformModel
               .getTransformTypeID(), 16);
   // icon url for the transform in 24x24
   private static final URL ICON_URL_MEDIUM = AppIconFactory.getAppInstance()
         .getIconURLForTransformation(CreateTableTransformModel
               .getTransformTypeID(), 24);

   // transformation model this adapter represents
   private CreateTableTransformModel m_transform;

   // toggle action for the auto join conditions flag
   private WsAbstractToggleAction m_actAutoJoinConditions;

   /**
    * Constructor
    * 
    * @param transform
    *           the transform model this adapter represents
    */
   public CreateTableTransformAdapter(
                                    CreateTableTransformModel transform) {
      super(transform);
      m_transform = transform;
      // The action's constructor reads the auto join flag from m_transform, so m_transform must be
      // assigned before this line.
      m_actAutoJoinConditions = new AutoJoinConditionsAction();
   }

   /**
    * Returns the icon of this transform.
    * 
    * @param size
    *           will produce an icon of given size. Allowed values: 16, 24.
    * @return the icon
    * 
    */
   public Icon getIcon(int size) {
      // Only sizes 16 and 24 are supported; any other size throws instead of falling back to a
      // default.
      if (size == 16)
         return ICON_SMALL;
      if (size == 24)
         return ICON_MEDIUM;
      else
         throw new IllegalArgumentException("unable to load icon of size " + size
                                            + " for " + getName());
   }

   /**
    * Returns url of the icon of this transform.
    * 
    * @param size
    *           will produce an icon url of given size. Allowed values: 16, 24.
    * @return the icon url
    */
   public URL getIconURL(int size) {
      // Only sizes 16 and 24 are supported; any other size throws.
      if (size == 16)
         return ICON_URL_SMALL;
      if (size == 24)
         return ICON_URL_MEDIUM;
      else
         throw new IllegalArgumentException("unable to load icon URL of size "
                                            + size + " for " + getName());

   }

   /**
    * Creates a port description for an ISQLPort parameter.
    */
   public IPortDescription addInputPortDescription(Object obj) {
      // Anything that is not an ISQLPort, including null, yields null.
      if (obj != null && obj instanceof ISQLPort) {
         return createInputPortDescription((ISQLPort) obj);
      } else
         return null;
   }

   /**
    * Creates a port description for an ISQLPort parameter.
    */
   public IPortDescription addInputPortDescription(Object obj,
                                                   int inputPortIndex) {
      if (obj != null && obj instanceof ISQLPort) {
         return createInputPortDescription((ISQLPort) obj);
      } else
         return null;
   }

   /**
    * Each source port becomes a data input port that carries the port's own name.
    */
   private IPortDescription createInputPortDescription(ISQLPort portModel) {
      return PortDescriptionFactory.getInstance()
            .createDataInputPortDescriptionForDataTransform(
                  portModel.getName(), 1,
                  DEFAULT_TABLE_TYPES);
   }

   /**
    * Returns the control input port followed by one port per source port.
    */
   public IPortDescription[] getInputPortDescriptions() {
      // Diagram port 0 is the control port, so source port i sits at diagram index i + 1. For
      // example, 3 source ports give an array of 4, and source port 2 is at index 3.
      ISQLPort[] aSourcePorts = m_transform.getPortDescriptions();
      IPortDescription[] aPortDesc = new IPortDescription[aSourcePorts.length + 1];
      aPortDesc[0] = PortDescriptionFactory.getInstance()
            .createControlInputPortDescriptionForTransform();
      for (int i = 0; i < aSourcePorts.length; i++) {
         ISQLPort srcPort = aSourcePorts[i];
         aPortDesc[i + 1] = createInputPortDescription(srcPort);
      }
      return aPortDesc;
   }

   /*
    * The getInputPortIndex must return the actual input port index, which is
    * equal to the iPort of a port definition, plus one. This is due to the
    * control port inserted in the list of ports.
    */
   public int getInputPortIndex(IObject obj) {
      // Callers must pass an IPhysicalTable here, because any other kind of data object fails the
      // cast.
      if (obj instanceof IDataObject) {
         // the source port that contains the reference is found.
         // The control port is taken into account here, so the
         // actual port number is returned, not its iPort number.
         return m_transform.findInSourcePort((IPhysicalTable) obj) + 1;
      } else {
         // Objects that are not data objects have no input port.
         return -1;
      }
   }

   /**
    * Returns the input port index for each source table referencing the object.
    */
   public int[] getInputPortIndexes(IObject obj) {
      // The object must also be an ITable, because of the cast below.
      if (obj instanceof IDataObject) {
         // the source port that contains the reference is found.
         ISourceTable[] alSources = m_transform.getQuery()
               .findInAllQuerySourceTables((ITable) obj);
         // A source table that no port holds by identity keeps the default entry 0, which is the
         // control port's index.
         int[] alInts = new int[alSources.length];
         // For each table found, find the corresponding port
         for (int i = 0; i < alSources.length; i++) {
            ISourceTable srcTable = alSources[i];
            // Only the first port holding the source table is used, because of the break below.
            ISQLPort[] alPorts = m_transform.getPortDescriptions();
            for (int iPort = 0; iPort < alPorts.length; iPort++) {
               ISQLPort port = alPorts[iPort];
               IObject object = port.getObject();

               // check this equality without .equals
               if (object == srcTable) {
                  alInts[i] = iPort + 1;
                  break;
               }
            }
         }
         return alInts;
      } else {
         // Unlike getInputPortIndex, a non-data object gives null here rather than -1.
         return null;
      }
   }

   public boolean isValidConnectToInput(IObject obj, int portIndex) {
      // Port 0 accepts only transforms (control flow). Ports 1 and up accept only data objects,
      // and negative indexes are always rejected.
      if (portIndex == 0) {
         if (obj instanceof ITransform)
            return true;
      } else
         if (portIndex >= 1) {
            if (obj instanceof IDataObject) {
               // Found a DataObject, so it is accepted
               return true;
            }
         }
      return false;
   }

   @Override
   public boolean connectToInput(IObject obj,
                                 int portIndex) {
      if (portIndex == 0) {
         // Connecting to the control port throws rather than returning false.
         throw new IllegalArgumentException("connect to control port not supported");
      } else
         if (portIndex > 0) {
            if (obj instanceof IDataObject) {
               // The alias stays empty when the table is not yet a source, or when the dialog does
               // not return 0.
               String aliasName = "";
               IDataObject dao = (IDataObject) obj;
               // The table is searched in every query's sources, so a table used only inside a
               // subquery also triggers the alias prompt.
               ISourceTable[] aSources = m_transform.getQuery()
                     .findInAllQuerySourceTables((ITable) obj);

               // the table is already a source, so ask for an alias
               if (aSources.length > 0) {
                  AliasNameDialog dlg = new AliasNameDialog();
                  dlg.setDefault((IPhysicalTable) obj);

                  int res = dlg.showDialog();
                  if (res == 0) {
                     aliasName = dlg.getAliasText();
                  }
               }
               // The diagram port index is passed as is, without subtracting the control port.
               m_transform.addAliasedDataSource(portIndex, dao, aliasName);
               return true;
            }
         }
      return false;
   }

   /**
    * Returns the port index and the port name of an ISQLPort.
    */
   public List updateInputPort(Object obj) {
      // The result holds the diagram port index followed by the port name. It is null when the
      // port is not in this transform.
      List lRtn = new ArrayList(2);

      if (obj != null && obj instanceof ISQLPort) {
         // Following the rules described in the "getInputPortIndex", the
         // actual port index should take into account the control port
         // added in the port list. So, we should increase by one the
         // iPort, in order to insure the diagram will reference the correct
         // port.
         int iIndex = m_transform.getPortDescriptionList().indexOf(obj);
         if (iIndex > -1) {
            int iPortIndex = iIndex + 1;
            lRtn.add(Integer.valueOf(iPortIndex));
            lRtn.add(((ISQLPort) obj).getName());
            return lRtn;
         }
      }
      return null;
   }

   @Override
   public boolean disconnectFromInput(IObject obj,
                                      int portIndex) {
      if (portIndex == 0) {
         throw new IllegalArgumentException("connect to control port not supported");
      } else
         if (portIndex > 0) {
            if (obj instanceof IDataObject) {
               // Removing the source and renaming the port form one compound edit, so a single
               // undo restores both. The finally block closes the compound edit even if removal
               // throws.
               m_transform.getModel().startCompoundUndoable();
               try {
                  m_transform.removeQuerySourceTable(portIndex);

                  // After removal the port is renamed to the default input port tooltip text.
                  m_transform
                        .updatePortDescriptionName(
                              portIndex,
                              bundle
                                    .getString("AbstractDataTransformAdapter.InputDataPort.ToolTip.txt"));

               } finally {
                  // This runs whether or not removal succeeds, so the undo grouping never stays
                  // open.
                  m_transform.getModel().endCompoundUndoable();
               }
               return true;
            }
         }
      return false;
   }

   /**
    * Returns the input port index of an ISQLPort, or -1.
    */
   public int deleteInputPort(Object obj) {
      if (obj != null && obj instanceof ISQLPort) {
         // Following the rules described in the "getInputPortIndex", the
         // actual port index should take into account the control port
         // added in the port list. So, we should increase by one the
         // iPort, in order to insure the diagram will reference the correct
         // port.
         int iPort = m_transform.getPortDescriptionList().indexOf(obj);
         if (iPort > -1) {
            int iPortIndex = iPort + 1;
            return iPortIndex;
         }
      }
      return -1;
   }

   /**
    * Returns the input port index of an ISQLPort, or -1.
    */
   public int deleteInputPort(Object obj, int inputPortIndex) {
      if (obj != null && obj instanceof ISQLPort) {
         // Following the rules described in the "getInputPortIndex", the
         // actual port index should take into account the control port
         // added in the port list. So, we should increase by one the
         // iPort, in order to insure the diagram will reference the correct
         // port.
         if (inputPortIndex > 0) {
            return inputPortIndex;
         } else {
            int iPort = m_transform.getPortDescriptionList().indexOf(obj);
            if (iPort > -1) {
               return (iPort + 1);
            }
         }
      }
      return -1;
   }

   /**
    * Determines whether the attributes flow automatically.
    */
   public boolean isMappingAutomatically(int iPortIndex) {
      return determineMappingAndPropagating(iPortIndex);
   }

   /**
    * Determines whether the attributes flow propagates or not.
    */
   public boolean isPropagatingAutomatically(int iPortIndex) {
      return determineMappingAndPropagating(iPortIndex);
   }

   private boolean determineMappingAndPropagating(int iPortIndex) {
      // The control flow port is always treated as automatic.
      if (iPortIndex == 0) {
         // Every other index must be in 1..alPorts.length, or the array access below throws.
         return true;
      }
      IQuery query = m_transform.getQuery();
      ISQLPort[] alPorts = m_transform.getPortDescriptions();
      // For example, diagram index 1 reads alPorts[0].
      ISQLPort port = alPorts[iPortIndex - 1]; // port is between 1 and
                                               // alPorts.length
      IObject container = port.getObjectContainer();
      IQuery portQuery = null;
      // A port inside a join belongs to the join's parent query.
      if (container instanceof IJoin) {
         portQuery = ((IJoin) container).getParentQuery();
      } else
         if (container instanceof IQuery) {
            portQuery = (IQuery) container;
         }

      // if one of those was null, let's assume it is the same diagram as the
      // transform.
      if (portQuery != null && portQuery != query) {
         return false;
      } else
         return true;
   }

   /**
    * Returns the property tabs of this transform, or null if they could not
    * be created.
    */
   public WAPropertyTab[] getPropertyTabs() {
      // Tabs are shown in the order they are added. Any load failure shows a message and returns
      // null, never a partial list.
      try {
         // Get the standard options tab
         OptionsTab optionTab = new OptionsTab(m_transform
               .getOptionModel(), "options_tab_loader", false);
         optionTab.setHelpProduct("wdb");
         optionTab.setHelpTopic("sql_qrybld_options");

         // The options tab for the table options
         TransformTableOptionsTab tableOptionsTab = new TransformTableOptionsTab(
               m_transform, null, false);

         // The order of these tabs is the display order.
         List lTabs = new ArrayList();
         lTabs.add(new GeneralTab(m_transform));

         lTabs.add(new SourceTab(m_transform.getQuery()));
         lTabs.add(new ResultTab(m_transform.getQuery()));
         lTabs.add(new FilterAndSortTab(m_transform.getQuery()));
         lTabs.add(new GroupTab(m_transform.getQuery()));
         lTabs.add(optionTab);
         lTabs.add(tableOptionsTab);
         lTabs.add(new ProcessTab(m_transform, true, false));
         lTabs.add(new PrePostCodeTab(m_transform));
         lTabs.add(new ParameterTab(m_transform));
         lTabs.add(new NotesTab(m_transform));
         addAdvancedTabs(lTabs, m_transform, false);

         return (WAPropertyTab[]) lTabs.toArray(new WAPropertyTab[lTabs.size()]);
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
      return null;
   }

   /**
    * Returns the mappings tab for the select results of the query.
    */
   public WAPropertyTab getNodeDetailsPanel() {
      ISelectResultsContainer select = m_transform.getQuery()
            .getSelectResults();

      // Set the correct attribute for the mappings tab
      MappingsTab.Configuration config = new MappingsTab.Configuration();
      config.setMultipleSourceTablesEnabled(true);
      config.setDragMultipleSourceColumnsEnabled(true);
      config.setUseSQLSyntax(true);
      config.setHiddenColumnsInTargetColumnsTable(new int[] {
            5,
            6 });
      config.setHiddenExpressionActions(new int[] {});
      config.setSettingsKeyPrefix("MappingsTab.SQLJoinTransform");

      // Mappings of a subquery's results get different propagation actions and no settings action.
      IQuery parent = select.getParentQuery();
      if (parent instanceof ISubquery) {
         config
               .setPropagationActionsVisible(MappingsTab.Configuration.SOURCE_TO_TARGET_PROPAGATION_ACTIONS);
         config.setSettingsActionVisible(false);
      }

      return new MappingsTab(select, config);
   }

   /**
    * Adds the auto join conditions toggle to the popup menu.
    */
   public void addContextMenuItems(JPopupMenu mnuPopup) {
      // The menu check box is driven by the toggle action built in the constructor.
      mnuPopup.add(WsUIUtilities.createCheckBoxMenuItem(m_actAutoJoinConditions));
   }

   /**
    * Toggle action for the auto join condition flag.
    */
   private class AutoJoinConditionsAction
                                        extends
                                         WsAbstractToggleAction {
      /** 
       * Constructor
       */
      public AutoJoinConditionsAction() {
         super(
               bundle,
               "SQLCreateTransformAdapter.Action.AutoJoinCondition",
               256);
         // The initial check state is read once, when the adapter is built.
         setSelected(m_transform.isAutoJoinEnabled());
      }

      /**
       * {@inheritDoc}
       * 
       * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
       */
      public void actionPerformed(ActionEvent ev) {
         // The toggle's current selection is written straight into the model.
         m_transform.setAutoJoinEnabled(isSelected());
      }
   }

}
