/*
 * Manages EDistributor session records: closing one by id, fetching one by a String session key,
 * listing open sessions and storing the last sync date for a session id.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import com.zalmerel.distributor.persistence.entities.EDistributor;

import java.util.Date;
import java.util.List;

public interface ISessionRepository extends IBaseRepository<EDistributor> {

    Boolean closedSession(Long sesionId);

    EDistributor getSession(String sessionKey);

    List<EDistributor> sessionOpened();

    void upSyncLastDate(Date syncLastDate, Long sessionID);

}
