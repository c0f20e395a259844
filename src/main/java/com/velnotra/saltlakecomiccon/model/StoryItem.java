/*
 * Holds one news item as four separate strings with plain getters and setters. Nothing is derived
 * or checked here, so each value stays null until its setter is called, and callers must allow for
 * that, above all for the image URL.
 */
package com.velnotra.saltlakecomiccon.model;

/**
 * One news item: title, text stripped of tags, the original content and an optional image.
 */
public class StoryItem {

    private String largeImageURL;
    private String name;
    private String text;
    private String content;

    public String getLargeImageURL() {
        return largeImageURL;
    }

    public void setLargeImageURL(String largeImageURL) {
        this.largeImageURL = largeImageURL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
