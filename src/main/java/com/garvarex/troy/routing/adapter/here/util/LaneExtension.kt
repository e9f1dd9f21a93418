/*
 * Lane helpers on the HERE SDK Lane type: one classifies a lane by its type flags, the other
 * writes its access flags, type flags and directions to a logger. Both only read the lane, and
 * they can be called in any order.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.navigation.Lane
import com.garvarex.troy.routing.utils.AndroidLogger

/**
 * True only when the bicycle flag is set and every other listed type flag is clear, so a lane that
 * is both bicycle and turn counts as not bicycle-only. Flags not named here do not affect the
 * result.
 */
internal fun Lane.isBicycleOnly(): Boolean =
    with(type) {
        isBicycle &&
            !isRegular &&
            !isHighOccupancyVehicle &&
            !isReversible &&
            !isExpress &&
            !isAcceleration &&
            !isDeceleration &&
            !isAuxiliary &&
            !isSlow &&
            !isPassing &&
            !isShoulder &&
            !isRegulatedAccess &&
            !isTurn &&
            !isCenterTurn &&
            !isTruckParking &&
            !isParking &&
            !isVariableDriving
    }

/**
 * Writes one line per access flag and one per type flag, then the directions joined by commas.
 * Every line goes through log.e, and the bicycle flag comes last here although isBicycleOnly
 * checks it first.
 */
internal fun Lane.detailedDebug(log: AndroidLogger) {
    log.e("Got lane $this")
    log.e("------ access --- ")
    log.e("\tTRUCKS: ${access.trucks}")
    log.e("\tBUSES: ${access.buses}")
    log.e("\tTAXIS: ${access.taxis}")
    log.e("\tCARPOOL: ${access.carpools}")
    log.e("\tAUTO: ${access.automobiles}")
    log.e("\tDELIVERY: ${access.deliveryVehicles}")
    log.e("\tEMERG: ${access.emergencyVehicles}")
    log.e("\tMOTO: ${access.motorcycles}")
    log.e("\tPED: ${access.pedestrians}")
    log.e("\tTHRU: ${access.throughTraffic}")

    log.e("------ type --- ")
    log.e("\tREG: ${type.isRegular}")
    log.e("\tHIO: ${type.isHighOccupancyVehicle}")
    log.e("\tREV: ${type.isReversible}")
    log.e("\tEXP: ${type.isExpress}")
    log.e("\tACC: ${type.isAcceleration}")
    log.e("\tDEC: ${type.isDeceleration}")
    log.e("\tAUX: ${type.isAuxiliary}")
    log.e("\tSLO: ${type.isSlow}")
    log.e("\tPAS: ${type.isPassing}")
    log.e("\tSHO: ${type.isShoulder}")
    log.e("\tREGACC: ${type.isRegulatedAccess}")
    log.e("\tTURN: ${type.isTurn}")
    log.e("\tCTRUN: ${type.isCenterTurn}")
    log.e("\tTRUCKPARK: ${type.isTruckParking}")
    log.e("\tPARK: ${type.isParking}")
    log.e("\tVAR: ${type.isVariableDriving}")
    log.e("\tBIC: ${type.isBicycle}")

    log.e("------ direction --- ")
    log.e("\tDIRECTIONS: ${directions.joinToString(", ")}")
}
