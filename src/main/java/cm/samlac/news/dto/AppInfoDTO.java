package cm.samlac.news.dto;

/**
 * The server's answer to the version check: version is 0 when the app is up to date.
 */
public class AppInfoDTO
{
    private int version;
    private String releaseNote;

    public int getVersion() {
        return version;
    }

    public String getReleaseNote() {
        return releaseNote;
    }
}
