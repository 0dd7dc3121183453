/*
 * Callback used to report that a runner of a given type was added.
 */
package com.dalrolio.capital.settings;

public interface RunnerAddedListener {
    void runnerAdded(RunnerTypeEntity runnerType, RunnerEntity runner);
}
