/*
 * Converts between Kotlin and Java durations by splitting a value into whole seconds plus
 * nanoseconds and rebuilding it from those parts.
 */
package time

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration

/**
 * Converts this [Duration] to a [java.time.Duration].
 */
@SinceKotlin("1.6")
@ExperimentalTime
public fun kotlin.time.Duration.toJavaDuration(): java.time.Duration {
    // ofSeconds adds the nanosecond part to the seconds itself, so the pair needs no normalizing
    // here.
    return this.toComponents { seconds, nanoseconds -> java.time.Duration.ofSeconds(seconds, nanoseconds.toLong()) }
}

/**
 * Converts this [java.time.Duration] to a [kotlin.time.Duration].
 */
@SinceKotlin("1.6")
@ExperimentalTime
fun java.time.Duration.toKotlinDuration(): kotlin.time.Duration {
    // Java keeps nano in 0..999999999 and puts the sign on seconds, so summing both restores the
    // value; -1.5 s is -2 s plus 500000000 ns.
    return this.seconds.toDuration(DurationUnit.SECONDS) + this.nano.toDuration(DurationUnit.NANOSECONDS)
}
