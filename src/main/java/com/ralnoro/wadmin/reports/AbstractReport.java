package com.ralnoro.wadmin.reports;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.wadmin.plugins.ReportingInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsServerRequest;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Base class for reporting plugins that produce ODS output
 * (HTML, RTF or PDF) to a file on the application server.
 */

public abstract class AbstractReport implements ReportingInterface
{
	private static final WAdminResource bundle = WAdminResource.getBundle(AbstractReport.class);
	private String m_defaultPath;
	private String m_defaultFileName;
	private String m_ODSFormatType = "";
	private String m_ODSStyleSheet = "";
	private String m_ODSAdditonalOptions = "";
	private Root m_metadataObject;

	public AbstractReport()
	{
	}

	public Icon getIcon()
	{
		return null;
	}


	public void setFileName(String filename )
	{
		// filename must not be null; it is trimmed before storing, so " out.pdf " is kept as
		// "out.pdf".
		m_defaultFileName = filename.trim();
	}

	
	/**
	 * Returns the output file name. If none is set, a name is built from the
	 * report name and the ODS format; otherwise the extension is replaced by
	 * the current ODS format when the report has an options dialog.
	 */
	public String getFileName()
	{
		// The default name is the report name with spaces removed plus the format. For example,
		// "Audit Report" with format html gives "AuditReport.html". Calling getODSFormatType here
		// also stores "html" if no format was set.
		String sDefaultName = getName().replaceAll(" ", "").trim() + "." + getODSFormatType();

		// A null or empty name falls back to the default name, and that default is stored so later
		// calls return the same value.
		if( m_defaultFileName == null )
		{
			m_defaultFileName = sDefaultName;
			return m_defaultFileName;
		}
		else if( m_defaultFileName.length() > 0 )
		{
			// When an options dialog exists, the name follows the chosen format. For example,
			// "out.html" with format pdf becomes "out.pdf".
			if( hasAnOptionsDialog() )
			{
				String extension = getODSFormatType();
							
				if( extension.length() > 0 )
				{
					// Only text after the last dot is replaced, so "a.b.html" becomes "a.b.pdf". A
					// name with no dot gets one added: "out" becomes "out.pdf".
					int index = m_defaultFileName.lastIndexOf( "." );
					String filename = "";
					
					if( index != -1 )
					{
						filename = m_defaultFileName.substring( 0, index + 1 );
						m_defaultFileName = filename + extension;
					}
					else
					{
						m_defaultFileName = m_defaultFileName + "." + extension;
					}						
				}	
			}
		
			return m_defaultFileName;
		}
		else
		{
			m_defaultFileName = sDefaultName;
			return m_defaultFileName;
		}		
		
	}

	
	public void setPath(String path)
	{
		m_defaultPath = path;
	}


	public String getPath()
	{
		// Never returns null; a null path and an empty path both give "".
		if( m_defaultPath == null )
		{
			return "";		
		}
	
		if( m_defaultPath.length() != 0 )
		{
			return m_defaultPath;
		}
		else
		{
			return "";
		}			
	}

	
	/**
	 * Returns the path joined with the file name, using the path separator
	 * of the application server's operating system.
	 */
	public String getURL()
	{
		if( m_defaultPath == null )
		{
			// A null path is replaced by "" and stored, so the result starts with just a separator
			// and the file name.
			m_defaultPath = "";
		}
	
		String sURL = m_defaultPath.trim();

		try
		{
			WsServerRequest svrRequest = new WsServerRequest( null );
			WsAppServer appServer = svrRequest.getAppServer();

			String strOS = appServer.getOperatingSystem();

			// Windows servers get a backslash and all others a forward slash. For example, "/tmp"
			// and "Report.html" give "/tmp/Report.html".
			if( strOS.contains( "WIN" ) )
			{
				if(!sURL.endsWith( "\\" ))
				{
					sURL += "\\";
				}
			}
			else
			{
				if(!sURL.endsWith( "/" ))
				{
					sURL += "/";
				}
			}
		}
		catch(WsAppServerFailException ex)
		{
			// If the server cannot be reached, no separator is added, so "/tmp" and "Report.html"
			// give "/tmpReport.html".
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}
		sURL += getFileName().trim();
		
		return sURL;	
	}


	public void setDefaultMetadataObject( Root object )
	{
		m_metadataObject = object;
	}

	
	public Root getDefaultMetadataObject()
	{
		return m_metadataObject;
	}


	/*********************************************************************
	 * THE METHODS BELOW CAN BE OVERRIDDEN BY THE CONCRETE REPORTING PLUGIN
	 ********************************************************************/

	
	public void initPlugin(){}


	/**
	 * Returning true makes getFileName swap the file extension to match the chosen format.
	 */
	public boolean hasAnOptionsDialog()
	{
		return true;
	}

	
	public boolean isReportRunnableInBatch()
	{
		return false;
	}

	
	/**
	 * Shows the ODS options dialog and keeps the chosen values
	 * when the dialog is confirmed.
	 */
	public void showOptionsDialog( ReportingController controller )
	{
		WAStandardDialog dialog = 
			new WAStandardDialog( 
				Workspace.getWorkspace(), 
				bundle.getString( "AbstractReport.Options.Title.txt" ), 
				true );
		
		ODSOptionsPanel pnlOptions = new ODSOptionsPanel( controller );

		// Empty settings are not pushed, so the panel keeps its own initial selection and text.
		if( m_ODSFormatType.length() > 0 )
		{
			pnlOptions.setODSFormat( m_ODSFormatType );			
		}

		if( m_ODSStyleSheet.length() > 0 )
		{
			pnlOptions.setODSStyle( m_ODSStyleSheet ); 			
		}
		
		if( m_ODSAdditonalOptions.length() > 0 )
		{
			pnlOptions.setODSOptions( m_ODSAdditonalOptions );
		}
		
		dialog.setMainPanel( pnlOptions );		
		dialog.show();
		
		// Values are copied back only when the dialog returns 1; any other result leaves the
		// previous settings unchanged.
		if( dialog.getReturnValue() == 1 )
		{
			m_ODSFormatType = pnlOptions.getODSFormat();
			m_ODSStyleSheet = pnlOptions.getODSStyle();
			m_ODSAdditonalOptions = pnlOptions.getODSOptions();
		}		
	}	
	

	/**
	 * This method can be overriden.  The method should perform
	 * any necessary cleanup.
	 */
	public void dispose()
	{

	}

	
	/**
	 * Returns the SAS statements defining any ODS additional options 
	 * 
	 * @return String - Representation of any ODS additional options
	 */
	public String getODSAdditionalOptions()
	{
		return m_ODSAdditonalOptions;
	}

	
	/**
	 * Returns the ODS format set on this plugin, defaulting to html
	 *
	 * @return String - How the generated report should be formatted
	 */
	public String getODSFormatType()
	{
		if( m_ODSFormatType == null || 
			m_ODSFormatType.length() == 0 )
		{
			// An unset format becomes "html" and is stored, so this method never returns null or
			// "".
			m_ODSFormatType = "html";
		}
		
		return m_ODSFormatType;
	}

	
	/**
	 * Returns the cascading stylesheet associated with this plugin
	 *
	 * @return String - Name of the cascading stylesheet to use
	 */
	public String getODSStyleSheet()
	{
		return m_ODSStyleSheet;
	}


	public boolean isFileNameFieldEditable()
	{
		return true;
	}

	
	public boolean isLocalBrowse()
	{
		return false;
	}

	
	/**
	 * Sets the ODS additional options to use
	 * 
	 * @param addOptions - ODS additional options in the form of SAS code
	 */
	public void setODSAdditionalOptions( String addOptions )
	{
		m_ODSAdditonalOptions = addOptions;		
	}
	
	
	/**
	 * ODS Format options for this plugin. For example can
	 * indicate that the results be used to fill HTML, RTF or PDF
	 * 
	 * @param type
	 */
	public void setODSFormatType( String type )
	{
		m_ODSFormatType = type;
	}


	
	/**
	 * Stylesheet used to create the final output
	 * 
	 * @param cssFile
	 */
	public void setODSStyleSheet( String cssFile )
	{
		m_ODSStyleSheet = cssFile;
	}
}
