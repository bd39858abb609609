/*
 * Immutable value for one glossary entry: the constructor fixes all nine strings, which are only
 * read afterwards, so an entry cannot change once it is built.
 */
package model;

/**
 * One glossary entry of a book: the term, its definition and the media, link, pronunciation,
 * image and translation given for it.
 */
public class GlossaryItem {

    /**
     * Identifies the entry; nothing here requires it to be unique.
     */
    private final String glossaryId;
    private final String term;
    private final String definition;
    private final String audio;
    private final String video;
    private final String url;
    private final String pronunciation;
    private final String image;
    private final String translation;

    public GlossaryItem(String glossaryId, String term, String definition, String audio, String video,
                        String url, String pronunciation, String image, String translation) {
        // Stores the arguments as given with no checks, so any of them may be null or empty. All
        // nine parameters are Strings, so two swapped arguments still compile and are silently
        // stored in the wrong fields.
        this.glossaryId = glossaryId;
        this.term = term;
        this.definition = definition;
        this.audio = audio;
        this.video = video;
        this.url = url;
        this.pronunciation = pronunciation;
        this.image = image;
        this.translation = translation;
    }

    public String getGlossaryId() {
        return glossaryId;
    }

    public String getTerm() {
        return term;
    }

    public String getDefinition() {
        return definition;
    }

    public String getAudio() {
        return audio;
    }

    public String getVideo() {
        return video;
    }

    public String getUrl() {
        return url;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public String getImage() {
        return image;
    }

    public String getTranslation() {
        return translation;
    }
}
