package com.priterel.cubebox.bt;

/**
 * Link states in the order a connection goes through them, then the failure and OBD states.
 */
public enum EnumBTState {
    disconnected,
    scanning,
    start_connect,
    gatt_connecting,
    gatt_connected,
    services_discovered,
    service_connected,
    obd_logging,
    obd_connected,
    /**
     * obd_logging_fail and no_response end a search in CubeBoxAddActivity.
     */
    obd_logging_fail,
    no_response,
    no_match_sn,
    obd_key_off
}
