/*
 * Empty abstract base type in the group UI package, declaring no members.
 */
package com.zenrimex.cyvabex.ui.group;

public abstract class GroupBaseStub {
}
