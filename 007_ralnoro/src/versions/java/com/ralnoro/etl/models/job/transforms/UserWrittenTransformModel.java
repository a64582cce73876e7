/*
 * Defines a transform that runs code the user writes. The constructor switches user-written code
 * on, and the setter override refuses to switch it off, so the transform always reports that it
 * uses user-written code. It accepts any number of sources and targets, including none, and
 * missing sources, targets or mappings do not make it incomplete. That leaves completeness to the
 * superclass check alone. Adding default settings adds one work table, and the transform reports
 * that work tables can be added.
 */
package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;

public class UserWrittenTransformModel extends AbstractDataTransform {

	private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.SASUserExit";
	private static final String TRANSFORMATION_ROLE = "SASUserExit";
	private static final String ARM_DISPLAY_NAME = "UserWritten";

	public UserWrittenTransformModel(final String id, final IModel model) {
		super(id, model);
		// This goes through the override below, which passes true on to the superclass; the change
		// flag then matches isNew, so only a new transform starts out changed.
		setUseUserWrittenCode(true);
		setChanged(isNew());
	}

	public void addDefaultSettings() {
		addNewWorkTable();
	}

	public static String getTransformTypeID() {
		return TRANSFORMATION_CLASS;
	}

	protected String getTransformRole() {
		return TRANSFORMATION_ROLE;
	}

	protected String getTransformClass() {
		return TRANSFORMATION_CLASS;
	}

	protected int getMaximumDataTargetCount() {
		// Integer.MAX_VALUE removes any upper bound on targets, and the sources limit below does
		// the same.
		return Integer.MAX_VALUE;
	}

	protected int getMaximumDataSourceCount() {
		return Integer.MAX_VALUE;
	}

	protected int getMinimumDataSourceCount() {
		return 0;
	}

	protected int getMinimumDataTargetCount() {
		return 0;
	}

	protected boolean doesNoSourcesMeanIncomplete() {
		return false;
	}

	protected boolean doesNoTargetsMeanIncomplete() {
		return false;
	}

	protected boolean doesNoMappingsMeanIncomplete() {
		return false;
	}

	public boolean isComplete() {
		// Adds no condition of its own: the result is exactly what the superclass check returns.
		if (!super.isComplete()) {
			return false;
		}
		return true;
	}

	protected String getDefaultName() {
		return RB.getStringResource("UserWrittenTransformModel.Name.txt");
	}

	public boolean isUsingUserWrittenCode() {
		return true;
	}

	public void setUseUserWrittenCode(boolean bUseUserWrittenCode) {
		// Passing false throws IllegalArgumentException, so the flag set in the constructor can
		// never be cleared through this method.
		if (bUseUserWrittenCode) {
			super.setUseUserWrittenCode(bUseUserWrittenCode);
		} else {
			throw new IllegalArgumentException("cannot turn off user written code for the user written transform");
		}
	}

	public String getDisplayType() {
		return RB.getStringResource("UserWrittenTransformModel.DisplayType.txt");
	}

	public String getAbsoluteName() {
		return ARM_DISPLAY_NAME;
	}

	public boolean isAddWorkTableAvailable() {
		return true;
	}

}
