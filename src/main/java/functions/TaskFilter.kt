package functions

/**
 * A handler of three arguments (the clause, its parameter and its result) that returns the value
 * to pass on.
 */
interface TaskFilter : (Any?, Any?, Any?) -> Any?
