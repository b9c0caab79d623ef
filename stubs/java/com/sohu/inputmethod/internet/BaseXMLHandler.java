// Stand-in for the vendor's response parser (com.sohu.inputmethod.internet.BaseXMLHandler), a SAX
// handler. The vendor's response formats cannot be had: this one reads any XML answer as
// elements with text. Each text element is kept in the message map under its name (the last one
// wins) and in the word list under its name (all of them, each also handed to the listener as a
// word); an element named "url" also fills the URL message. Theme widgets are not read.
package com.sohu.inputmethod.internet;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseXMLHandler extends DefaultHandler {
    public final int mCategory;
    private WordDownloadListener listener;
    private HashMap<String, String> message = new HashMap<>();
    private HashMap<String, ArrayList<String>> wordList = new HashMap<>();
    private final ArrayList<ThemeWidget> themeWidgets = new ArrayList<>();
    private URLMessage urlMessage;
    private final StringBuilder text = new StringBuilder();
    private int words;

    public BaseXMLHandler(int category) {
        mCategory = category;
    }

    public void setWordDownloadListener(WordDownloadListener listener) {
        this.listener = listener;
    }

    /** Forgets the last answer; a new document also starts afresh. */
    public void reset() {
        message = new HashMap<>();
        wordList = new HashMap<>();
        themeWidgets.clear();
        urlMessage = null;
        words = 0;
    }

    @Override
    public void startDocument() {
        reset();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        text.setLength(0);
        if (value.isEmpty()) {
            return;
        }
        message.put(qName, value);
        ArrayList<String> values = wordList.get(qName);
        if (values == null) {
            values = new ArrayList<>();
            wordList.put(qName, values);
        }
        values.add(value);
        if ("url".equals(qName)) {
            urlMessage = new URLMessage(value);
        }
        if (listener != null) {
            if (words++ == 0) {
                listener.onFirstWord();
            }
            listener.onWordComing(new WordPair(qName, value));
        }
    }

    @Override
    public void endDocument() {
        if (listener != null && words > 0) {
            listener.onLastWord();
        }
    }

    public HashMap<String, String> getMessage() {
        return message;
    }

    public HashMap<String, ArrayList<String>> getWordList() {
        return wordList;
    }

    public ArrayList<ThemeWidget> getThemeWidgetList() {
        return themeWidgets;
    }

    public URLMessage getURLMessage() {
        return urlMessage;
    }

    public static class ThemeWidget {
    }

    public static class URLMessage {
        public final String url;

        public URLMessage(String url) {
            this.url = url;
        }
    }

    public static class WordPair {
        public final String name;
        public final String value;

        public WordPair(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
