package com.ralnoro.workspace.models;

/** Decides which simple objects a tree or list shows or lets the user choose. */
public interface ISimpleObjectFilter
{
    boolean accept(SimpleObject obj);
}
