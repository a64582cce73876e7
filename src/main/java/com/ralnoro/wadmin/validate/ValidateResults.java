package com.ralnoro.wadmin.validate;

import com.ralnoro.wadmin.run.RunResults;

/** The results of validating one code segment: the messages of the validation log, parsed as a run's log is. */
public class ValidateResults extends RunResults
{
}
