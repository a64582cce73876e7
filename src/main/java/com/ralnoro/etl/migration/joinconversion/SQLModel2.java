package com.ralnoro.etl.migration.joinconversion;

import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.wadmin.transforms.sql.model.SQLModel;

/**
 * The SQL model of the SQL join step a converted join step becomes. The conversion runs without
 * a user to answer (from the migration tool as well as from its screen), so the model's errors
 * are printed instead of shown.
 */
public class SQLModel2 extends SQLModel
{
    public SQLModel2(TransformationStep step)
    {
        super(step);
        setSilentModeEnabled(true);
    }
}
