/*
 * Loads library metadata into three text fields (libref, engine and path) and never writes back:
 * the save direction returns true with no change, and validation always passes. The path comes
 * from the library's first using package when it is a Directory, or, for an XML engine, from the
 * first using package that is a File with the XMLLibraryFile text role.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ContentLocation;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

/**
 * This panel should be displayed by anything that wants to allow
 * users to edit library metadata.
 * 
 */
public class SASConnectPanel extends LibraryDetailsPanel {
	public SASConnectPanel() {
		this("SAS");
	}

	public SASConnectPanel(String engineTypeSAS) {
		super(engineTypeSAS, "LIBREF", "ENGINE", "PATH", false);
	}


	/** Overridden **/
	public boolean doDataExchange(boolean saveToModel) 
	throws MdException, RemoteException {
		
		// Only the load direction does work; with saveToModel true the fields are not copied to
		// the library.
		if (!saveToModel){
			m_textField1.setText(m_library.getLibref());
			
			m_textField2.setText(m_library.getEngine());
			
			/* get the using packages path */
			AssociationList usingPackages = m_library.getUsingPackages();
			// Starts empty so the path field is cleared when there are no using packages or none
			// matches.
			String sPath="";
			if (!usingPackages.isEmpty()) {
				ContentLocation cl = (ContentLocation)usingPackages.get(0);					
				if (cl instanceof Directory) {
					sPath = ((Directory)cl).getDirectoryName();
					if (sPath.length()<1) {
						// Directory name not loaded yet: fetch the object's metadata and retry
						Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(cl, null, null, "", 8);
						sPath = ((Directory)cl).getDirectoryName();
					}
				} else if (m_library.getEngine().equalsIgnoreCase("XML")){
					for (int i=0; i<usingPackages.size(); i++) {
						cl = (ContentLocation)usingPackages.get(i);
						if (cl instanceof File && ((File)cl).getTextRole().equalsIgnoreCase("XMLLibraryFile")){
							sPath = ((File)cl).getFileName();
							break;
						}
					}
				}
			}
			m_textField3.setText(sPath);
		}
		return true;
	}

	protected boolean validateLibraryMetadata() {
		return true;
	}
}
