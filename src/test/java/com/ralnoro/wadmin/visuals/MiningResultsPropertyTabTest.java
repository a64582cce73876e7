/*
 * Checks that MiningResultsPropertyTab writes the mining result chosen in its tree into the
 * ClassifierMap of a TransformationStep. The result, the step and the step's map are built in one
 * object store and written with updatedMetadataAll before the tab is made. The tab is then driven
 * in the host's order: doDataExchange(false) fills the view, a tree node is selected, then
 * validateData, hasDataChanged and moveDataToStore run, and saveSettingsAndCleanUp comes last.
 */
package com.ralnoro.wadmin.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.workspace.WsTree;
import com.ralnoro.workspace.Workspace;

import java.io.File;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mining results tab of a scoring step: the mining result chosen in the tree becomes the step's source specification. */
class MiningResultsPropertyTabTest
{
	@TempDir
	File dir;

	@Test
	void theChosenMiningResultIsTheStepsSourceSpecification() throws Exception
	{
		new ModelTestSupport( dir );
		String sRepos = Workspace.getWorkspace().getDefaultRepository().getFQID().substring( 9, 17 );
		MdObjectStore store = Workspace.getMdFactory().createObjectStore();
		MiningResult mr = (MiningResult) Workspace.getMdFactory().createComplexMetadataObject( store, "", "MiningResult", sRepos );
		mr.setName( "Churn model" );
		mr.setMiningFunction( "Classification" );
		TransformationStep step = (TransformationStep) Workspace.getMdFactory().createComplexMetadataObject( store, "", "TransformationStep", sRepos );
		step.setName( "Score" );
		ClassifierMap map = (ClassifierMap) Workspace.getMdFactory().createComplexMetadataObject( store, "", "ClassifierMap", sRepos );
		step.getTransformations().add( map );
		store.updatedMetadataAll();

		MiningResultsPropertyTab tab = new MiningResultsPropertyTab( step );
		tab.doDataExchange( false );
		// The tree is reached by position: child 1 of the tab is a scroll pane whose viewport view
		// is the WsTree. A change to the tab's layout breaks these casts.
		WsTree tree = (WsTree) ( (javax.swing.JViewport) ( (javax.swing.JScrollPane) tab.getComponent( 1 ) ).getComponent( 0 ) ).getView();
		// the user opens "All mining results" and picks the model
		tree.expandRow( 0 );
		// The path is built from the selector model itself. find locates the node of mr, and
		// getPathToRoot turns it into the TreePath the tree selects.
		tree.setSelectionPath( new TreePath( tab.m_mdlMRSelector.getPathToRoot( tab.m_mdlMRSelector.find( mr, true ) ) ) );
		assertTrue( tab.validateData() );
		assertTrue( tab.hasDataChanged() );
		tab.moveDataToStore();

		// Only after moveDataToStore does the map hold the chosen result, as its single source
		// specification.
		assertEquals( 1, map.getSourceSpecifications().size() );
		assertEquals( "Churn model", ( (MiningResult) map.getSourceSpecifications().get( 0 ) ).getName() );
		tab.saveSettingsAndCleanUp();
	}
}
