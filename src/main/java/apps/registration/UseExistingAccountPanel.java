/*
 * Adds no behaviour and uses RegistrationPanel's defaults for every hook.
 */
package apps.registration;

public class UseExistingAccountPanel extends RegistrationPanel
{
} /* UseExistingAccountPanel */
