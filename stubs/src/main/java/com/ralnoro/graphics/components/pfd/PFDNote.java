/* Stand-in for the platform's process-flow diagram component: a sticky note on a diagram (editable text in a coloured box, collapsible), with a menu of cut, copy, paste and colours. */
package com.ralnoro.graphics.components.pfd;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;

import com.ralnoro.graphics.components.pfd.ui.actions.PFDAbstractAction;

public class PFDNote extends PFDAbstractNode
{
    /** The note colours (style contexts). */
    public static final String STYLE_YELLOW = "NoteStyleYellow";
    public static final String STYLE_BLUE = "NoteStyleBlue";
    public static final String STYLE_PINK = "NoteStylePink";

    /** The property fired when the colour changes. */
    public static final String FILL_COLOR_PROPERTY = "fillColor";

    private static final Map STYLE_COLORS = new LinkedHashMap();
    static
    {
        STYLE_COLORS.put(STYLE_YELLOW, new Color(255, 255, 170));
        STYLE_COLORS.put(STYLE_BLUE, new Color(190, 220, 255));
        STYLE_COLORS.put(STYLE_PINK, new Color(255, 200, 220));
    }

    private final JTextPane m_txt = new JTextPane();
    private String m_sNoteStyle = STYLE_YELLOW;
    private final Map m_mActions = new LinkedHashMap();
    private final Map m_mStyleActions = new LinkedHashMap();

    public PFDNote()
    {
        setSize(160, 90);
        m_mActions.put("ACTION_CUT", new PFDAbstractAction("Cut")
        {
            public void actionPerformed(ActionEvent e)
            {
                m_txt.cut();
            }
        });
        m_mActions.put("ACTION_COPY", new PFDAbstractAction("Copy")
        {
            public void actionPerformed(ActionEvent e)
            {
                m_txt.copy();
            }
        });
        m_mActions.put("ACTION_PASTE", new PFDAbstractAction("Paste")
        {
            public void actionPerformed(ActionEvent e)
            {
                m_txt.paste();
            }
        });
        for (Iterator it = STYLE_COLORS.keySet().iterator(); it.hasNext();)
        {
            final String sStyle = (String) it.next();
            PFDAbstractAction act = new PFDAbstractAction(sStyle.substring("NoteStyle".length()))
            {
                public void actionPerformed(ActionEvent e)
                {
                    setNoteStyleContext(sStyle);
                }
            };
            act.setSelected(sStyle.equals(m_sNoteStyle));
            m_mStyleActions.put(sStyle, act);
        }
    }

    public String getText()
    {
        return m_txt.getText();
    }

    public void setText(String sText)
    {
        m_txt.setText(sText);
        firePropertyChanged("text");
    }

    /** Opens the note: its text shows. */
    public void expand()
    {
        setCollapsed(false);
    }

    /** The pane the note's text is edited in. */
    public JTextPane getTextPane()
    {
        return m_txt;
    }

    /** Listens to the focus of the note's text pane. */
    public void addFocusListener(FocusListener lsnr)
    {
        m_txt.addFocusListener(lsnr);
    }

    public String getNoteStyleContext()
    {
        return m_sNoteStyle;
    }

    /** Colours the note (STYLE_YELLOW, STYLE_BLUE or STYLE_PINK). */
    public void setNoteStyleContext(String sStyle)
    {
        String sOld = m_sNoteStyle;
        m_sNoteStyle = sStyle;
        PFDAbstractAction actOld = getStyleAction(sOld);
        if (actOld != null)
            actOld.setSelected(false);
        PFDAbstractAction actNew = getStyleAction(sStyle);
        if (actNew != null)
            actNew.setSelected(true);
        firePropertyChanged(FILL_COLOR_PROPERTY);
    }

    /** The action choosing the colour style, or null. */
    public PFDAbstractAction getStyleAction(String sStyle)
    {
        return (PFDAbstractAction) m_mStyleActions.get(sStyle);
    }

    /** The note's action of the id ("ACTION_CUT", "ACTION_COPY", "ACTION_PASTE"), or null. */
    public Action getAction(String sId)
    {
        return (Action) m_mActions.get(sId);
    }

    /** The items of the note's menu: cut, copy, paste, then the colours. */
    public List getMenuItems()
    {
        List l = new ArrayList();
        for (Iterator it = m_mActions.values().iterator(); it.hasNext();)
            l.add(new JMenuItem((Action) it.next()));
        for (Iterator it = m_mStyleActions.values().iterator(); it.hasNext();)
            l.add(new JCheckBoxMenuItem((Action) it.next()));
        return l;
    }

    protected void paintShape(Graphics2D g, Color clrFill, Color clrLine)
    {
        Color clr = (Color) STYLE_COLORS.get(m_sNoteStyle);
        g.setColor(clr != null ? clr : (Color) STYLE_COLORS.get(STYLE_YELLOW));
        int iHeight = isCollapsed() ? 20 : m_rect.height;
        g.fillRect(m_rect.x, m_rect.y, m_rect.width, iHeight);
        g.setColor(clrLine);
        g.drawRect(m_rect.x, m_rect.y, m_rect.width, iHeight);
    }

    public void paint(Graphics2D g)
    {
        paintShape(g, null, isSelected() ? Color.BLUE : Color.GRAY);
        g.setColor(Color.BLACK);
        String[] aLines = getText().split("\n");
        int iMax = isCollapsed() ? 1 : Math.max(1, (m_rect.height - 4) / 14);
        for (int i = 0; i < aLines.length && i < iMax; i++)
            g.drawString(aLines[i], m_rect.x + 4, m_rect.y + 14 + i * 14);
    }
}
