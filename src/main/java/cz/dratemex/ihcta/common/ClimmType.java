/*
 * Four named constants with no fields or behaviour of their own.
 */
package cz.dratemex.ihcta.common;

public enum ClimmType {
	menu, mode, temp, attrs
}
