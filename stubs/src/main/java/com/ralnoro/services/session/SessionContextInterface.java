/* Stand-in for the platform's session context: a signed-in session with the metadata repository. */
package com.ralnoro.services.session;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.user.UserContextInterface;

public interface SessionContextInterface
{
    /** The signed-in user, whose server is the session's metadata server. */
    UserContextInterface getUserContext();

    /** The metadata server of the session. */
    ServerInterface getServer();

    /** The metadata object factory of the session's repository. */
    MdFactory getMdFactory();
}
