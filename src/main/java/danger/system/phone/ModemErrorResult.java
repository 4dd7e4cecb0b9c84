package danger.system.phone;

/**
 * The modem answered a command with an error result; response is that line as received, e.g.
 * "ERROR", "NO CARRIER" or "+CME ERROR: SIM PIN required".
 */
public class ModemErrorResult extends ATDriverError
{
	public String response;

	public ModemErrorResult(String response)
	{
		super(kModemError);
		this.response = response;
	}

	public String toString()
	{
		// Shows the modem's own line, e.g. "ModemErrorResult: ERROR".
		return "ModemErrorResult: " + response;
	}
}
