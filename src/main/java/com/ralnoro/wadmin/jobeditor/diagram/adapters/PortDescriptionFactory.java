/*
 * Builds IPortDescription values for the ports on data nodes and transforms in the job editor
 * diagram, each as an instance of the private BasePortDescription holder. A port carries a kind (0
 * for data, 1 for control), optional text, a display name read from the resource bundle, a
 * connection limit, and an array of connection-type tags. Data tags are formed by appending
 * ':Producer' or ':Consumer' to a data type. Overloads that take no name look up the default
 * transform data port name and forward to the overloads that take one. The factory is a lazily
 * created shared instance behind a private constructor.
 */
package com.ralnoro.wadmin.jobeditor.diagram.adapters;

import com.ralnoro.workspace.WAdminResource;

/**
 * Creates port descriptions for the various types of data and transform
 * puck items.
 */
public class PortDescriptionFactory 
{
    private static final WAdminResource bundle = WAdminResource.getBundle(PortDescriptionFactory.class);

	/**
	 * Tags placed on ports. A data tag is a data type plus PRODUCER or CONSUMER, so 'Table' gives
	 * 'Table:Producer'. Control ports carry CONTROL alone.
	 */
	private static final String CONTROL = "Control";
	private static final String PRODUCER = ":Producer";
	private static final String CONSUMER = ":Consumer";

    ////////////////////////////////////////////////////////////////////////////
    //	Class Static Data.                                                    //
    ////////////////////////////////////////////////////////////////////////////
    private static PortDescriptionFactory s_Factory;
    
    ////////////////////////////////////////////////////////////////////////////
    //	Class Method.                                                         //
    ////////////////////////////////////////////////////////////////////////////
    public static PortDescriptionFactory getInstance()
    {
        // The factory is created on the first call. Because the constructor is private, this is
        // the only way to obtain it.
        if (s_Factory == null)
        {
            s_Factory = new PortDescriptionFactory();
        }
        return s_Factory;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //	Constructors and Initializers.										  //
	////////////////////////////////////////////////////////////////////////////
    private PortDescriptionFactory()
    {
	}

	////////////////////////////////////////////////////////////////////////////
    //	Implementation.														  //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Create a port description for the input port found on data nodes.
	 */
	public IPortDescription createInputPortDescriptionForDataObject(	String sDataType,
																		int nMaximumConnections)
	{
        // Data-node ports have no text (null), and input and output use the same bundle name. The
        // input port's single tag is sDataType plus ':Producer', for example 'Table:Producer', and
        // its limit comes from the caller.
        String sName = bundle.getString("PortDescriptionFactory.DataObjectPortName.txt");
		return new BasePortDescription( 0, 
										null, sName, 
										nMaximumConnections, 
										new String[] {sDataType + PRODUCER});
	}

	/**
	 * Create a port description for the output port found on data nodes.
	 */
	public IPortDescription createOutputPortDescriptionForDataObject( String sDataType)
	{
        String sName = bundle.getString("PortDescriptionFactory.DataObjectPortName.txt");
		// The limit is Integer.MAX_VALUE, so connections leaving a data node are effectively
		// unbounded. The tag ends in ':Consumer', the same suffix a transform's data input port
		// puts on its types.
		return new BasePortDescription( 0, 
										null, sName, 
										Integer.MAX_VALUE, 
										new String[] {sDataType + CONSUMER});
	}

	/**
	 * Create a port description for the data input port found on transforms.
	 */
	public IPortDescription createDataInputPortDescriptionForDataTransform(	String sText, 
																			int nMaximumConnections, 
																			String[] aPossibleInputTypes)
	{
        String sName = bundle.getString("PortDescriptionFactory.TransformDataPortName.txt");
		// Supplies the default transform data port name and then defers to the four-argument
		// overload, so tag building happens in one place.
		return createDataInputPortDescriptionForDataTransform( sText, 
															   sName, 
															   nMaximumConnections, 
															   aPossibleInputTypes);
			
	}

	/**
	 * Create a port description for the data input port found on transforms.
	 */
	public IPortDescription createDataInputPortDescriptionForDataTransform( String sText, 
																			String sName, 
																			int nMaximumConnections, 
																			String[] aPossibleInputTypes)
	{
		// A new array is built rather than editing the caller's, with one tag per input type in
		// the same order, so {'Table','View'} becomes {'Table:Consumer','View:Consumer'}. An empty
		// array gives an empty tag list, and a null array throws NullPointerException at length.
		String[] aConnectionTypes = new String[aPossibleInputTypes.length];
		for (int iType = 0; iType < aPossibleInputTypes.length; iType++)
		{
			aConnectionTypes[iType] = aPossibleInputTypes[iType] + CONSUMER;
		}
			
		return new BasePortDescription( 0, 
										sText, sName, 
										nMaximumConnections, 
										aConnectionTypes);
			
	}

	/**
	 * Create a port description for the data output port found on transforms.
	 */
	public IPortDescription createDataOutputPortDescriptionForDataTransform(String sText, 
																			int nMaximumConnections, 
																			String[] aPossibleOutputTypes)
	{
        String sName = bundle.getString("PortDescriptionFactory.TransformDataPortName.txt");
		return createDataOutputPortDescriptionForDataTransform( sText, 
															    sName, 
															    nMaximumConnections, 
															    aPossibleOutputTypes);
			
	}

	/**
	 * Create a port description for the data output port found on transforms.
	 */
	public IPortDescription createDataOutputPortDescriptionForDataTransform( String sText, 
																			 String sName, 
																			 int nMaximumConnections, 
																			 String[] aPossibleOutputTypes)
	{
		String[] aConnectionTypes = new String[aPossibleOutputTypes.length];
		for (int iType = 0; iType < aPossibleOutputTypes.length; iType++)
		{
			// Output tags mirror the input ones but use ':Producer', the same suffix that appears
			// on a data node's input port.
			aConnectionTypes[iType] = aPossibleOutputTypes[iType] + PRODUCER;
		}
			
		return new BasePortDescription( 0, 
										sText, sName, 
										nMaximumConnections, 
										aConnectionTypes);
			
	}

	/**
	 * Create a port description for the control input port found on
	 * transforms.
	 **/
	public IPortDescription createControlInputPortDescriptionForTransform()
	{
        String sText    = bundle.getString("PortDescriptionFactory.ControlOrderPort.txt");
        String sName    = bundle.getString("PortDescriptionFactory.ControlOrderPortName.txt");
		// Control ports are kind 1, allow exactly one connection and carry the single tag
		// 'Control'. The input and output versions have the same text, name, limit and tags and
		// differ only in being separate objects.
		return new BasePortDescription( 1, 
										sText, sName, 
										1, new String[] {CONTROL});
	}

	/**
	 * Create a port description for the control output port found on
	 * transforms.
	 **/
	public IPortDescription createControlOutputPortDescriptionForTransform()
	{
        String sText    = bundle.getString("PortDescriptionFactory.ControlOrderPort.txt");
        String sName    = bundle.getString("PortDescriptionFactory.ControlOrderPortName.txt");
		return new BasePortDescription( 1, 
										sText, sName, 
										1, new String[] {CONTROL});
	}

    ////////////////////////////////////////////////////////////////////////////
    //	Inner Class:  BasePortDescription.									  //
	////////////////////////////////////////////////////////////////////////////
	private static class BasePortDescription implements IPortDescription
	{
        /**
         * All values are fixed at construction, and the class has no setters.
         */
        private String      m_sName;
        private int         m_eType;
        private String      m_sText;
		private int		m_nMaximumConnections;
		private String[]		    m_aConnectionTypes;

        BasePortDescription( int eType, String sText, String sName, int nMaximumConnections, String[] aConnectionTypes)
        {
            super();
			m_eType = eType;
            m_sText = sText;
            m_sName = sName;
            m_nMaximumConnections = nMaximumConnections;
			m_aConnectionTypes = aConnectionTypes;
        }

        public int getType()
        {
            return m_eType;
        }
        
        public String getName()
        {
            return m_sName;
        }
        
        public String getText()
        {
            return m_sText;
        }

        public int getMaximumConnections()
        {
            return m_nMaximumConnections;
        }

		public String[] getConnectionTypes()
		{
			// Returns the stored array itself, so any change a caller makes to its elements is
			// seen by later calls.
			return m_aConnectionTypes;
		}
	}
}
