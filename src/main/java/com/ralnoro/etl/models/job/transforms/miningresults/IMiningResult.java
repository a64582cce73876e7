package com.ralnoro.etl.models.job.transforms.miningresults;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IRelationalTable;

/**
 * IMiningResult provides an abstraction layer for managing SAS Programs
 * used with Mining Result nodes.  Particularly, the input/output tables,
 * definition key association, and the SAS Program that contains the body
 * of the scoring code.
 *
 */
public interface IMiningResult extends IPersistableObject {
	/**
	 * Returns the table used to determine the output table of the
	 * mining result node.
	 * @return table model used to describe the output table of the 
	 * mining result node.
	 */
	public IRelationalTable getOutputTable();
	/**
	 * Returns the table used to determine the input table of the
	 * mining result node.
	 * @return table model used to describe the input table of the 
	 * mining result node.
	 */
	public IRelationalTable getInputTable();
	/**
	 * Returns the model key associated with the Mining Results node.
	 * @return model key associated with the Mining Results node.
	 */
	public String getModelKey();
	/**
	 * Returns the SAS Program used as the primary body of the Mining
	 * Results node.
	 * @return SAS Program used as the primary body of the Mining
	 * Results node.
	 */
	public String getSourceCode();
	/**
	 * Source code type, subject, mining algorithm and mining function come from attributes of the
	 * stored mining result. Developer and EM version come from its named extensions and stay null
	 * in the base implementation when no such extension exists.
	 */
	public String getSourceCodeType();
	public String getSubject();
	public String getEMVersion();
	public String getDeveloper();
	public String getMiningAlgorithm();
	public String getMiningFunction();
}
