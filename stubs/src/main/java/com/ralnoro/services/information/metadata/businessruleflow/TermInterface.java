/* Stand-in for the platform's term of a business rule flow: one column of a data set. */
package com.ralnoro.services.information.metadata.businessruleflow;

public interface TermInterface
{
    String getId();

    String getName();

    String getDescription();

    /** The term's data type name, see TermUtil. */
    String getDataType();
}
