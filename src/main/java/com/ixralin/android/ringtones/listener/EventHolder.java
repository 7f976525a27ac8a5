package com.ixralin.android.ringtones.listener;

/**
 * An event: its type and the object it is about. Events of the search field also carry the text
 * of the field; for them the type is that text unless a separate text is given.
 */
public class EventHolder<T> {
    private final String type;
    private final T data;
    private final String text;

    public EventHolder(String type, T data) {
        this(type, data, type);
    }

    public EventHolder(String type, T data, String text) {
        this.type = type;
        this.data = data;
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    /**
     * The object of the event, the same as getData(); key events call it so.
     */
    public T getEvent() {
        return data;
    }

    /**
     * The text of the field that sent the event; never null.
     */
    public String getText() {
        return text == null ? "" : text;
    }
}
