package app.catalog;

import app.purchase.LicenseState;

/***
 * Discount offer read from generic data of the form "N if-bought M":
 * product N gets this offer when product M is among the standard products.
 */
public class DiscountOffer {

    /**
     * Holds the two codes parsed from "N if-bought M" text as they appear, without checking them.
     */
    public static class DiscountRule {
        public DiscountRule(String productCode, String targetCode) {
            this.productCode = productCode;
            this.targetCode = targetCode;
        }

        /***
         * Product code that will be discounted
         */
        public final String productCode;

        /***
         * Product code responsible for discount
         */
        public final String targetCode;

        public static String getProductCode(DiscountRule rule) {
            return rule.productCode;
        }
    }

    /***
     * Product carrying the discount data
     */
    public final Product2 product;

    /***
     * Discount rule
     */
    public final DiscountRule rule;

    /***
     * Product that has to be bought for the discount
     */
    public final Product2 matchedProduct;

    public DiscountOffer(Product2 product, DiscountRule discount, Product2 matchedProduct) {
        this.product = product;
        this.rule = discount;
        this.matchedProduct = matchedProduct;
    }

    /***
     * Combines the license state of the discount product with the given one
     * @param discounted license info of the discounted product
     */
    public LicenseState.LicenseInfo applyDiscount(LicenseState.LicenseInfo discounted) {
        LicenseState.LicenseInfo original = LicenseState.getLicenseInfo(product);
        return new LicenseState.LicenseInfo(original.state, discounted.state);
    }
}
