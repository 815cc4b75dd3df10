/*
 * Integer status codes as named constants: -1 is a general error, 0 is success, 1 and 2 are
 * success over a P2P or a relayed connection, and 3 to 11 each name one specific failure.
 */
package com.mm.Component.NameSolution;

public class OsnStatus {
    public static final int OSN_ERROR                              = -1;
    public static final int OSN_OK                                 = 0;
    /**
     * Success codes form the range 0 to 2, so a result can be tested against OSN_OK through
     * OSN_OK_RELAYED.
     */
    public static final int OSN_OK_P2P                             = 1;
    public static final int OSN_OK_RELAYED                         = 2;
    public static final int OSN_ERROR_API_NOT_INITIALIZED          = 3;
    public static final int OSN_ERROR_NO_NETWORK                   = 4;
    public static final int OSN_ERROR_CANNOT_CONNECT_TO_AGENT      = 5;
    public static final int OSN_ERROR_LOCAL_PORT_ALREADY_USED      = 6;
    public static final int OSN_ERROR_AGENT_RESOURCES_LIMIT_REACHED = 7;
    public static final int OSN_ERROR_INVALID_DEVICE_ID            = 8;
    public static final int OSN_ERROR_INVALID_SERVICE_PORT         = 9;
    public static final int OSN_ERROR_INVALID_LOCAL_PORT           = 10;
    public static final int OSN_ERROR_INVALID_TUNNEL               = 11;
}
