/*
 * A participant status listener that keeps the room id it was created for, readable through
 * getRoomid.
 */
package im.xmpp.smack.listener;

import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;

public class ParticipantStatusListener extends DefaultParticipantStatusListener {
	private String roomid;
	public ParticipantStatusListener(String roomid) {
		this.roomid = roomid;
	}
	public String getRoomid() {
		return roomid;
	}
}
