/*
 * Enum of message kinds; parse turns a string into a constant by exact, case-sensitive name.
 */
package com.dorrovan.mmm.api.ukraine.model;

public enum UAMessageId
{
    SimulationFinished,
    RightsForPortfolioProhibited,
    SimulationNotSupported,
    RealModeNotSupported,
    PreparingSimulation,
    SimulationStatrted,
    SimulationPaused,
    SimulationProhibitedForUser,
    SimulationContinued,
    SimulationStoped,
    SimulationRestarted,
    ShowWaitingForm,
    ShowSimmulationMenu,
    InvalidPassword,
    UserAlreadyConnected;


    public static UAMessageId parse(String str)
    {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null.
        return valueOf(str);
    }
}
