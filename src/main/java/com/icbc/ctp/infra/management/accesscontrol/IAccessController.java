package com.icbc.ctp.infra.management.accesscontrol;

/**
 * An entry point whose access can be switched off and on again.
 */
public interface IAccessController {

    /** Refuses new requests from now on. */
    void rejectedExec();

    /** Accepts requests again. */
    void resumeExec();
}
