/*
 * Names the two signals RefCountedManager emits on its eventBus.
 */
package app.group;

public enum ListenerAction {
    START, STOP;


}
