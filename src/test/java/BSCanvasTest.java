/*
 * Checks the top end of getRandom by swapping the static random field for one whose nextInt always
 * returns the largest int.
 */
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

import com.jalderia.motorolaVseries.BSCanvas;

/* The maker's canvas: the random numbers that the match rests on. */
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
			// Restored in finally, since the field is static and later tests share it.
			Phone.set(BSCanvas.class, "random", random);
		}
	}
}
