/*
 * Lists three spacer kinds, whose ordinals run from 0 for Small to 2 for Large.
 */
package unnamed

enum class SpacerType {
    Small, Medium, Large
}
