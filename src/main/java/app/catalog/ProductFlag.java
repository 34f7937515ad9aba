/*
 * Names the keys of catalog-wide and per-product flags held in genericData JSON and reads them
 * through static helpers. Many helpers consult ProductCatalog's catalog-level data as well as the
 * product's own, and depending on the flag either level may override or veto. Several treat the
 * string "null" like an absent value. parseBoughtBases turns the "fullpack" text of bundle
 * products into BundleInfo objects listing the provided products and the bought range.
 * PostPurchaseScreen maps analytics adjustment values to screens.
 */
package app.catalog;

import android.text.TextUtils;

import app.purchase.bundle.BundleInfo;
import app.purchase.bundle.BundleInfo.BoughtRange;

import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public enum ProductFlag
{
    GOOGLE_ANALYTICS_ADJUSTMENT( "google_analytics_adjustment" ),
    STANDALONE_PACKAGE_NAME( "standalonePackageName" ),
    PRC_ID( "prc_id" ),
    TRIAL("trial"),
    OLD_BASES_NAME( "old_sound_ids" ),
    OLD_BASES_PRCS( "old_base_prcs" ),
    HIDE_MORPHOLOGY_FEATURES( "hideMorphologyFeatures" ),
    PROMO( "promo" ),
    DEMO_FTS( "demo_fts" ),
    PROMISE_FTS_IN_DEMO("promiseFTSinDemo"),
    IVS( "ivs" ),

    // bundle definition, parsed in parseBoughtBases
    PACK( "fullpack" ),
    DISCOUNT( "discount" ),
    CONTENT( "content" ),
    NO_BUY( "no_buy" ),
    NO_TRY( "no_try" ),
    EXTRA_ENTER_CODE( "extraEnterCode" ),
    PRINT_PRODUCT("printProduct");

    public final String key;


    ProductFlag( String key ) {
        this.key = key;
    }

    public static ArrayList<BundleInfo> parseBoughtBases( LinkedList<Product2> entries,
            boolean parsingHiddenOnly, ProductCatalog dataSource )
    {
        ArrayList<BundleInfo> ret = new ArrayList<>( entries.size() );

        // Accepts a count "N" or a range "N-M", the word "bought", then comma-separated numeric
        // ids. For example, "1-3 bought 101, 102" gives group 1 "1-3" and group 4 " 101, 102".
        final Pattern pattern = Pattern.compile( "((\\d+-\\d+)|(\\d+)){1}\\s*bought((\\s*,*\\s*\\d+)+)" );

        for( Product2 itt : entries ) {
            HashSet<Product2> provides = new HashSet<>();
            BoughtRange boughtRange;
            String[] components;

            // Parses only entries whose removedFromSale equals parsingHiddenOnly, so one call
            // handles either hidden or listed bundles.
            if( parsingHiddenOnly != itt.removedFromSale ) {
                continue;
            }

            final Matcher matcher = pattern.matcher(
                    itt.genericData.optString( ProductFlag.PACK.key, null ) );

            // Text that does not match the pattern stops parsing with IllegalStateException.
            if( !matcher.find() ) {
                throw new IllegalStateException();
            }

            final String limit = matcher.group( 1 );

            // A single number gives a one-argument BoughtRange; "1-3" is split at the dash into 1
            // and 3.
            if( limit.matches( "\\d+" ) ) {
                boughtRange = new BoughtRange( Integer.parseInt( limit ) );
            } else {
                final int private_i =
                        Integer.parseInt( limit.substring( 0, limit.indexOf( '-' ) ) );
                final int private_j =
                        Integer.parseInt( limit.substring( limit.indexOf( '-' ) + 1, limit.length() ) );
                boughtRange = new BoughtRange( private_i, private_j );
            }

            // Each id is trimmed again before lookup, so "101 ,102" works; the HashSet keeps
            // repeated ids once.
            final String e = matcher.group( 4 ).trim();
            components = e.split( "," );
            for( String s : components ) {
                provides.add( dataSource.findProduct( s.trim() ) );
            }

            ret.add( new BundleInfo( itt, provides, boughtRange ) );
        }

        return ret;
    }


    /**
     * False unless hidesAllMorphology is true. Then the catalog array, when present, decides; the
     * product array counts only when the catalog has none. True when that array lacks "tables" or
     * when neither array exists.
     */
    public static boolean hidesMorphologyTables( Product2 product ) {
        if (!hidesAllMorphology( product )) {
            return false;
        }

        JSONArray catalogValue = ProductCatalog.getInstance().genericData.optJSONArray( HIDE_MORPHOLOGY_FEATURES.key );
        if (catalogValue != null) {
            return !containsValue( "tables", catalogValue );
        }
        JSONArray productValue = product.genericData.optJSONArray( HIDE_MORPHOLOGY_FEATURES.key );
        if (productValue != null) {
            return !containsValue( "tables", productValue );
        }
        return true;
    }


    public static boolean containsValue( String value, JSONArray jsonArray ) {
        for (int i = 0; i < jsonArray.length(); i++) {
            if (value.equals( jsonArray.optString( i ) )) {
                return true;
            }
        }
        return false;
    }


    /**
     * The catalog array takes priority over the product's. Returns true when the chosen array
     * lacks "all", and also when neither level has an array.
     */
    public static boolean hidesAllMorphology( Product2 product ) {
        JSONArray catalogValue = ProductCatalog.getInstance().genericData.optJSONArray(
                HIDE_MORPHOLOGY_FEATURES.key );
        if (catalogValue != null) {
            return !containsValue( "all", catalogValue );
        }
        JSONArray productValue = product.genericData.optJSONArray( HIDE_MORPHOLOGY_FEATURES
                .key );
        if (productValue != null) {
            return !containsValue( "all", productValue );
        }
        return true;
    }

    public static String getOldBasesName( Product2 product ) {
        // A catalog value of "null" suppresses the per-product value for every product.
        if( "null".equals( ProductCatalog.getInstance().genericData.optString(OLD_BASES_NAME.key, null) ) ) {
            return null;
        }

        final String value = product.genericData.optString(OLD_BASES_NAME.key, null);
        return "null".equals( value ) ? null : value;
    }

    public static String getOldBasesPrcs( Product2 product ) {
        if( "null".equals( ProductCatalog.getInstance().genericData.optString(OLD_BASES_PRCS.key, null) ) ) {
            return null;
        }

        final String value = product.genericData.optString(OLD_BASES_PRCS.key, null);
        return "null".equals( value ) ? null : value;
    }

    public static String getPrcId( Product2 product ) {
        if( "null".equals( ProductCatalog.getInstance().genericData.optString( PRC_ID.key, null) ) ) {
            return null;
        }

        final String value = product.genericData.optString( PRC_ID.key, null );
        return "null".equals( value ) ? null : value;
    }

    /**
     * The name a product is shown under: its title on one line, without markup.
     */
    public static String displayNameOf( Product2 product ) {
        return product.getText( " ", true );
    }

    /**
     * The id of the standard product that a promotional edition stands in for, or null.
     */
    public static String discountCode( Product2 product ) {
        final String value = product.genericData.optString( PROMO.key, null );
        return "null".equals( value ) ? null : value;
    }

    public static String getPrintProduct( Product2 product ) {
        // Returns the raw value; only a missing key gives null.
        return product.genericData.optString( PRINT_PRODUCT.key, null );
    }

    public static EnumSet<PostPurchaseScreen> getAnalyticsTypes() {
        if (LaunchApplication.instance == LaunchApplication.instance) {
            return EnumSet.of( PostPurchaseScreen.DEFAULT );
        }

        final String data = ProductCatalog.getInstance().genericData.optString(
                GOOGLE_ANALYTICS_ADJUSTMENT.key, null );
        final ArrayList<PostPurchaseScreen> result = new ArrayList<>();

        try {
            // The data must be a JSON array of strings; missing or unparsable data yields an empty
            // set, and unknown strings map to DEFAULT through fromValue.
            final JSONArray array = new JSONArray( data );

            for( int i = 0; i < array.length(); i++ ) {
                result.add( PostPurchaseScreen.fromValue( array.getString(i) ) );
            }
        } catch( Exception e ) {
            return EnumSet.noneOf( PostPurchaseScreen.class );
        }

        return EnumSet.copyOf( result );
    }

    public static String getStandalonePackageName( Product2 product ) {
        if( "null".equals( ProductCatalog.getInstance().genericData.optString( STANDALONE_PACKAGE_NAME.key, null) ) ) {
            return null;
        }

        final String value = product.genericData.optString( STANDALONE_PACKAGE_NAME.key, null);
        return "null".equals( value ) ? null : value;
    }

    public static String getTrial( Product2 product ) {
        if (product == null) {
            return null;
        }

        // Reads only the catalog level; the product only has to be non-null. A missing value and
        // "0" both mean no trial.
        String trialId = ProductCatalog.getInstance().genericData.optString( ProductFlag.TRIAL.key, null );

        return trialId == null || trialId.equals("0") ? null : trialId;
    }

    public static boolean canBuy( Product2 product ) {
        // A "true" at either level blocks buying.
        return !"true".equals(ProductCatalog.getInstance().genericData.optString(
                NO_BUY.key, null)) && !"true".equals(product.genericData.optString(
                NO_BUY.key, null));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Extra enter code functionality
    ///////////////////////////////////////////////////////////////////////////

    public static boolean hasExtraEnterCode( Product2 product ) {
        // A "true" at either level enables the extra code entry.
        return "true".equals(ProductCatalog.getInstance().genericData.optString(
                EXTRA_ENTER_CODE.key, null)) || "true".equals(product.genericData.optString(
                EXTRA_ENTER_CODE.key, null));
    }

    public static boolean canTry( Product2 product ) {
        // A "true" at either level blocks trying.
        return !"true".equals(ProductCatalog.getInstance().genericData.optString(
                NO_TRY.key, null)) && !"true".equals(product.genericData.optString(
                NO_TRY.key, null));
    }

    public static boolean isDemoFtsAllowed( Product2 product ) {
        final String catFlag = ProductCatalog.getInstance().genericData.optString(DEMO_FTS.key, null);
        final String pFlag = product.genericData.optString(DEMO_FTS.key, null);

        // Allowed when neither level sets the flag, or when either sets "allow". For example, a
        // catalog value of "promise" with no product value gives false.
        return (catFlag == null && pFlag == null) ||
                "allow".equals( catFlag ) || "allow".equals(pFlag);
    }

    public static boolean isPromiseFtsInDemo(Product2 product) {
        if( "promise".equals(ProductCatalog.getInstance().genericData.optString(DEMO_FTS.key, null)) ||
            "promise".equals(product.genericData.optString(DEMO_FTS.key, null)))
        {
            return true;
        }

        final JSONObject flags;
        // Reads the dedicated flag from the catalog when present there, otherwise from the
        // product. A catalog value wins even when it is not "true".
        if (ProductCatalog.getInstance().genericData.has(ProductFlag.PROMISE_FTS_IN_DEMO.key))
        {
            flags = ProductCatalog.getInstance().genericData;
        }
        else if (product.genericData.has(ProductFlag.PROMISE_FTS_IN_DEMO.key))
        {
            flags = product.genericData;
        }
        else {
            return false;
        }

        return "true".equals(flags.optString(ProductFlag.PROMISE_FTS_IN_DEMO.key, null));
    }


    public enum PostPurchaseScreen {
        /**
         * DEFAULT carries a null value.
         */
        DEFAULT( null ),
        SHOW_POLICY_DRAWER( "show_policy_drawer" ),
        SHOW_SETTINGS( "show_settings" );

        public final String value;


        PostPurchaseScreen( String value ) {
            this.value = value;
        }

        /**
         * Finds the screen matching the given value.
         *
         * @param type value to search
         * @return post screen type, DEFAULT if none matches
         */
        public static PostPurchaseScreen fromValue( String type ) {
            try {
                for (PostPurchaseScreen it : values()) {
                    // TextUtils.equals treats two nulls as equal, so a null type matches DEFAULT.
                    if (TextUtils.equals(it.value, type)) {
                        return it;
                    }
                }
            } catch( Exception e ) {
                return DEFAULT;
            }

            return DEFAULT;
        }
    }
}
