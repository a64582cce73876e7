package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.INotifyListener;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeFragment;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Text;

import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class UserWrittenCodeContainer implements IUserWrittenCodeContainer,INotifyListener {
    private ICodeSource          m_userWrittenCode;
    private IPersistableObject   m_owner;
    private IModel               m_model;
    private boolean              m_bIsChanged;
    private String               m_containerOMRType;
    private String               m_containerId;
// Deleted objects aggregated from subordinate objects
    private List                 m_lDeletedObjects;
    private String               m_name;
    private String               m_containerRole;
    private boolean              m_bIsActive;
    private int                  m_activeFlag;
    private String               m_activeEventName;
    private String               m_codeChangeEventName;

    private String               m_description;

    public UserWrittenCodeContainer(IPersistableObject owner) {
        setOwner(owner);
        // The owner must be non-null, and the model is taken from it once. By default the flag
        // lives in IsActive (location 1), and the container starts inactive.
        m_model = owner.getModel();
        m_bIsChanged = false;
        m_lDeletedObjects = new ArrayList();
        m_containerRole = "UserWrittenSourceCode";
        m_name = "";
        m_bIsActive = false;
        m_activeFlag = 1;
        m_activeEventName = "IUserWrittenCode:activeChanged";
        m_codeChangeEventName = "IUserWrittenCode:codeChanged";
        m_containerOMRType="TransformationStep";
        m_description = "SAS Code";
    }
    public java.util.Map getOMRLoadTemplateMap(Map map) {

        // The map is changed in place and returned. Each call appends another "SourceCode" entry,
        // so calling twice yields a duplicate.
        List lAssociations = (List)map.get(getContainerOMRType());
        if (lAssociations == null) {
            lAssociations = new ArrayList();
        }
        lAssociations.add("SourceCode");
        map.put(getContainerOMRType(), lAssociations);
        return map;
    }
    public void notify(NotifyEvent ev) {
        if (ev.getSource() == getUserWrittenSourceCode()) {
            ModelEvent mdEv = ev.getModelEvent();
            // Only events from the current source are relayed, re-fired under the container's
            // code-change event name with the owner as source.
            if (0 == ev.getType() ||
                ((mdEv!=null) && "CodeSource:CodeChanged".equals(mdEv.getType()))) {
                m_model.fireModelEvent(new ModelEvent(m_model, m_owner, m_codeChangeEventName, m_userWrittenCode));
            }
        }
    }

    public void addNotifyListener(INotifyListener lsnr) {
    }
    public void removeNotifyListener(INotifyListener lsnr) {
    }
    public void dispose(){
        if (m_userWrittenCode != null) {
            m_userWrittenCode.dispose();
        }
    }
    public void dump(PrintStream strm) {
    }
    public String getDescription() {
      return m_description;
    }
    public String getID(){
      return m_containerId;
    }
    public boolean isNew(){
      return m_model.isNewObjectID(m_containerId);
    }

    /**
     * Retrieve a User Property.
     *
     * @param sName The Name of the Property
     *
     * @return The Property String, or null if not found.
     */
    public String getUserProperty(String sName){
      return null;
    }

    /**
     * Determines if this Object is Complete.
     *
     * @see com.ralnoro.etl.models.IComplete#isComplete()
     */
    public boolean isComplete() {
    	// An inactive container is always complete, whatever its code source holds.
    	if(isActive() && getUserWrittenSourceCode() == null){
    		return false;
    	} else if(isActive() && getUserWrittenSourceCode() != null){
    		if(!getUserWrittenSourceCode().isComplete()){
    			return false;
    		}
    	}
		return true;
    }

    /**
     * Returns a list of Strings defining the Reasons for Incompleteness.
     *
     * Should only be called if isComplete() returns false.
     *
     * @see com.ralnoro.etl.models.IComplete#getReasonsIncomplete()
     */
    public List getReasonsIncomplete() {
    	List lReasons = new ArrayList();
    	if(isActive() && getUserWrittenSourceCode() == null){
        	lReasons.add(RB.getStringResource("UserWrittenCodeContainer.NoSourceCode.msg.txt"));
    	} else if(isActive() && getUserWrittenSourceCode() != null){
    		// Each reason is prefixed with this container's name, e.g. "Step1: <reason>", or ":
    		// <reason>" when the name is empty.
    		List uwReasons = getUserWrittenSourceCode().getReasonsIncomplete();
    		for(int i = 0;i < uwReasons.size(); ++i){
    			//properly format uw reasons
    			lReasons.add(getName()+": "+uwReasons.get(i));
    		}
    	}
    	return lReasons;
    }
    /**
     * Remove a User Property.
     *
     * @param sName The Name of the Property
     */
    public void removeUserProperty(String sName){
    }

    public void setDescription(String sDescription){
      m_description = sDescription;
    }
    /**
     * Set a User Property.  The Property name must be unique
     * for this object.
     * <p>
     *
     * @param sName The name of the Property
     * @param sValue The value of the Property
     */
    public void setUserProperty(String sName, String sValue){
    }

    /**
     * Set the event name that is sent when the is-active flag is changed.
     * By default the event's name is "IUserWrittenCode:activeChanged"
     */
    public void setActiveEventName(String eventName) {
        m_activeEventName = eventName;
    }
    /**
     * Set the event name that is sent when the user written code is changed.
     * By default the event's name is "IUserWrittenCode:codeChanged"
     */
    public void setCodeChangeEventName(String eventName) {
        m_codeChangeEventName = eventName;
    }
    /**
     * Get the location of the "is active" flag in the OMR object.
     * @return 1 if the "is active" flag is stored in the IsActive attribute,
     * 2 if it is stored in the IsUserDefined attribute,
     * or 0 if there is no active concept at all.
     */
    public int getActiveFlagLocation() {
        return m_activeFlag;
    }
    /**
     * Set the location of the "is active" flag in the OMR object.
     *
     * @param activeFlagLocation 1 if the "is active" flag is stored in the IsActive attribute,
     * 2 if it is stored in the IsUserDefined attribute,
     * or 0 if there is no active concept at all.
     */
    public void setActiveFlagLocation(int activeFlagLocation) {
        if ( activeFlagLocation != 0 &&
             activeFlagLocation != 1 &&
             activeFlagLocation != 2
            ) {
            throw new IllegalArgumentException("Wrong active flag location");
        }
        m_activeFlag = activeFlagLocation;
    }
    /**
     * @return this method returns true if and only if the "is active" property is set to "true".
     * Otherwise this method returns false.
     */
    public boolean isActive() {
        return m_bIsActive;
    }
    /** This method sets the transform as active or inactive.
     */
    public void setIsActive(boolean active) {
        // Setting the same value records no undo edit and fires no event.
        if (m_bIsActive == active) return;
        if (m_model.isUndoSupported()) {
            // The edit is built before m_bIsActive changes so it holds the old value.
            m_model.undoableEditHappened(new SetUserWrittenActiveUndoable(m_bIsActive, active));
        }
        m_bIsActive = active;
        setChanged(true);
        m_model.fireModelEvent(new ModelEvent(m_model, m_owner, m_activeEventName, null));
    }

    public void setName(String name) {
        m_name = name;
    }
    public String getName() {
        return m_name;
    }
    public void setContainerRole(String containerRole) {
        m_containerRole = containerRole;
    }
    public String getContainerRole() {
        return m_containerRole;
    }
    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException {

        // First delete subordinate objects
        deleteDeletedObjectsFromOMR(omr);

        String containerId = getContainerId();
        if (containerId != null ) {
            if (!m_model.isNewObjectID(containerId)) {
                omr.deleteOMRObject(containerId, getContainerOMRType());
            }
        }
        ICodeSource codeSource = getUserWrittenSourceCode();
        if (codeSource != null) {
            codeSource.deleteFromOMR(omr);

        }
    }

    /**
      Add objects to list of deleted objects, delete them from model
      and set their persistence flag accordingly
     */
    protected void addToDeletedObjects(IPersistableObject obj) {
// Add the object to the list of deleted objects
        if ( m_lDeletedObjects == null ) {
            m_lDeletedObjects = new ArrayList();
        }
        // The object leaves the model and is flagged deleted now, but its OMR deletion waits for
        // saveToOMR or deleteFromOMR.
        m_lDeletedObjects.add(obj);
// Remove the object from the model
        getModel().removeObject(obj);
// Set its delete flag to true
        obj.delete();
    }
    /**
      Remove objects from list of deleted objects and add them to the model
     */
    protected void removeFromDeletedObjects(IPersistableObject obj) {
        if (obj == null) return;
        if ( m_lDeletedObjects == null ) {
            return;
        }
// remove object from the deleted objects list
        m_lDeletedObjects.remove(obj);
// put the object back to the model
        getModel().putObject(obj);
    }

    private void deleteDeletedObjectsFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        if ( m_lDeletedObjects == null ) {
            return;
        }
        for ( int iObject = 0; iObject < m_lDeletedObjects.size(); ++iObject ){
            ((IPersistableObject)m_lDeletedObjects.get(iObject)).deleteFromOMR(omr);
        }
        // If a delete throws, the list stays intact, including entries already deleted from OMR.
        m_lDeletedObjects.clear();
    }
    /**
     * @return a new object that represents SAS code stored in a file on the given server,
     * named after this container.
     */
    public IFile createUserWrittenSourceCodeFile(IServer server) {
       return createUserWrittenSourceCodeFile(getName(), server);
    }
    /**
     * @return a new object with the given name that represents SAS code stored
     * in a file on the given server.
     */
    public IFile createUserWrittenSourceCodeFile(String sName, IServer server) {
        // Unlike the text variant, this does not assign the file to this container; the caller
        // must pass it to setUserWrittenSourceCode.
        IFile srcCode = m_model.getObjectFactory().createNewFile(m_owner.getID());
        m_model.startCompoundUndoable();
        try {
            srcCode.setName(sName);
            srcCode.setServer(server);
        } finally {
            m_model.endCompoundUndoable();
        }
        return srcCode;
    }

    /**
     * This method creates an object that represents inline text and assigns it
     * as the user-written code of this container. The object is named after
     * this container, or "UserWrittenSourceCode" if the container has no name.
     */
    public ICodeFragment createUserWrittenSourceCodeText() {
        String name = getName();
        if ( name == null || name.length() == 0 )
            name = "UserWrittenSourceCode";
        return createUserWrittenSourceCodeText(name);
    }
    /**
     * This method creates an object with the given name that represents inline text
     * and assigns it as the user-written code of this container.
     */
    public ICodeFragment createUserWrittenSourceCodeText(String sName) {
        ICodeFragment srcCode = m_model.getObjectFactory().createNewCodeFragment(m_owner.getID());
        // associate text with the user-written code container
        m_model.startCompoundUndoable();
        try {
            srcCode.setName(sName);
            setUserWrittenSourceCode(srcCode);
        } finally {
            m_model.endCompoundUndoable();
        }
        return srcCode;
    }
    /**
     * @return this method returns true if and only if an user-written code container
     * represents this source code in a file on a server.
     */
    public boolean isFile() {
        return m_userWrittenCode instanceof IFile;
    }
    public IModel getModel() {
        return m_model;
    }
    public IPersistableObject getOwner() {
        return m_owner;
    }
    public void setOwner(IPersistableObject owner) {
        m_owner = owner;
    }
    public void setContainerOMRType(String containerOMRType) {
        m_containerOMRType = containerOMRType;
    }
    public String getContainerOMRType() {
        return m_containerOMRType;
    }
    public void setContainerId(String containerId) {
        m_containerId = containerId;
    }
    public String getContainerId() {
        return m_containerId;
    }
    /**
     * This method returns user written code.
     */
    public String getCode() throws ServerException {
        // With no code source assigned this returns an empty string, never null.
        String code = "";
        if (m_userWrittenCode != null) {
            code = m_userWrittenCode.getCode();
        }
        return code;
    }
    /**
     * @return user written code container's code source.
     */
    public ICodeSource getUserWrittenSourceCode() {
        return m_userWrittenCode;
    }
    /**
     * Set user written code container's code source 
     */
    public void setUserWrittenSourceCode(ICodeSource userWritten) {
        // Order matters. The old source goes to the deleted list and loses this listener. The new
        // one is taken back off that list, which lets an undo restore a replaced source. The undo
        // edit is recorded before the field is overwritten so it captures the old value.
        if (userWritten == m_userWrittenCode) return;
        if (m_userWrittenCode != null) {
            addToDeletedObjects(m_userWrittenCode);
            m_userWrittenCode.removeNotifyListener(this);
        }
        // A null argument is a no-op here. A non-null source is put into the model even if it was
        // never on the deleted list.
        removeFromDeletedObjects(userWritten);
        if (m_model.isUndoSupported()) {
            m_model.undoableEditHappened(new SetUserWrittenCodeUndoable(m_userWrittenCode, userWritten));
        }
        m_userWrittenCode = userWritten;
        if (m_userWrittenCode != null) {
            m_userWrittenCode.addNotifyListener(this);
        }

        setChanged(true);
        m_model.fireModelEvent(new ModelEvent(m_model, m_owner, m_codeChangeEventName, m_userWrittenCode));
    }

    public boolean isChanged() {
        return  m_bIsChanged ||
                (m_userWrittenCode != null && m_userWrittenCode.isChanged());
    }
    public void setChanged(boolean changed) {
        m_bIsChanged = changed;
    }

    public void updateIds(Map mapIDs) {
        m_containerId = updateSubordinateID(m_containerId, mapIDs);
        ICodeSource code = getUserWrittenSourceCode();
        if ( code != null )
            code.updateIDs(mapIDs);
    }

    protected final String updateSubordinateID(String sSubordinateID, Map mapIDs) {
        // Only new-object IDs are remapped; one absent from the map becomes null.
        if (sSubordinateID != null && m_model.isNewObjectID(sSubordinateID)) {
            return (String)mapIDs.get(sSubordinateID);
        }
        return sSubordinateID;
    }

    public AbstractTransformation getOMRContainer(OMRAdapter omr) throws RemoteException, MdException {
        return getOMRContainer(omr, false);
    }

    private AbstractTransformation getOMRContainer(OMRAdapter omr, boolean createContainer) throws RemoteException, MdException {
        String containerId = getContainerId();
        if ( (containerId == null) && createContainer ) {
// If there is no container, create a new one
            containerId = m_model.createIDForNewObject(m_owner.getID());
            setContainerId(containerId);
        }
        AbstractTransformation container = null;
        if (containerId != null) {
            container = (AbstractTransformation)omr.acquireOMRObject(containerId, getContainerOMRType());
            // The role is written unless both are empty, so an empty container role clears an
            // existing OMR role.
            if ( !"".equals(container.getTransformRole()) || !"".equals(getContainerRole()) ) {
                container.setTransformRole(getContainerRole());
            }
            // The name is only filled in when the OMR object has none; it never overwrites.
            if ("".equals(container.getName()) && !"".equals(getName())) {
                container.setName(getName());
            }
        }
        return container;
    }

    public void setUserWrittenCode(String userCode) {
        m_model.startCompoundUndoable();
        try {
            ICodeSource newCode = null;
            // A file-backed source is never rewritten. It is replaced by a new text fragment, and
            // the file goes to the deleted list.
            if ( !isFile() && m_userWrittenCode != null ) {
// If the code is not in file, and we have already have an assigned
// usre-written code source, use it
                newCode = m_userWrittenCode;
            } else {
// In all other cases create new code table
                newCode = createUserWrittenSourceCodeText();
            }
            try {
                newCode.setCode(userCode);
            } catch (ServerException exc) {}
            // When the existing source is reused, this returns early without setting the
            // container's changed flag. isChanged then relies on the source's own flag.
            setUserWrittenSourceCode(newCode);
        } finally {
            m_model.endCompoundUndoable();
        }
    }

    public void setContainer(AbstractTransformation container) throws RemoteException, MdException {
        // A null container leaves type, ID and name unchanged.
        if (container != null) {
            setContainerOMRType(container.getCMetadataType());
            setContainerId(container.getFQID());
            setName(container.getName());
        }
    }

    public void loadFromOMR(OMRAdapter omr) throws RemoteException, MdException{
        AbstractTransformation rt = getOMRContainer(omr);
        if (rt == null) return;

        if ( !"".equals(rt.getName()) ) 
            setName(rt.getName());
        Text sourceCode = rt.getSourceCode();
        if (sourceCode != null ) {
            // The text role is forced and an empty name defaulted before the Text is wrapped as a
            // code source.
            sourceCode.setTextRole("SAS code");
            if ("".equals(sourceCode.getName()))
                sourceCode.setName("UserWrittenSourceCode");
            setUserWrittenSourceCode((ICodeSource)omr.acquireObject(sourceCode));
        } else {
            setUserWrittenSourceCode(null);
        }
        int activeFlag = getActiveFlagLocation();
        if ( activeFlag == 1 ) {
            setIsActive(rt.getIsActive()==1);
        } else if ( activeFlag == 2 ) {
            setIsActive(rt.getIsUserDefined()==1);
        } else if (activeFlag == 0) {
                // Location 0 means there is no active concept, so a loaded container is always
                // active; saveToOMR writes no flag for it.
                setIsActive(true);
        }
        // The setters above mark the container changed and fire events, so the dirty flag is reset
        // last to keep a fresh load from counting as an edit.
        setChanged(false);
    }

    public void saveToOMR(OMRAdapter omr) throws RemoteException, MdException{
        // When nothing is changed, queued deletions also wait for a later save or deleteFromOMR.
        if (! isChanged()) return;
        // Passing true allocates a container ID derived from the owner's ID when none exists yet;
        // updateIds maps it afterwards.
        AbstractTransformation rt = getOMRContainer(omr, true);
        if ( "".equals(rt.getName()) ) 
            rt.setName(getName());
        if ( !"".equals(getContainerRole()) ) 
            rt.setTransformRole(getContainerRole());

        Text omrSourceCode      = null;
        ICodeSource codeSource = getUserWrittenSourceCode();
        if ( codeSource != null ) {
            // The code source is saved before its Text object is acquired so the container links
            // to its current state.
            codeSource.saveToOMR(omr);
            omrSourceCode = (Text)omr.acquireOMRObject(codeSource);
        }
        rt.setSourceCode(omrSourceCode);
// See if a genereated transformation has to be marked as Active or not
        int activeFlag = getActiveFlagLocation();
        // Active is stored as 1 and inactive as 0, matching the == 1 checks in loadFromOMR.
        int active = isActive()?1:0;
        if ( activeFlag == 1 ) {
            rt.setIsActive(active);
        } else if ( activeFlag == 2 ) {
            rt.setIsUserDefined(active);
        } 

        // This runs only after the container points at the new source, so a replaced source is
        // purged from OMR once nothing here refers to it.
        deleteDeletedObjectsFromOMR(omr);

        setChanged(false);
    }
    private class SetUserWrittenCodeUndoable extends AbstractUndoableEdit {
        private ICodeSource m_codeOld;
        private ICodeSource m_codeNew;
        public SetUserWrittenCodeUndoable(ICodeSource codeOld, ICodeSource codeNew) {
            m_codeOld = codeOld;
            m_codeNew = codeNew;
        }
        /**
         * Undo and redo go through the normal setter, so listeners and the deleted list stay
         * consistent with the restored source.
         */
        public void undo() {
            super.undo();
            setUserWrittenSourceCode(m_codeOld);
        }
        public void redo() {
            super.redo();
            setUserWrittenSourceCode(m_codeNew);
        }
    }
/** This class is used to implement undoable operations on the isActive property */
    private class SetUserWrittenActiveUndoable extends AbstractUndoableEdit {
        private boolean m_ActiveOld;
        private boolean m_ActiveNew;
        public SetUserWrittenActiveUndoable(boolean ActiveOld, boolean ActiveNew) {
            m_ActiveOld = ActiveOld;
            m_ActiveNew = ActiveNew;
        }
        public void undo() {
            super.undo();
            setIsActive(m_ActiveOld);
        }
        public void redo() {
            super.redo();
            setIsActive(m_ActiveNew);
        }
    }

}
