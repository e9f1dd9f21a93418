/*
 * Maps a maneuver action name to the drawable resource id of its turn icon, with one exact-match
 * branch per name and a straight-ahead icon for any other name.
 */
package com.garvarex.troy.routing.adapter.android.converter

import com.garvarex.troy.R
import com.garvarex.troy.routing.utils.Converter

/**
 * Only the outbound direction is implemented here, and the mapping is many-to-one, so an icon id
 * cannot be traced back to a single maneuver name.
 */
class ManeuverToIconConverter : Converter<String, Int> {

    /**
     * Matching is exact and case-sensitive, so "right_turn" or a name with trailing spaces gets
     * the continue_on icon. Passing a roundabout reuses the exit-4 icon: RIGHT_ROUNDABOUT_PASS and
     * RIGHT_ROUNDABOUT_EXIT4 both give right_roundabout_exit4.
     */
    override fun convertOutbound(innerType: String): Int {
        // Exits 7 through 12 on either side share the single exit7 icon, so LEFT_ROUNDABOUT_EXIT11
        // yields left_roundabout_exit7. Adding an icon for a higher exit means splitting those
        // grouped branches. Exit numbers above 12 reach the else branch.
        return when (innerType) {
            "LEFT_ROUNDABOUT_ENTER" -> R.drawable.left_roundabout_enter
            "MIDDLE_FORK" -> R.drawable.middle_fork
            "SHARP_RIGHT_TURN" -> R.drawable.sharp_right_turn
            "RIGHT_ROUNDABOUT_PASS" -> R.drawable.right_roundabout_exit4
            "RIGHT_U_TURN" -> R.drawable.right_u_turn
            "RIGHT_EXIT" -> R.drawable.right_exit
            "RIGHT_FORK" -> R.drawable.right_fork
            "RIGHT_RAMP" -> R.drawable.right_ramp
            "RIGHT_TURN" -> R.drawable.right_turn
            "ENTER_HIGHWAY_FROM_RIGHT" -> R.drawable.enter_highway_right
            "LEFT_U_TURN" -> R.drawable.left_u_turn
            "SHARP_LEFT_TURN" -> R.drawable.sharp_left_turn
            "RIGHT_ROUNDABOUT_ENTER" -> R.drawable.right_roundabout_enter
            "ENTER_HIGHWAY_FROM_LEFT" -> R.drawable.enter_highway_left
            "SLIGHT_RIGHT_TURN" -> R.drawable.slight_right_turn
            "LEFT_EXIT" -> R.drawable.left_exit
            "LEFT_FORK" -> R.drawable.left_fork
            "LEFT_RAMP" -> R.drawable.left_ramp
            "LEFT_TURN" -> R.drawable.left_turn
            "SLIGHT_LEFT_TURN" -> R.drawable.slight_left_turn
            "LEFT_ROUNDABOUT_PASS" -> R.drawable.left_roundabout_exit4
            "CONTINUE_ON" -> R.drawable.continue_on
            "ARRIVE" -> R.drawable.arrive
            "DEPART" -> R.drawable.depart
            "LEFT_ROUNDABOUT_EXIT1" -> R.drawable.left_roundabout_exit1
            "LEFT_ROUNDABOUT_EXIT2" -> R.drawable.left_roundabout_exit2
            "LEFT_ROUNDABOUT_EXIT3" -> R.drawable.left_roundabout_exit3
            "LEFT_ROUNDABOUT_EXIT4" -> R.drawable.left_roundabout_exit4
            "LEFT_ROUNDABOUT_EXIT5" -> R.drawable.left_roundabout_exit5
            "LEFT_ROUNDABOUT_EXIT6" -> R.drawable.left_roundabout_exit6
            "LEFT_ROUNDABOUT_EXIT7", "LEFT_ROUNDABOUT_EXIT8", "LEFT_ROUNDABOUT_EXIT9" -> R.drawable.left_roundabout_exit7
            "LEFT_ROUNDABOUT_EXIT10", "LEFT_ROUNDABOUT_EXIT11", "LEFT_ROUNDABOUT_EXIT12" -> R.drawable.left_roundabout_exit7
            "RIGHT_ROUNDABOUT_EXIT1" -> R.drawable.right_roundabout_exit1
            "RIGHT_ROUNDABOUT_EXIT2" -> R.drawable.right_roundabout_exit2
            "RIGHT_ROUNDABOUT_EXIT3" -> R.drawable.right_roundabout_exit3
            "RIGHT_ROUNDABOUT_EXIT4" -> R.drawable.right_roundabout_exit4
            "RIGHT_ROUNDABOUT_EXIT5" -> R.drawable.right_roundabout_exit5
            "RIGHT_ROUNDABOUT_EXIT6" -> R.drawable.right_roundabout_exit6
            "RIGHT_ROUNDABOUT_EXIT7", "RIGHT_ROUNDABOUT_EXIT8", "RIGHT_ROUNDABOUT_EXIT9" -> R.drawable.right_roundabout_exit7
            "RIGHT_ROUNDABOUT_EXIT10", "RIGHT_ROUNDABOUT_EXIT11", "RIGHT_ROUNDABOUT_EXIT12" -> R.drawable.right_roundabout_exit7
            // Unknown maneuvers fall back to the straight-ahead icon
            else -> R.drawable.continue_on
        }
    }

}
