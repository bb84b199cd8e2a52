/*
 * Public class in the tasks package that declares no members.
 */
package ma.emploispublic.mobile.tasks;

public class DeviceTask {
}
