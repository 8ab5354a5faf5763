/*
 * Account-related remote calls: app package checks and download, login, registration and a mobile
 * access check. Every method returns void and takes an IApplicationCallback, the channel for its
 * outcome.
 */
package com.zalmerel.distributor.logic.impl;

import com.zalmerel.distributor.persistence.domain.SendBodyDTO;

public interface IAccountService extends IBaseServices {

    void apkService(IApplicationCallback callback, String str);

    void apkDownloadService(IApplicationCallback callback, String str);

    void loginService(IApplicationCallback callback, String user, String password);

    void sendRegisterAccount(IApplicationCallback callback, SendBodyDTO sendBodyDTO);

    void mobileAccessControlService(IApplicationCallback callback, String dependent);

}
