/* Stand-in for the platform's dual selector: the target side of a dual selector whose items the user can move up and down (by the selected indexes). */
package com.ralnoro.swing.visuals.dualselector;

public interface DualSelectorUpDownInterface
{
    int[] getSelectedIndices();

    void setSelectedIndices(int[] aIndices);
}
