/*
 * Holds the last engine, lock and door status strings in one process-wide instance. Setters store
 * whatever they are given, and getters substitute a fixed default whenever StringsUtil.isNotEmpty
 * rejects the stored value.
 */
package com.caltaren.kessy.network;

import com.caltaren.kessy.utils.StringsUtil;

public class TerminalManager {
    private static TerminalManager terminalManager;
    private static Object lock = new Object();

    private String engineStatus;
    private String lockStatus;
    private String doorStatus;

    private TerminalManager(){

    }

    /**
     * The unlocked null check skips synchronization once the instance exists; the second check
     * inside the lock stops two racing threads from each building an instance.
     */
    public static TerminalManager getInstance(){
        if(terminalManager == null){
            synchronized (lock){
                if(terminalManager == null){
                    terminalManager = new TerminalManager();
                }
            }
        }
        return terminalManager;
    }

    public String getEngineStatus() {
        return StringsUtil.isNotEmpty(engineStatus)?engineStatus:"2";
    }

    public void setEngineStatus(String engineStatus) {
        this.engineStatus = engineStatus;
    }

    public String getLockStatus() {
        return StringsUtil.isNotEmpty(lockStatus)?lockStatus:"1";
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getDoorStatus() {
        return StringsUtil.isNotEmpty(doorStatus)?doorStatus:"1";
    }

    public void setDoorStatus(String doorStatus) {
        this.doorStatus = doorStatus;
    }
}
