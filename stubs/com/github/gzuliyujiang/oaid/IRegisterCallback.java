/*
 * Stand-in for the OAID library's registration callback (the device identifier service is not
 * served by the registries).
 */
package com.github.gzuliyujiang.oaid;

public interface IRegisterCallback {

    void onComplete(String oaid, Exception error);
}
