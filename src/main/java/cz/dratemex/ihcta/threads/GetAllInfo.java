/*
 * Declares a BasicThread subclass with no members, so starting it runs Thread's empty default run.
 */
package cz.dratemex.ihcta.threads;

public class GetAllInfo extends BasicThread{
}
