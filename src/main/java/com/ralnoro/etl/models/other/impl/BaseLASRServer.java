/*
 * Models a server component that supplies a file location from a property on its client
 * connection. getServerFile looks up the inherited client connection, then the "LASR" property on
 * it, and returns that property's default value.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.other.ILASRServer;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;

import java.text.MessageFormat;

public class BaseLASRServer extends BaseServer implements ILASRServer
{
   public BaseLASRServer(String sID, IModel model)
   {
      super(sID, model);
   }

   /**
    * Returns the string name of the metadata object type that this class models.
    */
   public String getOMRType()
   {
      return "ServerComponent"; //$NON-NLS-1$
   }

   private static final String PROPERTY_LASR_FILE = "LASR"; //$NON-NLS-1$

   public String getServerFile() throws ServerException
   {
      ISASClientConnection connection = getConnectClient();
      // A missing client connection is reported as a ServerException naming this server.
      if(connection == null)
         throw new ServerException(MessageFormat.format(RB.getStringResource("BaseServer.NoClientConnection.msg.txt"), getName())); //$NON-NLS-1$

      IProperty property = connection.getProperty(PROPERTY_LASR_FILE);
      // Only a missing property is an error here; a property with an empty or null default value
      // is returned unchanged.
      if(property == null)
         throw new ServerException(MessageFormat.format(RB.getStringResource("BaseLASRServer.NoLasrFile.msg.txt"), getName())); //$NON-NLS-1$

      return property.getDefaultValue();
   }

}
