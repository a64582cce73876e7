package com.ralnoro.workspace.visuals.pfd;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.graphics.components.pfd.PFDScrollView;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WsPopupMenuRequestListener;

/**
 * A workspace tab showing a diagram. The subclass makes the model, the view and its scroll pane
 * and its actions (called in that order from this constructor), and the context menus of a
 * primitive, of several, and of the empty canvas. The tab keeps the point of the last context
 * click (model coordinates), and the title and file name used to print or save the picture.
 */
public abstract class WsPFDPropertyTab extends WAPropertyTab
{
    private final WsPFDModel m_mdlPFD;
    private final WsPFDPanel m_cmpPFD;
    private final JComponent m_cmpScroll;
    private Point m_ptSavedClick;
    private String m_sPrintJobTitle;
    private String m_sGIFFileName;

    protected WsPFDPropertyTab()
    {
        m_mdlPFD = createPFDModel();
        m_cmpPFD = createPFDComponent();
        m_cmpScroll = createScrollComponent();
        setLayout(new BorderLayout());
        add(m_cmpScroll, BorderLayout.CENTER);
        createActions();
    }

    protected abstract WsPFDModel createPFDModel();

    protected abstract WsPFDPanel createPFDComponent();

    protected PFDScrollView createScrollComponent()
    {
        return new PFDScrollView(getPFDComponent());
    }

    /** Makes the tab's actions; subclasses call super first. */
    protected void createActions()
    {
    }

    public WsPFDModel getPFDModel()
    {
        return m_mdlPFD;
    }

    public WsPFDPanel getPFDComponent()
    {
        return m_cmpPFD;
    }

    public JComponent getScrollComponent()
    {
        return m_cmpScroll;
    }

    /** The context menu of one primitive. */
    protected abstract JPopupMenu createPrimitivePopupMenu(PFDPrimitive prim);

    /** The context menu of several selected primitives. */
    protected abstract JPopupMenu createPrimitivesPopupMenu(PFDPrimitive[] aPrimitives);

    /** The context menu of the empty canvas. */
    protected abstract JPopupMenu createCanvasPopupMenu();

    /**
     * The listener that posts the context menu of what was clicked: the canvas, the one
     * selected primitive, or the several selected; it saves the clicked point first.
     */
    protected WsPopupMenuRequestListener createDefaultPopupMenuRequestListener()
    {
        return new WsPopupMenuRequestListener()
        {
            public void popupMenuRequested(MouseEvent ev)
            {
                setSavedClickedPoint(getPFDComponent().ViewToModel(ev.getPoint()));
                PFDPrimitive prim = getPFDComponent().getPrimitiveAt(getSavedClickedPoint());
                PFDPrimitive[] aSelected = getPFDComponent().getSelectedPrimitives();
                JPopupMenu mnu;
                if (prim == null)
                    mnu = createCanvasPopupMenu();
                else if (aSelected.length > 1)
                    mnu = createPrimitivesPopupMenu(aSelected);
                else
                    mnu = createPrimitivePopupMenu(prim);
                if (mnu != null && mnu.getComponentCount() > 0)
                    mnu.show((Component) ev.getSource(), ev.getX(), ev.getY());
            }
        };
    }

    public Point getSavedClickedPoint()
    {
        return m_ptSavedClick != null ? new Point(m_ptSavedClick) : getPFDComponent().getClickedPoint();
    }

    public void setSavedClickedPoint(Point pt)
    {
        m_ptSavedClick = pt;
    }

    public String getPrintJobTitle()
    {
        return m_sPrintJobTitle;
    }

    public void setPrintJobTitle(String sTitle)
    {
        m_sPrintJobTitle = sTitle;
    }

    public String getGIFFileName()
    {
        return m_sGIFFileName;
    }

    public void setGIFFileName(String sFileName)
    {
        m_sGIFFileName = sFileName;
    }
}
