package com.dalredex.lib.app;

/** Generic interface for executing a command. */
public interface Command {
    /** Executes a command. */
    public void execute();
}
