package com.ralnoro.wadmin.transforms.sql.model;

import java.util.EventListener;

/** Told of each change of an SQL model. */
public interface QueryChangeListener extends EventListener
{
    void queryChanged(QueryChangeEvent ev);
}
