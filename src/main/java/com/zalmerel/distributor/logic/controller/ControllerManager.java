/*
 * Gives one shared entry point for the app's controllers. Instance creates a single manager with
 * the first Context it gets, and each getter builds its controller on first use and then keeps it
 * in a static field, so every caller in the process shares the same objects. Some controllers are
 * built on others: the persistence controller wraps the database controller, and the service
 * controller takes the connectivity and persistence controllers, so those getters call the ones
 * they need first. The file controller is the only one whose context is set again on later calls.
 */
package com.zalmerel.distributor.logic.controller;

import android.content.Context;

import com.zalmerel.distributor.logic.impl.IConnectivityController;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.logic.impl.IFileController;
import com.zalmerel.distributor.logic.impl.ISecurityController;
import com.zalmerel.distributor.logic.impl.ISystemController;
import com.zalmerel.distributor.persistence.repository.PersistenceController;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;

public class ControllerManager implements IControllerManager
{
    /**
     * Static, so the Context given on the first Instance call is the one used for the life of the
     * process.
     */
    private static IControllerManager instance = null;
    private static IDatabaseController applicationController = null;
    private static IConnectivityController connectivityController = null;
    private static ISecurityController securityController = null;
    private static ISystemController systemController = null;
    private static FileController fileController = null;
    private static IServiceController serviceController = null;
    private static IPersistenceController persistenceController = null;

    private Context context;

    private ControllerManager(Context context)
    {
        this.context = context;
    }

    /**
     * Once the manager exists, the context passed to later calls is ignored. There is no locking,
     * so callers are expected to use it from one thread.
     */
    public static IControllerManager Instance(Context context)
    {
        if (instance == null)
        {
            instance = new ControllerManager(context);
        }

        return instance;
    }

    @Override
    public IDatabaseController getApplicationController()
    {
        if (applicationController == null)
        {
            // Built with the manager's context and then handed out as the same object, which is
            // also the one getPersistenceController wraps.
            applicationController = new DatabaseController(context);
        }

        return applicationController;
    }
     /**
      * Uses DatabaseController's no-argument constructor and returns a new object on every call;
      * the result is never cached or shared.
      */
     public IDatabaseController getApplicationControllerForTest()
    {
        return new DatabaseController();
    }

    @Override
    public IConnectivityController getConnectionController()
    {
        if (connectivityController == null)
        {
            // Built on first use; getServiceController goes through this getter too.
            connectivityController = new ConnectivityController();
        }
        return connectivityController;
    }

    @Override
    public ISecurityController getSecurityController()
    {
        if (securityController == null)
        {
            securityController = new SecurityController();
        }
        return securityController;
    }

    @Override
    public ISystemController getSystemController()
    {
        if (systemController == null)
        {
            systemController = new SystemController();
        }
        return systemController;
    }
    @Override
    public IFileController getFileController()
    {
        // Kept as the concrete FileController type so that setContext can be called on later
        // requests; each later call sets the manager's context on it again.
        if (fileController == null)
        {
            fileController = new FileController(context);
        }
       else
        {
            fileController.setContext(context);
        }

        return fileController;
    }
    @Override
    public IPersistenceController getPersistenceController()
    {
        // Called only for its side effect, so applicationController is non-null before it is
        // wrapped below.
        getApplicationController();
        if (persistenceController == null)
        {
            persistenceController = new PersistenceController(applicationController);
        }
        return persistenceController;
    }

    @Override
    public IServiceController getServiceController()
    {
        // Obtained before the null check, so the persistence and database controllers get created
        // even when the service controller already exists.
        IPersistenceController persistenceController = getPersistenceController();
        if (serviceController == null)
        {
            // Built through the getter, so services in a fresh process get a connectivity controller.
            serviceController = new ServiceController(getConnectionController(),persistenceController,context);
        }
        return serviceController;
    }

}
