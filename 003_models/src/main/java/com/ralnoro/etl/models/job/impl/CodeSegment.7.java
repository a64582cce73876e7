package com.ralnoro.etl.models.job.impl;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CodeSegment implements ICodeSegment {

   private ICodeGenerationEnvironment m_environment;
   
   /**
    * Emits the etls_getParameters macro, which reads row "row" of parameterTable and turns each
    * column from startingColumnNumber onward into a macro variable named after that column.
    */
   public ICodeSegment genGetParametersMacro() {
      this.addSourceCode("%macro etls_getParameters(parameterTable=, row=, startingColumnNumber=1 ")
          .addSourceCode(", handleName=");
      // The indent and unIndent calls across this and the following chains must net to zero by the
      // %mend line, so any added SAS block needs a matching pair.
      this.addSourceCode("); \n").indent()
          .addSourceCode("data _null_; \n").indent()
          .addSourceCode("length vname $256 vtype $1 value $32767; \n")
          .addSourceCode("dsid = open(\"&parameterTable\"); \n")
          .addSourceCode("if (dsid > 0) then \n")
          .addSourceCode("do; \n").indent()
          .addSourceCode("do _i = 1 to &row; \n").indent()
          .addSourceCode("fetchrc = fetch(dsid); \n").unIndent()
          .addSourceCode("end; \n")
          .addSourceCode("do _i=&startingColumnNumber to attrn(dsid,'nvars'); \n").indent()
          .addSourceCode("vname = varname(dsid,_i); \n")
          .addSourceCode("vtype = vartype(dsid,_i); \n")
          .addSourceCode("if (fetchrc = 0) then \n")
          .addSourceCode("do; \n").indent()
          .addSourceCode("if (vtype = 'C') then \n")
          .addSourceCode("do; \n").indent()
          .addSourceCode("value = getvarc(dsid,_i); \n")
          .addSourceCode("value = tranwrd(value,\"%\",\"%%\"); \n")
          .addSourceCode("value = tranwrd(value,\"(\",\"%(\"); \n")
          .addSourceCode("value = tranwrd(value,\")\",\"%)\"); \n")
          .addSourceCode("value = tranwrd(value,'\"','%\"'); \n")
          .addSourceCode("value = tranwrd(value,\"'\",\"%'\"); \n")
          .unIndent().addSourceCode("end; \n")
          .addSourceCode("else \n").indent()
          .addSourceCode("value = left(put(getvarn(dsid,_i),best32.)); \n")
          .unIndent().unIndent()
          .addSourceCode("end; /* fetchrc = 0 */ \n");
      // Any value that still holds an operator, delimiter, quote, & or % is wrapped in %str() and
      // logged, so the later %let or %syslput takes it literally.
      this.addSourceCode("\nput ;\n")
          .addSourceCode("if indexc(trimn(value),\"+-*/<>=^~;, '()&%\",'\"')>0 then \n")
          .addSourceCode("do; \n").indent()
          .addSourceCode("value='%str('||trim(value)||')'; \n")
          .addSourceCode("put \"")
          .addSourceCode("ETLS_DIAG%QUOTE(:)")
          .addSourceCode(" ")
          .addSourceCode(RB.getStringResource("CodeSegment.GetParametersMacro.SpecialCharacters.txt"))
          .addSourceCode(" %nrbquote(%)UNQUOTE(&\" vname+(-1)').';\n")
          .addSourceCode("put \"")
          .addSourceCode("NOTE:")
          .addSourceCode(" ")
          .addSourceCode(RB.getStringResource("CodeSegment.GetParametersMacro.SpecialCharacters.txt"))
          .addSourceCode(" %nrbquote(%)UNQUOTE(&\" vname+(-1)').';\n")
          .unIndent().addSourceCode("end; \n");
      // This is a macro-time %if, so the %syslput or %let form is fixed when the macro is called
      // with or without handleName, not per row.
      this.addSourceCode("%if %str(&handlename) ne %str() %then \n")
          .addSourceCode("%do; \n").indent()
          .addSourceCode("value = '%syslput '||trim(vname)||'= '||trim(value)||\" / remote = &handleName;\"; \n")
          .unIndent().addSourceCode("%end; \n")
          .addSourceCode("%else \n")
          .addSourceCode("%do; \n").indent()
          .addSourceCode("value = '%let '||trim(vname)||'= '||trim(value)||';'; \n")
          .unIndent().addSourceCode("%end; \n");
      // Each assignment is logged and then handed to call execute, one per column.
      this.addSourceCode("\nput \"")
      .addSourceCode("NOTE:")
      .addSourceCode(" ")
      .addSourceCode(MessageFormat.format(RB.getStringResource("CodeSegment.GetParametersMacro.DebugMacro.txt"),"vname","\""))
      .addSourceCode("\" value ;\n")
      .addSourceCode("call execute(value); \n").unIndent()
        .addSourceCode("end; /* do i= */ \n")
      .addSourceCode("dsid = close(dsid); \n").unIndent()
        .addSourceCode("end; /* dsid > 0 */ \n")
        .addSourceCode("else \n")
        .addSourceCode("do; \n").indent()
      .genPutStatement(MessageFormat.format(RB.getStringResource("CodeSegment.GetParametersMacro.ParameterTableDoesNotExist.txt"),"&parameterTable."),"ERROR%QUOTE(:)",true)
      .addSourceCode("abort; \n").unIndent().addSourceCode("end; \n")
      .addSourceCode("stop; \n").unIndent().addSourceCode("run; \n\n")
      .genRCSetCall("&syserr", false)
      .unIndent().addSourceCode("%mend etls_getParameters; \n\n");
      return this;
   }
   
   // ------------------------------------
   // Remote Macro Variable Methods
   // ------------------------------------
   
   /**
    * Add remote macro variables to the node.
    * 
    * @param parameterList an array of all the parameter definitions for the node
    */
   public void addRemoteMacroVariables(IPromptDefinitionValue[] parameterList) { 
      m_environment.addRemoteMacroVariables(parameterList);
   }

   /**
    * Add a remote macro variable to the node.
    * 
    * @param macro - the SAS expression to add
    */
   public void addRemoteMacroVariable(String macro) { 
      m_environment.addRemoteMacroVariable(macro);
   }

   /**
    * Add a remote macro variable to the node.
    * 
    * @param macroKey - the SAS macro variable name into which the macro variable will be inserted
    * @param macroName - the SAS expression to add to the macroKey macro variable
    */
   public void addRemoteMacroVariable(String macroKey, String macroName) { 
      m_environment.addRemoteMacroVariable(macroKey, macroName);
   }
   
   /**
    * Clear the remote macro variable cache that is built up as the code is generated.
    */
   public void clearRemoteMacroVariables() { 
      m_environment.clearRemoteMacroVariables();
   }
   
   /**
    * Get the cache of all known remote macro variables.
    * 
    * @return a Map which contains macrokeys and resolvable values, which will be used
    * to send data into %syslput statements.
    */
   public Map getRemoteMacroVariablesMap() {
      return m_environment.getRemoteMacroVariablesMap();
   }

   /**
    * Generate the remote macro variable setup code.
    * 
    * @param remoteName name of the remote session
    */
   public ICodeSegment genRemoteMacroVariablesSetup(String remoteName) {
      this.genRemoteMacroVariablesSetup( remoteName, false);
      return this;
   }

   /**
    * Generate the remote macro variable setup code.
    * 
    * @param remoteName name of the remote session
    * @param blankLine (boolean)
    */
   public ICodeSegment genRemoteMacroVariablesSetup(String remoteName, boolean blankLine) {
      // Only the map's values are passed on. Its keys are not used to build the setup code.
      return this.addSourceCode(getRemoteMacroVariablesSetup(new ArrayList(getRemoteMacroVariablesMap().values()), remoteName, blankLine));
   }
   
   // ------------------------------------
   // Parameter Default Setting Methods 
   // ------------------------------------
   /**
    * Get the method for determining if the code generator should include code 
    * default parameters that have no assigned value.
    * 
    * @return true - if the generator is to include default parameters
    * @see #setGenerateParameterDefaultSetting(boolean)
    */
   public boolean isGenerateParameterDefaultSetting() {
      return m_environment.isGenerateParameterDefaultSetting();
   }

   /**
    * Set the method for determining if the code generator should include code 
    * default parameters that have no assigned value.
    * 
    * @param genDefaults - true if the generator is to include default parameters
    * @see #isGenerateParameterDefaultSetting()
    */
   public void setGenerateParameterDefaultSetting(boolean genDefaults) {
      m_environment.setGenerateParameterDefaultSetting(genDefaults);
   }

   /**
    * With bSaveOldOption true, the current VALIDVARNAME and VALIDMEMNAME are saved first, and the
    * reset code relies on those saved values.
    */
   public static StringBuffer getValidvarnameOptionAny(boolean bSaveOldOption)
   {
      StringBuffer code = new StringBuffer();
      if (bSaveOldOption)
      {
         code.append("%let etls_VVNOption = %sysfunc(getOption(VALIDVARNAME)); \n");
         code.append("%let etls_VMNOption = %sysfunc(getOption(VALIDMEMNAME)); \n");
      }
      code.append("options VALIDVARNAME = ANY VALIDMEMNAME = EXTEND; \n\n");
      return code;
   }

   /**
    * Generate code that will set the VALIDVARNAME option to "ANY" (and VALIDMEMNAME to "EXTEND")
    * so that non-standard names can be used in the current session.
    * 
    * @param bSaveOldOption  if true then the current option values are first saved in macro
    *                        variables, which the reset code uses to restore them.
    *                        
    * @see #getValidvarnameOptionReset()
    */
   public ICodeSegment genValidvarnameOptionAny(boolean bSaveOldOption)
   {
      this.addSourceCode(getValidvarnameOptionAny(bSaveOldOption));
      return this;
   }

   /**
    * The emitted code refers to etls_VVNOption and etls_VMNOption, so it must follow code made
    * with bSaveOldOption true, or those references will not resolve.
    */
   public static StringBuffer getValidvarnameOptionReset()
   {
      StringBuffer code = new StringBuffer();
      code.append("options VALIDVARNAME = &etls_VVNOption VALIDMEMNAME = &etls_VMNOption;\n\n");
      return code;
   }

   /**
    * Generates code which will restore the VALIDVARNAME option to the way it was before a call 
    * to genValidvarnameOptionAny(true) was encountered.
    * 
    * @see #getValidvarnameOptionAny(boolean)
    */
   public ICodeSegment genValidvarnameOptionReset()
   {
      this.addSourceCode(getValidvarnameOptionReset());
      return this;
   }

   public String getDateTimeFormat(boolean bUseNLSFormat) {
      return this.getDateTimeFormat(bUseNLSFormat, "");
   }
   
   public String getDateTimeFormat(boolean bUseNLSFormat, String width) {
      // The width goes between the format name and the dot. An empty width gives "datetime." and
      // width "20" gives "datetime20." or "nldatm20.".
      return (bUseNLSFormat) ? "nldatm"+width+"." : "datetime"+width+".";
   }
   
   /**
    * Generate code to set up performance statistics recording.  
    * 
    * @param server (IServer)
    * @param genTableStatistics (boolean)
    */
   public ICodeSegment genInitPerformanceStatistics(IServer server, boolean genTableStatistics) {
      return genInitPerformanceStatistics(server, genTableStatistics, false, "SAS Data Integration Studio");
   }
   
   /**
    * Generate code to set up performance statistics recording.  
    * 
    * @param server (IServer)
    * @param genTableStatistics (boolean)
    * @param setArmExec (boolean)
    */
   public ICodeSegment genInitPerformanceStatistics(IServer server, boolean genTableStatistics, boolean setArmExec) {
     return genInitPerformanceStatistics(server, genTableStatistics, setArmExec, "SAS Data Integration Studio");     
   }
   
   /**
    * Generate code to set up performance statistics recording.  
    * 
    * @param server
    * @param genTableStatistics
    * @param setArmExec
    * @param sApplName
    */
   public ICodeSegment genInitPerformanceStatistics(IServer server, boolean genTableStatistics, boolean setArmExec, String sApplName) {
      // applName is declared %global before the data step so that call symput writes the global
      // copy read by the macros below.
      this.addSourceCode( "%global applName;\n");
      this.addSourceCode( "data _null_;\n");
      this.addSourceCode( "applName=\"" + sApplName + "\";\n");
      this.addSourceCode( "call symput('applName',%nrstr(applName));\n");
      this.addSourceCode( "run;\n");
      this.addCommentLine(RB.getStringResource("CodeSegment.PerformanceStatistics.comment.txt"));
      this.addSourceCode("%macro etls_startPerformanceStats;\n").indent();
      this.addSourceCode( "%log4sas();\n");
      this.addSourceCode( "%log4sas_logger(Perf.ARM, 'level=info');\n");
      this.addSourceCode( "options armagent=log4sas armsubsys=(ARM_PROC);\n");      
      if (setArmExec) { 
         this.addSourceCode( "%global _armexec;\n")
             .addSourceCode( "%let _armexec = 1;\n");
      }
      this.addSourceCode("%perfinit(applname=\"&applName\");\n");
      if (genTableStatistics) {
         this.addSourceCode("%global etls_recnt;\n")
             .addSourceCode("%let etls_recnt=-1;\n");
      }
      this.unIndent().addSourceCode("%mend;\n")
          .addSourceCode("%etls_startPerformanceStats;\n");
      // etls_setArmagent sets up the log4sas agent only when the armagent option is still empty,
      // so an agent that is already set is left alone.
      this.addSourceCode("\n")
          .addSourceCode("%macro etls_setArmagent;\n")
          .indent().addSourceCode("%let armagentLength = %length(%sysfunc(getoption(armagent)));\n")
          .addSourceCode("%if (&armagentLength eq 0) %then\n")
          .indent().addSourceCode("%do;\n")
          .indent().addSourceCode("%log4sas();\n")
          .addSourceCode( "%log4sas_logger(Perf.ARM, 'level=info');\n")
          .addSourceCode( "options armagent=log4sas armsubsys=(ARM_PROC);\n")
          .unIndent().addSourceCode("%end;\n")
          .unIndent().unIndent().addSourceCode("%mend etls_setArmagent;\n\n");
      // Macro to start recording 
      this.addSourceCode("%macro etls_setPerfInit;\n")
          .indent().addSourceCode("%if \"&_perfinit\" eq \"0\" %then \n")
          .indent().addSourceCode("%do;\n")
          .indent().addSourceCode("%etls_setArmagent;\n")
          .addSourceCode("%global _armexec;\n")
          .addSourceCode("%let _armexec = 1;\n")
          .addSourceCode("%perfinit(applname=\"&applName\");\n")
          .unIndent().addSourceCode("%end;\n")
          .unIndent().unIndent().addSourceCode("%mend etls_setPerfInit; \n\n");
      // The server is cached here. genEndPerformanceStatistics removes it only outside loops.
      m_environment.addToPerformanceStatisticsCache(server);
      return this;
   }

   /**
    * Generate code at the end to to stop performance statistics recording.  
    * 
    * @param server (IServer)
    */
   public ICodeSegment genEndPerformanceStatistics(IServer server) {
      // %perfend runs through call execute only when _perfinit is "1", so it is skipped at run
      // time if recording never started.
      this.addCommentLine(RB.getStringResource("CodeSegment.PerformanceStatisticsEnd.comment.txt"))
          .addSourceCode("data _null_;\n")
          .indent().addSourceCode("if \"&_perfinit\" eq \"1\" then \n")
          .indent().addSourceCode("call execute('%perfend;');\n\n")
          .unIndent().unIndent().addSourceCode("run;\n");
      // While getLoopCount() is nonzero, the server stays cached, so a loop's end code does not
      // drop what the surrounding code set up.
      if (m_environment.isOnPerformanceStatisticsCache(server) && this.getLoopCount() == 0){
         m_environment.removeFromPerformanceStatisticsCache(server);
      }
      return this;
   }

   /**
    * Get the remote macro variables needed for run time statistics.
    * @param codeSegment            current code segment 
    * @return Map containing the macro variable and values, or null if statistics are disabled
    */
   final public Map getRuntimeStatsConnectMacros(ICodeSegment codeSegment ) {
      return this.getRuntimeStatsConnectMacros(codeSegment, false);   
   }
   
   /**
    * Returns null when run statistics are disabled, so callers must check before using the map.
    * The values are unresolved macro references, which resolve wherever the generated statements
    * run.
    */
   final public Map getRuntimeStatsConnectMacros(ICodeSegment codeSegment, boolean bJobLevel ) {
      Map remoteMap = null;
      if (codeSegment.isRunStatisticsEnabled() ) {
         // Put the code that defines the remote macro variables in a hashtable.
         remoteMap = new HashMap();
         remoteMap.put( "_armexec", "&_armexec" );
         // transformID is left out at job level. etls_recnt is added only when table statistics
         // are on.
         if (!bJobLevel) {
          remoteMap.put("transformID", "&transformID");   // not added at job level
         }
         if( codeSegment.isRunTableStatisticsEnabled() ) {
            remoteMap.put( "etls_recnt","&etls_recnt" );
         }
      }
      return remoteMap;
   }
   
   /**
    * Set to enable performance statistics.
    * 
    * @param runStats (boolean)
    */
   public void setRunStatisticsEnabled(boolean runStats)
   {
     m_environment.setRunStatisticsEnabled(runStats);
   }
   
   /**
    * Is performance statistics enabled?
    * 
    * @return boolean
    */
   public boolean isRunStatisticsEnabled()
   {
      return m_environment.isRunStatisticsEnabled();
   }

   /**
    * Set to enable table statistics.
    * 
    * @param runStats (boolean)
    */
   public void setRunTableStatisticsEnabled(boolean runStats)
   {
      m_environment.setRunTableStatisticsEnabled(runStats);
   }
   
   /**
    * Is table statistics enabled?
    * 
    * @return <code>boolean</code>
    */
   public boolean isRunTableStatisticsEnabled()
   {
     return m_environment.isRunTableStatisticsEnabled();
   }
   
   public static String getTempFilenameAndDSCode(IObject objectReference, String fileref, String fileContent, boolean resolveMacros) throws CodegenException
   {
      return CodeSegment.getFilenameAndDSCode(objectReference, fileref, "temp", fileContent, null, resolveMacros);
   }
   
   public static String getTempFilenameAndDSCode(IObject objectReference, String fileref, String fileContent, String filenameOptions, boolean resolveMacros) throws CodegenException
   {
      return CodeSegment.getFilenameAndDSCode(objectReference, fileref, "temp", fileContent, filenameOptions, resolveMacros);
   }
   
   public static String getFilenameAndDSCode(IObject objectReference, String fileref, String filelocation, String fileContent, boolean resolveMacros) throws CodegenException
   {
      return CodeSegment.getFilenameAndDSCode(objectReference, fileref, filelocation, fileContent, null, resolveMacros);
   }
   
   /**
    * Creates SAS code to make a filename statement and output the contents of fileContent. If the options parameter isn't null
    * the value will be added to  the end of the filename statement before the terminating ";".
    * <p>
    * e.g. fileref "tempfileRef", filelocation "temp", filenameOptions "recfm=v lrecl=32767", resolveMacros false
    * returns code that does this:
    * <pre>
    * filename tempfileRef temp recfm=v lrecl=32767 ;
    * data _null_;
    * file tempfileRef;
    * input;
    * put _infile_;
    * datalines4;
    * ...
    * ;;;;
    * run;
    * </pre>
    * </p>
    * 
    * @param objectReference   the generating object (used to report errors)
    * @param fileref           the fileref to use
    * @param filelocation      the filename location (e.g. temp, 'A Filename', sasfileref)
    * @param fileContent       the content to out to the fileref via the file statement
    * @param filenameOptions   extra options to put into the filename statement after the filelocation parameter (may be null)
    * @param resolveMacros     use put to output -- still allowing macros to run -- when true otherwise used datalines
    * @return the generated SAS code
    * @throws CodegenException if the fileref is null or empty
    */
   public static String getFilenameAndDSCode(IObject objectReference, String fileref, String filelocation, String fileContent, String filenameOptions, boolean resolveMacros ) throws CodegenException
   {
      StringBuilder sb  = new StringBuilder();
      
      // A null or empty fileref throws before any code is built.
      if (fileref == null || fileref.length() == 0)
         throw new CodegenException("File reference cannot be blank", objectReference);
      
      // write filename
      sb.append("filename ").append(fileref).append(" ").append(filelocation);
      if (filenameOptions != null && filenameOptions.length() > 0) {
         sb.append(" ").append(filenameOptions);
      }
      sb.append(" ;\n\n");

      // Null content yields no lines. String.split drops trailing empty strings, so "a\n\n"
      // produces just one put.
      String[] lines = fileContent != null ? fileContent.split("\\n") : new String[0];

      // The put form lets the SAS macro processor resolve & and % references in the content, while
      // the datalines4 form copies the content verbatim.
      if (resolveMacros) {
         sb.append("data _null_;").append("\n")
           .append("file ").append(fileref).append(";\n");
         for (String line : lines) {
            if (line != null && line.trim().length() > 0) {
               // Embedded double quotes are doubled so each line stays one SAS string. For
               // example, say "hi" becomes put "say ""hi"""; and blank lines become a bare put so
               // empty lines are kept.
               sb.append("put \"").append(line.replace("\"", "\"\"")).append("\"").append(";\n");
            }
            else
               sb.append("put ;\n");
         }
         // end the data step
         sb.append("run;\n\n");
      }
      else 
      {
         // write out data step
         sb.append("data _null_;").append("\n")
           .append("file ").append(fileref).append(";\n")
           .append("input;").append("\n")
           .append("put _infile_;").append("\n")
           .append("datalines4;").append("\n").append(fileContent!=null?fileContent : "");
         // if there's no new-line to terminate the last line then add one.
         if (fileContent != null && !fileContent.endsWith("\n")) 
            sb.append("\n");
         // datalines4 input ends only at ";;;;", so content lines holding single semicolons pass
         // through. A content line of ";;;;" would end the data early.
         sb.append(";;;;\n")
           .append("run;\n\n");   
      }
      
      return sb.toString();
   }
   
   /**
    * Builds a comma-separated list of columns, each with its length and, on following lines, its
    * format, informat and label. An empty array gives an empty buffer.
    */
   public StringBuffer getSelectResults (IColumn[] tableColumns, boolean bGenFormats)
   {
      StringBuffer mSelectResultsVars = new StringBuffer ( ) ;
      for (int i = 0; i < tableColumns.length; i++)
      {
        IColumn tColumn = tableColumns[i];
        String columnName = tColumn.getColumnName(this);
        mSelectResultsVars.append(columnName) ;
        
        //creating array of indentation for the attributes
        char indentation[] = new char[columnName.length()+1];
        Arrays.fill(indentation, ' ');
        
        mSelectResultsVars.append(" length = ")
           .append(tColumn.getLength());
        
        String format = tColumn.getFormat();
        String informat = tColumn.getInformat();
        String desc = tColumn.getDescription();


        
        // Format and informat are written only when bGenFormats is set. Format, informat and
        // description are each read with length(), so none may be null.
        if (bGenFormats && format.length() > 0)
        {
           mSelectResultsVars.append("\n");
           mSelectResultsVars.append(indentation).append("format = ").append(format);
        }
         
        if (bGenFormats && informat.length() > 0)
        {
           mSelectResultsVars.append("\n");
           mSelectResultsVars.append(indentation).append("informat = ").append(informat);
        }
  
        if (desc.length() > 0)
        {
           mSelectResultsVars.append("\n");
           mSelectResultsVars.append(indentation)
                .append(tColumn.getLabelStatement());
        }
        
        // No comma follows the last column.
        if (i != tableColumns.length - 1)
           mSelectResultsVars.append(",\n");
      }
     
      return mSelectResultsVars;
   }
}
