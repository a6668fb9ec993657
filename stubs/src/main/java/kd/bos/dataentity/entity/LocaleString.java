// Stand-in for the host platform, written for this project.
package kd.bos.dataentity.entity;

/**
 * A text in the user's language; the stand-in holds one language.
 */
public class LocaleString {
    private String localeValue;

    public LocaleString() {
    }

    public LocaleString(String text) {
        this.localeValue = text;
    }

    public String getLocaleValue() {
        return localeValue;
    }

    public void setLocaleValue(String localeValue) {
        this.localeValue = localeValue;
    }

    @Override
    public String toString() {
        return localeValue;
    }
}
