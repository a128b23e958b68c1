package com.brarora.core.climate.thermal;

/**
 * The whole thermal account for one entity, computed once per refresh.
 *
 * @param ambient     the climate temperature at the entity's block
 * @param outdoor     the temperature at the room's first opening, or ambient
 * @param shelter     the kind of shelter around the entity
 * @param openings    openings to the sky found by the scan
 * @param draft       how much outdoor air reaches the body through them
 * @param insulation  the room's wall insulation, 0.2 to 1.0
 * @param indoor      the held air: the daily mean pulled toward comfort
 * @param roomHeat    the room's own heat sources, at body scale
 * @param radiant     the nearby-heat sum
 * @param air         the air a body here meets: indoor and outdoor blended
 *                    by draft, plus room heat and radiance
 * @param windChill   the wind chill, scaled by exposure
 * @param clothing    clothing insulation
 * @param wet         chill from wetness
 * @param tick        the game time the reading was computed at
 * @param x           the block x the reading was computed at
 * @param y           the block y the reading was computed at
 * @param z           the block z the reading was computed at
 */
public record ThermalReading(
        float ambient,
        float outdoor,
        ShelterScan.Shelter shelter,
        int openings,
        float draft,
        float insulation,
        float indoor,
        float roomHeat,
        float radiant,
        float air,
        float windChill,
        float clothing,
        float wet,
        long tick,
        int x,
        int y,
        int z) {

    /** The feels-like temperature. */
    public float apparent() {
        // Clothing adds warmth; wind chill and wetness subtract, all in degrees. Example: air 10
        // with chill 4, clothing 3 and wet 1 feels like 8.
        return air - windChill + clothing - wet;
    }
}
