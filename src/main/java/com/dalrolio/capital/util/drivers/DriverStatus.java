package com.dalrolio.capital.util.drivers;

import com.dalrolio.capital.model.barak.BarakModel;

/**
 * Possible states a driver can report, Off through Error.
 */
public enum DriverStatus implements BarakModel {
    Off,
    Initializing,
    Connected,
    Online,
    OnUpdate,
    Error
}
