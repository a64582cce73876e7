/*
 * Shows code completions for a document offset in an undecorated popup dialog and inserts the
 * chosen entry's code into the editor on double-click. The panel holds a list backed by
 * CompletionInfoListModel. installDocument hands the document's CompletionInfoProvider to that
 * model. show asks the model to refill from the provider for the given offset before it places and
 * shows the dialog. The list is not focusable, so clicking it does not take keyboard focus.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.component;

import com.ralnoro.wadmin.visuals.common.enhancededitor.CompletionInfo;
import com.ralnoro.wadmin.visuals.common.enhancededitor.CompletionInfoProvider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.text.Document;

public class CompletionComponent extends EhancedComponent {
    private JDialog dialog;
    private JList completionList;
    private CompletionInfoListModel listModel;

    public CompletionComponent(){
    	listModel = new CompletionInfoListModel();
    	completionList = new JList(listModel);
    	completionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	completionList.setFocusable(false);
    	completionList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onLstItemsMouseClicked(evt);
            }
        });
        initialLayout();
    }

    private void initialLayout() {
        // The 220x150 preferred size is what dialog.pack() uses below to size the popup around its
        // scroll pane.
        setPreferredSize(new Dimension(220, 150));
        setLayout(new BorderLayout());
        add(completionList);

        // This panel becomes the scroll pane's view inside the dialog, so show only has to move
        // the dialog and make it visible.
        dialog = new JDialog();

        dialog.getContentPane().setLayout(new BorderLayout());

        JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setViewportView(this);
        dialog.getContentPane().add(scrollPane1, BorderLayout.CENTER);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setResizable(false);
        dialog.setUndecorated(true);
        dialog.pack();
    }

    @Override
    protected void installDocument(Document doc) {
        super.installDocument(doc);
        // A provider is set only when the document is an EnhancedDocument. show must not be called
        // before one has been installed, because updateToOffset calls the provider.
        if (this.doc != null) {
            CompletionInfoProvider provider = this.doc.getInfoProvider();
            listModel.setInfoProvider(provider);
        }
    }

    public void show(Point location, int offset) {
        listModel.updateToOffset(offset);
        dialog.setLocation(location);
        dialog.setVisible(true);
    }

    private void onLstItemsMouseClicked(MouseEvent evt) {
        // Acts only on double-clicks. The selected entry's code replaces the editor's current
        // selection, and the popup is then hidden. The null check covers a click on an empty list.
        if (evt.getClickCount() == 2) {
            CompletionInfo info = (CompletionInfo) completionList.getSelectedValue();
            if (info != null) {
                editor.replaceSelection(info.code);
                dialog.setVisible(false);
            }
        }
    }

    public class CompletionInfoListModel extends AbstractListModel {
    	private CompletionInfoProvider provider;
        private List<CompletionInfo> completions = new ArrayList<CompletionInfo>();

        @Override
		public int getSize() {
            return completions.size();
        }

        /**
         * Replaces all entries with the provider's results for the offset. The change range spans
         * the larger of the old and new sizes: 5 old and 3 new entries fire indices 0 to 4.
         */
        public void updateToOffset(int offset) {
            int oldSize = completions.size();
            completions.clear();
            completions.addAll(provider.getCompletionInfos(doc, offset));
            // The list lays out and paints the old and the new entries again.
            fireContentsChanged(this, 0, Math.max(oldSize, completions.size()) - 1);
        }

        public void setInfoProvider(CompletionInfoProvider provider) {
            this.provider = provider;
        }

        @Override
		public Object getElementAt(int index) {
            return completions.get(index);
        }
    }
}
