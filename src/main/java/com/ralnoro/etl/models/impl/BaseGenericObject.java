/*
 * Models a persistable repository object whose repository type is given at construction and whose
 * public type is taken from its metadata counterpart when loaded. loadFromOMR lets the superclass
 * load first, then asks the adapter for the metadata object matching this object and copies its
 * public type when that object is a transformation, classifier or feature.
 */
package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IGenericObject;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.Classifier;
import com.ralnoro.metadata.remote.Feature;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.Map;

public class BaseGenericObject extends AbstractComplexPersistableObject
    implements IGenericObject
{
    private String m_omrType;
    private String m_publicType;
    
    public BaseGenericObject( String omrType, String sID, IModel model)
    {
        super( sID, model);
        m_omrType = omrType;
        // Starts empty, so getPublicType returns "" rather than null until a load finds a matching
        // metadata type.
        m_publicType = "";
    }
    
    public Map getOMRCheckOutTemplateMap()
    {
        return null;
    }
    
    public Map getOMRCopyTemplateMap()
    {
        return null;
    }
    
    public Map getOMRExportTemplateMap()
    {
        return null;
    }
    
    public String getOMRType()
    {
        return m_omrType;
    }
    
    public void setOMRType( String type)
    {
        this.m_omrType = type;
    }
    
    public void loadFromOMR( OMRAdapter omr)
        throws MdException, RemoteException
    {
        super.loadFromOMR( omr);
        Root mdObject = omr.acquireOMRObject( this);
        // The checks run in order, so the first matching type supplies the value; any other
        // metadata type leaves the previous public type unchanged, for example "" on a new object.
        if( mdObject instanceof AbstractTransformation) // does this map to more than one type?
        {
        	AbstractTransformation trans = (AbstractTransformation)mdObject;
        	this.setPublicType(trans.getPublicType());
        }else if( mdObject instanceof Classifier)
        {
        	Classifier cl = (Classifier)mdObject;
        	this.setPublicType(cl.getPublicType());
        }else if( mdObject instanceof Feature)
        {
        	Feature cl = (Feature)mdObject;
        	this.setPublicType(cl.getPublicType());
        }
    }
    
    public void saveToOMR( OMRAdapter omr)
        throws MdException, RemoteException
    {
    }
    
	public String getPublicType() {
		return m_publicType;
	}
	
	public void setPublicType(String s) {
		m_publicType = s;
	}
	
	public UsageVersion getArchitectureVersionNumber() {
		// Always reports architecture version 1.0.
		return new UsageVersion(1, 0);
	}
}
