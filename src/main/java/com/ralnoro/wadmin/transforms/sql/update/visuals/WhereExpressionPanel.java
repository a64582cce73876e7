/*
 * Filter panel for the where clause of an update-style transform, routing expression building,
 * case dialogs, column choice and subquery creation through the transform held as an
 * ISQLSetContainer. Construction loads the model into the view with moveDataToView, reports
 * metadata and remote failures instead of throwing, then refreshes the components. Column choice
 * offers no source tables, only the transform's first target table. Quoting and pass-through come
 * from the transform when it is set, otherwise from the superclass.
 */
package com.ralnoro.wadmin.transforms.sql.update.visuals;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.sql.impl.FilterPanel;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.transforms.sql.update.SQLUpdateTransformPlugin;
import com.ralnoro.wadmin.transforms.sql.update.model.ISQLSetContainer;
import com.ralnoro.wadmin.transforms.sql.update.model.SQLUpdateCaseStatement;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

import javax.swing.undo.UndoManager;
import javax.swing.JOptionPane;

public class WhereExpressionPanel extends FilterPanel
{
	private ISQLSetContainer m_transform;
	private static WAdminResource bundle = WAdminResource.getBundle(SQLUpdateTransformPlugin.class);
    

    public WhereExpressionPanel(ISQLSetContainer transform, IBooleanExpressionContainer where)
	{
	    super(where, transform);
		m_transform = transform;
		try {
		  moveDataToView();
		} catch (MdException ex) {
			MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
		} catch (RemoteException re) {
			Workspace.handleRemoteException(re);
		}
		
		updateComponents();
	}

	/**
	 * Falls back to the superclass value when no transform was given.
	 */
	protected boolean isQuotingNeeded()
	{
		if (m_transform != null)
			return m_transform.isQuotingNeeded();
		else
			return super.isQuotingNeeded();
	}

	/**
	 * Falls back to the superclass value when no transform was given.
	 */
	protected boolean isPassThru()
	{
		if (m_transform != null)
			return m_transform.isPassThru();
		else
			return super.isPassThru();
	}

	protected String showExpressionBuilder(String oldExpression)
	{
    	return SQLUpdateHelper.showExpressionBuilder(oldExpression, m_transform);
	}

	protected String getTableDescribe()
	{
		return bundle.getString("WhereExpressionPanel.Table.Description.txt"); //$NON-NLS-1$
	}
	
    protected boolean showCaseDialog(ICaseStatement caseStatement, UndoManager mgrUndo)
    {
    	return SQLUpdateHelper.showCaseDialog(caseStatement, mgrUndo, m_transform);
    }	

    protected ITextOperand createNewTextOperand(String sID)
    {
        return m_expressionModel.getModel().getObjectFactory().createNewTextOperand(sID);
    }

    protected ITextExpression createNewTextExpression(String sTextID)
    {
        return m_expressionModel.getModel().getObjectFactory().createNewTextExpression(sTextID);
    }

	protected String chooseColumn()
	{
		// The target array always has one entry, which is null when the transform has no target
		// tables; long column names are shown.
		TablesPaletteTreeModel mdlTableView = new TablesPaletteTreeModel(getSourceTables(),
				new ITable[]{getTargetTable()});
    
		return SQLUpdateHelper.showChooseColumnDialog(
			mdlTableView, true);
	}

    protected ICaseStatement createNewCaseStatement(IBooleanExpression expression)
    {
        // The new statement's ID is derived by the model from the expression's ID.
        return new SQLUpdateCaseStatement(expression.getModel().createIDForNewObject(expression.getID()), expression.getModel());
    }

    /**
     * Always empty, so column choice here offers only the target table.
     */
    protected ITable[] getSourceTables()
    {
        return new ITable[] {};
    }

    /**
     * Only the first target table is used; returns null when the transform is null or has no
     * targets.
     */
    protected ITable getTargetTable()
    {
    	if (m_transform != null && m_transform.getTargetTables().length> 0)
            return m_transform.getTargetTables()[0];
        else
            return null;
    }    
    
    /**
	 * Generate sql string from an operand
	 *  
	 */
	protected String getTextFromOperand(IExpression operand)
	{
		// Stays empty for operands that are not text operands, and also when generation fails,
		// because every caught exception is reported and swallowed.
		String sExpression = "";
		
		if (operand instanceof ITextOperand)
		{			

			ITextExpression exp = ((ITextOperand) operand).getTextExpression();

			// SQL MERGE 
			if (this.m_transform instanceof SQLMergeTransformModel)
				exp.setUseSQLSyntax(true);
			else
				exp.setUseSQLSyntax(false);

			try
			{
				sExpression = exp.getText(null, isQuotingNeeded(), isPassThru());
			}

			catch (RemoteException e)
			{
				Workspace.handleRemoteException(e);
			}
			catch (CodegenException e)
			{
				MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			}
			catch (MdException e)
			{
			  MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
			}
			catch (BadServerDefinitionException e)
			{
				MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			}
			catch (BadLibraryDefinitionException e)
			{
				MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			}
			catch (ServerException e)
			{
				MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			}
		}
		return sExpression;
	}

	protected ISubquery createNewSubquery()
	{
		// Returns null unless the transform is also an ISQLTransform. The subquery's ID derives
		// from the expression model's ID; it is linked back to the transform with role "SUBQUERY"
		// and implicit use turned off.
		if (m_transform instanceof ISQLTransform)
		{
			ISubquery subquery = m_transform.getModel().getObjectFactory()
					.createNewSQLSubquery(m_expressionModel.getID()); 

			subquery.setControlDataSourceModelEvents(true);

			subquery.setTransformModel((ISQLTransform) m_transform);
			subquery.setRole("SUBQUERY");
			subquery.setUseImplicit(false);
			return subquery;
		}
		return null;
	}	
	
}
