/*
 * Wraps one box-state code into an event object that is handed to observers. The code is meant to
 * be one of the six listed constants, but the constructor and the setter accept any int.
 */
package calnora.kotisuper.repeaterBox.boxobserver;

public class BoxStateEvent
{
    public static final int UDP_BOX_START = 0;
    public static final int UDP_BOX_SEARCH_START = 1;
    public static final int UDP_BOX_RESEARCH = 2;
    public static final int UDP_BOX_SEARCH_SUCCESS = 3;
    public static final int UDP_BOX_SEARCH_TIMEOUT = 4;
    public static final int UDP_BOX_CLOSE = 5;

    private int boxState;

    public int getBoxState() {
        return boxState;
    }

    public void setBoxState(int boxState) {
        this.boxState = boxState;
    }

    public BoxStateEvent(int boxState)
    {
        this.boxState = boxState;
    }
}
