package com.ralnoro.etl.models.job.transforms.loop.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;

/**
 * Implementation of the Loop End control job transform.
 */
public class LoopEndTransformModel extends AbstractTransform {
	
	/////////////////////////////////////////////////////////////////////////////
	//                  CONSTANTS / ENUMERATIONS
	/////////////////////////////////////////////////////////////////////////////

	/** 
	 * Transformation role of the Loop End transform.
	 * @exclude
	 */
	public static final String TRANSFORMATION_ROLE = "LOOPEND";
	
	/** 
	 * Transformation class id of the Loop End transform.
	 * @exclude
	 */
	public static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.control.LoopEnd";
	
	/** Loop End Transform ARM display name. */
	private static final String ARM_DISPLAY_NAME		= "LoopEnd";

	/////////////////////////////////////////////////////////////////////////////
	//                      CONSTRUCTORS
	/////////////////////////////////////////////////////////////////////////////

	/** Constructor. */
	public LoopEndTransformModel(String sID, IModel model) {
		super(sID, model);
	}
	
	public static String getTransformTypeID() {
		// Same string as TRANSFORMATION_CLASS; keep the two in step.
		return "com.ralnoro.wadmin.transforms.control.LoopEnd";
	}


	public String getDefaultName()
	{
		// The name comes from resources, so it follows the user's locale.
		return RB.getStringResource("LoopEndTransformModel.Name.txt");
	}
	
	/** Returns the Transformation class ID for Loop End.
	* @exclude
	*/
	protected String getTransformClass() {
		return TRANSFORMATION_CLASS;
	}
	
	/** Returns the Transformation Role for Loop End.
	* @exclude
	*/
	protected String getTransformRole() {
		return TRANSFORMATION_ROLE;
	} 
	

	/**
	 * @see com.ralnoro.etl.models.job.IJobStep#getDisplayType()
	 */
	public String getDisplayType()
	{
		return RB.getStringResource ("LoopEndTransformModel.DisplayType.txt");
	}

	/**
	 * Returns the ARM display name of this transform.
	 */
	public String getAbsoluteName() {
		return ARM_DISPLAY_NAME; // the ARM name is always the same
	}


	/**
	 * @see com.ralnoro.etl.models.job.impl.AbstractTransform#getRuntimeStatistics(com.ralnoro.etl.models.job.ICodeSegment)
	 */
	public ICodeSegment getRuntimeStatistics(ICodeSegment codeSegment) throws CodegenException {

		// Header comment for job info
		codeSegment.addCommentLine(RB.getStringResource("LoopTransformModel.RunTimeStatistics.Comment.txt"));
			
		// Performance initialization (%etls_setPerfInit).
		codeSegment.addSourceCode("%etls_setPerfInit;\n");
		
		// Statistics for perfstrt
		codeSegment.addSourceCode("%perfstrt(txnname=%BQUOTE(_DISARM|");
		// The three pieces form one txnname argument. With statistics off the output is
		// %perfstrt(txnname=%BQUOTE(_DISARM|&transformID|&syshostname|SUMM))   ;
		codeSegment.addSourceCode("&transformID|&syshostname|SUMM");
		// Closes %BQUOTE only; the %perfstrt call stays open so the optional metric can still be
		// added.
		codeSegment.addSourceCode(")");
		// The row-count metric goes in only when table statistics are on, and it must come before
		// the closing parenthesis.
		if (codeSegment.isRunTableStatisticsEnabled()) {
			codeSegment.addSourceCode(", metrNam6=_DISROWCNT, metrDef6=Count32");
		}
		// Closes %perfstrt and ends the statement; the blank line separates it from the code that
		// follows.
		codeSegment.addSourceCode(")   ;\n\n");
		
		// send the code segment back
		return codeSegment;
	}
	
}
