/*
 * Stand-in for the phone's SMS in MicroEmulator (ahead of microemu-jsr-120's Connection, which opens nothing):
 * Connector.open("sms://number") gives a MessageConnection whose send records and prints the address and text;
 * as on the phone, a name without a phone number throws IllegalArgumentException.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
	/** every message sent, as { address, text } */
	public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());
	private String address;

	public javax.microedition.io.Connection open(String name) {
		if (!name.matches("sms://\\+?[0-9]+(:[0-9]+)?")) {
			throw new IllegalArgumentException("no phone number: " + name);
		}
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		Text message = new Text();
		message.setAddress(address);
		return TEXT_MESSAGE.equals(type) ? message : null;
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("this stand-in only sends");
	}

	public void send(Message message) {
		String text = ((TextMessage) message).getPayloadText();
		sent.add(new String[] { message.getAddress(), text });
		System.out.println("SMS to " + message.getAddress() + ": " + text);
	}

	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}

	static class Text implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
