package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * Extends IUserWritten, which is why ICodeSegment.genUserWrittenCode and genCommentUserWrittenLine
 * take a generator as their argument.
 */
public interface ICodeGenerator extends IObject, IUserWritten {

	/**
	 * This constant holds the case-sensitive name of the property that indicates whether the DIS header and footers 
	 * are generated in the job.
	 */	
	public String GENERATE_DIS_HEADER_AND_FOOTER_PROPERTY_NAME = "GenerateDISHeaderFooter";
	
	/**
	 * Names the change event for the DIS header and footer flag. It differs from
	 * GENERATE_DIS_HEADER_AND_FOOTER_PROPERTY_NAME, so use that constant, not this one, for the
	 * property itself.
	 */
	public static final String GENERATE_DIS_HEADER_AND_FOOTERS_CHANGED = "ICodeGenerator:GenerateDISHeaderAndFootersChanged";
	
	/** Allows user code to enable/disable code generation.
	 * @param codeGenerationEnabled
	 */
	public void setCodeGenerationEnabled(boolean codeGenerationEnabled);
	
	/** Returns a flag to indicate that code generation is enabled
	 * 
	 * @return boolean True if code generation is enabled
	 */
	public boolean isCodeGenerationEnabled();
	/**
	 * Returns a code segment containing the entire generated code for the job
	 * @param segment The code segment to add the code to
	 * @return ICodeSegment The code segment containing all generated code
	 * @throws CodegenException 
	 */
	public ICodeSegment getCompleteCode(ICodeSegment segment) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

	/**
	 * Returns a code segment containing the entire generated code for the job
	 * @param env The code generation environment to add the code to
	 * @return ICodeSegment
	 * @throws CodegenException
	 */
	public ICodeSegment getCompleteCode(ICodeGenerationEnvironment env) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
	
	/**
	 * Returns a code segment containing the header of the generated code
	 * @return ICodeSegment The code segment containing the generated header
	 * @throws CodegenException
	 */
	public ICodeSegment getGeneratedCodeHeader(ICodeSegment codeSegment, IServer server, boolean quoted) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

	/**
	 * Returns a code segment containing the footer of the generated code
	 * @return ICodeSegment The code segment containing the generated footer
	 * @throws CodegenException
	 */
	public ICodeSegment getGeneratedCodeFooter(ICodeSegment codeSegment, IServer server, boolean quoted) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
	
	/**
	 * Returns an array of generated code segments for the job
	 * 
	 * @param codeGenerationEnvironment The code generation environment to add the code to
	 * @return ICodeSegment[] The array of generated code segments
	 * @throws CodegenException
	 */
	public ICodeSegment[] getCodeSegments(ICodeGenerationEnvironment codeGenerationEnvironment) throws MdException, RemoteException, BadLibraryDefinitionException, BadServerDefinitionException, ServerException, CodegenException;
	
	/**
	 * Returns a code segment containing all the generated code for all steps in the
	 * transformation or job
	 * @param codeGenerationEnvironment The code generation environment to add the code to
	 * @return ICodeSegment The generated body code
	 */	
	public ICodeSegment getBodyCode(ICodeGenerationEnvironment codeGenerationEnvironment) throws CodegenException, RemoteException, MdException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
	
	/**
	 * Returns the server used for execution
	 * @return IServer
	 */	
	public IServer getExecutionServer();

	/**
	 * Sets the server to use for execution
	 * @param server
	 */
	public void setExecutionServer(IServer server);
	
	/** 
	 * Sets the flag indicating whether DIS style header and footer are generated in the job
	 * @param generateDISHeaderAndFooter
	 */
	public void setGenerateDISHeaderAndFooters(boolean generateDISHeaderAndFooter);
	
	/** 
	 * Returns the flag that indicates whether DIS style header and footer are generated in the job
	 * @return boolean True if the DIS header and footer are generated
	 */
	public boolean isGenerateDISHeaderAndFooters();
	/** Return the server that would be used for the step
	 * 
	 * @param server The server to start from
	 * @return The server against which the step would execute if code generation was performed
	 * @throws BadLibraryDefinitionException 
	 * @throws BadServerDefinitionException 
	 */
	public IServer getServerForStep(IServer server) throws BadServerDefinitionException, BadLibraryDefinitionException;
	
	public IJob getJob();
}
