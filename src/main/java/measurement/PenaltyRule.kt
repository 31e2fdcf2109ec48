package measurement

/** A rule that adds value() to a mask penalty score; TextUtils2 implements it. */
interface PenaltyRule {
    fun value(): Int
}
