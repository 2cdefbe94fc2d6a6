import org.junit.Before;

/* A new phone, and a match of Lions against the computer's Eagles kicked off on it. */
public abstract class OnThePitch
{
	protected RugbyPitch pitch;
	protected Team user;
	protected Team computer;

	@Before
	public void newPhone() throws Exception
	{
		// Each test starts on a new phone, so no settings or teams carry over from another test.
		Phone.fresh();
		kickOff();
	}

	protected void kickOff() throws Exception
	{
		pitch = Phone.kickOff("Lions", "Eagles");
		user = pitch.teams[0];
		computer = pitch.teams[1];
	}
}
