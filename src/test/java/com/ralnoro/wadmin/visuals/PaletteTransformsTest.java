/*
 * Checks that TransformManager loads palette transformations by class name and that each one's
 * getXML returns a step template that parses as XML. The compute step is checked in detail: its
 * name and category, its canvas drop target, the TransformRole attribute, the first Property
 * element's DefaultValue naming the transform class, and its two AssociationProperty elements.
 * Four more palette steps are only parsed and checked for naming their class, and the lookup
 * transformation only for being found.
 */
package com.ralnoro.wadmin.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.wadmin.plugins.TransformInterface;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The palette transformations the plug-in lists name: loaded, and each with a metadata template of its step. */
class PaletteTransformsTest
{
	@Test
	void theComputeStepIsLoadedWithItsStepTemplate() throws Exception
	{
		TransformManager mgr = TransformManager.createInstance();
		TransformInterface step = mgr.getTransform( "com.ralnoro.wadmin.visuals.SASComputeStep" );
		assertTrue( mgr.getTransforms().contains( step ) );
		assertEquals( "Compute Step", step.getName() );
		assertEquals( "Data Transformations", step.getCategory() );
		assertTrue( step.getValidDropTargets().contains( TransformInterface.CANVAS ) );

		// The template is parsed from its UTF-8 bytes with a default DocumentBuilder, so malformed
		// XML makes parse throw and fails the test.
		Element ts = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse( new ByteArrayInputStream( step.getXML().getBytes( StandardCharsets.UTF_8 ) ) ).getDocumentElement();
		assertEquals( "TransformationStep", ts.getTagName() );
		assertEquals( "SASComputeStep", ts.getAttribute( "TransformRole" ) );
		// the step's plug-in is named in its Class property
		Element prop = (Element) ts.getElementsByTagName( "Property" ).item( 0 );
		assertEquals( step.getTransformClass(), prop.getAttribute( "DefaultValue" ) );
		assertEquals( 2, ts.getElementsByTagName( "AssociationProperty" ).getLength() );

		// every palette transformation of the list comes with a well-formed step template
		String[] names = { "SASJob", "SASExtract", "SASSplitter", "SASLoader" };
		for( String n : names )
		{
			TransformInterface t = mgr.getTransform( "com.ralnoro.wadmin.visuals." + n );
			// parse is called for its exception on malformed XML; the parsed document is dropped.
			DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse( new ByteArrayInputStream( t.getXML().getBytes( StandardCharsets.UTF_8 ) ) );
			// The transform class only has to occur somewhere in the template text, which is
			// looser than the Property check on the compute step.
			assertTrue( t.getXML().contains( t.getTransformClass() ), n );
		}
		assertTrue( mgr.getTransform( "com.ralnoro.wadmin.transforms.lookup.Lookup" ) != null );
	}
}
