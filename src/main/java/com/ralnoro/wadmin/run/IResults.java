package com.ralnoro.wadmin.run;

/**
 * The results of running a job or a step: its log, output, timing and status.
 */
public interface IResults {
}
