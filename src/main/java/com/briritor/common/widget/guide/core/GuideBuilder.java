package com.briritor.common.widget.guide.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import highlight.HighlightBuilder;

/**
 * Builds a first-run guide of one or more highlight pages, shown once per label.
 */
public class GuideBuilder {

    /**
     * Told when the guide is dismissed after its last page.
     */
    public interface GuideListener {
        void onGuideNext(GuideSession guide);
    }

    private final Activity activity;
    private final List<HighlightBuilder> pages = new ArrayList<>();
    private String label = "guide";
    private GuideListener listener;

    public GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    public GuideBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public GuideBuilder setGuideListener(GuideListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder addPage(HighlightBuilder page) {
        pages.add(page);
        return this;
    }

    public GuideSession build() {
        return new GuideSession(activity, label, pages, listener);
    }
}
