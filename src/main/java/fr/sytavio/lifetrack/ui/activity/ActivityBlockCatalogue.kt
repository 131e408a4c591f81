/*
 * Defines one block of the Activity screen per val, each pairing a string key with a label
 * resource, and gathers them in ALL.
 */
package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.layout.BlockSpec

/**
 * The blocks that make up the Activity screen.
 */
object ActivityBlockCatalogue {
    val TRAINING = BlockSpec("training", R.string.layout_activity_training)
    val TODAY = BlockSpec("today", R.string.layout_activity_today)
    val SLEEP = BlockSpec("sleep", R.string.layout_activity_sleep)
    val HEART_RATE = BlockSpec("heart-rate", R.string.layout_activity_heart_rate)
    val WORKOUTS = BlockSpec("workouts", R.string.layout_activity_workouts)
    val SYNC = BlockSpec("sync", R.string.layout_activity_sync)
    val RELIABILITY = BlockSpec("reliability", R.string.layout_activity_reliability)

    /**
     * Lists each of the seven specs once, in declaration order; a new block must be added here too
     * or ALL leaves it out.
     */
    val ALL: List<BlockSpec> =
        listOf(TRAINING, TODAY, SLEEP, HEART_RATE, WORKOUTS, SYNC, RELIABILITY)
}
