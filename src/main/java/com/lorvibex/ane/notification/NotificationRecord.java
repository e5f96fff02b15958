/*
 * Holds one scheduled notification and converts it to and from a fixed binary form: four UTF
 * strings followed by five ints. NotificationController stores records back to back with nothing
 * marking their bounds, so save() and load() must keep exactly the same field order. Times are
 * epoch seconds, and a notificationID of 0 means the record has not been posted.
 */
package com.lorvibex.ane.notification;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NotificationRecord
{
	public String channelID;
	public String collapseID;
	public String typeID;
	public String text;
	public int beginTime;
	public int endTime;
	public int deleteTime;
	public int priority;
	public int notificationID;

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Record{");
		sb.append("typeID=");
		sb.append(typeID);
		sb.append(",");
		sb.append("collapseID=");
		sb.append(collapseID);
		sb.append(",");
		sb.append("channelID=");
		sb.append(channelID);
		sb.append(",");
		sb.append("text=");
		sb.append(text);
		sb.append(",");
		sb.append("beginTime=");
		sb.append(beginTime);
		sb.append(",");
		sb.append("endTime=");
		sb.append(endTime);
		sb.append(",");
		sb.append("deleteTime=");
		sb.append(deleteTime);
		sb.append(",");
		sb.append("priority=");
		sb.append(priority);
		sb.append(",");
		sb.append("notificationID=");
		sb.append(notificationID);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * writeUTF throws NullPointerException on a null string and UTFDataFormatException when a
	 * string encodes to more than 65535 bytes. Every string field must therefore be set, and short
	 * enough, before saving.
	 */
	public void save(DataOutputStream out) throws IOException
	{
		out.writeUTF(typeID);
		out.writeUTF(collapseID);
		out.writeUTF(channelID);
		out.writeUTF(text);
		out.writeInt(beginTime);
		out.writeInt(endTime);
		out.writeInt(deleteTime);
		out.writeInt(priority);
		out.writeInt(notificationID);
	}

	/**
	 * Creates an empty record and fills it from the stream; a stream that ends early raises
	 * EOFException from the read calls.
	 */
	public static NotificationRecord Read(DataInputStream in) throws IOException {
		NotificationRecord record = new NotificationRecord();
		record.load(in);
		return record;
	}

	public void load(DataInputStream in) throws IOException
	{
		typeID = in.readUTF();
		collapseID = in.readUTF();
		channelID = in.readUTF();
		text = in.readUTF();
		beginTime = in.readInt();
		endTime = in.readInt();
		deleteTime = in.readInt();
		priority = in.readInt();
		notificationID = in.readInt();
	}
}
