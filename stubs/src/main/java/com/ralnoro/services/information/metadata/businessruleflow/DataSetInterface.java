/* Stand-in for the platform's data set of a business rule flow: an input or output table and its terms. */
package com.ralnoro.services.information.metadata.businessruleflow;

import java.util.List;

public interface DataSetInterface
{
    String getId();

    String getName();

    List<TermInterface> getTerms();
}
