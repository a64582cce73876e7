package com.ralnoro.workspace.models;

/** Decides which public types (folders of an inventory tree) are shown. */
public interface IPublicTypeFilter
{
    boolean accept(String sPublicType);
}
