package com.ralnoro.wadmin.transforms.sql.createTable;

import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class CreateTableTransformationType implements the
 * {@link TransformationType} for the CreateTable transformation.
 *
 */
public class CreateTableTransformationType
                                          implements
                                            TransformationType {
   // the resource bundle
   private static WAdminResource bundle = WAdminResource
         .getBundle(CreateTableTransformationType.class);

   /** 16x16 icon for this TransformationType. */
   private ImageIcon m_icon16 = bundle.getImageIcon("CreateTable.image16"); //$NON-NLS-1$ 

   /** 24x24 icon for this TransformationType. */
   private ImageIcon m_icon24 = bundle.getImageIcon("CreateTable.image24"); //$NON-NLS-1$ 

   /** the tooltip of this TransformationType. */
   private String m_tooltip = bundle.getString("CreateTable.ToolTip.txt"); //$NON-NLS-1$

   /** the category of this TransformationType. */
   private String m_category = bundle.getString("CreateTable.Category.txt"); //$NON-NLS-1$

   /** the name of this TransformationType. */
   private String m_name = bundle.getString("CreateTable.Name.txt"); //$NON-NLS-1$

   /** Description for this TransformationType. */
   private String m_descripe = bundle.getString("CreateTable.description.txt"); //$NON-NLS-1$

   /**
    * {@inheritDoc}
    * 
    * @see TransformationType#getCategory()
    */
   public String getCategory() {
      return m_category;
   }

   /**
    * {@inheritDoc}
    * 
    * @see TransformationType#getDescription()
    */
   public String getDescription() {
      return m_descripe;
   }

   /**
    * {@inheritDoc}
    * 
    * @see TransformationType#getIcon(int)
    */
   public Icon getIcon(int iSize) {
      // Any size other than 16 gets the 24x24 icon. Unlike the adapter, this never throws.
      if (iSize == 16)
         return m_icon16;
      else
         return m_icon24;
   }

   /**
    * {@inheritDoc}
    * 
    * @see TransformationType#getIconURL(int)
    */
   public URL getIconURL(int iSize) {
      // No icon URL is provided for any size.
      return null;
   }

   /**
    * {@inheritDoc}
    * 
    * @see TransformationType#getName()
    */
   public String getName() {
      return m_name;
   }

   /**
    * {@inheritDoc}
    * 
    * @see TransformationType#getTypeID()
    */
   public String getTypeID() {
      // This must equal CreateTableTransformPlugin.getTransformModelTypeID(), which returns the
      // same literal.
      return "com.ralnoro.wadmin.transforms.sql.createTable.CreateTable";
   }

}
