package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IComplexPersistableObject;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.util.UsageVersion;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The <code>IGeneratedTransformDefinition</code> interface is the metadata
 * representation of a transform that was imported from another source. This
 * definition contains the information that is necessary to model, execute, and
 * possibly create new transforms similar to this one.
 * 
 * <p>
 * Any class that implements this interface should be sub-classed from an
 * existing implementation from the <code>AbstractModel*</code> folder.
 */
public interface IGeneratedTransformDefinition
		extends IComplexPersistableObject
{	
	// //////////////////////////////////////////////////////////////////////
	// Global Data members
	// //////////////////////////////////////////////////////////////////////
	
	public static final String TRANSFORMATION_ROLE = "TransformationStep2"; //$NON-NLS-1$
	
	/**
	 * Matches lowercase hex only, in groups of 8-4-4-4-12: 32 hex digits plus 4 hyphens, 36
	 * characters in all. Uppercase hex does not match. The pattern has no anchors, so
	 * Matcher.find() also matches inside longer text while matches() needs the whole string.
	 */
	public static final String GUID_EXPRESSION =
			"[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

	/**
	 * Version 1.0. Compare with UsageVersion rather than with the int from getTransformVersion().
	 */
	public final static UsageVersion CURRENT_VERSION = new UsageVersion(1, 0);
	
	/**
	 * Prefixes for the input and output macro names. They are the INPUT and OUTPUT port words of
	 * IGeneratedTransformPort with a leading underscore.
	 */
	public final static String INPUT_MACRO_PREFIX = "_INPUT"; //$NON-NLS-1$
	public final static String OUTPUT_MACRO_PREFIX = "_OUTPUT"; //$NON-NLS-1$
	
	/**
	 * Fired when the source code of the definition changes.
	 */
	final static String CODE_CHANGED = "IGeneratedTransformDefinition:CodeChanged"; //$NON-NLS-1$
	/**
	 * Prompt names are looked up as the full text, including the "ADMIN." prefix.
	 */
	final static String TARGET_TABLE_DELETE_PROMPT_NAME = "ADMIN.DONTDELETEOUTPUTS"; //$NON-NLS-1$
	final static String UPDATE_TABLE_METADATA_PROMPT_NAME = "ADMIN.UPDATEMETADATA"; //$NON-NLS-1$
	
	/**
	 * Fixed names used as keys, including the name of the macro options property set.
	 */
	public static final String CLASS = "Class"; //$NON-NLS-1$
	public static final String ESMACRO = "ESMACRO"; //$NON-NLS-1$
	public static final String OPTIONS_PROPERTYSET_NAME = "MACROOPTIONS"; //$NON-NLS-1$
	public static final String DEFAULT = "DEFAULT"; //$NON-NLS-1$
	

	// //////////////////////////////////////////////////////////////////////
	// Interface Methods
	// //////////////////////////////////////////////////////////////////////

	public String getTransformClass();
	
	/**
	 * Unlike ITransform.getOptionModel(), this builds the model for a given transform instance.
	 */
	public IPromptModel getOptionModel(IDataTransform transform)
			throws ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException, IOException;
	/**
	 * Limits on how many data sources and targets a transform from this definition may have. The
	 * template carries its own source and target minimums and maximums.
	 */
	public int getMaximumDataSourceCount();
	
	public int getMaximumDataTargetCount();
	
	public int getMinimumDataSourceCount();
	
	public int getMinimumDataTargetCount();
	
	public PromptGroupInterface getPromptGroup();
	
	/**
	 * The code text that the port macros are written into.
	 */
	public String getSourceCode();
	
	/**
	 * Returned as an int, not as a UsageVersion like CURRENT_VERSION.
	 */
	public int getTransformVersion();
	

	/**
	 * Tied by name to the TARGET_TABLE_DELETE_PROMPT_NAME prompt.
	 */
	public boolean isDeletingOutputs();


	
	/**
	 * The template holding the source and target ports and their minimum and maximum counts.
	 */
	public IGeneratedTransformTemplate getTemplate();
	

}
