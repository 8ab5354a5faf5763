/*
 * Single access point to the app's controllers: persistence, connectivity, database, security,
 * files, system and services. getApplicationController returns the database controller.
 */
package com.zalmerel.distributor.logic.impl;

import com.zalmerel.distributor.logic.controller.IServiceController;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;

public interface IControllerManager {

    IPersistenceController getPersistenceController();

    IConnectivityController getConnectionController();

    IDatabaseController getApplicationController();

    ISecurityController getSecurityController();

    IFileController getFileController();

    ISystemController getSystemController();

    IServiceController getServiceController();

}
