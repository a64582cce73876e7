/*
 * Wraps a repository mining-result object as a persistable model that the mining-results transform
 * reads from. loadFromOMR copies the repository object's name, description, model key, first input
 * and output tables, stored program text, source code type, mining function, algorithm, subject,
 * and the Developer and EMVersion extensions into private fields. Only loading sets these fields,
 * because every setter is private, and callers read them through the public getters. saveToOMR
 * writes the base state and the input table.
 */
package com.ralnoro.etl.models.job.transforms.miningresults.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IRelationalTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.transforms.miningresults.IMiningResult;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.metadata.remote.RelationalTable;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.workspace.models.SimpleObject;

import java.rmi.RemoteException;
import java.util.Map;

public class BaseMiningResult extends AbstractPersistableObject 
implements IMiningResult, SimpleObject {

  private final static String SYSTEM_OPTIONS = "SystemOptions";
  private final static String DEVELOPER = "Developer";
  private final static String EMVERSION = "EMVersion";

  /**
   * These fields are filled only by loadFromOMR through the private setters below. Until a load
   * runs they stay null.
   */
  private String m_sModelKey;
  private String m_sSourceCode;
  private String m_sSourceCodeType;
  private String m_sMiningFunction;
  private String m_sMiningAlgorithm;
  private String m_sDeveloper;
  private String m_sEMVersion;
  private String m_sSubject;
  private IRelationalTable m_oInputTable;
  private IRelationalTable m_oOutputTable;

  public BaseMiningResult( String sID, IModel model )
  {
    super( sID, model );
  }

  public String getOMRType()
  {
    return "MiningResult";
  }

  public String getPublicType()
  {
    return "MiningResults";
  }
  
  public boolean isPublicObject() {
    return true;
  }
  
  public String getMetadataType() {
	return getOMRType();
  }

  public Map getOMRCheckOutTemplateMap() {
    return null;
  }

  public Map getOMRCopyTemplateMap() {
    return null;
  }

  public Map getOMRExportTemplateMap() {
    return null;
  }
  
  /**
   * Loads the base state first and then acquires the matching repository MiningResult. It copies
   * values from that object into this model. Each linked table is acquired as a model and loaded
   * itself before it is stored.
   */
  public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
  {
    super.loadFromOMR( omr );
    
    // Acquire the MiningResult object
    MiningResult mdoMiningResult = (MiningResult) omr.acquireOMRObject( this );
    
    setDescription( mdoMiningResult.getDesc() );
    setName( mdoMiningResult.getName() );
    
    // Fall back to the "Key" extension when no model key is set
    if(mdoMiningResult.getModelKey() != null && mdoMiningResult.getModelKey().length() > 0){
    	setModelKey( mdoMiningResult.getModelKey() );
    } else {
    	// This fallback runs when the model key is null or empty. Each extension named "Key", in
    	// any case, is applied in turn, so the last match wins. If no such extension exists, the
    	// key keeps its current value.
    	AssociationList extList = mdoMiningResult.getExtensions();
    	for(int x=0;x<extList.size();x++){
    		Extension e = (Extension) extList.get(x);
    		if(e.getName().equalsIgnoreCase("Key")){
    			setModelKey(e.getValue());
    		}
    	}
    }
    
    // Only the first transformation source is used as the input table. When the list is empty, the
    // input table is left as it was.
    AssociationList alRequiredInputs = mdoMiningResult.getTransformationSources();
    if(!alRequiredInputs.isEmpty()){
        RelationalTable inputTable = (RelationalTable) alRequiredInputs.get(0);
        IRelationalTable table = (IRelationalTable) omr.acquireObject( inputTable );
        table.loadFromOMR( omr );
        setInputTable( table );
    }
    
    // In the same way, only the first transformation target becomes the output table.
    AssociationList alRequiredOutputs = mdoMiningResult.getTransformationTargets();
    if(!alRequiredOutputs.isEmpty()){
        RelationalTable outputTable = (RelationalTable) alRequiredOutputs.get(0);
        IRelationalTable oTable = (IRelationalTable) omr.acquireObject( outputTable );
        oTable.loadFromOMR( omr );
        setOutputTable( oTable );
    }
    
    // When the repository holds no text store, the source code keeps its previous value. The
    // source code type and the other scalar attributes are always overwritten, even with null.
    TextStore code = (TextStore) mdoMiningResult.getSourceCode();
    if(code != null)
    	setSourceCode(code.getStoredText());
    setSourceCodeType(mdoMiningResult.getSourceCodeType());
    setMiningFunction(mdoMiningResult.getMiningFunction());
    setMiningAlgorithm(mdoMiningResult.getMiningAlgorithm());
    setSubject(mdoMiningResult.getSubject());
    
    // Extension names are matched without regard to case. If an extension name appears more than
    // once, the last one wins. For example, two "developer" extensions leave the second value.
    AssociationList extList = mdoMiningResult.getExtensions();
    for(int x=0;x<extList.size();x++){
    	Extension e = (Extension) extList.get(x);
    	if(e.getName().equalsIgnoreCase(DEVELOPER)){
    		setDeveloper(e.getValue());
    	}
    	if(e.getName().equalsIgnoreCase(EMVERSION)){
    		setEMVersion(e.getValue());
    	}
    }

    // Clears the changed flag after loading, so an object just read from the repository starts out
    // unmodified.
    setChanged( false );
  }
  
  /**
   * Writes the base state and then the input table, if one is set. The output table is not written
   * here.
   */
  public void saveToOMR( OMRAdapter omr ) throws MdException, RemoteException
  {
    super.saveToOMR( omr );

    if ( m_oInputTable != null )
      m_oInputTable.saveToOMR( omr );
  }
  
  private void setOutputTable( IRelationalTable output ){
	  m_oOutputTable = output;
  }
  
  private void setInputTable( IRelationalTable input ){
	  m_oInputTable = input;
  }

  private void setModelKey( String sModelKey ){
	  m_sModelKey = sModelKey;
  }
  
  private void setSourceCode( String sSourceCode ){
	  m_sSourceCode = sSourceCode;
  }  
  
  private void setSourceCodeType( String sSourceCodeType ){
	  m_sSourceCodeType = sSourceCodeType;
  }

  private void setSubject( String sSubject ){
	  m_sSubject = sSubject;
  }
  
  private void setEMVersion( String sEMVersion ){
	  m_sEMVersion = sEMVersion;
  }
  
  private void setDeveloper( String sDeveloper ){
	  m_sDeveloper = sDeveloper;
  }

  private void setMiningAlgorithm( String miningAlgorithm ){
	  m_sMiningAlgorithm = miningAlgorithm;
  }
  
  private void setMiningFunction( String function ){
	  m_sMiningFunction = function;
  }
  
  public IRelationalTable getOutputTable(){
	  return m_oOutputTable;
  }
  
  public IRelationalTable getInputTable(){
	  return m_oInputTable;
  }
  
  public String getModelKey(){
	  return m_sModelKey;
  }
  
  public String getSourceCode(){
	  return m_sSourceCode;
  }  
  
  public String getSourceCodeType(){
	  return m_sSourceCodeType;
  }
  
  public String getSubject(){
	  return m_sSubject;
  }
  
  public String getEMVersion(){
	  return m_sEMVersion;
  }
  
  public String getDeveloper(){
	  return m_sDeveloper;
  }
  
  public String getMiningAlgorithm(){
	  return m_sMiningAlgorithm;
  }
  
  public String getMiningFunction(){
	  return m_sMiningFunction;
  } 
}
