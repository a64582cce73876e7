package com.ralnoro.wadmin.viewdata2.event;

/** Told when an action on a table's data failed. */
public interface CommonActionsExceptionHandler
{
	void errorExecutingAction( Throwable e );

	void errorExecutingAction( String defaultMessage, Throwable e );
}
