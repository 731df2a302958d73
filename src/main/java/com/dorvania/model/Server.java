/*
 * Immutable description of one server: a name plus server, web socket and web addresses, which can
 * be passed between Android components as a Parcelable. writeToParcel writes the four strings in
 * field order, and CREATOR reads them back in that same order into the constructor, so the two
 * must change together.
 */
package com.dorvania.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Server implements Parcelable {

    public static final Parcelable.Creator<Server> CREATOR = new Parcelable.Creator<Server>() {

        @Override
        public Server createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads take name, serverAddress,
            // webSocketAddress and webAddress in the order writeToParcel wrote them.
            return new Server(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Server[] newArray(int size) {
            return new Server[size];
        }
    };

    private final String name;
    private final String serverAddress;
    private final String webSocketAddress;
    private final String webAddress;

    public Server(String name, String serverAddress, String webSocketAddress, String webAddress) {
        this.name = name;
        this.serverAddress = serverAddress;
        this.webSocketAddress = webSocketAddress;
        this.webAddress = webAddress;
    }

    public String getName() {
        return name;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getWebSocketAddress() {
        return webSocketAddress;
    }

    public String getWebAddress() {
        return webAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(serverAddress);
        dest.writeString(webSocketAddress);
        dest.writeString(webAddress);
    }
}
