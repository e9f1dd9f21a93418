/*
 * Turns the raw road texts, signposts and exit signs of a routing Maneuver into display data for
 * guidance: a road name and number, an exit label, and road shield properties. roadName composes
 * its result in stages: defaults, signpost text, exit-sign override, highway or local composition,
 * then overrides for arrival and roundabout entry. findNextRoadShieldIconProperties uses
 * ManeuverManager to fetch maneuvers and spans by index, and calls roadShieldIconProperties to
 * build a shield. It first requires a span matching the next road's number, then falls back to the
 * number from roadName across up to four maneuvers. fullDebug dumps the raw fields to the log.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.mapview.RoadShieldIconProperties
import com.here.sdk.core.RouteType
import com.here.sdk.routing.Maneuver
import com.here.sdk.routing.ManeuverAction
import com.here.sdk.routing.RoadType
import com.here.sdk.routing.Span
import com.garvarex.troy.routing.adapter.here.types.ManeuverManager
import com.garvarex.troy.routing.adapter.here.types.extAction
import com.garvarex.troy.routing.adapter.here.types.extDefaultValue
import com.garvarex.troy.routing.adapter.here.types.extExitSignTexts
import com.garvarex.troy.routing.adapter.here.types.extItems
import com.garvarex.troy.routing.adapter.here.types.extNextRoadTexts
import com.garvarex.troy.routing.adapter.here.types.extNextRoadType
import com.garvarex.troy.routing.adapter.here.types.extRoadTexts
import com.garvarex.troy.routing.adapter.here.types.extRoadType
import com.garvarex.troy.routing.adapter.here.types.extSignpost
import com.garvarex.troy.routing.utils.AndroidLogger
import java.util.Locale

/**
 * Builds the road name metadata for turn-by-turn guidance.
 */
fun Maneuver.roadName(): ManeuverRoadName {
    val currentRoadTexts = this.extRoadTexts()
    val nextRoadTexts = this.extNextRoadTexts()

    // 1. Base Road Text Defaults
    val roadNameDefault = currentRoadTexts.names.extDefaultValue()
    val roadNumberDefault = currentRoadTexts.numbersWithDirection.extDefaultValue()
    val nextRoadNameDefault = nextRoadTexts.names.extDefaultValue()
    val nextRoadNumberDefault = nextRoadTexts.numbersWithDirection.extDefaultValue()
    val nextRoadNumberText: String? =
        nextRoadTexts.numbersWithDirection.extItems().firstOrNull()?.localizedNumber?.text

    // 2. Signpost Extraction
    val firstLabel = extSignpost()?.labels?.firstOrNull()
    val nextRoadNumberSign: String? = firstLabel?.localizedRoadNumber?.localizedNumber?.text
    // Kept mutable because the exit-sign override below may replace the signpost label text.
    var exitTextSign: String? = firstLabel?.localizedText?.text

    // 3. Exit Sign Overrides
    if (extExitSignTexts().extDefaultValue() != null) {
        if (exitTextSign == null) {
            exitTextSign = nextRoadNameDefault
        }
    } else if (nextRoadNameDefault != null) {
        exitTextSign = nextRoadNameDefault
    }

    // 4. Compose Name (Highways vs Local)
    val isHighway = extRoadType() == RoadType.HIGHWAY || extNextRoadType() == RoadType.HIGHWAY
    // Starts from the next road's default number, not its name, so the composed name reads like
    // "Oak Ave / I-5 N".
    var nextRoadName: String? = nextRoadNumberDefault
    var nextRoadNumber: String?

    if (isHighway) {
        if (exitTextSign != null && nextRoadName != null) {
            nextRoadName = "$exitTextSign / $nextRoadName"
        } else if (nextRoadName == null) {
            nextRoadName = exitTextSign
        }
        // The number is the first item's localized text, which can differ from the default with
        // direction used in the name.
        nextRoadNumber = nextRoadNumberText
    } else {
        // On local roads the signpost number is used only when the next road has no default
        // number.
        if (exitTextSign != null && nextRoadNumberSign != null) {
            if (nextRoadName == null) {
                nextRoadName = "$exitTextSign / $nextRoadNumberSign"
                nextRoadNumber = nextRoadNumberSign
            } else {
                nextRoadName = "$exitTextSign / $nextRoadName"
                nextRoadNumber = nextRoadNumberText
            }
        } else if (exitTextSign != null) {
            // Exit text alone yields no number.
            nextRoadName = exitTextSign
            nextRoadNumber = null
        } else {
            nextRoadNumber = nextRoadNumberText
        }
    }

    // 5. Final Action Fallbacks
    val action = this.extAction()
    // On arrival the destination's current road is shown: its name, else its number.
    if (action == ManeuverAction.ARRIVE) {
        nextRoadName = roadNameDefault ?: roadNumberDefault
        nextRoadNumber = null
    } else if (action == ManeuverAction.RIGHT_ROUNDABOUT_ENTER || action == ManeuverAction.LEFT_ROUNDABOUT_ENTER) {
        nextRoadName = nextRoadNameDefault ?: roadNameDefault
        nextRoadNumber = nextRoadNumberText
    }

    // Every path returns a name, falling back to "unnamed road" with no number.
    return if (nextRoadName != null) {
        ManeuverRoadName(nextRoadName, nextRoadNumber)
    } else {
        ManeuverRoadName("unnamed road", null)
    }
}

/**
 * Extracts the exit sign text, prefixed with "EXIT " in the USA.
 */
fun Maneuver.exitNumber() : String? {
    val exitDefaultName: String? = extExitSignTexts().extDefaultValue()

    return if (exitDefaultName != null) {
        // A null country code is treated as empty, so no prefix is added; "usa" also matches. For
        // example, exit "12A" becomes "EXIT 12A".
        if ((countryCode ?: "").equals("USA", ignoreCase = true)) "EXIT $exitDefaultName" else exitDefaultName
    } else {
        null
    }
}


/**
 * Finds the shield for the upcoming maneuver's next road, falling back to
 * the following maneuvers that carry the current road number.
 */
fun ManeuverManager.findNextRoadShieldIconProperties(upcomingManeuverIdx: Int): RoadShieldIconProperties? {
    // An index with no maneuver yields no shield.
    val nextManeuver = getManeuver(upcomingManeuverIdx) ?: return null

    // A span whose default road number differs from this value is rejected in the first search.
    val nextRoadNumberDefault = nextManeuver.extNextRoadTexts().numbersWithDirection.extDefaultValue()

    // 1. Try to match next road shield
    val searchMatchProperties = nextManeuver.roadShieldIconProperties(
        spanProvider = { getSpan(it) },
        spanCheckNumber = nextRoadNumberDefault
    )
    if (searchMatchProperties != null) return searchMatchProperties

    // 2. Look ahead to match current road shield
    val currentRoadNumberNoSearch: String? = nextManeuver.roadName().roadNumber ?: return null

    // The range is inclusive, so up to four maneuvers are checked, starting again with the
    // upcoming one. A missing maneuver stops the search with null rather than skipping it.
    for (i in upcomingManeuverIdx..upcomingManeuverIdx + 3) {
        val maneuver = getManeuver(i) ?: return null
        val checkRoadShieldIconProperties = maneuver.roadShieldIconProperties(
            spanProvider = { getSpan(it) },
            checkNumber = currentRoadNumberNoSearch
        )
        if (checkRoadShieldIconProperties != null) return checkRoadShieldIconProperties
    }
    return null
}

/**
 * Builds the road shield properties from the maneuver's span, optionally
 * requiring a matching road number.
 */
fun Maneuver.roadShieldIconProperties(
    spanProvider: (Maneuver) -> Span?,
    checkNumber: String? = null,
    spanCheckNumber: String? = null
): RoadShieldIconProperties? {

    // Without a span there is no data to build a shield from.
    val span = spanProvider(this) ?: return null
    val spanRoadNumbers = span.roadNumbers

    // Early return if the default number in the span doesn't match the expected next road number
    if (spanCheckNumber != null && spanRoadNumbers.defaultValue != spanCheckNumber) return null

    // Prefer en-US numbers, otherwise take the first one
    val roadNumber = spanRoadNumbers.items.firstOrNull { it.localizedNumber.locale == Locale.US }
        ?: spanRoadNumbers.items.firstOrNull()
        ?: return null

    // roadNumber is the en-US item when one exists, else the first item.
    val routeType: RouteType = roadNumber.routeType
    val shieldText: String = span.getShieldText(roadNumber)
    val roadNumberText: String = roadNumber.localizedNumber.text

    // The number check runs against the chosen item's localized text, after the shield text has
    // already been built.
    if (checkNumber != null && roadNumberText != checkNumber) return null

    // Missing country or state codes are passed on as empty strings.
    val countryCode: String = span.countryCode ?: ""
    val stateCode: String = span.stateCode ?: ""

    return RoadShieldIconProperties(
        routeType,
        countryCode,
        stateCode,
        roadNumberText,
        shieldText,
    )
}

// MANEUVER DEBUG
// All in one maneuver Debug
fun Maneuver.fullDebug(log: AndroidLogger) {
    // Everything is logged at error level, one line per field or item.
    log.e("----- Maneuver ------")
    log.e("country ${this.countryCode}" )
    log.e("action ${this.action.name}" )
    log.e("road type ${this.extRoadType()}" )
    log.e("next road type ${this.extNextRoadType()}" )

    // Exit sign
    log.e("maneuverExitSignDefault: ${this.exitSignTexts.defaultValue}" )
    // These loops read the raw SDK properties directly, not the ext helpers used above.
    this.exitSignTexts.items.forEachIndexed { i, item ->
        log.e("maneuverExitSign$i: ${item.text}" )
    }

    // Signpost
    this.signpost?.labels?.forEachIndexed { i, item ->
        log.e("signpostLabelText$i: ${item.localizedText?.text}")
        // Labels may lack text or a number; these lines then print null.
        log.e("signpostLabelNumber$i: ${item.localizedRoadNumber?.localizedNumber?.text}")
    }

    // Intersection names
    log.e("intersectionNameDefault: ${this.intersectionNames.extDefaultValue()}")
    this.intersectionNames.items.forEachIndexed { i, item ->
        log.e("intersectionName$i: ${item.text}")
    }

    // Road names
    this.roadTexts.names.items.forEachIndexed { i, item ->
        log.e("roadTexts$i: ${item.text}")
    }

    // Next road names
    log.e("nextRoadTexts NameDefault: ${this.nextRoadTexts.names.extDefaultValue()}")
    this.nextRoadTexts.names.items.forEachIndexed { i, item ->
        log.e("nextRoadTexts Name$i: ${item.text}")
    }

    // Next road numbers
    log.e("nextRoadTexts NumberDefault: ${this.nextRoadTexts.numbersWithDirection.extDefaultValue()}")
    this.nextRoadTexts.numbersWithDirection.items.forEachIndexed { i, item ->
        log.e("nextRoadTexts Number$i: ${item.localizedNumber.text}")
        // The direction may be absent, which prints null.
        log.e("nextRoadTextsDir Number$i: ${item.direction?.name}")
    }

    // Closing marker for this maneuver's block.
    log.e("=====================")
}
// MANEUVER DEBUG END
