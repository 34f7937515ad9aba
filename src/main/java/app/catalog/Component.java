/*
 * Describes one data file of a product, built from a JSON catalog entry. The base constructor
 * reads the id, URL, size and version. Subclasses, one per ComponentType, add language fields and
 * override getVariant, the language getters or getFileName. The static helpers resolve a
 * component's asset path with FileUtils.getAssetPath from its variant and sdc name, then read the
 * asset's length or start offset or check that it is present. getRemainingBytes compares the
 * expected size with the file already in a download directory.
 */
package app.catalog;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import app.dictionary.ui.AppSettings;
import app.purchase.FileChecks;
import app.purchase.util.FileUtils;
import app.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

public abstract class Component implements Serializable
{
    public final String productId;                   // PRODUCT ID (Formerly: SDC ID)
    public final long size;
    public final String version;
    public final String url;
    public final boolean demo;
    public final ComponentType type;


    public Component( JSONObject entry, ComponentType componentType, boolean demo,
            ExtraItemsParser extra )
    {
        // Prefers "prc_id" and falls back to "sdc_id"; the result is null when neither key is
        // present.
        productId = entry.optString("prc_id", entry.optString("sdc_id", null));
        // "url" wins over "short_url"; when both are missing the value is an empty string.
        url = entry.optString("url", entry.optString("short_url"));
        // Zero when the entry has no "size".
        size = entry.optLong("size");
        version = entry.optString("version");
        type = componentType;
        this.demo = demo;
    }


    public static long getFileSize( Context context, Component c )
    {
        try
        {
            AssetFileDescriptor afd = context.getAssets().openFd(
                    FileUtils.getAssetPath( context, c.getVariant(), c.getSdcName() ) );
            long fileSize = afd.getLength();
            afd.close();
            // UNKNOWN_LENGTH is reported as 0, so callers never see the negative marker.
            return fileSize == AssetFileDescriptor.UNKNOWN_LENGTH ? 0 : fileSize;
        }
        catch (Exception e)
        {
            // Any failure, including an asset that cannot be opened, is rethrown unchecked with
            // the original cause.
            throw new IllegalStateException( e );
        }
    }

    public static long getStartOffset( Context context, Component c )
    {
        try
        {
            AssetFileDescriptor afd = context.getAssets()
                    .openFd( FileUtils.getAssetPath( context, c.getVariant(), c.getSdcName() ) );
            long assetStartOffset = afd.getStartOffset();
            afd.close();
            return assetStartOffset;
        }
        catch (Exception e)
        {
            throw new IllegalStateException( e );
        }
    }

    public static boolean exists( Context context, Component c )
    {
        // Presence depends only on FileUtils resolving a path; the asset itself is not opened.
        return FileUtils.getAssetPath( context, c.getVariant(), c.getSdcName() ) != null;
    }

    public long getRemainingBytes( FileChecks.FileEntry FS )
    {
        // Equals size when the file does not exist yet, because File.length returns 0. For
        // example, size 1000 with 400 bytes on disk gives 600.
        return size - new File( FS.directory, getFileName() ).length();
    }


    public String getFileName()
    {
        // For example, id "abc" and version "2" give "abc_2_demo.sdc" for a demo and "abc_2.sdc"
        // otherwise.
        return demo ? String.format( Locale.US, "%s_%s_demo.sdc", productId, version ) :
               String.format( Locale.US, "%s_%s.sdc", productId, version );
    }

    /**
     * True when type equals any of the given types; an empty argument list returns false.
     */
    public boolean isOfType(ComponentType... types) {
        for (ComponentType componentType : types) {
            if (type == componentType) {
                return true;
            }
        }
        return false;
    }

    public String getVariant() {
        return demo ? "demo" : "";
    }

    /**
     * Types without a language keep these throwing versions; only the subclasses that carry a
     * language override them.
     */
    public String getLang() {
        throw new IllegalArgumentException();
    }

    public String getFromLang() {
        throw new IllegalArgumentException();
    }

    public String getToLang() {
        throw new IllegalArgumentException();
    }

    /**
     * Unlike getFileName, carries no version or demo suffix; "abc" gives "abc.sdc".
     */
    public String getSdcName() {
        return StringUtil.concat( new StringBuilder(), productId, ".sdc" );
    }


    static class PictComponent extends Component {

        public PictComponent( JSONObject entry, boolean demo, ExtraItemsParser extra ) {
            super( entry, ComponentType.PICT, demo, null );
        }
    }

    static class DictComponent extends Component {
        public final String toLang;
        public final String fromLang;


        public DictComponent( Product2 product, JSONObject entry,
                boolean demo, ExtraItemsParser extra )
        {
            super( entry, ComponentType.DICT, demo, null );
            toLang = entry.optString( "to_lang" );
            fromLang = entry.optString( "from_lang" );
        }


        @Override
        public String getVariant() {
            // Yields "demo" for a demo dictionary and "full" otherwise.
            return demo ? demo ? "demo" : "" : "full";
        }

        @Override
        public String getFromLang() {
            return fromLang;
        }

        @Override
        public String getToLang() {
            return toLang;
        }
    }


    static class WordformComponent extends Component {
        public final String toLang;

        public WordformComponent( Product2 product, JSONObject entry,
                ExtraItemsParser extra )
        {
            super( entry, ComponentType.WORDFORM, false, null );
            toLang = entry.optString( "to_lang" );
        }

        @Override
        public String getVariant() {
            return "full";
        }

        @Override
        public String getLang() {
            return toLang;
        }
    }


    static class GameComponent extends Component {
        public final String toLang;


        public GameComponent( JSONObject entry, ExtraItemsParser extra )
        {
            super( entry, ComponentType.GAME, false, null );
            toLang = entry.optString( "to_lang" );
        }

        @Override
        public String getLang() {
            return toLang;
        }
    }


    static class MorphoComponent extends Component {
        public final String lang;

        public MorphoComponent( JSONObject entry, ExtraItemsParser extra )
        {
            super( entry, ComponentType.MORPHO, false, null );
            lang = entry.optString( "lang" );
        }

        @Override
        public String getVariant() {
            return "morpho";
        }

        @Override
        public String getLang() {
            return lang;
        }
    }


    static class SoundComponent extends Component
    {
        /**
         * Needed only until getLang resolves soundPath, after which it is cleared; being
         * transient, it is not serialized.
         */
        public transient String langCode;
        public String soundPath;


        public SoundComponent( JSONObject entry, boolean demo, ExtraItemsParser extra )
        {
            super( entry, ComponentType.SOUND, demo, null );
            langCode = entry.optString( "lang" );
        }

        @Override
        public String getLang()
        {
            // resolved lazily from the raw language code, which is dropped afterwards
            if (soundPath == null)
            {
                // The result is cached in soundPath and built from the language code and the
                // product id.
                soundPath = AppSettings.getInstance().soundPath( langCode, productId );
                langCode = null;
            }

            return soundPath;
        }
    }


    static class PenreaderComponent extends Component
    {
        public final String lang;
        public final String fileName;
        public final boolean inAssets;

        public PenreaderComponent( String catLang, JSONObject entry, ExtraItemsParser extra ){
            super( entry, ComponentType.PENREADER, false, null );
            // The language comes from the caller's catalog context, not from the entry.
            lang = catLang;
            fileName = entry.optString("file_name");
            inAssets = entry.optBoolean("in_assets", false);
        }

        @Override
        public String getFileName() {
            // The entry's "file_name" replaces the id and version naming; it is empty when the key
            // is missing.
            return fileName;
        }

        @Override
        public String getVariant() {
            // An empty variant selects the plain asset path; outside assets the variant is null.
            return inAssets ? "" : null;
        }

        @Override
        public String getLang() {
            return lang;
        }
    }

    public enum ComponentType {
        DICT, PICT, SOUND, WORDFORM, GAME, MORPHO, PENREADER
    }
}
