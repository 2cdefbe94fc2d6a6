import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Random;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import org.junit.Test;

import com.jalderia.motorolaVseries.BSCanvas;

/* The maker's canvas: the random numbers and the melodies that the match rests on. */
public class BSCanvasTest
{
	@Test
	public void theLargestRandomIntStaysBelowTheBound() throws Exception
	{
		Phone.fresh();
		Object random = Phone.get(BSCanvas.class, "random");
		Phone.set(BSCanvas.class, "random", new Random() { public int nextInt() { return Integer.MAX_VALUE; } });
		try
		{
			assertEquals(2, BSCanvas.getRandom(3));
		}
		finally
		{
			Phone.set(BSCanvas.class, "random", random);
		}
	}

	@Test
	public void aMelodyThePhoneCannotPlayIsTriedOnce() throws Exception
	{
		Phone.fresh();
		assertTrue(Phone.pitch().getSound());
		final int[] tries = new int[1];
		Player broken = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, new InvocationHandler()
		{
			public Object invoke(Object player, Method method, Object[] args) throws Throwable
			{
				if (method.getName().equals("realize"))
				{
					tries[0]++;
					throw new MediaException("no sound device");
				}
				return method.getName().equals("getState") ? new Integer(Player.UNREALIZED) : null;
			}
		});
		Phone.pitch().playSound(broken);
		Thread.sleep(1000);
		assertEquals(1, tries[0]);
	}
}
