/*
 * Chooses which data TransitSession treats as the current source of journeys.
 */
package com.lanraren.buschecker.journey;

public enum DataSource {
    NearLocationSource,
    JourneySource,
    RouteSource
}
