package tuples

/**
 * Two values handed on together, such as a contact upload's version and its phone-to-uid map.
 */
class ValuePair(val first: Any?, val second: Any?)
