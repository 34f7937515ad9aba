/*
 * Stand-in for the Google Analytics library, which can't be had here: the builders of event and
 * screen-view hits. Their setters keep nothing, and build() gives an empty hit, since the stand-in
 * Tracker drops every hit anyway.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    public abstract static class HitBuilder<T extends HitBuilder<T>> {

        abstract T self();

        public T setProductAction(ProductAction action) {
            return self();
        }

        public T addProduct(Product product) {
            return self();
        }

        public T setCampaignParamsFromUrl(String url) {
            return self();
        }

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        @Override
        EventBuilder self() {
            return this;
        }

        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        @Override
        ScreenViewBuilder self() {
            return this;
        }
    }
}
