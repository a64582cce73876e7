/* Stand-in for the platform's text editor: the code editing pane (monospaced text in a CodeEditorDocument), which can open a local file. */
package com.ralnoro.editor;

import java.awt.Font;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JTextPane;

public class TextEditorPane extends JTextPane
{
    public TextEditorPane()
    {
        super(new CodeEditorDocument());
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    }

    public CodeEditorDocument getCodeEditorDocument()
    {
        return (CodeEditorDocument) getDocument();
    }

    public void setText(String sText)
    {
        getCodeEditorDocument().setText(sText);
    }

    /** Reads the local file into the editor, and makes it the document's file. */
    public void openFile(String sFileName) throws IOException
    {
        String sText = new String(Files.readAllBytes(Paths.get(sFileName)), StandardCharsets.UTF_8);
        setText(sText);
        getCodeEditorDocument().setFilename(sFileName);
        setCaretPosition(0);
    }

    /** Writes the text to the local file, and makes it the document's file. */
    public void saveFile(String sFileName) throws IOException
    {
        Files.write(Paths.get(sFileName), getText().getBytes(StandardCharsets.UTF_8));
        getCodeEditorDocument().setFilename(sFileName);
    }
}
