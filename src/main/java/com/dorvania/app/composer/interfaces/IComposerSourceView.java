/*
 * Contract for composer sources: attach with startSource, detach with removeSource, and report
 * whether a back press was handled.
 */
package com.dorvania.app.composer.interfaces;

public interface IComposerSourceView {
    public void startSource();
    public void removeSource();
    public boolean consumeBackButton();
}
