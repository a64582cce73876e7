/* Stand-in for the platform's old query model list of a join's relationships. */
package com.ralnoro.query.models;

import java.util.Vector;

public class JoinRelationshipList extends Vector
{
}
