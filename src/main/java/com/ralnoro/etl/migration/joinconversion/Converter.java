package com.ralnoro.etl.migration.joinconversion;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for managing a collection of Job Steps.
 */
public class Converter
{
  private static final WAdminResource bundle = WAdminResource.getBundle(Converter.class);
  
  /**
   * Holds its own list. setSteps copies the elements in, so later changes to the caller's list
   * don't reach it.
   */
  protected List m_lSteps = new ArrayList();
  
  public static final String OLD_TRANSFORM_PATH = "com.ralnoro.query.wa.SASJoin";
  public static final String NEW_TRANFORM_PATH = "com.ralnoro.wadmin.transforms.sql.SQL";
  
  /**
   * Constructor.
   */
  public Converter()
  {
  }
  
  /**
   * Set the list of transformation steps to work with.
   *
   * @param steps List of com.ralnoro.metadata.remote.TransformationStep objects.
   */
  public void setSteps(List steps)
  {
    // Passing null leaves the converter with an empty list.
    if (steps != null)
    {
      m_lSteps.clear();
      m_lSteps.addAll(steps);
    }
    else
    {
      m_lSteps.clear();
    }
  }

  /**
   * Get the list of transformation steps the converter is working with.
   *
   * @return List of com.ralnoro.metadata.remote.TransformationStep objects.
   */
  public List getSteps()
  {
    // Returns the internal list itself, so callers' changes affect the converter.
    return m_lSteps;
  }

  /**
   * Update metadata with conversion done (or marked) in the selected Job Steps.
   */
  public void doUpdate(List selectedSteps) throws RemoteException, MdException
  {
    TransformManager instance = TransformManager.getInstance();
    if (instance == null) {
    	// Creates the TransformManager when none exists yet, so conversion also works outside
    	// initialize().
    	instance = TransformManager.createInstance();
    }	
    // Every selected step is updated to this SQL transformation type.
    final TransformationType newTransform = instance.getTransformationType( NEW_TRANFORM_PATH );
    // Uses the default locale's date-time format.
    final DateFormat dFormat = DateFormat.getDateTimeInstance();
    ConversionUtils.doTheUpdate( selectedSteps, newTransform, dFormat );
  }
}
