package com.ralnoro.wadmin.visuals.common;

import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.etl.models.other.IServer;

/** Makes the environments in which the screens generate a job's or a step's code. */
public class CodeGenerationEnvironmentFactory
{
    private static final CodeGenerationEnvironmentFactory s_instance = new CodeGenerationEnvironmentFactory();

    public static CodeGenerationEnvironmentFactory getInstance()
    {
        return s_instance;
    }

    /**
     * An environment generating the job's code for the server (the job's default server), with
     * the job's runtime and table statistics settings.
     */
    public ICodeGenerationEnvironment createCodeGenerationEnvironment(IJob job, IServer server)
    {
        ICodeGenerationEnvironment env = new CodeGenerationEnvironment(server);
        env.setRunStatisticsEnabled(job.isCollectingStatistics());
        env.setRunTableStatisticsEnabled(job.isCollectingTableStatistics());
        return env;
    }
}
