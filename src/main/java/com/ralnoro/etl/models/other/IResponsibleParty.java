package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A person responsible for an object, with the kind of responsibility (OWNER, ...).
 */
public interface IResponsibleParty extends IPersistableObject
{
    String getResponsibility();

    void setResponsibility(String sResponsibility);
}
