package com.ralnoro.wadmin.drill;

/** A view the user can drill down from (open what one of its objects contains); it tells its drill listeners. */
public interface DrillableComponent
{
    void addDrillListener(DrillListener lsnr);

    void removeDrillListener(DrillListener lsnr);
}
