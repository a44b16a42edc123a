package functions

/**
 * A value made on demand.
 */
interface Producer<T> : () -> T
