/*
 * Told by TransitSession whenever setSource changes the data source.
 */
package com.lanraren.buschecker.journey;

public interface SourceChangeListener {
    public void onSourceChanged(DataSource newSource);
}
