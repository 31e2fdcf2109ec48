package ui.layout

/** Holds a fixed limit; TextUtils2 keeps one with the limit 0. */
class Limiter(val limit: Int)
