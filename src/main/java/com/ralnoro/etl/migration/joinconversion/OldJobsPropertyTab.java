package com.ralnoro.etl.migration.joinconversion;

import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.swing.visuals.dualselector.DualListSelector;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * Property tab for choosing the jobs whose steps get converted.
 */
public class OldJobsPropertyTab extends WAPropertyTab
{
  private static final WAdminResource bundle = WAdminResource.getBundle(OldJobsPropertyTab.class);
  
  /**
   * Keeps the caller's list itself, not a copy.
   */
  private List m_lSteps;
  private DualListSelector m_dlsJobs;
  private DefaultListModel m_lstTargetModel;
  private DefaultListModel m_lstSourceModel;
  private WATextArea m_txtArea;
  private List m_selectedJobSteps;

  /**
   * Constructor.
   */
  public OldJobsPropertyTab(List steps)
  {
    m_lSteps = steps;
    m_selectedJobSteps = new ArrayList();
    initialize();
  }

  protected void initialize()
  {
    m_txtArea = new WATextArea();
    m_txtArea.setBehavior(WATextField.BEHAVIOR_LABEL);
    m_txtArea.setText(bundle.getString("OldJobsPropertyTab.OldTransformMessage.txt"));
    m_txtArea.setAutosize(true);

    m_dlsJobs = new DualListSelector();
    m_dlsJobs.setTransferAllControlsVisible(true);
    m_dlsJobs.setAlternatingMultipleButtonStyle(false);
    m_dlsJobs.setAlternatingSingleButtonStyle(false);
    
    m_lstTargetModel = new DefaultListModel();
    m_lstSourceModel = new DefaultListModel();
    // The source model lists jobs still available. The target model lists the jobs chosen for
    // conversion.
    m_dlsJobs.setModel(m_lstSourceModel);
    m_dlsJobs.setTargetModel(m_lstTargetModel);

    // Layout the panel
    setPreferredSize(new Dimension(500, 300));
    setLayout(new GridBagLayout());
    // The message keeps its natural height in row 0. The selector in row 1 takes all extra space.
    add(m_txtArea, new GridBagConstraints(
      0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
    add(m_dlsJobs, new GridBagConstraints(
      0,1,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(5,0,0,0),0,0));
  }

  /**
   * Refresh displayed information
   * Moving data from `outside` world into this view
   */
  public void moveDataToView() throws MdException, RemoteException
  {
    Job job;
    TransformationStep ts;
    TransformationActivity ta;
    List lJobs;
    List lTS;
    // Groups steps by job FQID so each job appears once, however many of its steps are listed.
    HashMap jobMap = new HashMap();  // map of FQID to cStepJob objects
    List jobList = new ArrayList();  // List of cStepJob objects in first-seen order
    cStepJob sJob;
    if (m_lSteps != null)
    {
      int size = m_lSteps.size();
      for (int i = 0; i < size; i++)
      {
        ts = (TransformationStep) m_lSteps.get(i);
        lTS = ts.getActivities();
        
        // Steps with no activity, or whose activity has no job, are left out. Only the first
        // activity and its first job are used.
        if (!lTS.isEmpty())
        {
          ta = (TransformationActivity) lTS.get(0);
          lJobs = ta.getJobs();
          if (!lJobs.isEmpty())
          {
            job = (Job) lJobs.get(0);
            
            if (jobMap.containsKey(job.getFQID()))
            {
              sJob = (cStepJob) jobMap.get(job.getFQID());
              sJob.addStep(ts);
            }
            else
            {
              sJob = new cStepJob(job);
              sJob.addStep(ts);
              jobMap.put(job.getFQID(), sJob);
              jobList.add(sJob);
            }
            
          }
        }
      }
      // Entries are appended to the source model, which is not cleared here.
      if (!jobList.isEmpty())
      {
        // Sort the list before putting it into the DualListSelector
        Object[] arrJobs = jobList.toArray();
        // Sorted by display text, case-insensitively.
        Arrays.sort(arrJobs, new JobComparator());
        int jsize = arrJobs.length;
        for (int i = 0; i < jsize; i++)
        {
          m_lstSourceModel.addElement(arrJobs[i]);
        }
      }
    }
  }

  /**
   * Actual saving of data on button press
   * Put data from internal representation into 'external'
   */
  public void moveDataToStore() throws MdException, RemoteException
  {
    // Cleared first, so the result reflects only the current target list.
    m_selectedJobSteps.clear();
    Object o;
    int size = m_lstTargetModel.getSize();
    for (int i = 0; i < size; i++)
    {
      o = m_lstTargetModel.get(i);
      // Elements are stored as they sit in the target model, the cStepJob entries shown to the
      // user.
      m_selectedJobSteps.add(o);
    }
  }

  public List getSelectedSteps()
  {
    // Returns the live list, which the next moveDataToStore() refills.
    return m_selectedJobSteps;
  }

  /**
   * Inner class to hold Job metadata object and associated TransformationStep objects.
   * Uses the Job object's string form plus its FQID as the toString() value.
   */
  public static class cStepJob
  {
    List m_steps = new ArrayList();
    Job m_job;
    
    boolean m_converted = false;
    
    /**
     * Constructor
     */
    public cStepJob(Job job)
    {
      m_job = job;
    }
    
    /**
     * Overrides java.lang.Object.toString()
     *
     * @return the string form of the Job object plus (in parenthesis) the FQID.
     */
    @Override
    public String toString()
    {
      String str;
      str = m_job.toString();
      try
      {
        // If the FQID cannot be read, the text is just the job's own string.
        str += " (" + m_job.getFQID() + ")";
      }
      catch (RemoteException e)
      {
      }
      return str;
    }
    
    /**
     * Access list of TransformationStep objects.
     * The List will contain com.ralnoro.metadata.remote.TransformationStep objects.
     *
     * @return List of associated TransformationStep objects.
     */
    public List getTransformationSteps()
    {
      return m_steps;
    }
    
    /**
     * Access the Job object.
     *
     * @return com.ralnoro.metadata.remote.Job object.
     */
    public Job getJob()
    {
      return m_job;
    }
    
    /**
     * Add an additional TransformationsSteps object to
     * the cStepJob instance.
     */
    public void addStep(TransformationStep step)
    {
      m_steps.add(step);
    }
    
    public void setConverted(boolean value)
    {
      m_converted = value;
    }
  }
  
  /**
   * Comparator used to sort all the cStepJob objects by name.
   */
  public static class JobComparator implements Comparator
  {
    @Override
    public int compare(Object o1, Object o2)
    {
      // The display text includes the FQID, so jobs with equal names still get a stable order.
      return o1.toString().compareToIgnoreCase(o2.toString());
    }
  }

}
