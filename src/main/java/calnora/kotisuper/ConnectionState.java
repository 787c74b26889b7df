/*
 * Two shared instances, ONLINE (0) and OFFLINE (1). The private constructor makes get return only
 * these two, so identity comparison works. get throws RuntimeException for any other value, for
 * example get(2).
 */
package calnora.kotisuper;

/**
 * 网络连接状态
 */
public class ConnectionState {
    public static final ConnectionState ONLINE = new ConnectionState(0);
    public static final ConnectionState OFFLINE = new ConnectionState(1);

    public final int value;

    private ConnectionState(int value) {
        this.value = value;
    }

    public static ConnectionState get(int value) {
        ConnectionState state;
        if (value == 0)
            state = ONLINE;
        else {
            if (value != 1) throw new RuntimeException("invalid state value");
            state = OFFLINE;
        }
        return state;
    }

    @Override
    public String toString() {
        return (value == 0) ? "Online" : "Offline";
    }
}
