package cn.gov.valvavio.app;

import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;

/**
 * What the Font Awesome fonts (RegularFont, SolidFont) share as Iconics fonts.
 */
public abstract class FontAwesomeFont implements ITypeface {

    @Override
    public Collection<String> getIcons() {
        return getCharacters().keySet();
    }

    @Override
    public String getVersion() {
        return "5";
    }

    @Override
    public String getAuthor() {
        return "Dave Gandy";
    }

    @Override
    public String getUrl() {
        return "https://fontawesome.com";
    }

    @Override
    public String getDescription() {
        return "Font Awesome icons";
    }

    @Override
    public String getLicense() {
        return "SIL OFL 1.1";
    }

    @Override
    public String getLicenseUrl() {
        return "https://scripts.sil.org/OFL";
    }
}
