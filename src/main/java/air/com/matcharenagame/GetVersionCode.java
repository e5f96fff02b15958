/*
 * Prints the fixed version string 0.1.81 to standard output.
 */
package air.com.matcharenagame;

public class GetVersionCode
{
	public static void main(String[] args)
	{
		System.out.println("0.1.81");
	}
}
