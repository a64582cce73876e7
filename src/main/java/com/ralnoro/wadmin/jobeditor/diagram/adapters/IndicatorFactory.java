/*
 * Maps an integer type code to a newly built indicator button for the job editor diagram. Codes
 * fall into three groups, all handled by one switch: data-connection codes from IDBMSType, whose
 * buttons receive a connection type string; transform execution codes from IDataTransform, whose
 * buttons take no arguments; and five special codes declared here. Callers reach the switch
 * through the shared factory returned by getInstance. The one-argument getIndicator forwards to
 * the two-argument form with a null connection type. A code that matches no case raises
 * UnsupportedOperationException instead of returning null.
 */
package com.ralnoro.wadmin.jobeditor.diagram.adapters;

import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.AccessIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.AsterIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.DB2IndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.ExcelIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.GenericIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.GreenplumIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.HadoopFileIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.HadoopHiveIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.InformixIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.MySQLIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.NeoViewIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.NetezzaIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.OracleIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.SASIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.SASSPDSIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.SQLSVRIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.SybaseIQIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.SybaseIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.TeradataIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators.XMLIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.AccessExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.AsterExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.CheckpointSetIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.DB2ExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.DiagnosticModeIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.ExcelExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.GenericExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.GreenplumExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.InformixExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.MySQLExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.NeoViewExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.NetezzaExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.OracleExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.PrePostProcessIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.SASExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.SASSPDSExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.SQLSVRExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.SybaseExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.SybaseIQExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.TeradataExecutionIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.UserWrittenIndicatorButton;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.XMLExecutionIndicatorButton;
import com.ralnoro.workspace.WAdminResource;

/**
 * Creates indicator buttons by type.
 */
public class IndicatorFactory 
{
    ////////////////////////////////////////////////////////////////////////////
    //	Constants.													          //
	////////////////////////////////////////////////////////////////////////////
    public static final int USER_WRITTEN = 1000;
    /**
     * The special codes run consecutively from 1000 (USER_WRITTEN) to 1004 (HADOOP_FILE). They are
     * case labels in the same switch as the IDBMSType and IDataTransform constants, so Java
     * requires that none of them equal any of those constants. A clash stops compilation with a
     * duplicate case label, so a new special code must be picked to avoid every existing label.
     */
    public static final int PRE_POST_PROCESS = 1001;
    public static final int DIAGNOSTIC_MODE = 1002;
    public static final int CHECKPOINT_SET = 1003;
    /**
     * HADOOP_FILE selects the file-based Hadoop button, while the IDBMSType Hadoop code yields the
     * Hive button, so the two Hadoop buttons are reached by different codes.
     */
    public static final int HADOOP_FILE = 1004;
                    
    private static final WAdminResource bundle = WAdminResource.getBundle(IndicatorFactory.class);
    
    ////////////////////////////////////////////////////////////////////////////
    //	Class Static Data.                                                    //
    ////////////////////////////////////////////////////////////////////////////
    private static IndicatorFactory s_Factory;
    
    ////////////////////////////////////////////////////////////////////////////
    //	Class Method.                                                         //
    ////////////////////////////////////////////////////////////////////////////
    public static IndicatorFactory getInstance()
    {
        // The factory is created on the first call and kept in s_Factory, so later calls return
        // that same object. It has no instance fields, so every caller gets the same behaviour
        // from it.
        if (s_Factory == null)
        {
            s_Factory = new IndicatorFactory();
        }
        return s_Factory;
    }

	////////////////////////////////////////////////////////////////////////////
    //	Implementation.														  //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Return an indicator button of the given type.
	 * @param	iType	constant value for one of the known indicator button types.
	 * @return			An indicator button of the requested type.
	 */
    public IIndicatorButton getIndicator( int iType)
    {
        // Passing null means data-connection buttons are built with a null connection type.
        // Execution and special buttons never receive the argument, so for them both overloads
        // give the same kind of button.
        return getIndicator( iType, null);
    }
    /**
	 * Return an indicator button of the given type for the connection type given.
	 * @param	iType	constant value for one of the known indicator button types.
	 * @param	sConnectionType	the connection type passed to data connection
	 *							indicators.
	 * @return			An indicator button of the requested type.
	 * @throws	UnsupportedOperationException	A indicator type was requested that
	 *					is not supported.
	 */
    public IIndicatorButton getIndicator( int iType, String sConnectionType)
    {
        // The switch is on a raw int, so an unknown code is only detected at run time, in the
        // default branch. Each call constructs a new button, and nothing is cached, so two
        // requests for the same code return distinct objects. Case order does not matter because
        // Java matches a switch by value, not by position.
        switch( iType)
        {
            ///////////////////////////////////////////////////////////////////
            //	Data Connections indicators.								 //
            ///////////////////////////////////////////////////////////////////
            case IDBMSType.DB2_DBMS_TYPE:
            {
                // The data-connection buttons, from here down to the Hive case, are the only ones
                // given sConnectionType. It is passed through unchanged, including the null
                // supplied by the one-argument overload.
                return new DB2IndicatorButton( sConnectionType);
            }
            case IDBMSType.EXCEL_DBMS_TYPE:
            {
                return new ExcelIndicatorButton( sConnectionType);
            }
			case IDBMSType.INFORMIX_DBMS_TYPE:
            {
                return new InformixIndicatorButton( sConnectionType);
            }
            case IDBMSType.MYSQL_DBMS_TYPE:
            {
                return new MySQLIndicatorButton( sConnectionType);
            }
            case IDBMSType.ACCESS_DBMS_TYPE:
            {
                return new AccessIndicatorButton( sConnectionType);
            }
            case IDBMSType.ORACLE_DBMS_TYPE:
            {
                return new OracleIndicatorButton( sConnectionType);
            }
            case IDBMSType.SAS_DBMS_TYPE:
            {
                return new SASIndicatorButton( sConnectionType);
            }
			case IDBMSType.SQLSVR_DBMS_TYPE:
            {
                return new SQLSVRIndicatorButton( sConnectionType);
            }
            case IDBMSType.SYBASE_DBMS_TYPE:
            {
                return new SybaseIndicatorButton( sConnectionType);
            }
            case IDBMSType.TERADATA_DBMS_TYPE:
            {
                return new TeradataIndicatorButton( sConnectionType);
            }
            case IDBMSType.XML_DBMS_TYPE:
            {
                return new XMLIndicatorButton( sConnectionType);
            }
            case IDBMSType.GENERIC_DBMS_TYPE:
            {
                return new GenericIndicatorButton( sConnectionType);
            }
			case IDBMSType.SASSPDS_DBMS_TYPE:
            {
                return new SASSPDSIndicatorButton( sConnectionType);
            }
			case IDBMSType.NEOVIEW_DBMS_TYPE:
            {
                return new NeoViewIndicatorButton( sConnectionType);
            }
			case IDBMSType.NETEZZA_DBMS_TYPE:
            {
                return new NetezzaIndicatorButton( sConnectionType);
            }
			case IDBMSType.ASTER_DBMS_TYPE:
            {
                return new AsterIndicatorButton( sConnectionType);
            }
			case IDBMSType.SYBASEIQ_DBMS_TYPE:
            {
                return new SybaseIQIndicatorButton( sConnectionType);
            }
			case IDBMSType.GREENPLUM_DBMS_TYPE:
            {
                return new GreenplumIndicatorButton( sConnectionType);
            }
			case IDBMSType.HADOOP_DBMS_TYPE:
			{
				// The Hadoop data code maps to the Hive button. The file-based Hadoop button is
				// reached only through HADOOP_FILE, and no IDataTransform Hadoop constant appears
				// among the execution cases below.
				return new HadoopHiveIndicatorButton( sConnectionType);
			}
            ///////////////////////////////////////////////////////////////////
            //	Transformation Connections indicators.						 //
            ///////////////////////////////////////////////////////////////////
            case IDataTransform.DB2_DBMS_EXECUTION_TYPE:
            {
                // Execution buttons take no constructor arguments, so sConnectionType is ignored
                // for this case and for every code handled after it.
                return new DB2ExecutionIndicatorButton();
            }
            case IDataTransform.EXCEL_DBMS_EXECUTION_TYPE:
            {
                return new ExcelExecutionIndicatorButton();
            }
            case IDataTransform.INFORMIX_DBMS_EXECUTION_TYPE:
            {
                return new InformixExecutionIndicatorButton();
            }
            case IDataTransform.MYSQL_DBMS_EXECUTION_TYPE:
            {
                return new MySQLExecutionIndicatorButton();
            }
            case IDataTransform.ACCESS_DBMS_EXECUTION_TYPE:
            {
                return new AccessExecutionIndicatorButton();
            }
            case IDataTransform.ORACLE_DBMS_EXECUTION_TYPE:
            {
                return new OracleExecutionIndicatorButton();
            }
            case IDataTransform.SAS_DBMS_EXECUTION_TYPE:
            {
                return new SASExecutionIndicatorButton();
            }
            case IDataTransform.SQLSVR_DBMS_EXECUTION_TYPE:
            {
                return new SQLSVRExecutionIndicatorButton();
            }
            case IDataTransform.SYBASE_DBMS_EXECUTION_TYPE:
            {
                return new SybaseExecutionIndicatorButton();
            }
            case IDataTransform.TERADATA_DBMS_EXECUTION_TYPE:
            {
                return new TeradataExecutionIndicatorButton();
            }
            case IDataTransform.XML_DBMS_EXECUTION_TYPE:
            {
                return new XMLExecutionIndicatorButton();
            }
            case IDataTransform.GENERIC_DBMS_EXECUTION_TYPE:
            {
                return new GenericExecutionIndicatorButton();
            }
			case IDataTransform.SASSPDS_DBMS_EXECUTION_TYPE:
            {
                return new SASSPDSExecutionIndicatorButton();
            }
			case IDataTransform.NEOVIEW_DBMS_EXECUTION_TYPE:
            {
                return new NeoViewExecutionIndicatorButton();
            }
			case IDataTransform.NETEZZA_DBMS_EXECUTION_TYPE:
            {
                return new NetezzaExecutionIndicatorButton();
            }
			case IDataTransform.ASTER_DBMS_EXECUTION_TYPE:
            {
                return new AsterExecutionIndicatorButton();
            }
			case IDataTransform.SYBASEIQ_DBMS_EXECUTION_TYPE:
            {
                return new SybaseIQExecutionIndicatorButton();
            }
			case IDataTransform.GREENPLUM_DBMS_EXECUTION_TYPE:
            {
                return new GreenplumExecutionIndicatorButton();
            }
            ///////////////////////////////////////////////////////////////////
            //	Special Indicators.   										 //
            ///////////////////////////////////////////////////////////////////
            case USER_WRITTEN:
            {
                // These special codes are the constants declared at the top of this class rather
                // than values from the model interfaces. Like the execution buttons, their buttons
                // are built without a connection type.
                return new UserWrittenIndicatorButton();
            }
            case PRE_POST_PROCESS:
            {
                return new PrePostProcessIndicatorButton();
            }
            case DIAGNOSTIC_MODE:
            {
                return new DiagnosticModeIndicatorButton();
            }
            case CHECKPOINT_SET:
            {
                return new CheckpointSetIndicatorButton();
            }
			case HADOOP_FILE :
			{
				// Although it relates to data, the file-based Hadoop button is built with no
				// arguments, so unlike the Hive button it never sees sConnectionType.
				return new HadoopFileIndicatorButton();
			}
            ///////////////////////////////////////////////////////////////////
            //	Unknown indicator type.										 //
            ///////////////////////////////////////////////////////////////////
            default:
            {
                // Any code that matches no case ends here. The message embeds the number, so if
                // 2000 matched no case, getIndicator(2000) would throw with the text 'An Indicator
                // cannot be created for this type: 2000'. Callers that pass codes from stored data
                // must expect this unchecked exception.
                throw new UnsupportedOperationException( "An Indicator cannot be created for this type: " + iType);
            }
        }
    }
}
