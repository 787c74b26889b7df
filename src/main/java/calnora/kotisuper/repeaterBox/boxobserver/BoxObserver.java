/*
 * Callback contract through which box-state changes and re-search requests reach a listener.
 */
package calnora.kotisuper.repeaterBox.boxobserver;

public interface BoxObserver
{
    public void getUDPBoxState(BoxStateEvent event);
    public void needResearch();
}
