/*
 * Exercises the editor pane with the Hive editor kit on the event thread: token groups, parse
 * errors, statement folding, find and replace, go to line, and the completion list. Each test
 * makes a pane and sets the kit before the text, so the text goes into the kit's document. It
 * parents the pane in a scroll pane, packs it, and asserts on the document and pane state.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.wadmin.visuals.common.enhancededitor.component.CompletionComponent;
import com.ralnoro.wadmin.visuals.common.enhancededitor.hive.HiveEditorKit;
import com.ralnoro.wadmin.visuals.common.enhancededitor.hive.HiveTokenGroup;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedDocument;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedEditorPane;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.FindHelper;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.SectionsInfo;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The Hive editor: tokens and their groups, error markers, folding, find and replace, go to line. */
class EnhancedEditorTest {
	@Test
	void hiveCodeIsColouredFoldedCheckedAndEdited() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			EnhancedEditorPane pane = new EnhancedEditorPane();
			pane.setEditorKit(new HiveEditorKit());
			new JScrollPane(pane);
			pane.pack();
			pane.setText("SELECT id,\n  name\nFROM t WHERE x = 'a';\nSELECT 'open\n");
			EnhancedDocument doc = (EnhancedDocument) pane.getDocument();

			List<Integer> groups = new ArrayList<Integer>();
			// The first three tokens from offset 0 to 12 are SELECT, id and the comma: keyword,
			// identifier, delimiter.
			Iterator<Token> it = doc.getTokens(0, 12);
			while (it.hasNext()) {
				groups.add(it.next().group);
			}
			assertEquals(HiveTokenGroup.KEYWORD.value, (int) groups.get(0));
			assertEquals(HiveTokenGroup.IDENTIFIER.value, (int) groups.get(1));
			assertEquals(HiveTokenGroup.DELIMITER.value, (int) groups.get(2));

			// the unterminated string of line 4 is the one error
			assertEquals(1, doc.getParseData().getInfo().size());
			assertEquals("Error", doc.getParseData().getInfo().get(0).getType());
			assertEquals(3, doc.getParseData().getInfo().get(0).getLine());

			// the first statement (lines 1-3) folds to its first line
			SectionsInfo si = doc.getSectionsInfo();
			assertEquals(2, si.getTopSections().get(0).endLine);
			si.changeSectionCollapse(0);
			assertTrue(si.isLineInCollpase(1));
			assertEquals(1, si.getViewLineNumber(3));

			FindHelper fh = pane.getFindHelper();
			fh.setFindString("select");
			fh.setReplaceString("select");
			pane.setCaretPosition(0);
			// From offset 0 the first match, ignoring case, is SELECT itself; the case-sensitive
			// search that follows finds nothing, since the text holds no lower-case select.
			assertTrue(fh.findNext());
			assertEquals(0, pane.getSelectionStart());
			fh.setCaseSensitive(true);
			assertFalse(fh.findNext());
			fh.setCaseSensitive(false);
			// Replacing select with itself, case ignored, rewrites every SELECT in lower case.
			fh.replaceAll();
			assertTrue(pane.getText().startsWith("select id"));

			pane.gotoLine(2);
			assertEquals("FROM t WHERE x = 'a';", pane.getSelectedText());
		});
	}

	@Test
	void theCompletionListShowsTheEntriesOfEachOffset() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			EnhancedEditorPane pane = new EnhancedEditorPane();
			pane.setEditorKit(new HiveEditorKit());
			new JScrollPane(pane);
			pane.pack();
			// The completion entries come from the words of the text: name, nation and number.
			pane.setText("SELECT name, nation, number FROM t WHERE na");
			CompletionComponent completion = new CompletionComponent();
			completion.install(pane);
			JList list = (JList) completion.getComponent(0);

			// after "na": name and nation
			completion.show(new Point(0, 0), pane.getDocument().getLength());
			int rowHeight = list.getCellBounds(0, 0).height;
			assertEquals(2 * rowHeight, list.getPreferredSize().height);
			// after "n" of name: na, name, nation and number
			completion.show(new Point(0, 0), 8);
			assertEquals("umber", list.getModel().getElementAt(3).toString());
			assertEquals(4 * rowHeight, list.getPreferredSize().height);
		});
	}
}
