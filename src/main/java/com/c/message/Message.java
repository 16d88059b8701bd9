/*
 * Turns a message object into one byte array and back. toBytes writes a JSON envelope holding id,
 * the concrete class name and the object's Gson JSON, prefixes the envelope's UTF-8 length and
 * appends the raw data bytes. fromBytes reads that length, loads the named class, rebuilds the
 * object with Gson and copies dataLength payload bytes into data. The hooks onSerializeComplete
 * and onDeserializeComplete run only after a successful conversion. dataLength must match data for
 * both directions to line up, which the data constructor and setData keep.
 */
package com.c.message;

import android.util.JsonWriter;

import com.c.device.Logger;
import com.c.device.StreamUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Base message carried as one byte array: a 4-byte little-endian JSON length, the UTF-8 JSON
 * envelope, then dataLength raw payload bytes.
 */
public abstract class Message {
	
	public static final int FALSE = 0;
	public static final int TRUE = 1;
	
	
	public final static int OFF = 0;	// 开/关
	public final static int ON = 1;

	
	/**
	 * 编码序列化完成之后调用
	 */
	protected void onSerializeComplete() {}
	
	/**
	 * 解码反序列化完成之后调用
	 */
	protected void onDeserializeComplete() {}
	
	public int what;		// 消息类型, 可由开发人员自行设置
	/**
	 * Serialized inside the JSON and used on both sides to size and locate the payload; 0 means no
	 * payload.
	 */
	public int dataLength;
	/**
	 * Transient so Gson leaves the bytes out of the JSON; they travel raw after the envelope.
	 */
	public transient byte[] data;
	
	// 以下字段不会被序列化成JSON串
	public transient Object temp;	// 通用消息对象,可由开发人员自行设置
	/**
	 * Written into the envelope by toBytes but, being transient, never restored by fromBytes.
	 */
	protected transient int id;		// 消息id
	
	/**
	 * default constructor
	 */
	public Message() { }
	
	public Message(int what) {
		this(what, null);
	}
	
	public Message(int what, byte[] data) {
		this.what = what;
		this.data = data;
		this.dataLength = data != null ? data.length : 0;
	}
	
	/**
	 * Shallow copy: data and temp point to the same objects as in the source message.
	 */
	public Message(Message msg) {
		this.what = msg.what;
		this.dataLength = msg.dataLength;
		this.data = msg.data;
		this.temp = msg.temp;
		this.id = msg.id;
	}
	
	/**
	 * Returns null when the JSON length is zero or when parsing, class lookup or payload copying
	 * fails; a length under 4 throws before any check.
	 */
	public static Message fromBytes(final byte[] bytes, final int offset, final int length) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		// wrap puts the position at offset, so the length is read from there and the position ends
		// at offset + 4, where the JSON starts.
		int msgJsonLength = buffer.getInt();
		Message msg = null;
		
		// A zero length is not a message; only an in-range slice is turned into text for the log,
		// otherwise just the sizes are printed.
		if (msgJsonLength == 0) {
			if (offset >= 0 && length > 0 && offset + length <= bytes.length) {
				Logger.error("Msg", new String(bytes, offset, length));
			} else {
				Logger.error("msg", String.format("capacity=%d, offset=%d, length=%d", bytes.length, offset, length));
			}
			return null;
		}
		
		try {
			// UTF-8 as toBytes writes it, whatever the platform default.
			JSONObject json = new JSONObject(new String(bytes, buffer.position(), msgJsonLength, StandardCharsets.UTF_8));
			String className = json.getString("className");
			String msgJson = json.getString("msgJson");
			
			// Loading without initializing and checking the type first means a named class that is
			// not a Message is rejected before Gson builds it.
			Class<?> msgClass = Class.forName(className, false, Message.class.getClassLoader());
			if (!Message.class.isAssignableFrom(msgClass)) {
				throw new IllegalArgumentException("unexpected message class: " + className);
			}
			
			// Gson fills only non-transient fields from the JSON, so data, temp and id are not
			// restored from it.
			msg = (Message) new Gson().fromJson(msgJson, msgClass);
			
			if (msg.dataLength > 0) {
				// The payload starts right after the envelope: with offset 10 and a 50-byte
				// envelope, position is 14 and data begins at 64.
				int dataStart = msgJsonLength + buffer.position();
				// Rejects a dataLength larger than the bytes that remain, so the copy never reads
				// past the wrapped range.
				if (msg.dataLength > buffer.limit() - dataStart) {
					throw new IllegalArgumentException("invalid data length: " + msg.dataLength);
				}
				msg.data = new byte[msg.dataLength];
				((Buffer) buffer).position(dataStart);
				buffer.get(msg.data);
			}
			
			// Runs only after data is filled, so the hook can already read the payload.
			msg.onDeserializeComplete();
		} catch (Exception e) {
			Logger.error(Message.class.getSimpleName(), "occur errors!");
			e.printStackTrace();
			msg = null;
		}
		
		return msg;
	}
	
	/**
	 * Keeps dataLength in step with data, since toBytes sizes the output from dataLength.
	 */
	public void setData(byte[] data) {
		this.data = data;
		this.dataLength = data != null ? data.length : 0;
	}
	
	public byte[] toBytes() {
		byte[] bytes = null;
		JsonWriter jsonWriter = null;
		OutputStreamWriter streamWriter = null;
		ByteArrayOutputStream outStream = null;
		
		try {
			outStream = new ByteArrayOutputStream();
			// UTF-8 matches the charset fromBytes decodes with, so msgBytes.length is the exact
			// byte count written as the prefix.
			streamWriter = new OutputStreamWriter(outStream, "utf-8");
			jsonWriter = new JsonWriter(streamWriter);
			jsonWriter.beginObject();				// Msg对象
			jsonWriter.name("id").value(id);
			jsonWriter.name("className").value(getClass().getName());
			// The subclass's non-transient fields, including what and dataLength, travel as a
			// nested JSON string; data goes as raw bytes after it.
			jsonWriter.name("msgJson").value(new Gson().toJson(this));
			jsonWriter.endObject();	
			// Flushes through the OutputStreamWriter so every encoded byte is in outStream before
			// toByteArray.
			jsonWriter.flush();
			
			byte[] msgBytes = outStream.toByteArray();
			// Sized from dataLength, so data must hold at least that many bytes or the put below
			// throws and null is returned.
			bytes = new byte[4 + msgBytes.length + dataLength];
			
			// With a 50-byte envelope and 1000 data bytes the array is 1054 long: length prefix at
			// 0, envelope from 4, data from 54.
			ByteBuffer buffer = ByteBuffer.wrap(bytes);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			
			buffer.putInt(msgBytes.length);
			buffer.put(msgBytes);
			if (dataLength > 0) {
				buffer.put(data);
			}
			
			// Closing the JsonWriter also closes the writers under it; the later calls repeat the
			// close, and any error is ignored.
			StreamUtils.close(jsonWriter);
			StreamUtils.close(streamWriter);
			StreamUtils.close(outStream);
			
			
			// Called only after the bytes are fully built; a failure skips it.
			onSerializeComplete();
		} catch (Exception e) {
			// Callers see a failure only as a null result; the cause is printed, not thrown.
			Logger.error(getClass().getSimpleName(), "occur errors!");
			StreamUtils.close(jsonWriter);
			StreamUtils.close(streamWriter);
			StreamUtils.close(outStream);
			
			e.printStackTrace();
			bytes = null;
		}
		
		return bytes;
	}
	
}
