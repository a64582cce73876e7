package com.ralnoro.etl.models.data;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * A foreign key of a table.
 */
public interface IForeignKey extends IKey
{
    /**
     * Loads the key this foreign key references (its partner, a primary or unique key of another
     * table) from the repository.
     * @return the partner key, or null when the repository names none
     */
    IKey loadPartnerKeyFromOMR() throws MdException, RemoteException;
}
