/*
 * Holds a single DoodleItem in the read-only doodleObject property.
 */
package doodle

class DoodleHolder(val doodleObject: DoodleItem)
