package com.ralnoro.wadmin.plugins;

/** A palette transformation that may refuse changes of its input or output links. */
public interface TransformUpdateControlInterface extends TransformInterface
{
    boolean vetoInputLinkChanges();

    boolean vetoOutputLinkChanges();
}
