package com.ralnoro.etl.models;

/**
 * Listens to the notify events of a persistable object (type 0: the object was deleted;
 * type 1: it changed, the model event telling how).
 */
public interface INotifyListener
{
	void notify(NotifyEvent ev);
}
